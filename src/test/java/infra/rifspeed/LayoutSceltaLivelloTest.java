/*
 * Robolectric tests of the level-choice screen. They cover which level images start a level, given
 * the unlock digits in rifspeed.dat, and the case where the file is missing. They also check how
 * back on a level's opening dialog returns here, and how the animated background's drawing thread
 * follows its surface's lifecycle.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LayoutSceltaLivelloTest {

	private final Context contesto = RuntimeEnvironment.getApplication();
	private final File dat = new File(contesto.getFilesDir(), "rifspeed.dat");

	@Before
	public void caricaImpostazioni() {
		Impostazioni.caricaImpostazioni(contesto);
	}

	/**
	 * Returns the intent started by the click, or null when nothing started; a null result is how
	 * a locked level shows.
	 */
	private Intent clic(LayoutSceltaLivello scelta, int id) {
		scelta.findViewById(id).performClick();
		return shadowOf(scelta).getNextStartedActivity();
	}

	@Test
	public void siApronoSoloILivelliSbloccati() throws Exception {
		Files.write(dat.toPath(), List.of("1100000000000000"));
		ActivityController<LayoutSceltaLivello> c = Robolectric.buildActivity(LayoutSceltaLivello.class).setup();
		Intent primo = clic(c.get(), R.id.imgLiv1_1);
		assertEquals(Livello1_1.class.getName(), primo.getComponent().getClassName());
		// The extra marks that the level was opened from level choice.
		assertTrue(primo.getBooleanExtra("daSelezioneLivello", false));
		assertEquals(Livello1_2.class.getName(), clic(c.get(), R.id.imgLiv1_2).getComponent().getClassName());
		// The third digit is 0, so level 1.3 opens nothing.
		assertNull(clic(c.get(), R.id.imgLiv1_3));

		// Back from a level: the background gets a new thread for its surface.
		c.pause().resume();
		assertNotNull(((SfondoSceltaLivelliView) c.get().findViewById(R.id.sfondoAnimato)).getThread());
	}

	@Test
	public void senzaFileSoloIlPrimoLivello() throws Exception {
		LayoutSceltaLivello scelta = Robolectric.buildActivity(LayoutSceltaLivello.class).setup().get();
		// With no file, the screen writes one with only the first digit set.
		assertEquals(List.of("1000000000000000"), Files.readAllLines(dat.toPath()));
		assertNotNull(clic(scelta, R.id.imgLiv1_1));
		assertNull(clic(scelta, R.id.imgLiv1_2));
	}

	@Test
	public void indietroNelDialogoInizialeTornaAUnaSceltaLivello() throws Exception {
		Files.write(dat.toPath(), List.of("1100000000000000"));
		Livello l = Partita.daScelta(R.id.imgLiv1_2);
		LayoutPausa pausa = (LayoutPausa) l.getSupportFragmentManager().findFragmentByTag("dialg_pausa");
		// Back is sent as a down-then-up pair, because a dialog handles back as a whole key press.
		pausa.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pausa.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertTrue(l.isFinishing());
		ShadowActivity ombra = shadowOf(l);
		Intent scelta = ombra.getNextStartedActivity();
		assertEquals(LayoutSceltaLivello.class.getName(), scelta.getComponent().getClassName());
		// CLEAR_TOP brings back an existing level-choice screen instead of stacking a new one. The
		// null check after it shows that only one screen was started.
		assertTrue((scelta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(ombra.getNextStartedActivity());
	}

	/** The background draws on no canvas while its surface is not valid, and stops when the surface goes. */
	@Test
	public void sfondoSiFermaConLaSuperficie() throws Exception {
		ActivityController<LayoutSceltaLivello> c = Robolectric.buildActivity(LayoutSceltaLivello.class).setup();
		SfondoSceltaLivelliView sf = c.get().findViewById(R.id.sfondoAnimato);
		SfondoSceltaLivelliView.SfondoThread disegno = sf.getThread();
		sf.surfaceCreated(sf.getHolder());
		Thread.sleep(200);
		assertTrue(disegno.isAlive());

		// The destroy call runs on its own thread with a 2000 ms join, so a destroy that never
		// returns fails the assertion rather than hanging the test.
		Thread distruzione = new Thread(() -> sf.surfaceDestroyed(sf.getHolder()));
		distruzione.start();
		distruzione.join(2000);
		assertFalse(distruzione.isAlive());
		assertFalse(disegno.isAlive());
	}
}
