package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PausaTest {

	private List<Dialog> dialoghiVisibili() {
		return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).collect(Collectors.toList());
	}

	/** Level 2.3 left while a miss is being signalled, then resumed: play goes on as before. */
	@Test
	public void livelloInPausaRiprendeComePrima() throws Exception {
		Partita.tuttiSbloccati();
		LayoutSceltaLivello scelta = Robolectric.buildActivity(LayoutSceltaLivello.class).setup().get();
		scelta.findViewById(R.id.imgLiv2_3).performClick();
		Intent intent = shadowOf(scelta).getNextStartedActivity();
		ActivityController<Livello2_3> c = Robolectric.buildActivity(Livello2_3.class, intent).setup();
		Livello l = c.get();
		Partita.idle();
		Partita.gioca(l);

		// Nothing is clicked: the first round ends in a signal, and the screen is left then.
		Partita.attendi(l, d -> DispacciaErrori.getInSegnalazione());
		c.pause();
		Thread.sleep(1000);
		c.resume();
		Partita.idle();
		assertEquals(1, dialoghiVisibili().size());
		assertEquals(l.getString(R.string.inPausa), ((TextView) Partita.dialogo(l, R.id.txvPausaTesto1)).getText().toString());

		// A second interruption while the dialog shows leaves one dialog, not two.
		c.pause();
		c.resume();
		Partita.idle();
		assertEquals(1, dialoghiVisibili().size());

		Partita.gioca(l);
		assertTrue(dialoghiVisibili().isEmpty());
		Partita.clickErrato(l, d -> Partita.daCliccare(l, d));
		c.pause();
	}

	/** Level 1.1 left right after a correct click, then resumed: the next disc still expires and costs a shield. */
	@Test
	public void livelloInPausaDopoUnClickProsegue() throws Exception {
		Partita.tuttiSbloccati();
		LayoutSceltaLivello scelta = Robolectric.buildActivity(LayoutSceltaLivello.class).setup().get();
		scelta.findViewById(R.id.imgLiv1_1).performClick();
		ActivityController<Livello1_1> c = Robolectric.buildActivity(Livello1_1.class, shadowOf(scelta).getNextStartedActivity()).setup();
		Livello l = c.get();
		Partita.idle();
		Partita.gioca(l);
		Partita.clickCorretto(l, x -> Partita.daCliccare(l, x), false);
		c.pause().stop().restart().start().resume();
		Partita.idle();
		Partita.gioca(l);

		int scudi = l.gestorePunteggi.getNumeroScudi();
		Mondo.attendi(l, () -> l.gestorePunteggi.getNumeroScudi() != scudi);
		assertEquals(scudi - 1, l.gestorePunteggi.getNumeroScudi());
		c.pause();
	}
}
