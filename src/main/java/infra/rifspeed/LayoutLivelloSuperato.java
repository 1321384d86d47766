/*
 * Shown after a level is completed. On create, it marks the next level as unlocked in the first
 * line of rifspeed.dat and shows the level's name and the total score. It also adds a hint when
 * the score beats punteggioMinInClass. Both buttons carry the score on: one to the next level's
 * activity, the other to the local ranking screen. Either way this screen finishes.
 */
package infra.rifspeed;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * Schermata di livello superato: sblocca il livello successivo in rifspeed.dat,
 * mostra il punteggio totale e permette di passare al livello successivo
 * oppure di salvare il punteggio in classifica ed uscire.
 */
public class LayoutLivelloSuperato extends Activity {

	private ArrayList<String> righeFile;
	private long punteggio;
	/**
	 * Taken from the extras with getSerializable, so it is null when the caller put no value; the
	 * hint is then skipped.
	 */
	private Long punteggioMinInClass;
	/**
	 * Zero-based index shared by Costanti.nomeLivelli and intentLivelli; 0 is "1.1" and 15 is
	 * "4.4".
	 */
	private int livelloCompletato;
	private boolean primaPartenza = true;
	private SfondoSceltaLivelliView sf;
	private TextView testoLivelloSuperato, testoPunteggio;
	private ImageView btnPrxLivello, btnSalvaEEsci;
	// Stesso ordine dei livelli in LayoutSceltaLivello
	private Class[] intentLivelli = { Livello1_1.class, Livello1_2.class, Livello1_3.class, Livello1_4.class,
			Livello2_1.class, Livello2_2.class, Livello2_3.class, Livello2_4.class,
			Livello3_1.class, Livello3_2.class, Livello3_3.class, Livello3_4.class,
			Livello4_1.class, Livello4_2.class, Livello4_3.class, Livello4_4.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layoutlivellosuperato);
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Bundle extra = getIntent().getExtras();
		punteggio = extra.getLong("punteggio");
		livelloCompletato = extra.getInt("livelloCompletato");
		// A Long rather than a long, so a missing value shows up as null instead of 0.
		punteggioMinInClass = (Long) extra.getSerializable("punteggioMinInClass");

		// Runs before the views are set up, and it runs again on every recreation of this screen,
		// which is harmless because setting the same character to '1' twice changes nothing.
		sbloccaLivelloSuccessivo();

		sf = (SfondoSceltaLivelliView) findViewById(R.id.sfondoAnimato);
		testoLivelloSuperato = (TextView) findViewById(R.id.testoLivelloSuperato);
		testoPunteggio = (TextView) findViewById(R.id.valorePunteggio);
		btnPrxLivello = (ImageView) findViewById(R.id.immagineBottone);
		btnSalvaEEsci = (ImageView) findViewById(R.id.immagineBottoneSalvaEEsci);

		testoLivelloSuperato.setText(getResources().getString(R.string.livelloSuperato) + " "
				+ Costanti.nomeLivelli[livelloCompletato]);
		// The string resource holds a literal "%d" that is swapped for the number with replace,
		// not with format.
		testoPunteggio.setText(getResources().getString(R.string.punteggioValore)
				.replace("%d", Long.toString(punteggio)));

		// Con questo punteggio si entrerebbe nella classifica locale
		if (punteggioMinInClass != null && punteggio > punteggioMinInClass) {
			// Only a strictly higher score qualifies; a score equal to the minimum shows no hint.
			TextView consiglio = new TextView(this);
			consiglio.setText(R.string.testoInserireNomeConsigliato);
			consiglio.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.testoInsNomeLivComp));
			consiglio.setTextColor(getResources().getColor(R.color.coloreTestoInsNomeLivComp));
			((LinearLayout) findViewById(R.id.areaDati)).addView(consiglio);
		}

		// Dopo l'ultimo livello non c'e' un livello successivo
		if (livelloCompletato + 1 < intentLivelli.length) {
			// For example, completing index 14 gives 15 < 16, so the button is wired; completing
			// index 15 hides the button and shows the game-completed text instead.
			btnPrxLivello.setOnClickListener(onClick);
		} else {
			findViewById(R.id.contenitoreBottone).setVisibility(View.GONE);
			((TextView) findViewById(R.id.testoGiocoCompletato)).setText(R.string.giocoCompletato);
		}
		btnSalvaEEsci.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Any view other than the next-level button, which in practice is only btnSalvaEEsci,
			// opens the local ranking.
			if (v == btnPrxLivello) {
				intent = new Intent(LayoutLivelloSuperato.this, intentLivelli[livelloCompletato + 1]);
			} else {
				intent = new Intent(LayoutLivelloSuperato.this, LayoutVisualizzaClassifica.class);
			}
			// Both targets receive the running total under the same "punteggio" key.
			intent.putExtra("punteggio", punteggio);
			startActivity(intent);
			// Finished so that going back does not return to this screen.
			finish();
		}
	};

	/* Il carattere del livello successivo nella prima riga di rifspeed.dat diventa '1';
	 * le righe dei punteggi restano come sono. */
	private void sbloccaLivelloSuccessivo() {
		// Any failure, such as a missing file or an empty list, is swallowed; the level simply
		// stays locked.
		try {
			righeFile = Filerifspeed.leggiRighe(this);
			char[] livelli = righeFile.get(0).toCharArray();
			// For example, after index 1 ("1.2") the line "1100000000000000" becomes
			// "1110000000000000"; a shorter line leaves the file untouched.
			if (livelloCompletato + 1 < livelli.length) {
				livelli[livelloCompletato + 1] = '1';
				righeFile.set(0, new String(livelli));
				Filerifspeed.scriviRighe(this, righeFile);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		// Same pairing as the other screens: the background is restarted only after an onPause has
		// stopped it.
		if (!primaPartenza) {
			sf.riparti();
		}
		primaPartenza = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		sf.ferma();
		super.onPause();
	}
}
