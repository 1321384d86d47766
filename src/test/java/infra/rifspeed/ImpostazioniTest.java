/*
 * Tests of Impostazioni against the rifspeed.conf file in the app's files directory. They cover
 * the defaults written on first load, saved values read back after a reload, and an unreadable
 * file replaced with the defaults.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import infra.rifspeed.GestioneData.FormatoData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {

	private final Context contesto = RuntimeEnvironment.getApplication();

	private List<String> righeConf() throws Exception {
		return Files.readAllLines(new File(contesto.getFilesDir(), "rifspeed.conf").toPath());
	}

	@Test
	public void primoCaricamentoScriveIPredefiniti() throws Exception {
		Impostazioni.caricaImpostazioni(contesto);
		// The first line holds the flags and format; the second, empty line is the suggested name.
		assertEquals(List.of("1;1;it", ""), righeConf());
		assertEquals(FormatoData.GGMMAAAA, Impostazioni.getFormatoData());
	}

	@Test
	public void valoriSalvatiSonoRilettiAlCaricamentoSuccessivo() throws Exception {
		Impostazioni.caricaImpostazioni(contesto);
		Impostazioni.setSuono(false);
		Impostazioni.setVibrazione(false);
		// The spaces around the name must be trimmed when saved.
		Impostazioni.setNomeDaSuggerire("  Mario ");
		Impostazioni.setFormatoData(FormatoData.AAAAMMGG);
		Impostazioni.salva();
		assertEquals(List.of("0;0;o", "Mario"), righeConf());

		// Changed in memory only; the reload must bring back the saved false.
		Impostazioni.setSuono(true);
		Impostazioni.caricaImpostazioni(contesto);
		assertFalse(Impostazioni.getSuono());
		assertFalse(Impostazioni.getVibrazione());
		assertEquals("Mario", Impostazioni.getNomeDaSuggerire());
		assertEquals(FormatoData.AAAAMMGG, Impostazioni.getFormatoData());
	}

	@Test
	public void fileIlleggibileRiscrittoConIPredefiniti() throws Exception {
		try (FileOutputStream out = contesto.openFileOutput("rifspeed.conf", Context.MODE_PRIVATE)) {
			// A single short line is not a valid settings file, so loading must rewrite the
			// defaults.
			out.write("1\n".getBytes());
		}
		Impostazioni.caricaImpostazioni(contesto);
		assertEquals(List.of("1;1;it", ""), righeConf());
		assertEquals("", Impostazioni.getNomeDaSuggerire());
	}
}
