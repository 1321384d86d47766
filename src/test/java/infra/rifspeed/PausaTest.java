package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		ActivityController<Livello2_3> c = Partita.controllato(Livello2_3.class, R.id.imgLiv2_3);
		Livello l = c.get();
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
		ActivityController<Livello1_1> c = Partita.controllato(Livello1_1.class, R.id.imgLiv1_1);
		Livello l = c.get();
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

	/** The volume keys are left to the system, in the pause dialog and during play. */
	@Test
	public void tastiVolumeAlSistema() throws Exception {
		ActivityController<Livello1_1> c = Partita.controllato(Livello1_1.class, R.id.imgLiv1_1);
		Livello l = c.get();
		LayoutPausa pausa = (LayoutPausa) l.getSupportFragmentManager().findFragmentByTag("dialg_pausa");
		assertFalse(pausa.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		Partita.gioca(l);
		assertFalse(l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertFalse(l.isFinishing());
		c.pause();
	}
}
