/*
 * Robolectric tests of the settings screen that check two things: changes made through its widgets
 * are written to the app's files when the screen is left and read back on reopening, and the two
 * reset buttons change the score file only after the first item of their confirm menu is picked.
 * The tests read and write real files in the app's files directory. Setup loads the settings
 * first, as the app expects.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LayoutImpostazioniTest {

	/**
	 * Application context; its files directory holds both rifspeed.conf and rifspeed.dat.
	 */
	private final Context contesto = RuntimeEnvironment.getApplication();

	@Before
	public void caricaImpostazioni() {
		// As the start screen does before any other screen opens.
		Impostazioni.caricaImpostazioni(contesto);
	}

	/**
	 * Reads the named file from the files directory line by line; it throws if the file is not
	 * there.
	 */
	private List<String> righe(String file) throws Exception {
		return Files.readAllLines(new File(contesto.getFilesDir(), file).toPath());
	}

	/**
	 * Replaces rifspeed.dat with the given lines, one line per argument.
	 */
	private void scriviDat(String... righe) throws Exception {
		Files.write(new File(contesto.getFilesDir(), "rifspeed.dat").toPath(), List.of(righe));
	}

	@Test
	public void impostazioniCambiateRestanoAllaRiapertura() throws Exception {
		ActivityController<LayoutImpostazioni> c = Robolectric.buildActivity(LayoutImpostazioni.class).setup();
		LayoutImpostazioni a = c.get();
		((ToggleButton) a.findViewById(R.id.toggleSuono)).setChecked(false);
		((ToggleButton) a.findViewById(R.id.toggleVibrazione)).setChecked(false);
		((EditText) a.findViewById(R.id.edtNomeDaSuggerire)).setText("Bartolomeo Colleoni");
		((Spinner) a.findViewById(R.id.selettoreData)).setSelection(1);
		// The back arrow finishes the activity, and the lifecycle then runs to destroy, so
		// anything saved while the screen closes is on disk before the file is read.
		a.findViewById(R.id.imgFrecciaIndietro).performClick();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();

		// Both toggles being off show up as 0 in the first line. Of the name "Bartolomeo
		// Colleoni", only "Bartolomeo" is kept.
		assertEquals(List.of("0;0;en", "Bartolomeo"), righe("rifspeed.conf"));
		// A new activity must restore every value from the files just written.
		LayoutImpostazioni b = Robolectric.buildActivity(LayoutImpostazioni.class).setup().get();
		ToggleButton suono = b.findViewById(R.id.toggleSuono);
		assertFalse(suono.isChecked());
		assertEquals(b.getString(R.string.suonoDisattivato), suono.getText().toString());
		assertFalse(((ToggleButton) b.findViewById(R.id.toggleVibrazione)).isChecked());
		assertEquals("Bartolomeo", ((EditText) b.findViewById(R.id.edtNomeDaSuggerire)).getText().toString());
		Spinner data = b.findViewById(R.id.selettoreData);
		// Spinner position 1 is the entry shown as the mmggaaaa string.
		assertEquals(b.getString(R.string.mmggaaaa), data.getSelectedItem());
	}

	/** Clicks the button, then the menu item at that position of its confirm context menu. */
	private void conferma(LayoutImpostazioni a, int idBottone, int voce) {
		a.findViewById(idBottone).performClick();
		// Idling the main looper lets the click's confirm dialog open before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView lista = menu.getListView();
		shadowOf(lista).performItemClick(voce);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void azzeraPunteggiEResetTotaleDopoConferma() throws Exception {
		// The first line is the unlock digits and the second is a ranking entry of the form
		// name:score:date:N.
		scriviDat("1100000000000000", "Anna:500:3-4-2025:N");
		LayoutImpostazioni a = Robolectric.buildActivity(LayoutImpostazioni.class).setup().get();

		// Item 1 of each menu leaves the file as it was.
		conferma(a, R.id.btnAzzeraPunteggi, 1);
		assertEquals(List.of("1100000000000000", "Anna:500:3-4-2025:N"), righe("rifspeed.dat"));
		conferma(a, R.id.btnResetTotale, 1);
		assertEquals(List.of("1100000000000000", "Anna:500:3-4-2025:N"), righe("rifspeed.dat"));

		// Item 0 confirms. Clearing scores keeps only the unlock line, and the total reset then
		// turns "1100…" into "1000…", which leaves only the first level open.
		conferma(a, R.id.btnAzzeraPunteggi, 0);
		assertEquals(List.of("1100000000000000"), righe("rifspeed.dat"));
		conferma(a, R.id.btnResetTotale, 0);
		assertEquals(List.of("1000000000000000"), righe("rifspeed.dat"));
	}
}
