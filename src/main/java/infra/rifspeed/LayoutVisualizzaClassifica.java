/*
 * Shows a 15-row high-score table read from the app's private file "rifspeed.dat", and first asks
 * for a name when the incoming score beats the last row. onCreate reads the file's first line as
 * is, then up to 15 "name:score:day-month-year:flag" lines, and pads the list with placeholder
 * rows. It then either opens LayoutRichiestaNome, handing it this activity, the list and that
 * first line, or builds the rows at once through visualizzaClassifica. ColoraScritte, a background
 * thread, steps an RGB colour and posts it through HandlerColoriTesto to one row at a time. The
 * colori array is shared by every ColoraScritte, so after a pause and resume the fade carries on
 * where it stopped.
 */
package infra.rifspeed;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class LayoutVisualizzaClassifica extends FragmentActivity {

	private ArrayList<String> righeFile;
	private BufferedReader br;
	private FileInputStream fIn;
	private long punteggio;
	/**
	 * primaPartenza skips the restart in the first onResume, since onCreate has just set things
	 * up; primaPartenzaColoraScritte lets only the first colouring thread reset colori.
	 */
	private boolean primaPartenza = true, primaPartenzaColoraScritte = true;
	private SfondoSceltaLivelliView sf;
	private String nomeFile;
	private TextView testoLivelloSuperato, testoPunteggio;
	private TextView txvPunteggi[];
	private LinearLayout areaClassifica;
	private String livelloRaggiuntoPresenteSulFile, cmpData[];
	private int livelloCompletato, conta;
	private ColoraScritte coloraScritte;
	private ArrayList<Punteggio> listaPunteggi;
	// per ogni componente di colore: [0] valore, [1] verso (+1 / -1)
	private int[][] colori = new int[3][2];
	private HandlerColoriTesto handlerColoriTesto;
	
	public static final String IDADMOBINTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private ImageView btnPrxLivello;
	private Class[] intentLivelli;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layoutvisualizzaclassifica);

		// No saved state: the name dialog is built anew below, while the one the system would
		// rebuild has none of its setters.
		super.onCreate(null);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try {
			// Missing extras throw and fall back to 0, which never beats the last row, so no name
			// is asked.
			punteggio = getIntent().getExtras().getLong("punteggio");
		} catch (Exception e) {
			punteggio = 0;
		}
		txvPunteggi = new TextView[15];
		areaClassifica = (LinearLayout) findViewById(R.id.areaClassifica);
		sf = (SfondoSceltaLivelliView) findViewById(R.id.sfondoAnimatoVisClassifica);

		conta = 0;
		listaPunteggi = new ArrayList<Punteggio>(15);
		try {
			fIn = openFileInput("rifspeed.dat");
			br = new BufferedReader(new InputStreamReader(fIn));
			// The first line is not a score; it is kept only to be passed on to the name dialog.
			livelloRaggiuntoPresenteSulFile = br.readLine();
			String lineaLetta;
			String tmp[];
			// Reading stops after 15 entries; a line with too few fields or bad numbers jumps to
			// the catch, keeping the rows already parsed.
			while ((lineaLetta = br.readLine()) != null && conta < 15) {
				tmp = lineaLetta.split(":");
				cmpData = tmp[2].split("-");
				listaPunteggi.add(new Punteggio(tmp[0], Long
						.parseLong(tmp[1]), new GregorianCalendar(Integer
						.parseInt(cmpData[2]), Integer.parseInt(cmpData[1]),
						Integer.parseInt(cmpData[0])), tmp[3]));
				conta++;
			}
		} catch (Exception e) {
			try {
				br.close();
				fIn.close();
			} catch (Exception e1) {
			}
		} finally {
			try {
				br.close();
				fIn.close();
			} catch (Exception e) {
			}
		}
		// Padding makes the list exactly 15 long, so the get(size - 1) below and indices 0 to 14
		// in visualizzaClassifica always exist.
		while (conta < 15) {
			listaPunteggi.add(new Punteggio("#####", 0,
				new GregorianCalendar(), "N"));
			conta++;
		}

		// Strictly greater, so a score equal to the last row does not qualify; with only
		// placeholder rows any score above 0 does.
		if (punteggio > listaPunteggi.get(listaPunteggi.size() - 1).punteggioP) {
			LayoutRichiestaNome dialogRichiestaNome = new LayoutRichiestaNome();
			dialogRichiestaNome.setPunteggio(punteggio);
			dialogRichiestaNome.setListaPrecedente(listaPunteggi);
			dialogRichiestaNome
					.setLivelloRaggiuntoPresenteSulFile(livelloRaggiuntoPresenteSulFile);
			dialogRichiestaNome.setActivityChiamante(this);
			dialogRichiestaNome.setCancelable(false);
			FragmentManager f = getSupportFragmentManager();
			dialogRichiestaNome.setShowsDialog(true);
			dialogRichiestaNome.show(f, "dialog_richiesta_nome");
		} else {
			visualizzaClassifica();
		}

	}

	public void visualizzaClassifica() {
		for (int i = 0; i < 15; i++) {
			txvPunteggi[i] = new TextView(this);
			txvPunteggi[i].setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			String posizione = "  " + Integer.toString(i + 1);
			// Right-aligns the position in two characters: 3 gives "  3" then " 3", 12 gives "
			// 12" then "12".
			posizione = posizione.substring(posizione.length() - 2);
			// getDimension already gives pixels.
			txvPunteggi[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.testoClassifica));
			txvPunteggi[i].setHorizontallyScrolling(true);
			txvPunteggi[i].setSingleLine();
			String data = GestioneData.formattaData(listaPunteggi.get(i).data);
			// Placeholder rows are shown without a date.
			if (listaPunteggi.get(i).nome.compareTo("#####") != 0) {
				txvPunteggi[i].setText(posizione + " - "
						+ listaPunteggi.get(i).nome + " (" + data + ")  "
						+ listaPunteggi.get(i).punteggioP);
			} else {
				txvPunteggi[i].setText(posizione + " - "
						+ listaPunteggi.get(i).nome + "  "
						+ listaPunteggi.get(i).punteggioP);
			}
			areaClassifica.addView(txvPunteggi[i]);
		}

		// The colouring thread starts only once the rows exist, since its messages index
		// txvPunteggi.
		handlerColoriTesto = new HandlerColoriTesto();
		coloraScritte = new ColoraScritte(handlerColoriTesto);
		coloraScritte.start();

	}

	public void aggiornaListaPunteggi(ArrayList<Punteggio> lista) {
		listaPunteggi = lista;
	}

	@Override
	public void onResume() {
		if (!primaPartenza) {
			sf.riparti();
			// la classifica potrebbe non essere ancora visualizzata
			if (handlerColoriTesto != null) {
				coloraScritte = new ColoraScritte(handlerColoriTesto);
				coloraScritte.start();
			}
		}
		primaPartenza = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		if (coloraScritte != null) {
			coloraScritte.ferma();
		}
		sf.ferma();
		super.onPause();
	}

	class HandlerColoriTesto extends Handler {

		int txv, colore;

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			txv = bundle.getInt("txv");
			colore = bundle.getInt("colore");
			// The TextView is changed here, on the handler's thread, while ColoraScritte only
			// sends the row index and colour.
			txvPunteggi[txv].setTextColor(colore);
		}
	}

	class ColoraScritte extends Thread {

		int colore = 0xFF000000;
		int verso = -1;
		/**
		 * Volatile, so the loop sees the false written by ferma from another thread.
		 */
		private volatile boolean run = true;
		int cursoreColori = 0, incrementoColori = 1;
		// cursoreColori: componente corrente (0 rosso, 1 verde, 2 blu)
		int indiceTextView = 0; // 0 : 14
		long cicli = 0;
		Handler handler;

		public ColoraScritte(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			if (primaPartenzaColoraScritte) {
				colori[0][0] = 0;
				colori[0][1] = 1;
				colori[1][0] = 0;
				colori[1][1] = 1;
				colori[2][0] = 0;
				colori[2][1] = 1;
				primaPartenzaColoraScritte = false;
			}
			while (run) {
				// The current component climbs to 255 and then falls to 0; when it reaches its
				// bound, the else flips its direction and moves to the next component. From all
				// zeros, red rises over 255 steps, one step flips it and passes to green, then
				// blue, then red falls.
				if (colori[cursoreColori][0] < 255
						&& colori[cursoreColori][1] == 1) {
					colori[cursoreColori][0]++;
				} else if (colori[cursoreColori][0] > 0
						&& colori[cursoreColori][1] == -1) {
					colori[cursoreColori][0]--;
				} else {
					colori[cursoreColori][1] *= -1;
					cursoreColori++;
					cursoreColori %= 3;
				}

				// Builds 0xFFRRGGBB: 0xff00|r gives 0xffrr, the shift and |g give 0xffrrgg, and
				// the last shift and |b leave 0xff as the opaque alpha byte.
				colore = 0xff00;
				colore |= colori[0][0];
				colore <<= 8;
				colore |= colori[1][0];
				colore <<= 8;
				colore |= colori[2][0];
				colora(indiceTextView, colore);
				try {
					sleep(75);
				} catch (Exception e) {
				}
				cicli++;
				// The row index bounces between 0 and 14: verso starts at -1 and flips at 0, so
				// rows run 0 to 14 and back.
				if (indiceTextView == 14 || indiceTextView == 0) {
					verso *= -1;
				}
				indiceTextView += verso;
			}
		}

		private void colora(int txv, int colore) {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("txv", txv);
			bundle.putInt("colore", colore);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		/**
		 * Only sets the flag; the loop ends after its current 75 ms sleep and may post one more
		 * colour first.
		 */
		public void ferma() {
			run = false;
		}

	}

}
