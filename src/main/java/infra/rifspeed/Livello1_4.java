/*
 * Runs one level of a tap game on a grid of twelve disc views. A background thread lights two
 * distinct random discs each round and waits a shrinking interval, while a Handler on the UI
 * thread applies the view, score, sound and vibration changes it asks for. The worker posts
 * Bundles keyed spegni1, accendi1 or nonCliccato, and the handler tells kinds apart by which key
 * is present; comeclick and click messages are read the same way. Round state is shared through
 * DispacciaErrori flags and getCliccatoSenzaReset/resetCliccato, and the difficulty row advances
 * once per lit round. onCreate must run before onAvvio starts the worker, which onPause and
 * livelloFinito stop.
 */
package infra.rifspeed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

public class Livello1_4 extends Livello {

	/**
	 * Disc i is placed in celle[i], and i is the value the worker draws from alDischi.
	 */
	private ImgViewDisco[] dischi = new ImgViewDisco[12];
	/**
	 * Holds 0 to 11; the worker clones it each round, so removing its first pick never shrinks
	 * this list.
	 */
	private ArrayList<Integer> alDischi;
	/**
	 * daAccendere1/2 are written by the worker just before the lighting message, and acceso1 then
	 * records the lit first disc, read by the handler and by the next round.
	 */
	private int daAccendere1, daAccendere2, acceso1, immagineAttivaSelezionata, immagineClickCorrettoSelezionata, incrementoPunteggio, clickErrati, incrementoPunti;

	// per ogni colore: [0] immagine attiva, [1] immagine del click corretto
	private int[][] coloriDaCliccare_NonCliccare = new int[4][2];
	private Random random;
	/**
	 * click counts lit rounds, not taps; attesaAttuale mirrors the worker's wait and
	 * cursoreIncrementi indexes the current row of incrementi.
	 */
	private int click = 0, viteRimanenti = 3, attesaAttuale, cursoreIncrementi;
	private Vibrator vib;
	private ImageView[] numeri = new ImageView[10];
	private LinearLayout[] celle = new LinearLayout[12];
	private LinearLayout[] cifreContapunti = new LinearLayout[10];
	GestisciAccensioneDischi gestoreAccensioni;
	Handler handler;
	TextView testoVisualizzato;

	/**
	 * Starting at row 0 (1500 ms, 15 points), the sixth round moves to row 1 (1200 ms, 110
	 * points); the last threshold is never reached in practice, so the cursor stops at index 9.
	 */
	private int[][] incrementi = {
			//this attribute aims to change level difficulty on number of clicks
			//transitions point							wait 			increment
			{6,									1500,	15},
			{15,									1200,	110},
			{24,									1000,	150},
			{36,									850,	200},
			{51,									700,	240},
			{69,									575,	275},
			{89,									475,	300},
			{114,									400,	335},
			{139,									375,	340},
			{999999,									350,	420},
	};
	private LayoutPausa dialogPausa;
	/**
	 * Starts at 0 like acceso1, so the first round checks disc 0 twice before anything has been
	 * lit.
	 */
	private int acceso2 = 0;
	private long punteggioArrivato = 0;
	
	/**
	 * Created in onCreate, so it handles messages on the UI thread; it applies every change the
	 * worker requests, and nothing at all while getStop() is true.
	 */
	private class HandlerAccensioneDischiEClickErrati extends Handler {
		
