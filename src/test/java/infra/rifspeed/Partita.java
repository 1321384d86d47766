package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives a level the way a player does: through its screens, its pause dialog and its discs. */
class Partita {

	/** Settings loaded as the start screen does, and every level unlocked. */
	static void tuttiSbloccati() throws java.io.IOException {
		android.content.Context contesto = org.robolectric.RuntimeEnvironment.getApplication();
		Impostazioni.caricaImpostazioni(contesto);
		java.nio.file.Files.write(new java.io.File(contesto.getFilesDir(), "rifspeed.dat").toPath(), List.of("1111111111111111"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the level as level choice does, by clicking its image there. */
	static Livello daScelta(int idImmagine) {
		LayoutSceltaLivello scelta = Robolectric.buildActivity(LayoutSceltaLivello.class).setup().get();
		scelta.findViewById(idImmagine).performClick();
		return avvia(shadowOf(scelta).getNextStartedActivity());
	}

	/** Opens the level from level choice, all unlocked, and keeps its controller for pauses. */
	static <T extends Livello> ActivityController<T> controllato(Class<T> classe, int idImmagine) throws java.io.IOException {
		tuttiSbloccati();
		LayoutSceltaLivello scelta = Robolectric.buildActivity(LayoutSceltaLivello.class).setup().get();
		scelta.findViewById(idImmagine).performClick();
		ActivityController<T> c = Robolectric.buildActivity(classe, shadowOf(scelta).getNextStartedActivity()).setup();
		idle();
		return c;
	}

	/** Opens level indice + 1 as the level-passed screen of level indice does. */
	static Livello daSuperato(int indice, long punteggio) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LayoutLivelloSuperato.class)
				.putExtra("punteggio", punteggio).putExtra("livelloCompletato", indice)
				.putExtra("punteggioMinInClass", Long.valueOf(0));
		LayoutLivelloSuperato superato = Robolectric.buildActivity(LayoutLivelloSuperato.class, intent).setup().get();
		superato.findViewById(R.id.immagineBottone).performClick();
		return avvia(shadowOf(superato).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	static Livello avvia(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Livello l = (Livello) Robolectric.buildActivity(c, intent).setup().get();
			idle();
			return l;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static View dialogo(Livello l, int id) {
		LayoutPausa pausa = (LayoutPausa) l.getSupportFragmentManager().findFragmentByTag("dialg_pausa");
		return pausa.getDialog().findViewById(id);
	}

	/** The opening pause dialog names the level and tells its rules. */
	static void verificaDialogo(Livello l, String nome, int idRegole) {
		assertEquals(l.getString(R.string.livello) + " " + nome, ((TextView) dialogo(l, R.id.txvPausaTesto1)).getText().toString());
		assertEquals(l.getString(idRegole), ((TextView) dialogo(l, R.id.testoInfoLivello)).getText().toString());
	}

	static void gioca(Livello l) {
		dialogo(l, R.id.immagineTastoPlay).performClick();
		idle();
	}

	static List<ImgViewDisco> dischi(View v) {
		List<ImgViewDisco> lista = new ArrayList<>();
		if (v instanceof ImgViewDisco) lista.add((ImgViewDisco) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lista.addAll(dischi(((ViewGroup) v).getChildAt(i)));
		return lista;
	}

	/** Lets the level run until a disc matches, and returns it. */
	static ImgViewDisco attendi(Livello l, Predicate<ImgViewDisco> condizione) throws InterruptedException {
		long fine = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < fine) {
			idle();
			for (ImgViewDisco d : dischi(l.getWindow().getDecorView()))
				if (condizione.test(d)) return d;
			Thread.sleep(10);
		}
		throw new AssertionError("nessun disco adatto");
	}

	/** Lit, waiting for its click, and not yet clicked in this round. */
	static boolean daCliccare(Livello l, ImgViewDisco d) {
		return l.accettaTouch() && !l.getCliccatoSenzaReset() && d.cliccabile && d.daCliccare() && !d.inClicking
				&& d.getImmagineInVisualizzazione() == d.immagineAttiva && nessunaSegnalazione();
	}

	/** Read after a disc's state: no error nor correct click is being shown. */
	static boolean nessunaSegnalazione() {
		return !DispacciaErrori.getInSegnalazione() && !DispacciaErrori.getInSegnalazioneCorretta();
	}

	static int incremento(Livello l) {
		try {
			return (Integer) l.getClass().getMethod("getIncrementoAttuale").invoke(l);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** In a memory level: the sequence is over and this disc, at rest, waits for its click. */
	static boolean inAttesa(Livello l, ImgViewDisco d) {
		return l.accettaTouch() && !l.getCliccatoSenzaReset() && d.cliccabile && d.daCliccare() && !d.inClicking
				&& d.getImmagineInVisualizzazione() == d.getImmagineRiposo() && nessunaSegnalazione();
	}

	/** In levels 4.2-4.4: picks the colour the awaited disc wants, or another one. */
	static void scegliColore(Livello l, ImgViewDisco d, boolean giusto) {
		try {
			java.lang.reflect.Field f = ImgViewDisco.class.getDeclaredField("indColoreAtteso");
			f.setAccessible(true);
			int colore = giusto ? f.getInt(d) : (f.getInt(d) + 1) % 3;
			int id = l.getResources().getIdentifier("cellaselezione" + (colore + 1) + "_" + (l.getLivelloAttuale() + 1), "id", l.getPackageName());
			((ViewGroup) l.findViewById(id)).getChildAt(0).performClick();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the disc and lets its click thread report, until the outcome shows. */
	static void clic(ImgViewDisco d, java.util.function.BooleanSupplier esito) throws InterruptedException {
		d.performClick();
		// A click thread reports within milliseconds; a round's own report comes much later.
		long fine = System.currentTimeMillis() + 400;
		do {
			Thread.sleep(10);
			idle();
		} while (!esito.getAsBoolean() && System.currentTimeMillis() < fine);
	}

	/** Clicks a disc that must be clicked: the level's points are added. */
	static void clickCorretto(Livello l, Predicate<ImgViewDisco> daCliccare, boolean colori) throws InterruptedException {
		ImgViewDisco d = attendi(l, daCliccare);
		if (colori) scegliColore(l, d, true);
		long prima = l.gestorePunteggi.getPunteggioLivello();
		int atteso = incremento(l);
		clic(d, () -> l.gestorePunteggi.getPunteggioLivello() != prima);
		assertEquals(prima + atteso, l.gestorePunteggi.getPunteggioLivello());
	}

	/** While a disc waits for its click, clicks a disc at rest: one shield goes. */
	static int clickErrato(Livello l, Predicate<ImgViewDisco> daCliccare) throws InterruptedException {
		attendi(l, daCliccare);
		int scudi = l.gestorePunteggi.getNumeroScudi();
		clic(attendi(l, x -> !x.cliccabile && !x.inClicking), () -> l.gestorePunteggi.getNumeroScudi() != scudi);
		assertEquals(scudi - 1, l.gestorePunteggi.getNumeroScudi());
		return scudi - 1;
	}

	/** In levels 4.2-4.4: the awaited disc clicked with another colour costs a shield. */
	static void coloreErrato(Livello l) throws InterruptedException {
		ImgViewDisco d = attendi(l, x -> inAttesa(l, x));
		scegliColore(l, d, false);
		int scudi = l.gestorePunteggi.getNumeroScudi();
		clic(d, () -> l.gestorePunteggi.getNumeroScudi() != scudi);
		assertEquals(scudi - 1, l.gestorePunteggi.getNumeroScudi());
	}

	/** With no more clicks the shields go one by one, and the level ends on the local ranking. */
	static void finoAllaFine(Livello l) throws InterruptedException {
		long fine = System.currentTimeMillis() + 40000;
		Intent prossima = null;
		while (prossima == null && System.currentTimeMillis() < fine) {
			idle();
			prossima = shadowOf(l).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(0, l.gestorePunteggi.getNumeroScudi());
		assertTrue(l.isFinishing());
		assertEquals(LayoutVisualizzaClassifica.class.getName(), prossima.getComponent().getClassName());
		assertEquals(l.gestorePunteggi.getPunteggioTotale(), prossima.getLongExtra("punteggio", -1));
	}

	/** The whole short game of one level. */
	static void partitaBreve(Livello l, String nome, int idRegole) throws InterruptedException {
		verificaDialogo(l, nome, idRegole);
		gioca(l);
		clickCorretto(l, x -> daCliccare(l, x), false);
		int scudi = clickErrato(l, x -> daCliccare(l, x));
		// The round ends without a second shield for the same mistake.
		attendi(l, x -> daCliccare(l, x));
		assertEquals(scudi, l.gestorePunteggi.getNumeroScudi());
		finoAllaFine(l);
	}

	/** The short game of a memory level; from 4.2 on each disc wants its colour too. */
	static void partitaMemoria(Livello l, String nome, int idRegole, boolean colori) throws InterruptedException {
		verificaDialogo(l, nome, idRegole);
		gioca(l);
		clickCorretto(l, x -> inAttesa(l, x), colori);
		if (colori) coloreErrato(l);
		clickErrato(l, x -> inAttesa(l, x));
		finoAllaFine(l);
	}
}
