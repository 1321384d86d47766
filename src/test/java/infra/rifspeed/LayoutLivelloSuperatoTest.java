/*
 * Robolectric tests of the level-passed screen. One test plays level 1.1 to its target and follows
 * the screens it opens, checking the score carried in the "punteggio" extra and the unlock written
 * to rifspeed.dat. The other builds the screen for the last level by hand and checks that it
 * offers save-and-exit to the local ranking instead of a next level.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutLivelloSuperatoTest {

	private final Context contesto = RuntimeEnvironment.getApplication();
	/**
	 * Score file in the app's files directory; each test sets up its contents.
	 */
	private final File dat = new File(contesto.getFilesDir(), "rifspeed.dat");

	@Before
	public void prepara() throws Exception {
		Impostazioni.caricaImpostazioni(contesto);
		// Only the first level is open, with one ranking entry of 300.
		Files.write(dat.toPath(), List.of("1000000000000000", "Anna:300:3-4-2025:N"));
	}

	/** Level 1.1 played for real: every disc clicked until the target, then the shields let go. */
	@Test
	public void livello1_1AlTraguardoSbloccaEApreIl1_2() throws Exception {
		Livello l = Partita.daScelta(R.id.imgLiv1_1);
		Partita.gioca(l);
		// The level-score target for 1.1 in this test is 4500. Each pass waits for a disc that is
		// ready for its click and clicks it.
		while (l.gestorePunteggi.getPunteggioLivello() < 4500) {
			Partita.attendi(l, d -> Partita.daCliccare(l, d)).performClick();
		}
		Intent superato = null;
		// The level-passed screen starts from the level's own timing, not straight from the last
		// click, so the main looper is polled until a started intent appears.
		while (superato == null) {
			Thread.sleep(10);
			Partita.idle();
			superato = shadowOf(l).getNextStartedActivity();
		}
		assertEquals(LayoutLivelloSuperato.class.getName(), superato.getComponent().getClassName());
		long totale = l.gestorePunteggi.getPunteggioTotale();
		assertEquals(totale, superato.getLongExtra("punteggio", -1));

		LayoutLivelloSuperato schermata = Robolectric.buildActivity(LayoutLivelloSuperato.class, superato).setup().get();
		// Opening the level-passed screen for 1.1 turns the second unlock digit to 1 and leaves
		// the ranking line alone.
		assertEquals(List.of("1100000000000000", "Anna:300:3-4-2025:N"), Files.readAllLines(dat.toPath()));
		assertEquals("Livello superato: 1.1", ((TextView) schermata.findViewById(R.id.testoLivelloSuperato)).getText().toString());
		assertEquals("Punteggio: " + totale, ((TextView) schermata.findViewById(R.id.valorePunteggio)).getText().toString());
		schermata.findViewById(R.id.immagineBottone).performClick();
		Intent prossimo = shadowOf(schermata).getNextStartedActivity();
		assertEquals(Livello1_2.class.getName(), prossimo.getComponent().getClassName());
		assertEquals(totale, prossimo.getLongExtra("punteggio", -1));
		assertTrue(schermata.isFinishing());
	}

	@Test
	public void dopoIl4_4GiocoCompletatoESalvaEdEsci() {
		// Index 15 is the last of the 16 levels. 90000 beats the minimum ranking score of 300
		// passed in punteggioMinInClass.
		Intent intent = new Intent(contesto, LayoutLivelloSuperato.class).putExtra("punteggio", 90000L)
				.putExtra("livelloCompletato", 15).putExtra("punteggioMinInClass", Long.valueOf(300));
		LayoutLivelloSuperato schermata = Robolectric.buildActivity(LayoutLivelloSuperato.class, intent).setup().get();
		// With no next level, the container of the next-level button is gone.
		assertEquals(View.GONE, schermata.findViewById(R.id.contenitoreBottone).getVisibility());
		assertEquals(contesto.getString(R.string.giocoCompletato),
				((TextView) schermata.findViewById(R.id.testoGiocoCompletato)).getText().toString());
		// 90000 would enter the local top 15: the screen says so.
		ViewGroup area = schermata.findViewById(R.id.areaDati);
		assertEquals(contesto.getString(R.string.testoInserireNomeConsigliato),
				((TextView) area.getChildAt(area.getChildCount() - 1)).getText().toString());
		schermata.findViewById(R.id.immagineBottoneSalvaEEsci).performClick();
		Intent classifica = shadowOf(schermata).getNextStartedActivity();
		assertEquals(LayoutVisualizzaClassifica.class.getName(), classifica.getComponent().getClassName());
		// The total score is carried on to the ranking screen unchanged.
		assertEquals(90000L, classifica.getLongExtra("punteggio", -1));
	}
}
