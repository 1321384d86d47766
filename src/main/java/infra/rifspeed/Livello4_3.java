/*
 * Runs a memory level on a 3x3 grid of disks. A background thread first lights a random sequence
 * of disks, each in one of three two-tone colors, and then waits step by step for the player to
 * repeat it within a time limit. The thread sends most view changes as bundles, keyed by an action
 * name, to a handler built on the UI thread. That handler swaps disk images, enables or blocks
 * touches, updates the score and checks whether the game is over. Three selection cells let the
 * player choose a color, and a second handler moves the highlight between them. Each finished
 * sequence moves to the next row of incrementi; pausing stops the worker, and onAvvio starts a
 * fresh one each time it gets true.
 */
package infra.rifspeed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The UI thread and the GestisciAccensioneDischi worker share game state through plain fields such
 * as cursoreIncrementi, acceso1, daPorreInAttesa and inStatoDiPausa.
 */
public class Livello4_3 extends Livello implements
ILivelliMemoriaColore {
	/**
	 * Gets "back" messages only from the selection-cell click listener, and moves the highlight
	 * border to the chosen cell.
	 */
	public Handler handlerBack;
	/**
	 * Given to the worker thread and to every ImgViewDisco; grid and score updates they post run
	 * in its handleMessage on the UI thread.
	 */
	Handler handler;
	TextView txv;
	private Vibrator vib;
	private LinearLayout layoutPrincipale;
	private LayoutPausa dialogPausa;
	/**
	 * Nine grid disks, indexed 0-8 to match celle in row-major order (cella1_1 is 0, cella3_3 is
	 * 8).
	 */
	private ImgViewDisco[] dischi = new ImgViewDisco[9];
	private ImageView[] numeri = new ImageView[10];
	private LinearLayout[] celle = new LinearLayout[9];
	/**
	 * Hosts for the numeri views, looked up as cifra0..cifra9; an entry stays null when its id is
	 * absent from the layout.
	 */
	private LinearLayout[] cifreContapunti = new LinearLayout[10];
	/**
	 * The three color choices below the grid; view i shows coloriDischetti[i][0].
	 */
	private ImageView[] imgDscSelezione;
	private LinearLayout[] celleSelezione;
	private ArrayList<Integer> alDischi;
	/**
	 * Filled once in onCreate, so a click can be mapped back to color index 0-2.
	 */
	int[] arrayCodHashImgDaCliccare;
	/**
	 * Three colors, each a pair {normal drawable, click-correct drawable}; the outer index is the
	 * color index carried in "ind1" messages.
	 */
	int[][] coloriDischetti;
	/**
	 * Set from the initial-wait column of the first row.
	 */
	private int attesaAttuale;
	private int click = 0;
	private boolean inStatoDiPausa = false;
	/**
	 * Set when a pause arrives while the sequence is on screen, at the moment the display loop
	 * breaks off early.
	 */
	private boolean interruzioneGenerazioneSequenaPerPausa = false;
	private int viteRimanenti=3;
	/**
	 * Disk indices shared with the worker: daPorreInAttesa is the disk being waited on, acceso1
	 * the disk last lit by notificaAccensioneDisco, and inAttesa a copy of the last waited disk.
	 */
	private int daPorreInAttesa, acceso1, inAttesa;
	private int daAccendere1;
	private int clickErrati;
	/**
	 * Row of incrementi in use; the worker advances it after each finished sequence and holds it
	 * at row 20 once the table runs out.
	 */
	private int cursoreIncrementi=0;
	// lunghezza sequenza, attesa iniziale, tempo massimo per il click (e punti), tempo di visualizzazione
	private int[][] incrementi = { {5, 1600, 3500, 2000},
			{6, 2600, 3400, 1950},
			{7, 3200, 3300, 1900},
			{8, 4000, 3200, 1850},
			{9, 6000, 3100, 1800},
			{10, 7200, 3000, 1750},
			{11, 8800, 2900, 1700},
			{12, 10000, 2800, 1650},
			{13, 11000, 2700, 1600},
			{14, 12000, 2500, 1500},
			{15, 12800, 2300, 1400},
			{16, 13400, 2150, 1300},
			{17, 14000, 2000, 1200},
			{18, 14500, 1800, 1100},
			{19, 15000, 1700, 1000},
			{20, 15500, 1600, 900},
			{21, 16000, 1500, 900},
			{22, 16500, 1450, 875},
			{23, 17000, 1400, 850},
			{24, 18000, 1350, 800},
			{25, 20000, 1200, 700}, };
	/**
	 * Seeded with the current time in onCreate; used for the color choice.
	 */
	private Random random;
	GestisciAccensioneDischi threadAccensioneDischi;
	private int incrementoPunti;
	/**
	 * Color index 0-2 currently picked; set both by tapping a selection cell and by the "cassetta"
	 * message that preselects the first step's color.
	 */
	private int dischettoSelezionatoScelto = 0;
	/**
	 * Score carried in from the previous level through the "punteggio" extra.
	 */
	private long punteggioArrivato = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello4_3);
		layoutPrincipale = (LinearLayout) this.findViewById(R.id.layoutPrinc15);
		// A missing extras bundle throws, and the exception is ignored, so punteggioArrivato stays
		// 0.
		try{punteggioArrivato = getIntent().getExtras().getLong("punteggio");} catch(Exception e){}
		// utilizza i sistemi musicali
		// per l ' Activity.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Date d = new Date();
		random = new Random(d.getTime());
		handler = new HandlerAccensioneDischiEClickErrati(this);
		handlerBack =new HandlerBack(this);
		// Each entry holds four drawables: one color, its k variant, then the reversed pair and
		// its k variant; the first two and the last two each become one coloriDischetti entry.
		ArrayList<int[]> dischettiBicromatici = new ArrayList<int[]>();
		dischettiBicromatici.add(new int[] { R.drawable.l1_ab, R.drawable.l1_abk,
				R.drawable.l1_ba, R.drawable.l1_bak });
		dischettiBicromatici.add(new int[] { R.drawable.l1_ar, R.drawable.l1_ark,
				R.drawable.l1_ra, R.drawable.l1_rak });
		dischettiBicromatici.add(new int[] { R.drawable.l1_av, R.drawable.l1_avk,
				R.drawable.l1_va, R.drawable.l1_vak });
		dischettiBicromatici.add(new int[] { R.drawable.l1_br, R.drawable.l1_brk,
				R.drawable.l1_rb, R.drawable.l1_rbk });
		dischettiBicromatici.add(new int[] { R.drawable.l1_bv, R.drawable.l1_bvk,
				R.drawable.l1_vb, R.drawable.l1_vbk });
		dischettiBicromatici.add(new int[] { R.drawable.l1_rv, R.drawable.l1_rvk,
				R.drawable.l1_vr, R.drawable.l1_vrk });
		arrayCodHashImgDaCliccare = new int[3];

		// The 50000 given here matches the winning threshold checked in controllaFinePartita.
		gestorePunteggi = new GestorePunteggi(this, this, 50000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		// When vibration is off, vib stays null; every vibrate call is wrapped in try/catch, so no
		// vibration happens.
		if (Impostazioni.getVibrazione())
			vib = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
		attesaAttuale = incrementi[0][1];
		/* generazione cifre per contapunti */
		for (int i = 9; i >= 0; --i) {
			int id = this.getResources().getIdentifier("cifra" + i, "id",
					this.getPackageName());
			numeri[i] = new ImageView(this);
			try {
				cifreContapunti[i] = (LinearLayout) this.findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(
						R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
				cifreContapunti[i].addView(numeri[i]);
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < 9; ++i) { // 9x 0-8 dischi
			dischi[i] = new ImgViewDisco(this, this, handler);
			dischi[i].setAdjustViewBounds(true);
			// If the screen percentage cannot be computed, the disk keeps a maximum size of 0.
			int dimDisco = 0;
			try {
				dimDisco = Dimensioni.percSchermo(this, 23f, 'L');
			} catch (Exception e) {
			}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}
		coloriDischetti = new int[3][];
		int indtmp;
		// Picks three colors from two different bicromatic entries: one entry gives both of its
		// halves, and a second entry gives one random half. Example: coin 0 and nextInt(6) returns
		// 3, so entry 3 is odd, [1] gets {l1_br, l1_brk} and [0] gets {l1_rb, l1_rbk}; if
		// nextInt(5) then returns 4, entry 5 fills [2].
		if (random.nextInt(2) == 0) {
			/* arlTemp0 CONTIENE 0-5 CHE SONO GLI INDICI DEGLI ARRAY
			 * CONTENUTI IN "dischettiBicromatici"
			 * tutto il codice evidenziato di seguito nella prima metta del  if  e nel'else
			 * e' necessario per non ripetere lo stesso dischetto piu' volte e generale in maniera
			 * completamente randomica
			 * */
			ArrayList<Integer> arlTemp0 = new ArrayList<Integer>();
			arlTemp0.add(0);
			arlTemp0.add(1);
			arlTemp0.add(2);
			arlTemp0.add(3);
			arlTemp0.add(4);
			arlTemp0.add(5);
			indtmp = arlTemp0.remove(random.nextInt(6));
			int[] arrTemp = dischettiBicromatici.get(indtmp);
			if (indtmp % 2 == 0) {
				coloriDischetti[0] = new int[] { arrTemp[0], arrTemp[1] };
				coloriDischetti[1] = new int[] { arrTemp[2], arrTemp[3] };
			} else {
				coloriDischetti[1] = new int[] { arrTemp[0], arrTemp[1] };
				coloriDischetti[0] = new int[] { arrTemp[2], arrTemp[3] };
			}
			// Removing by position from the list of the five remaining entries guarantees the
			// second entry differs from the first.
			indtmp = arlTemp0.remove(random.nextInt(5));
			arrTemp = dischettiBicromatici.get(indtmp);
			if (random.nextInt(2) == 0)
				coloriDischetti[2] = new int[] { arrTemp[0], arrTemp[1] };
			else
				coloriDischetti[2] = new int[] { arrTemp[2], arrTemp[3] };
		} else { // TUTTO UGUALE IN CIO CHE E' EVIDENZIATO NELL'IF
			// INVERTI INVERTI INVERTI INVERTI
			ArrayList<Integer> arlTemp0 = new ArrayList<Integer>();
			arlTemp0.add(0);arlTemp0.add(1);arlTemp0.add(2);arlTemp0.add(3);arlTemp0.add(4);arlTemp0.add(5);
			indtmp = arlTemp0.remove(random.nextInt(6));
			int[] arrTemp = dischettiBicromatici.get(indtmp);
			if (indtmp % 2 == 0) {
				coloriDischetti[1] = new int[] { arrTemp[0], arrTemp[1] };
				coloriDischetti[2] = new int[] { arrTemp[2], arrTemp[3] };
			} else {
				coloriDischetti[2] = new int[] { arrTemp[0], arrTemp[1] };
				coloriDischetti[1] = new int[] { arrTemp[2], arrTemp[3] };
			}
			indtmp = arlTemp0.remove(random.nextInt(5));
			arrTemp = dischettiBicromatici.get(indtmp);
			if (random.nextInt(2) == 0)
				coloriDischetti[0] = new int[] { arrTemp[0], arrTemp[1] };
			else
				coloriDischetti[0] = new int[] { arrTemp[2], arrTemp[3] };
			// FINE INVERTI
		}
		imgDscSelezione = new ImageView[3];
		imgDscSelezione[0] = new ImageView(this);
		imgDscSelezione[1] = new ImageView(this);
		imgDscSelezione[2] = new ImageView(this);
		imgDscSelezione[0].setAdjustViewBounds(true);
		imgDscSelezione[1].setAdjustViewBounds(true);
		imgDscSelezione[2].setAdjustViewBounds(true);
		// celle per selezione di uno dei tre colori alla fine
		imgDscSelezione[0].setImageDrawable(getResources().getDrawable(
				coloriDischetti[0][0]));
		imgDscSelezione[1].setImageDrawable(getResources().getDrawable(
				coloriDischetti[1][0]));
		imgDscSelezione[2].setImageDrawable(getResources().getDrawable(
				coloriDischetti[2][0]));
		imgDscSelezione[0].setOnClickListener(onClickPerCambContorno);
		imgDscSelezione[1].setOnClickListener(onClickPerCambContorno);
		imgDscSelezione[2].setOnClickListener(onClickPerCambContorno);
		// Lets onClickPerCambContorno recognise which selection view was tapped.
		for(int i =0;i<3;++i) arrayCodHashImgDaCliccare[i] = imgDscSelezione[i].hashCode();
		celle[0] = (LinearLayout) findViewById(R.id.cella1_1_15);
		celle[1] = (LinearLayout) findViewById(R.id.cella1_2_15);
		celle[2] = (LinearLayout) findViewById(R.id.cella1_3_15);
		celle[3] = (LinearLayout) findViewById(R.id.cella2_1_15);
		celle[4] = (LinearLayout) findViewById(R.id.cella2_2_15);
		celle[5] = (LinearLayout) findViewById(R.id.cella2_3_15);
		celle[6] = (LinearLayout) findViewById(R.id.cella3_1_15);
		celle[7] = (LinearLayout) findViewById(R.id.cella3_2_15);
		celle[8] = (LinearLayout) findViewById(R.id.cella3_3_15);
		celleSelezione = new LinearLayout[3];
		celleSelezione[0] = (LinearLayout) findViewById(R.id.cellaselezione1_15);
		celleSelezione[1] = (LinearLayout) findViewById(R.id.cellaselezione2_15);
		celleSelezione[2] = (LinearLayout) findViewById(R.id.cellaselezione3_15);
		celleSelezione[0].addView(imgDscSelezione[0]);
		celleSelezione[1].addView(imgDscSelezione[1]);
		celleSelezione[2].addView(imgDscSelezione[2]);
		// celle and dischi share indices, so disk i sits at row i/3+1, column i%3+1; e.g. disk 3
		// goes in cella2_1.
		for (int i = 0; i < 9; ++i)
			celle[i].addView(dischi[i]);
		alDischi = new ArrayList<Integer>();
		for (int i = 0; i < 9; ++i)
			alDischi.add(i);
		// Resets the error-signalling state before the worker starts polling it.
		DispacciaErrori.inizializza();
	}
	
	/**
	 * Finds the tapped view's color index by matching its hashCode, records it as the chosen color
	 * and asks handlerBack to move the highlight; a view with no match changes nothing.
	 */
	View.OnClickListener onClickPerCambContorno = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for(int i=0;i<3;++i)
			{
				if(arrayCodHashImgDaCliccare[i]==v.hashCode())
				{
					settaback(i);
					dischettoSelezionatoScelto = i;
					break;
				}
			}
		}
		private void settaback(int i)
		{
			Message msg = handlerBack.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("back", i);
			msg.setData(bundle);
			handlerBack.sendMessage(msg);
		}
	};
	
	/**
	 * Acts only on a true argument: after 200 ms it creates and starts a new worker bound to
	 * handler, since a thread stopped by ferma cannot be started again, then calls super.onAvvio.
	 */
	public void onAvvio(boolean t) {
		if (t) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			threadAccensioneDischi = new GestisciAccensioneDischi(handler);
			threadAccensioneDischi.start();
			super.onAvvio(t);
		}
	}
	/**
	 * Time limit of the current row in ms, also passed as the points for a correct click: 3500 at
	 * row 0, 1200 at the last row.
	 */
	public int getIncrementoAttuale() {
		return incrementi[cursoreIncrementi][2];
	}

	
	/**
	 * Three exits: leaving from the pause layout only dismisses the dialog; an unplanned
	 * interruption marks DispacciaErrori and this level as paused and stops the worker; a planned
	 * close stops the worker and finishes.
	 */
	public void onPause() {
		if (homeDaLayoutPause) {
			try {
				dialogPausa.dismiss();
			} catch (Exception e) {
			}
			;
			super.onPause();
		} else if (!chiusuraVoluta) {
            DispacciaErrori.setInPausa(true);
			threadAccensioneDischi.ferma();
			inStatoDiPausa = true;
			super.onPause();
		} else {
			threadAccensioneDischi.ferma();
			finish();
			super.onPause();
		}
	}

	
	/**
	 * After the first creation, and unless returning from the pause layout, shows the pause dialog
	 * with level 999 and the live total score; otherwise shows the starting dialog.
	 */
	public void onResume() {
		if (!primaCreazione && !homeDaLayoutPause) {
			dialogPausa = new LayoutPausa();
			dialogPausa.setLivello(999);
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialogPausa.setActivityPadre(this);
			FragmentManager f = getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(f, "dialg_pausa");
			inStatoDiPausa = false;
		} else {
			generaDialogPausaIniziale();
		}
		super.onResume();
	}

	/**
	 * Starting dialog for level 14, showing the score carried in rather than the running total.
	 */
	private void generaDialogPausaIniziale() {
		dialogPausa = new LayoutPausa();
		dialogPausa.setLivello(14);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);		
		FragmentManager f = getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");
	}

	/**
	 * The worker's loops end at their next check of run.
	 */
	protected void livelloFinito() {
		threadAccensioneDischi.ferma();
	}

	/**
	 * Worker that alternates a display phase and an input phase for each row of incrementi, until
	 * ferma clears run.
	 */
	private class GestisciAccensioneDischi extends Thread {
		private int[][] sequenzaSviluppata;
		/**
		 * Volatile, so a ferma call from the UI thread is seen by the polling loops.
		 */
		private volatile boolean run = true;
		private int attesa = 0;
		private Handler handler;
		public GestisciAccensioneDischi(Handler handler) {
			super();
			this.handler = handler;
		}
		public void run() {
			while (run) {
				try {
					sleep(500);
				} catch (Exception c) {
				}
				;
				// resta sull'ultimo livello di difficolta' disponibile
				if(cursoreIncrementi>=incrementi.length) --cursoreIncrementi;
				sequenzaSviluppata = sviluppaEVisualizzaSequenza(cursoreIncrementi);
				/* LA SEGUENTE CICLO E' IL MOTORE DI MEMORIA */
				for (int i = 0; i < incrementi[cursoreIncrementi][0] && run; ++i) {
					daPorreInAttesa = sequenzaSviluppata[i][0];
					notificaPosizioneInAttesa(sequenzaSviluppata[i][1]);
					/* lettura asincrona dello stato per permettere la pausa */
					cliccato = false;
					long tempoIniziale = System.currentTimeMillis();
					boolean nonCliccatoInTempo = false;
					// Polls every 20 ms; at row 0 a step times out after more than 3500 ms without
					// a click.
					while (run && ! nonCliccatoInTempo && ! getCliccatoSenzaReset() && ! DispacciaErrori.getInSegnalazione()) {
						if ((System.currentTimeMillis() - tempoIniziale) 
								> incrementi[cursoreIncrementi][2]) nonCliccatoInTempo = true;
						try {Thread.sleep(20);} catch (Exception e) {}
					}
					// On a timeout the worker raises the error signal itself and plays the full
					// not-clicked feedback. If some other error was signalled, the muted feedback
					// plays, unless that error was the right disk tapped with the wrong color.
					if (run && nonCliccatoInTempo) {
						DispacciaErrori.setInSegnalazione();
						dischi[daPorreInAttesa].nonCliccatoMemoria(); // GRAFICA E SUONO
					}
					else if(run && DispacciaErrori.getInSegnalazione() && ! DispacciaErrori.getDiscoGiustoColoreErrato()) dischi[daPorreInAttesa].nonCliccatoMemoriaSenzasuono();
					// attende la fine della segnalazione in corso
					while(run && (DispacciaErrori.getInSegnalazione() || DispacciaErrori.getInSegnalazioneCorretta()))
					{
						try {Thread.sleep(20);} catch (Exception e) {}						
					}
				}
				random.nextInt(4);
				// The row counts as done only when not stopped; a stop mid-row leaves
				// cursoreIncrementi unchanged, so a new worker repeats that row.
				if(run)
				{
					notificaSpegnimentoDisco();
					++cursoreIncrementi;
				}
			}
		}

		/**
		 * Generates incrementi[posInc][0] steps over colors 0-2, each seq[i] being {disk, color},
		 * and plays them, with touches blocked for the whole display. At row 0 this takes about 5
		 * × (2000 + 150) = 10750 ms.
		 */
		private int[][] sviluppaEVisualizzaSequenza(int posInc) {
			GeneraSequenze gseq = new GeneraSequenze(new int[] { 0, 1, 2});
			int tempAttVis = incrementi[posInc][3];
			int[][] seq = gseq.generaSequenza(incrementi[posInc][0]);
			// The value -1 swaps the middle selection image for the cassetta drawable and clears
			// all highlights.
			visualizzaImgCassetta(-1);
			// A listener that returns true consumes every touch, so nothing can be tapped while
			// the sequence plays.
			for(int i =0;i<9;++i) dischi[i].setOnTouchListener(onTouchListenerNull);
			imgDscSelezione[0].setOnTouchListener(onTouchListenerNull);
			imgDscSelezione[1].setOnTouchListener(onTouchListenerNull);
			imgDscSelezione[2].setOnTouchListener(onTouchListenerNull);
			for (int i = 0; i < incrementi[posInc][0] && run; ++i) {
				// in pausa la visualizzazione della sequenza viene interrotta
				if (inStatoDiPausa == true) {
					interruzioneGenerazioneSequenaPerPausa = true;
					break;
				}
				daAccendere1 = seq[i][0];
				
				notificaAccensioneDisco(seq[i][1]);
				try {
					sound.play(sSuonoClickCorretto, volumeSuono,
							volumeSuono, 1, 0, 1.0f);
				} catch (Exception e) {
				}
				try {
					vib.vibrate(50);
				} catch (Exception e) {
				}
				try {
					Thread.sleep(tempAttVis);
				} catch (Exception e) {
				}
				notificaSpegnimentoDisco();
				try {
					Thread.sleep(150);
				} catch (Exception e) {
				}
			}
			// Restores the middle image and highlights the first step's color as the preselected
			// choice.
			visualizzaImgCassetta(seq[0][1]);
			// Removing the blocker lets touches reach the views' normal handling again.
			for(int i =0;i<9;++i) dischi[i].setOnTouchListener(null);
			imgDscSelezione[0].setOnTouchListener(null);
			imgDscSelezione[1].setOnTouchListener(null);
			imgDscSelezione[2].setOnTouchListener(null);
			return seq;
		}

		public void ferma() {
			this.run = false;
		}
		public void via() {
			this.run = true;
		}
		public void setAttesa(int attesa) {
			this.attesa = attesa;
		}
		public int getAttesa() {
			return attesa;
		}
		/**
		 * Posts "cassetta": -1 hides the colors during display, and 0-2 is the color to preselect.
		 */
		private void visualizzaImgCassetta(int indcolore)
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("cassetta", indcolore);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		/**
		 * Sends acceso1, the disk last lit by notificaAccensioneDisco.
		 */
		private void notificaSpegnimentoDisco() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("spegni1", acceso1);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		/**
		 * Records the lit disk in acceso1, so the matching spegni1 message turns off the same
		 * disk.
		 */
		private void notificaAccensioneDisco(int indiceColore1) {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("accendi1", daAccendere1);
			bundle.putInt("ind1", indiceColore1);
			acceso1 = daAccendere1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		/**
		 * Posts the waited disk and its color; on the UI side this leads to attivaSenzaIlluminare
		 * instead of attiva.
		 */
		private void notificaPosizioneInAttesa(int indColore) {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("attesaInizio", daPorreInAttesa);
			bundle.putInt("ind1", indColore);
			inAttesa = daPorreInAttesa;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		@SuppressWarnings("unused")
		private void notificaNonCliccato() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("nonCliccato", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		/**
		 * Shared blocker: returning true marks every touch event as consumed.
		 */
		View.OnTouchListener onTouchListenerNull = new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		};

	}

	/**
	 * Dispatches on the first action key found in the bundle, with "ind1" carrying the color where
	 * needed; while getStop() is true every message is dropped.
	 */
	private class HandlerAccensioneDischiEClickErrati extends Handler {
		private Context context;
		private int accendi1, spegni1, inAttesa, rimuoviAttesa;
		public HandlerAccensioneDischiEClickErrati(Context c) {
			this.context = c;
		}

		private ArrayList<int[]> alInsiemeDischettiScritteCpy;

		public void handleMessage(Message msg) {
			if (!getStop()) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("accendi1")) {
				settaAccettaTouch(true);
				int ind1 = bundle.getInt("ind1");
				accendi1 = bundle.getInt("accendi1");
				// Entry 0 of a color is the normal image, entry 1 the click-correct image.
				dischi[accendi1].immagineAttiva = coloriDischetti[ind1][0];
				dischi[accendi1].immagineClickCorretto = coloriDischetti[ind1][1];
				dischi[accendi1].attiva();
			} else if (bundle.containsKey("spegni1")) {
				settaAccettaTouch(false);
				spegni1 = bundle.getInt("spegni1");
				dischi[spegni1].disattiva();
			} else if (bundle.containsKey("attesaInizio")) {
				settaAccettaTouch(true);
				int ind1 = bundle.getInt("ind1");
				inAttesa = bundle.getInt("attesaInizio");
				dischi[inAttesa].immagineAttiva = coloriDischetti[ind1][0];
				dischi[inAttesa].immagineClickCorretto = coloriDischetti[ind1][1];
				dischi[inAttesa].attivaSenzaIlluminare(ind1);
			} else if (bundle.containsKey("attesaFine")) {
				settaAccettaTouch(false);
				rimuoviAttesa = bundle.getInt("attesaFine");
				dischi[rimuoviAttesa].disattiva();
			} else if (bundle.containsKey("click")) {
				// true is a correct tap worth the current row's time limit in points; false costs
				// points and may end the game.
				if (bundle.getBoolean("click")) {
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					try {
						sound.play(sSuonoClickCorretto, volumeSuono,
								volumeSuono, 1, 0, 1.0f);
					} catch (Exception e) {}
					try {vib.vibrate(50);}
					catch (Exception e) {}
				} else {
					gestorePunteggi.decrementaPunteggi();
					try {vib.vibrate(125);} catch (Exception e) {}
					try {
						sound.play(sSuonoClickErrato, volumeSuono,volumeSuono, 1, 0, 1.0f);
					} catch (Exception e) {}
					controllaFinePartita();
				}
			} else if (bundle.containsKey("nonCliccato")) {
				// Acts on acceso1, the disk last lit during display.
				dischi[acceso1].nonCliccatoMemoria();
				gestorePunteggi.decrementaPunteggi();
				controllaFinePartita();
				try {vib.vibrate(125);} catch (Exception e) {}
				try {
					sound.play(sSuonoNonClick, volumeSuono,volumeSuono, 1, 0, 1.0f);
				} catch (Exception e) {}
			} else if(bundle.containsKey("cassetta"))
			{
				int indCasella= bundle.getInt("cassetta");
				// -1 comes from the start of the display phase; any other value is the preselected
				// color index.
				if(indCasella == -1)
				{
					imgDscSelezione[1].setImageDrawable(getResources().getDrawable(R.drawable.cassetta));
					celleSelezione[0].setBackgroundDrawable(null);
					celleSelezione[1].setBackgroundDrawable(null);
					celleSelezione[2].setBackgroundDrawable(null);
				}
				else
				{
					imgDscSelezione[1].setImageDrawable(getResources().getDrawable(coloriDischetti[1][0]));
					celleSelezione[0].setBackgroundDrawable(null);
					celleSelezione[1].setBackgroundDrawable(null);
					celleSelezione[2].setBackgroundDrawable(null);
					celleSelezione[indCasella].setBackgroundDrawable(getResources().getDrawable(R.drawable.contornodiscoselez2));
					dischettoSelezionatoScelto = indCasella;
				}
			}
			}
		}

		/**
		 * Ends the level only once the shields reach 0: a win if the best score reached in this
		 * level is at least 50000, otherwise a loss.
		 */
		private void controllaFinePartita() {
			if (gestorePunteggi.getNumeroScudi() == 0) {
				if (gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 50000) {
					try{sound.play(sSuonoVittoria, volumeSuono,
							volumeSuono, 1, 0, 1.0f);
					} catch (Exception e) {}
					fineLivello(true);
				} else {
					try{sound.play(sSuonoSconfitta,
							volumeSuono, volumeSuono, 1, 0, 1.0f);
					} catch (Exception e) {}
					fineLivello(false);
				}
			}
		}
	}
	
	class HandlerBack extends Handler
	{
		private Context context;
		public HandlerBack(Context c) {
			this.context = c;
		}
		/**
		 * Clearing all three backgrounds first keeps exactly one cell highlighted.
		 */
		public void handleMessage(Message msg) {
			if (!getStop()) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("back")) {
					int i = bundle.getInt("back");
					celleSelezione[0].setBackgroundDrawable(null);
					celleSelezione[1].setBackgroundDrawable(null);
					celleSelezione[2].setBackgroundDrawable(null);
					celleSelezione[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.contornodiscoselez2));
				}
			}
		}
	}

	public int getDischettoSelezionatoScelto() {
		return dischettoSelezionatoScelto;
	}
	/**
	 * Returns the live array, so callers see the same three color pairs the handler uses.
	 */
	public int[][] getIdDiscoColoreDaCliccare() {
		return coloriDischetti;
	}
	/**
	 * Same level number given to the starting dialog.
	 */
	protected int getLivelloAttuale() {return 14;}
}
