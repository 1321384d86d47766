/*
 * Sends the best local score to the world ranking together with the nation the player ticks. On
 * create, the second line of rifspeed.dat is read into migliore, and the flag rows are built. The
 * send button checks read errors, missing or already-sent scores and the chosen nation, then
 * starts an InvioPunteggio thread and disables itself. That thread builds a GET request and sorts
 * the server's first answer line into a message id. On "OK" it rewrites the file with the "S"
 * mark, and HandlerEsito shows the message on the UI thread and re-enables the button.
 */
package infra.rifspeed;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ratti.conn.Connessione;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/*
 * Invio del miglior punteggio locale alla classifica mondiale, con la nazione scelta
 * fra quelle di R.array.bandiere.
 */
public class LayoutInviaPunteggioSuServer extends Activity {

	private ArrayList<String> righeFile;
	// Campi della riga del miglior punteggio: nome, punteggio, data (G-M-AAAA, mese da 0), inviato
	private String[] migliore;
	/**
	 * Set when reading rifspeed.dat throws, for example when the file is missing; the screen then
	 * only shows the read error, both at creation and on every send click.
	 */
	private boolean erroreLettura = false;
	/**
	 * Stays true only until the first onResume, so the background is restarted only on later
	 * resumes, each following an onPause that stopped it.
	 */
	private boolean primaPartenza = true;
	private SfondoSceltaLivelliView sf;
	private CheckBox[] chkBandiere;
	private ItemBandiera[] bandiere;
	private TextView txvComunicazioni;
	private Button btnInvia;
	private HandlerEsito handlerEsito;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call has to stay above
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layoutinviapunteggio);
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		sf = (SfondoSceltaLivelliView) findViewById(R.id.sfondoAnimatoInviaPunteggio);
		txvComunicazioni = (TextView) findViewById(R.id.invioPunteggioComunicazioni);
		btnInvia = (Button) findViewById(R.id.btnInviaPunteggio);
		handlerEsito = new HandlerEsito();

		// Must run before the send listener is attached, since onClickInvia relies on
		// erroreLettura and migliore being final for this screen.
		leggiMigliorPunteggio();
		if (erroreLettura) {
			txvComunicazioni.setText(R.string.erroreLetturaPunteggi);
		} else if (migliore != null) {
			((TextView) findViewById(R.id.nomeDaInviareSuServer)).setText(migliore[0]);
			((TextView) findViewById(R.id.valorePunteggioDaInviare)).setText(migliore[1]);
		}

		// Una riga per nazione: casella, bandiera e codice
		bandiere = new NazioneBandiera(this).getList();
		chkBandiere = new CheckBox[bandiere.length];
		for (int i = 0; i < bandiere.length; i++) {
			// The layout needs ids chkBandiere0 up to chkBandiere(n-1), plus matching
			// colonnaCentrale and colonnaDestra ids, one per entry of the flag list; a missing id
			// makes findViewById return null and this line fail.
			chkBandiere[i] = (CheckBox) findViewById(getResources().getIdentifier("chkBandiere" + i, "id", getPackageName()));
			chkBandiere[i].setOnClickListener(onClickBandiera);
			((LinearLayout) findViewById(getResources().getIdentifier("colonnaCentrale" + i, "id", getPackageName())))
					.addView(bandiere[i].bandiera);
			((LinearLayout) findViewById(getResources().getIdentifier("colonnaDestra" + i, "id", getPackageName())))
					.addView(bandiere[i].getTxvCode(this));
		}

		btnInvia.setOnClickListener(onClickInvia);
	}

	// Una sola nazione selezionata alla volta
	private View.OnClickListener onClickBandiera = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked box has already toggled itself; only the others are cleared, so clicking
			// the ticked box again leaves no nation chosen.
			for (CheckBox chk : chkBandiere) {
				if (chk != v)
					chk.setChecked(false);
			}
		}
	};

	private View.OnClickListener onClickInvia = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (erroreLettura) {
				txvComunicazioni.setText(R.string.erroreLetturaPunteggi);
				return;
			}
			if (migliore == null) {
				txvComunicazioni.setText(R.string.nonhaipunteggio);
				return;
			}
			// The fourth field is "S" once segnaInviato has run; the test uses exact string
			// comparison, so any other value, such as "N", counts as not yet sent.
			if (migliore[3].compareTo("S") == 0) {
				txvComunicazioni.setText(R.string.punteggioGiaTrasmesso);
				return;
			}
			String nazione = null;
			// Takes the last ticked box; onClickBandiera keeps at most one ticked, so this is the
			// only one.
			for (int i = 0; i < chkBandiere.length; i++) {
				if (chkBandiere[i].isChecked())
					nazione = bandiere[i].code;
			}
			if (nazione == null) {
				txvComunicazioni.setText(R.string.selezionaNazione);
				return;
			}
			// Disabled so a second tap cannot start another thread while one is running;
			// HandlerEsito turns it back on whatever the result.
			btnInvia.setEnabled(false);
			new InvioPunteggio(nazione).start();
		}
	};

	/* Il miglior punteggio e' la prima riga dopo quella dei livelli;
	 * "#####" sono le righe segnaposto, che non sono punteggi veri. */
	private void leggiMigliorPunteggio() {
		try {
			righeFile = Filerifspeed.leggiRighe(this);
			if (righeFile.size() > 1) {
				// Fields are name, score, date and sent mark, separated by ":"; a name containing
				// ":" yields more than four fields and the row is ignored.
				String[] campi = righeFile.get(1).split(":");
				if (campi[0].compareTo("#####") != 0 && campi.length == 4)
					migliore = campi;
			}
		} catch (Exception e) {
			// No rethrow: the screen still builds, and migliore may stay null.
			erroreLettura = true;
		}
	}

	/* Il nome viaggia come la classifica mondiale lo legge: le cifre esadecimali
	 * della serializzazione di StringaSerializzabile, senza le prime 168 che sono fisse. */
	static String codificaNome(String nome) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);
		o.writeObject(new StringaSerializzabile(nome));
		o.close();
		StringBuilder sb = new StringBuilder();
		// Each byte becomes two upper-case hex digits, so dropping 168 digits removes the first 84
		// bytes of the stream.
		for (byte x : b.toByteArray())
			sb.append(String.format("%02X", x));
		return sb.substring(168);
	}

	// La riga del punteggio inviato prende il segno "S"
	private void segnaInviato() throws Exception {
		// Changed in place, so later clicks on this same screen stop at the "already sent" check.
		migliore[3] = "S";
		righeFile.set(1, migliore[0] + ":" + migliore[1] + ":" + migliore[2] + ":" + migliore[3]);
		// If this write throws, the in-memory mark is already "S" while the file keeps the old
		// mark; the caller then reports a storage error.
		Filerifspeed.scriviRighe(this, righeFile);
	}

	class InvioPunteggio extends Thread {

		private String nazione;

		public InvioPunteggio(String nazione) {
			this.nazione = nazione;
		}

		@Override
		public void run() {
			int esito;
			try {
				// Nel file il mese parte da 0, sul server da 1
				String[] data = migliore[2].split("-");
				Connessione connessione = new Connessione();
				// The file keeps day-month-year with a zero-based month; for "7-2-2025" the
				// request carries data=2025-3-7.
				connessione.setUrl("http://www.game-scores.example/inviaPunteggio.php?nome="
						+ codificaNome(migliore[0]) + "&punteggio=" + migliore[1]
						+ "&data=" + data[2] + "-" + (Integer.parseInt(data[1]) + 1) + "-" + data[0]
						+ "&nazione=" + nazione);
				connessione.inviaGet();
				// Only the first response line counts, trimmed of spaces and newlines; an empty
				// response throws here and ends in the communication error.
				String risposta = connessione.getRisposta().get(0).trim();
				if (risposta.compareTo("OK") == 0) {
					try {
						segnaInviato();
						esito = R.string.punteggioMemorizzatoServer;
					} catch (Exception e) {
						// The server has accepted the score, but the "S" mark could not be saved
						// to the file.
						esito = R.string.erroreMemorizzazionePuteggi;
					}
				} else if (risposta.compareTo("INSUFFICIENTE") == 0) {
					esito = R.string.punteggioInsufficienteServer;
				} else {
					esito = R.string.erroreComunicazioneServer;
				}
			} catch (Exception e) {
				// Any failure in encoding, connecting, parsing the date or reading the answer ends
				// here.
				esito = R.string.erroreComunicazioneServer;
			}
			// handlerEsito was created in onCreate on the UI thread, so its messages are handled
			// there and the views can be touched safely.
			Message msg = handlerEsito.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("esito", esito);
			msg.setData(bundle);
			handlerEsito.sendMessage(msg);
		}
	}

	class HandlerEsito extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The bundle holds a string resource id, which setText resolves to its text.
			txvComunicazioni.setText(msg.getData().getInt("esito"));
			btnInvia.setEnabled(true);
		}
	}

	@Override
	public void onResume() {
		// Restarts only what onPause stopped; on the first resume the view has not been stopped.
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
