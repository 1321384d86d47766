/*
 * Robolectric tests of the world ranking screen against the server from Mondo. They check the
 * order and format of the listed rows, a nation with no matching flag, the menu entry that opens
 * the sending screen, and the message shown when the download fails.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import infra.rifspeed.GestioneData.FormatoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClassificaMondialeTest {

	private ActivityController<LayoutVisualizzaClassificaMondiale> controller;

	@Before
	public void caricaImpostazioni() {
		// Loaded before each test so the date format starts from the saved or default settings.
		Impostazioni.caricaImpostazioni(RuntimeEnvironment.getApplication());
	}

	@After
	public void ferma() {
		// Pausing first stops the activity's work before the server is shut down.
		if (controller != null) controller.pause();
		Mondo.ferma();
	}

	private LinearLayout area(LayoutVisualizzaClassificaMondiale a) {
		return a.findViewById(R.id.linearLayoutContenitoreDownClass);
	}

	@Test
	public void elencaIPunteggiInviatiDalMigliore() throws Exception {
		Mondo.avvia();
		// Sent in worst-first order, so the assertions below prove that the screen sorts the best
		// score first.
		Mondo.invia("Anna", 3000, "2025-1-9", "fr");
		Mondo.invia("Mario", 7000, "2025-3-7", "it");
		// With month-first format, the server date 2025-3-7 is expected to show as 03/07/2025.
		Impostazioni.setFormatoData(FormatoData.MMGGAAAA);

		controller = Robolectric.buildActivity(LayoutVisualizzaClassificaMondiale.class).setup();
		LayoutVisualizzaClassificaMondiale a = controller.get();
		Mondo.attendi(a, () -> area(a).getChildAt(0) instanceof android.widget.ScrollView);
		// Nesting expected by the test: area, then ScrollView, then two inner groups, and inside
		// them one row per score.
		ViewGroup righe = (ViewGroup) ((ViewGroup) ((ViewGroup) area(a).getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(2, righe.getChildCount());

		ViewGroup prima = (ViewGroup) righe.getChildAt(0);
		TextView posizione = (TextView) prima.getChildAt(0);
		// The position is padded to four characters, and the first row's text is red.
		assertEquals("   1", posizione.getText().toString());
		assertEquals(a.getResources().getColor(R.color.rosso), posizione.getCurrentTextColor());
		ImageView bandiera = (ImageView) ((ViewGroup) prima.getChildAt(1)).getChildAt(0);
		assertEquals(R.drawable.it, shadowOf(bandiera.getDrawable()).getCreatedFromResId());
		assertEquals("7000 - Mario (03/07/2025) ", ((TextView) prima.getChildAt(2)).getText().toString());

		ViewGroup seconda = (ViewGroup) righe.getChildAt(1);
		assertEquals("   2", ((TextView) seconda.getChildAt(0)).getText().toString());
		assertEquals("3000 - Anna (01/09/2025) ", ((TextView) seconda.getChildAt(2)).getText().toString());

		// Its menu opens the sending screen.
		shadowOf(a).clickMenuItem(1);
		assertEquals(LayoutInviaPunteggioSuServer.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A nation with no flag here, sent by another client, leaves its row's flag empty. */
	@Test
	public void nazioneSenzaBandieraSenzaImmagine() throws Exception {
		Mondo.avvia();
		Mondo.invia("Anna", 3000, "2025-1-9", "zz");
		controller = Robolectric.buildActivity(LayoutVisualizzaClassificaMondiale.class).setup();
		LayoutVisualizzaClassificaMondiale a = controller.get();
		Mondo.attendi(a, () -> area(a).getChildAt(0) instanceof android.widget.ScrollView);
		ViewGroup riga = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) area(a).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertNull(((ImageView) ((ViewGroup) riga.getChildAt(1)).getChildAt(0)).getDrawable());
		assertTrue(((TextView) riga.getChildAt(2)).getText().toString().startsWith("3000 - Anna"));
	}

	@Test
	public void senzaServerLoDice() throws Exception {
		// Here the ranking is never reached, so the screen must replace its content with the error
		// text.
		Mondo.puntaNelVuoto();
		controller = Robolectric.buildActivity(LayoutVisualizzaClassificaMondiale.class).setup();
		LayoutVisualizzaClassificaMondiale a = controller.get();
		String errore = a.getString(R.string.impossibileScaricareLista);
		// The download fails at once: the message comes without waiting out the 30 s of the wait.
		Mondo.attendi(a, () -> area(a).getChildCount() == 1 && area(a).getChildAt(0) instanceof TextView
				&& errore.equals(((TextView) area(a).getChildAt(0)).getText().toString()));
		TextView testo = (TextView) area(a).getChildAt(0);
		assertEquals(errore, testo.getText().toString());
		assertEquals(a.getResources().getColor(R.color.nero), testo.getCurrentTextColor());
	}
}
