/*
 * Robolectric tests of the local ranking screen. Each test starts from a score file holding
 * fifteen scores and opens the screen with a score in the "punteggio" extra. A score good enough
 * for the ranking brings up a name dialog; saving from it inserts the entry in score order and
 * redraws the rows. The tests also cover an empty name, recreation while the dialog is open, text
 * size, a score too low for the ranking, and a missing file.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import infra.rifspeed.GestioneData.FormatoData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LayoutVisualizzaClassificaTest {

	private final Context contesto = RuntimeEnvironment.getApplication();
	private final File dat = new File(contesto.getFilesDir(), "rifspeed.dat");
	/**
	 * Kept so each test can pause or recreate the activity it opened.
	 */
	private ActivityController<LayoutVisualizzaClassifica> controller;

	@Before
	public void quindiciPunteggi() throws Exception {
		Impostazioni.caricaImpostazioni(contesto);
		List<String> righe = new ArrayList<>();
		righe.add("1100000000000000");
		// Writes fifteen entries with scores from P15 at 1500 down to P1 at 100, all dated
		// 5-0-2024. Rows show that date as January 5, so the month is stored zero-based.
		for (int i = 15; i >= 1; i--) righe.add("P" + i + ":" + (i * 100) + ":5-0-2024:N");
		Files.write(dat.toPath(), righe);
	}

	private LayoutVisualizzaClassifica apri(long punteggio) {
		Intent intent = new Intent(contesto, LayoutVisualizzaClassifica.class).putExtra("punteggio", punteggio);
		controller = Robolectric.buildActivity(LayoutVisualizzaClassifica.class, intent).setup();
		// Idling lets the name dialog fragment, if any, be added before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private LayoutRichiestaNome richiesta(LayoutVisualizzaClassifica a) {
		return (LayoutRichiestaNome) a.getSupportFragmentManager().findFragmentByTag("dialog_richiesta_nome");
	}

	/**
	 * Text of row i, counting from 0, in the ranking area.
	 */
	private String riga(LayoutVisualizzaClassifica a, int i) {
		return ((TextView) ((LinearLayout) a.findViewById(R.id.areaClassifica)).getChildAt(i)).getText().toString();
	}

	private void attendiControlloNome() throws Exception {
		// The name length is checked on a worker thread, so the test waits 400 ms and then runs
		// what that thread posted to the main looper.
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void punteggioDaClassificaSalvatoAlSuoPosto() throws Exception {
		Impostazioni.setFormatoData(FormatoData.AAAAMMGG);
		LayoutVisualizzaClassifica a = apri(850);
		LayoutRichiestaNome dialog = richiesta(a);
		assertEquals("Punteggio: 850", dialog.testoPunteggio.getText().toString());
		dialog.etNome.setText("Luigi");
		attendiControlloNome();
		assertTrue(dialog.btSalva.isEnabled());
		dialog.btSalva.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<String> righe = Files.readAllLines(dat.toPath());
		Calendar oggi = Calendar.getInstance();
		assertEquals(16, righe.size());
		assertEquals("P9:900:5-0-2024:N", righe.get(7));
		assertEquals("Luigi:850:" + oggi.get(Calendar.DAY_OF_MONTH) + "-" + oggi.get(Calendar.MONTH)
				+ "-" + oggi.get(Calendar.YEAR) + ":N", righe.get(8));
		assertEquals("P2:200:5-0-2024:N", righe.get(15));
		// Row 7 is the eighth place. The AAAAMMGG format prints year/month/day, with the stored
		// zero-based month shown plus one.
		assertEquals(String.format(" 8 - Luigi (%04d/%02d/%02d)  850", oggi.get(Calendar.YEAR),
				oggi.get(Calendar.MONTH) + 1, oggi.get(Calendar.DAY_OF_MONTH)), riga(a, 7));
		assertEquals(" 9 - P8 (2024/01/05)  800", riga(a, 8));
		controller.pause();
	}

	@Test
	public void nomeVuotoDisabilitaSalvaENonSalvareNonMemorizza() throws Exception {
		List<String> prima = Files.readAllLines(dat.toPath());
		LayoutVisualizzaClassifica a = apri(850);
		LayoutRichiestaNome dialog = richiesta(a);
		dialog.etNome.setText("");
		attendiControlloNome();
		assertFalse(dialog.btSalva.isEnabled());
		dialog.btNonSalvare.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(prima, Files.readAllLines(dat.toPath()));
		// With the default format, the same 5-0-2024 date prints as 05/01/2024.
		assertEquals(" 1 - P15 (05/01/2024)  1500", riga(a, 0));
		assertEquals(15, ((LinearLayout) a.findViewById(R.id.areaClassifica)).getChildCount());
		controller.pause();
	}

	/** Rebuilt by the system while the name is asked: one dialog asks it, and the old one's threads end. */
	@Test
	public void richiestaNomeRicostruita() throws Exception {
		LayoutVisualizzaClassifica a = apri(850);
		LayoutRichiestaNome vecchia = richiesta(a);
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		// The dismissed dialog's two worker threads must have ended; the recreated activity shows
		// its own dialog.
		assertFalse(vecchia.controllaLunghezzaNome.isAlive());
		assertFalse(vecchia.coloraTestoPunteggio.isAlive());
		assertEquals("Punteggio: 850", richiesta(controller.get()).testoPunteggio.getText().toString());
		controller.pause();
	}

	/** The rows' text has the size the resource gives, on a dense screen too. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void testoRigheDellaDimensioneData() throws Exception {
		LayoutVisualizzaClassifica a = apri(100);
		TextView prima = (TextView) ((LinearLayout) a.findViewById(R.id.areaClassifica)).getChildAt(0);
		// getTextSize is in pixels and getDimension already applies density, so under xhdpi the
		// two must match within 0.01.
		assertEquals(a.getResources().getDimension(R.dimen.testoClassifica), prima.getTextSize(), 0.01f);
		controller.pause();
	}

	@Test
	public void punteggioNonDaClassificaMostraLaLista() throws Exception {
		LayoutVisualizzaClassifica a = apri(100);
		// 100 only equals the lowest score in the ranking, and no name is asked.
		assertNull(richiesta(a));
		assertEquals("15 - P1 (05/01/2024)  100", riga(a, 14));
		controller.pause();
	}

	@Test
	public void senzaFileMostraQuindiciSegnaposto() throws Exception {
		dat.delete();
		LayoutVisualizzaClassifica a = apri(0);
		assertEquals(15, ((LinearLayout) a.findViewById(R.id.areaClassifica)).getChildCount());
		// With no file, all fifteen rows are placeholders with a score of 0.
		assertEquals("15 - #####  0", riga(a, 14));
		controller.pause();
	}
}
