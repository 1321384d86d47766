/*
 * Checks the level 1.1 score bar. A correct click fills segment 0 with the bar colour, and a wrong
 * click drops the level score to 0 and leaves all 100 segments in the background colour.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GestorePunteggiTest {

	/** In level 1.1 a wrong click takes the score back to 0: the bar is empty again. */
	@Test
	public void barraVuotaDopoErroreAZero() throws Exception {
		ActivityController<Livello1_1> c = Partita.controllato(Livello1_1.class, R.id.imgLiv1_1);
		Livello l = c.get();
		Partita.gioca(l);
		Partita.clickCorretto(l, x -> Partita.daCliccare(l, x), false);
		assertEquals(l.getResources().getColor(R.color.bgBarraPunteggio), colore(l, 0));
		Partita.clickErrato(l, x -> Partita.daCliccare(l, x));
		// The score is read straight from the level's gestorePunteggi, not from the bar.
		assertEquals(0, l.gestorePunteggi.getPunteggioLivello());
		for (int i = 0; i < 100; i++)
			assertEquals(l.getResources().getColor(R.color.bgBarraPunteggioSfondo), colore(l, i));
		c.pause();
	}

	private int colore(Livello l, int segmento) {
		// Segments are looked up by the ids pbperc0 to pbperc99; each is expected to have a
		// ColorDrawable background, or the cast fails.
		int id = l.getResources().getIdentifier("pbperc" + segmento, "id", l.getPackageName());
		return ((ColorDrawable) l.findViewById(id).getBackground()).getColor();
	}
}
