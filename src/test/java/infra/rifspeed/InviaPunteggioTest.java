/*
 * Tests the send screen against the server from Mondo, writing rifspeed.dat directly before each
 * screen opens. They cover the nation check, the single choice among flags, the "S" mark written
 * after a successful send, the refusal to send twice, and a missing or too-low score.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviaPunteggioTest {

	// Indexes of R.array.bandiere
	private static final int ITALIA = 83, FRANCIA = 59;

	private final Context contesto = RuntimeEnvironment.getApplication();
	private final File dat = new File(contesto.getFilesDir(), "rifspeed.dat");

	@Before
	public void avvia() throws Exception {
		// The settings are loaded first so the ranking shown later uses the default day-first date
		// format.
		Impostazioni.caricaImpostazioni(contesto);
		Mondo.avvia();
	}

	@After
	public void ferma() {
		Mondo.ferma();
	}

	private LayoutInviaPunteggioSuServer apri() {
		return Robolectric.buildActivity(LayoutInviaPunteggioSuServer.class).setup().get();
	}

	private CheckBox nazione(LayoutInviaPunteggioSuServer a, int i) {
		return a.findViewById(a.getResources().getIdentifier("chkBandiere" + i, "id", a.getPackageName()));
	}

	/** Clicks send and returns what the screen says once the answer is in. */
	private String invia(LayoutInviaPunteggioSuServer a) throws InterruptedException {
		TextView esito = a.findViewById(R.id.invioPunteggioComunicazioni);
		// Cleared first, so the wait below sees the new message even when it has the same text as
		// the previous one.
		esito.setText("");
		a.findViewById(R.id.btnInviaPunteggio).performClick();
		Mondo.attendi(a, () -> esito.length() > 0);
		return esito.getText().toString();
	}

	@Test
	public void ilMigliorPunteggioVieneMemorizzatoUnaVolta() throws Exception {
		Files.write(dat.toPath(), List.of("1100000000000000", "Mario:7000:7-2-2025:N", "Anna:3000:9-0-2025:N"));
		LayoutInviaPunteggioSuServer a = apri();
		assertEquals("Mario", ((TextView) a.findViewById(R.id.nomeDaInviareSuServer)).getText().toString());
		assertEquals("7000", ((TextView) a.findViewById(R.id.valorePunteggioDaInviare)).getText().toString());

		assertEquals(a.getString(R.string.selezionaNazione), invia(a));
		nazione(a, FRANCIA).performClick();
		// Ticking Italy after France must untick France.
		nazione(a, ITALIA).performClick();
		assertFalse(nazione(a, FRANCIA).isChecked());
		assertTrue(nazione(a, ITALIA).isChecked());
		assertEquals(a.getString(R.string.punteggioMemorizzatoServer), invia(a));
		// Only the best score's line gains the S mark; the levels line and the other score are
		// written back unchanged.
		assertEquals(List.of("1100000000000000", "Mario:7000:7-2-2025:S", "Anna:3000:9-0-2025:N"), Files.readAllLines(dat.toPath()));

		// The world ranking lists it.
		LayoutVisualizzaClassificaMondiale mondo = Robolectric.buildActivity(LayoutVisualizzaClassificaMondiale.class).setup().get();
		android.widget.LinearLayout area = mondo.findViewById(R.id.linearLayoutContenitoreDownClass);
		Mondo.attendi(mondo, () -> area.getChildAt(0) instanceof android.widget.ScrollView);
		android.view.ViewGroup riga = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) area.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		// The stored date 7-2-2025 arrives as 7 March and is shown day-first.
		assertEquals("7000 - Mario (07/03/2025) ", ((TextView) riga.getChildAt(2)).getText().toString());

		// A fresh screen reads the S mark from the file and refuses to send without contacting the
		// server.
		assertEquals(a.getString(R.string.punteggioGiaTrasmesso), invia(apri()));
	}

	@Test
	public void senzaPunteggioLoDice() throws Exception {
		Files.write(dat.toPath(), List.of("1000000000000000"));
		LayoutInviaPunteggioSuServer a = apri();
		nazione(a, ITALIA).performClick();
		assertEquals(a.getString(R.string.nonhaipunteggio), invia(a));
	}

	@Test
	public void classificaPienaConPunteggioMinore() throws Exception {
		// One hundred higher scores, 10000 to 10099, are sent first so that the 7000 score is
		// rejected.
		for (int i = 0; i < 100; i++) assertEquals("OK", Mondo.invia("P" + i, 10000 + i, "2025-1-1", "it"));
		Files.write(dat.toPath(), List.of("1100000000000000", "Mario:7000:7-2-2025:N"));
		LayoutInviaPunteggioSuServer a = apri();
		nazione(a, ITALIA).performClick();
		assertEquals(a.getString(R.string.punteggioInsufficienteServer), invia(a));
		// A rejected score keeps its N mark, so it can be sent again later.
		assertEquals(List.of("1100000000000000", "Mario:7000:7-2-2025:N"), Files.readAllLines(dat.toPath()));
	}
}