		private int accendi1, accendi2, spegni1, spegni2;
		
		
		@Override
		public void handleMessage(Message msg) {
			if(!getStop()) {
				Bundle bundle = msg.getData();
				int ind1, ind2;
				// Touches are accepted only from this lighting message until the matching spegni1
				// message.
				if(bundle.containsKey("accendi1")) {
					settaAccettaTouch(true);
					
					ind1 = bundle.getInt("ind1");
					ind2 = bundle.getInt("ind2");
					accendi1 = bundle.getInt("accendi1");
					accendi2 = bundle.getInt("accendi2");
					// Colours 2 and 3 go through attiva(false), the same call always used for the
					// second disc; colours 0 and 1 use attiva().
					if(ind1 == 2 || ind1 == 3) {
						dischi[accendi1].immagineAttiva = (coloriDaCliccare_NonCliccare[ind1][0]);
						dischi[accendi1].immagineClickCorretto = (coloriDaCliccare_NonCliccare[ind1][1]);
						dischi[accendi1].attiva(false);
					} else {
						dischi[accendi1].immagineAttiva = (coloriDaCliccare_NonCliccare[ind1][0]);
						dischi[accendi1].immagineClickCorretto = (coloriDaCliccare_NonCliccare[ind1][1]);
						dischi[accendi1].attiva();
					}
					dischi[accendi2].immagineAttiva = (coloriDaCliccare_NonCliccare[ind2][0]);
					dischi[accendi2].immagineClickCorretto = (coloriDaCliccare_NonCliccare[ind2][1]);
					dischi[accendi2].attiva(false);
				} else if(bundle.containsKey("spegni1")) {
					settaAccettaTouch(false);
					
					spegni1 = bundle.getInt("spegni1");
					spegni2 = bundle.getInt("spegni2");
					dischi[spegni1].disattiva();
					dischi[spegni2].disattiva();
				} else if(bundle.containsKey("comeclick")) {
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					
					try {
						// vib stays null when vibration is off in Impostazioni, so this call
						// throws and the empty catch turns it into no vibration.
						vib.vibrate(50);
					} catch (Exception e) {}
                    try {
                        sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);
                    } catch (Exception e) {}
				} else if(bundle.containsKey("click")) {

					// true adds the current row's points; false costs a decrement and may end the
					// game.
					if(bundle.getBoolean("click")) {
						gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
						
                        try {
                            sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);
                        } catch (Exception e) {}
						try {
							vib.vibrate(50);
						} catch (Exception e) {}
					} else {
						gestorePunteggi.decrementaPunteggi();
						try {
							vib.vibrate(125);
						} catch (Exception e) {}
                        try {
                            sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1f);
                        } catch (Exception e) {}
                        controllaFinePartita();
					}
					
				} else if(bundle.containsKey("nonCliccato")) {
					dischi[acceso1].nonCliccato();
					gestorePunteggi.decrementaPunteggi();
					controllaFinePartita();
					
					try {
						vib.vibrate(125);
					} catch (Exception e) {}
                    try {
                        sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1f);
                    } catch (Exception e) {}
				}
			}
		}

		/**
		 * Runs only after a penalty: once shields reach zero the level is won if the best score
		 * reached is at least 15000, the same target given to GestorePunteggi, and lost otherwise.
		 */
		private void controllaFinePartita() {
			if(gestorePunteggi.getNumeroScudi() == 0) { //game over
				// è andato oltre la soglia finale?
                if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 15000) {
                    try {
                        sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1f);
                    } catch (Exception e) {}
                    fineLivello(true);
                } else {
                    try {
                        sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1f);
                    } catch (Exception e) {}
                    fineLivello(false);
                }
			}
		}
	}

	/**
	 * One loop iteration per round: switch off the last pair, wait until both are at rest, light a
	 * new pair, wait attesa ms, settle the round's outcome, then clear the round flags.
	 */
	private class GestisciAccensioneDischi extends Thread {
		/**
		 * volatile so ferma() called from the UI thread is seen here; every check of run lets a
		 * stop take effect between steps.
		 */
		private volatile boolean run = true;
		private int attesa = 0;

		private Handler handler;
		public GestisciAccensioneDischi(Handler handler) {
			this.handler = handler;
		}

		public void run() {
			int indicecolore1, indicecolore2;
			while(run) {
				@SuppressWarnings("unchecked")
				ArrayList<Integer> al = (ArrayList<Integer>) alDischi.clone();

				// Removing the first pick from the clone makes the second index different: the
				// first comes from 12 entries, the second from the remaining 11.
				daAccendere1 = al.remove(random.nextInt(al.size()));
				daAccendere2 = al.get(random.nextInt(al.size()));

				// nextInt(5) is 4 with probability 1/5, so one round in five the first disc may
				// take any of the four colours, including 2 and 3.
				if(random.nextInt(5) == 4) {
					//un giro su 5 compaiono i due nuovi colori
					indicecolore1 = random.nextInt(4);
				} else {
					//negli altri 2 colori sempre uguali
					indicecolore1 = random.nextInt(2);
				}
				// The second disc always gets colour 2 or 3.
				indicecolore2 = random.nextInt(2) + 2;
				
				// acceso1/acceso2 still hold last round's pair here; either one not at rest must
				// be switched off first.
				if(dischi[acceso1].getImmagineInVisualizzazione() != dischi[acceso1].immagineRiposo ||
					dischi[acceso2].getImmagineInVisualizzazione() != dischi[acceso2].immagineRiposo) {
					notificaSpegnimentoDisco();
				}
				
				//aspetto che i dischi tornino a riposo
				while(run && (dischi[acceso1].getImmagineInVisualizzazione() != dischi[acceso1].immagineRiposo ||
						dischi[acceso2].getImmagineInVisualizzazione() != dischi[acceso2].immagineRiposo)) {
					try { Thread.sleep(20); } catch (Exception e) { }
				}
				// Short gap with both discs dark before the next pair lights.
				try { Thread.sleep(100); } catch (Exception e) { }
				
				//------------------------------------------
				
				//accendo il disco
				if(run) notificaAccensioneDisco(indicecolore1,indicecolore2);

				// The wait is read before settaAttesa, so a new row applies from the next round:
				// rounds 1 to 6 wait 1500 ms, round 7 waits 1200 ms.
				int attendi = attesa; 
				try { Thread.sleep(attendi); } catch (Exception e) { }
				if(run) settaAttesa();

				//------------------------------------------
				
				if(run && !getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione() &&
						!DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() &&
						!DispacciaErrori.getDiscoDaNonCliccareCliccato()) {
					// No click and no error being signalled: this thread holds the signalling flag
					// for 300 ms. A first disc in colour 2 or 3 left alone counts as correct on
					// both discs; any other colour is a miss.
					DispacciaErrori.setInSegnalazione();

					if(indicecolore1 == 2 || indicecolore1 == 3) {
						notificaComeSeFosseCliccato(1);
						notificaComeSeFosseCliccato(2);
					} else {
						notificaNonCliccato();
					}

					try { Thread.sleep(300); } catch (Exception e) { }
					DispacciaErrori.unsetInSegnalazione();
				}
				//if qualcosa cliccata
				if(run && getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione() && !DispacciaErrori.getSpentoPerClickErratoSuAltroDisco()) {
					// A click was registered and no error is pending, so the second disc is shown
					// as if clicked.
					notificaComeSeFosseCliccato(2);
				}

				// Holds the round until the correct-outcome flag raised in
				// notificaComeSeFosseCliccato is cleared; this wait ignores run, so a stop takes
				// effect only after the flag clears.
				while(DispacciaErrori.getInSegnalazioneCorretta()) {
					try { Thread.sleep(20); } catch (Exception e) { }
				}

				// Round flags are reset only while running; a stopped loop leaves them as they
				// were.
				if(run) {
					resetCliccato();
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}
		}

		/**
		 * Ends the loop only at its next check of run; a sleep in progress finishes first.
		 */
		public void ferma() {
			run = false;
		}
		public void via() {
			run = true;
		}

		public void setAttesa(int attesa) {
			this.attesa = attesa;
		}
		public int getAttesa() {
			return attesa;
		}
		/**
		 * Sends acceso1/acceso2 as they are now, which is last round's pair.
		 */
		private void notificaSpegnimentoDisco() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("spegni1", acceso1);
			bundle.putInt("spegni2", acceso2);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		/**
		 * acceso1/acceso2 change on this thread before posting, so the rest of the round checks
		 * the new pair even before the handler has lit it.
		 */
		private void notificaAccensioneDisco(int indiceColore1, int indiceColore2) {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("accendi1", daAccendere1);
			bundle.putInt("accendi2", daAccendere2);
			bundle.putInt("ind1", indiceColore1);
			bundle.putInt("ind2", indiceColore2);
			acceso1 = daAccendere1;
			acceso2 = daAccendere2;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		private void notificaNonCliccato() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("nonCliccato", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		/**
		 * x equal to 1 targets the first lit disc, any other value the second; the flag raised
		 * here is what the loop waits on before the next round.
		 */
		private void notificaComeSeFosseCliccato(int x) {
			
			DispacciaErrori.setInSegnalazioneCorretta();
			
			if(x == 1) {
				dischi[acceso1].comeFossecliccata();
			} else {
				dischi[acceso2].comeFossecliccata();
			}
		}
	}

	/**
	 * Order matters: the carried-in score, random seed, colour shuffle, handler, score keeper and
	 * starting wait must exist before the discs, cells and index list are built, and all of them
	 * before onAvvio starts the worker.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello1_4);
		
		try {
			// Missing extras make this throw, leaving punteggioArrivato at 0.
			punteggioArrivato = getIntent().getExtras().getLong("punteggio");
		} catch(Exception e) {}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Date d = new Date();
		random = new Random(d.getTime());

		associazioneColori();
		handler = new HandlerAccensioneDischiEClickErrati();
		gestorePunteggi = new GestorePunteggi(this, this, 15000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		if(Impostazioni.getVibrazione()) { vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); }

		// Row 0: the first rounds wait 1500 ms.
		attesaAttuale = incrementi[0][1];
		cursoreIncrementi = 0;
		int id;
		for(int i=9; i>=0; i--) {
			// Looks up cifra0 to cifra9 by name; if a layout is missing, the exception is caught
			// and that digit is never attached.
			id = getResources().getIdentifier("cifra"+i, "id", this.getPackageName());
			numeri[i] = new ImageView(this);
			try {
				cifreContapunti[i] = (LinearLayout) findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
				
				cifreContapunti[i].addView(numeri[i]);
			} catch (Exception e) {}
		}
		
		//inizializzazione dei dischi
		for(int i=0; i<12; i++) {
			dischi[i] = new ImgViewDisco(this, this, handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco = 0;
			try {
				// On failure dimDisco stays 0 and that value is still applied as the maximum size.
				dimDisco = Dimensioni.percSchermo(this, 23f, 'L'); //dimensioni
			} catch (Exception e) {}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}

		// This order fixes which disc index sits in which cell; for example cella4_2_4 receives
		// disc 7.
		celle[0] = (LinearLayout) findViewById(R.id.cella2_1_4);
		celle[1] = (LinearLayout) findViewById(R.id.cella2_2_4);
		celle[2] = (LinearLayout) findViewById(R.id.cella2_3_4);
		celle[3] = (LinearLayout) findViewById(R.id.cella3_1_4);
		celle[4] = (LinearLayout) findViewById(R.id.cella3_2_4);
		celle[5] = (LinearLayout) findViewById(R.id.cella3_3_4);
		celle[6] = (LinearLayout) findViewById(R.id.cella4_1_4);
		celle[7] = (LinearLayout) findViewById(R.id.cella4_2_4);
		celle[8] = (LinearLayout) findViewById(R.id.cella4_3_4);
		celle[9] = (LinearLayout) findViewById(R.id.cella5_1_4);
		celle[10] = (LinearLayout) findViewById(R.id.cella5_2_4);
		celle[11] = (LinearLayout) findViewById(R.id.cella5_3_4);
		
		for(int i=0; i<12; i++) {
			celle[i].addView(dischi[i]);
		}
		
		//inizializzazione della lista per la creazione degli indici casuali
		alDischi = new ArrayList<Integer>();
		for(int i=0; i<12; i++) {
			alDischi.add(i);
		}

		// Resets the shared error flags before any round runs.
		DispacciaErrori.inizializza();
	}
	
	@Override
	public void onAvvio(boolean t) {
		
		// Only a true argument starts play: after a 200 ms pause on the calling thread, each such
		// call creates and starts a new worker with the current wait.
		if(t) {
			try { Thread.sleep(200); } catch (Exception e) {}
			
			gestoreAccensioni = new GestisciAccensioneDischi(handler);
			gestoreAccensioni.setAttesa(attesaAttuale);
			gestoreAccensioni.start();
			super.onAvvio(t);
		}
	}
	
	/**
	 * Called by the worker after each round's wait: counts the round and, when the count reaches
	 * the current row's threshold, moves one row on and passes the new wait to the worker.
	 */
	private void settaAttesa() {
		click++;
		if(click >= incrementi[cursoreIncrementi][0]) {
			cursoreIncrementi++;
			attesaAttuale = incrementi[cursoreIncrementi][1];
			gestoreAccensioni.setAttesa(attesaAttuale);
		}
	}
	
	/**
	 * Points for a correct outcome at the current row: 15 at start, 110 once six rounds have
	 * passed.
	 */
	public int getIncrementoAttuale() {
		return incrementi[cursoreIncrementi][2];
	}
	
	/**
	 * Three cases: leaving through home on the pause layout only closes the dialog; any other
	 * unplanned pause flags DispacciaErrori and stops the worker; a chiusuraVoluta close stops the
	 * worker and finishes the activity.
	 */
	@Override
	public void onPause() {
		if(homeDaLayoutPause) {
			try { dialogPausa.dismiss(); } catch (Exception e) {}

			super.onPause();
		} else if(!chiusuraVoluta){
			DispacciaErrori.setInPausa(true);
			gestoreAccensioni.ferma();
			super.onPause();
		} else {
			gestoreAccensioni.ferma();
			finish();
			super.onPause();
		}
	}
	
	@Override
	public void onResume() {
		// First start or return through home shows the initial dialog with the carried-in score;
		// any other resume shows one with level code 999 and the current total.
		if (primaCreazione || homeDaLayoutPause) {
			generaDialogPausaIniziale();
		} else {
			// prima creo il numero corretto con il punteggio attuale
			dialogPausa = new LayoutPausa();
			dialogPausa.setLivello(999);
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialogPausa.setActivityPadre(this);
			FragmentManager f = getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(f, "dialg_pausa");
		}

		super.onResume();
	}
	/**
	 * Level 3 matches getLivelloAttuale; setCancelable(false) keeps back and outside touches from
	 * dismissing the dialog.
	 */
	private void generaDialogPausaIniziale() {
		dialogPausa = new LayoutPausa();
		dialogPausa.setLivello(3);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager f = getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");
	}
	
	/**
	 * Stops the worker at its next check of run.
	 */
	@Override
	protected void livelloFinito() {
		gestoreAccensioni.ferma();
	}
	
	/**
	 * Random permutation of four colour pairs into rows 0 to 3: draw from 4, then 3, then 2, and
	 * the one left goes to row 3. get reads the active image and remove takes the same entry's
	 * click image, so each row keeps a matching pair. For example, draws 2, 0, 1 give rows l1_v,
	 * l1_a, l1_r, l1_b.
	 */
	private void associazioneColori() {

        Random random = new Random(new Date().getTime());
        LinkedList<int[]> listaDischiColorati = new LinkedList<int[]>();

        listaDischiColorati.add(new int[] {	R.drawable.l1_a, R.drawable.l1_ak });
        listaDischiColorati.add(new int[] {	R.drawable.l1_b, R.drawable.l1_bk });
        listaDischiColorati.add(new int[] {	R.drawable.l1_v, R.drawable.l1_vk });
        listaDischiColorati.add(new int[] {	R.drawable.l1_r, R.drawable.l1_rk });

        int indice;

        indice = random.nextInt(4);
        coloriDaCliccare_NonCliccare[0][0] = listaDischiColorati.get(indice)[0];
        coloriDaCliccare_NonCliccare[0][1] = listaDischiColorati.remove(indice)[1];

        indice = random.nextInt(3);
        coloriDaCliccare_NonCliccare[1][0] = listaDischiColorati.get(indice)[0];
        coloriDaCliccare_NonCliccare[1][1] = listaDischiColorati.remove(indice)[1];

        indice = random.nextInt(2);
        coloriDaCliccare_NonCliccare[2][0] = listaDischiColorati.get(indice)[0];
        coloriDaCliccare_NonCliccare[2][1] = listaDischiColorati.remove(indice)[1];

        coloriDaCliccare_NonCliccare[3][0] = listaDischiColorati.get(0)[0];
        coloriDaCliccare_NonCliccare[3][1] = listaDischiColorati.remove(0)[1];
	}

	/**
	 * Active images of rows 0 and 1, the colours the first disc shows in four rounds out of five.
	 */
	public int[] getIdDiscoColoreDaCliccare() {
		return new int[] {coloriDaCliccare_NonCliccare[0][0], coloriDaCliccare_NonCliccare[1][0] };
	}

	public int getIdDiscoColoreScelto() {
		return immagineAttivaSelezionata;
	}

	@Override
	protected int getLivelloAttuale() {
		return 3;
	}

}
