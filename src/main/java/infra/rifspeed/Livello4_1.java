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
 * Nine-disc memory level. A worker thread plays a coloured sequence, then waits for each disc in
 * turn. A Handler on the main thread applies every view change and score change.
 */
public class Livello4_1 extends Livello{
	Handler handler;
	private ImgViewDisco dischi[]=new ImgViewDisco[9];
	private ImageView imgCassetta;
	private ImageView numeri[]=new ImageView[10];
	private LinearLayout celle[]=new LinearLayout[9];
	private LinearLayout cifreContapunti[]=new LinearLayout[10];
	private LinearLayout cellaImgCassetta;
	private ArrayList<Integer> alDischi;
	private Vibrator vib;
	private Random random;
	private int daAccendere1;
	private int acceso1;
	private int daPorreInAttesa;
	private int attesaAttuale;
	private int inAttesa;
	private int incrementoPunti;
	private int click=0;
	private int clickErrati;
	private int immagineClickCorrettoSelezionata;
	private int immagineAttivaSelezionata;
	private boolean inStatoDiPausa=false;
	private boolean interruzioneGenerazioneSequenaPerPausa=false;
	private int viteRimanenti=3;
	//Alcuni elementi necessari a gestire il pannello di pausa
	private LayoutPausa dialogPausa;//Il riferimento al DialogFragment personalizzato che implementa il pannello di pausa
	private LinearLayout layoutPrincipale;//Layout principale
	/*
	 * Una piccola guida per comprendere la successiva tabella di dati:
	 * 4 colonne
	 * 
	 * colonna 1=numero di cifre della sequenza
	 * colonna 2=incremento di punteggio per ogni click corretto
	 * colonna 3=attesa "cliccabile", cioè intervallo temporale consentito
	 * per cliccare sul disco lampeggiante
	 * colonna 4=tempo di visualizzazione disco
	 * 
	 * 21 righe
	 * 
	 * ogni riga corrisponde ad un turno, con sequenze sempre più lunghe
	 * e veloci
	 */
	private int[][] incrementi=
		{{5, 400, 3000, 2000},
		{6,650, 2700, 1900},
		{7,800, 2500, 1800},
		{8,1000, 2250, 1700},
		{9,1500, 2000, 1600},
		{10,1800, 1900, 1500},
		{11,2200, 1800, 1450},
		{12,2500, 1700, 1400},
		{13,2750, 1600, 1350},
		{14,3000, 1500, 1300},
		{15,3200, 1500, 1200},
		{16,3350, 1500, 1100},
		{17,3500, 1500, 1000},
		{18,3600, 1500, 950},
		{19,3700, 1500, 900},
		{20,3800, 1500, 850},
		{21,3900, 1450, 800},
		{22,4000, 1400, 775},
		{23,4150, 1300, 750},
		{24,4300, 1200, 700},
		{25,4700, 1000, 500}};
	private int cursoreIncrementi=0;
	GestisciAccensioneDischi g;
	private long punteggioArrivato=0;
	TextView txv;
	//Metodi
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello4_1);
		layoutPrincipale=(LinearLayout)findViewById(R.id.layoutPrinc13);
		try {
			// If the intent has no extras, the exception is swallowed and the starting score stays
			// 0.
			punteggioArrivato=this.getIntent().getExtras().getLong("punteggio");
			}
			catch(Exception e) {
		}
		int i;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Date d=new Date();
		random=new Random(d.getTime());
		// nextInt(4) yields 0..3, matching the four cases of associaColoreDischi, so one colour is
		// always chosen.
		associaColoreDischi(random.nextInt(4));
		handler=new HandlerAccensioneDischiEClickErrati(this);
		gestorePunteggi=new GestorePunteggi(this, this, 25000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		// vib stays null when vibration is off. Every vibrate call is wrapped in try/catch for
		// that reason.
		if(Impostazioni.getVibrazione())
			vib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		attesaAttuale=incrementi[0][1];
		//Attribuisco l'immagine iniziale a ciascuna cifra del contapunti.	
		for(i=9;i>=0;i--) {
			int id=getResources().getIdentifier("cifra" + i, "id", getPackageName());
			numeri[i]=new ImageView(this);
			try {
					cifreContapunti[i]=(LinearLayout)findViewById(id);
					numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
					numeri[i].setAdjustViewBounds(true);
					numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
					numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
					cifreContapunti[i].addView(numeri[i]);
				}
				catch(Exception npe) {
				}
		}
	    for(i=0;i<9;i++) {
	    	dischi[i]=new ImgViewDisco(this, this, handler);
	    	dischi[i].setAdjustViewBounds(true);
	    	// If the screen size cannot be computed, the limits fall back to 0.
	    	int dimDisco=0;
			try {
				dimDisco=Dimensioni.percSchermo(this, 23f, 'L');
			}
			catch(Exception e) {
			}
	    	dischi[i].setMaxHeight(dimDisco);
	    	dischi[i].setMaxWidth(dimDisco);
	    	dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
	    	dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
	    }
	    imgCassetta=new ImageView(this);
	    imgCassetta.setAdjustViewBounds(true);
	    //Assegno l'id a ciascuna cella; poi inserisco ciascun disco nella sua cella
	    celle[0]=(LinearLayout)findViewById(R.id.cella1_1_13);
	    celle[1]=(LinearLayout)findViewById(R.id.cella1_2_13);
	    celle[2]=(LinearLayout)findViewById(R.id.cella1_3_13);
	    celle[3]=(LinearLayout)findViewById(R.id.cella2_1_13);
	    celle[4]=(LinearLayout)findViewById(R.id.cella2_2_13);
	    celle[5]=(LinearLayout)findViewById(R.id.cella2_3_13);
	    celle[6]=(LinearLayout)findViewById(R.id.cella3_1_13);
	    celle[7]=(LinearLayout)findViewById(R.id.cella3_2_13);
	    celle[8]=(LinearLayout)findViewById(R.id.cella3_3_13);
	    cellaImgCassetta=(LinearLayout)findViewById(R.id.cellaImgCasetta_13);
	    cellaImgCassetta.addView(imgCassetta);
	    for(i=0;i<9;i++) 
	    	celle[i].addView(dischi[i]);
	    alDischi=new ArrayList<Integer>();
	    for(i=0;i<9;i++) 
	    	alDischi.add(i);
		DispacciaErrori.inizializza();
	}
	@Override
	public void onAvvio(boolean t) {
		//Inizio al giro di giostra degli indici dei dischi
	    if (t==true){
	    	try{Thread.sleep(200);}catch(Exception e) {}
	    	// A new worker is created on every start. cursoreIncrementi is a field of the
	    	// activity, so a restarted worker continues at the same row of the table.
	    	g=new GestisciAccensioneDischi(handler);
	    	g.start();
	    	super.onAvvio(true);//Richiamo il codice di base di onAvvio dall'altra classe
	    }
	}
	/**
	 * Restituisce l'incremento di punteggio (seconda colonna) della riga 
	 * attuale della tabella di incrementi
	 */
	public int getIncrementoAttuale() {
		// For row 0 this gives 400 points per correct click.
		return incrementi[cursoreIncrementi][1];
	}
	/**
	 * Se non viene richiesta chiusura (chiusuraVoluta), allora è in pausa.
	 * Altrimenti bisogna uscire dall'activity (finish()).
	 */
	@Override
	public void onPause() {
		if(homeDaLayoutPause) {
			try {dialogPausa.dismiss();}catch(Exception exc) {}
			super.onPause();
		}
		else {
			if(!(chiusuraVoluta)) {
				DispacciaErrori.setInPausa(true);
				g.ferma();
				inStatoDiPausa=true;
				super.onPause();
		    }
			else {
				g.ferma();
				this.finish();
				super.onPause();
			}
		}
	}
	/**
	 * Mostra il pannello di pausa iniziale oppure, al rientro, quello 
	 * con il punteggio attuale
	 */
	@Override
	public void onResume() {
		if(primaCreazione || homeDaLayoutPause)
			generaDialogPausaIniziale();
		else {
			dialogPausa=new LayoutPausa();
			dialogPausa.setLivello(999);
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialogPausa.setActivityPadre(this);
			FragmentManager f=getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(f, "dialg_pausa");
			inStatoDiPausa=false; //<-- altrimenti continua a pensare di essere in pausa quando non lo è!
		}
		super.onResume();
	}
	private void generaDialogPausaIniziale() {
		dialogPausa=new LayoutPausa();
		dialogPausa.setLivello(12);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager f=getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");
	}
	@Override
	protected void livelloFinito() {
		g.ferma();
	}
	/**
	 * Associa al disco una determinata immagine del colore scelto
	 * casualmente. L'immagine che viene restituita da getIdDiscoColoreScelto() 
	 * sarà quindi associata ad ogni disco.
	 * 
	 * Inoltre, associa il disco colorato allo stato di click corretto
	 * 
	 * In questa implementazione si va per valori letterali
	 */
	private void associaColoreDischi(int i) {
		switch(i) {
			case 0:
				immagineAttivaSelezionata=R.drawable.l1_r;
				immagineClickCorrettoSelezionata=R.drawable.l1_rk;
			break;
			case 1:
				immagineAttivaSelezionata=R.drawable.l1_a;
				immagineClickCorrettoSelezionata=R.drawable.l1_ak;
			break;
			case 2:
				immagineAttivaSelezionata=R.drawable.l1_b;
				immagineClickCorrettoSelezionata=R.drawable.l1_bk;
			break;
			case 3:
				immagineAttivaSelezionata=R.drawable.l1_v;
				immagineClickCorrettoSelezionata=R.drawable.l1_vk;
			break;
		}
	}
	public int getIdDiscoColoreScelto() {
		return immagineAttivaSelezionata;
	}
	/**
	 * Thread deputato all'accensione e spegnimento dei dischetti 
	 * cliccabili in base alla sequenza generata; il ciclo while 
	 * scandisce i turni del livello.
	 */
	private class GestisciAccensioneDischi extends Thread {
		private volatile boolean run=true;
		private int attesa=0;
		private int sequenzaSviluppata[][];
		View.OnTouchListener onTouchListenerNull=new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		};
		private Handler handler;
		public GestisciAccensioneDischi(Handler handler) {
			this.handler=handler;
		}
		@Override
		public void run() {
			// Each pass is one round, using row cursoreIncrementi: play the sequence, then check
			// the clicks.
			while(run) {
				try{Thread.sleep(500);}catch(Exception e) {}
				/*
				 * Mantengo il cursore entro l'ultima riga della tabella 
				 * di incrementi
				 */
				if (cursoreIncrementi>=incrementi.length) cursoreIncrementi--;
				//Costruisco, visualizzo e assegno l'array della sequenza per questa iterazione
				sequenzaSviluppata=sviluppaEVisualizzaSequenza(cursoreIncrementi);
				int i;
				// Row 0 expects 5 discs. Each one may take up to 3000 ms before it counts as
				// missed.
				for(i=0;i<incrementi[cursoreIncrementi][0];i++) {
					if (run) {
						daPorreInAttesa=sequenzaSviluppata[i][0];//Indice disco in cui eseguire controllo non click
						notificaPosizioneInAttesa();
						long tempoIniziale;
						boolean nonCliccatoInTempo=false;
						//Faccio partire il timer; se non è stato premuto il disco calcolo 
						//il tempo trascorso. Se è scaduto, segnalo il mancato click.
						cliccato=false;
						// The timer starts only after cliccato is reset, so a click from an
						// earlier disc cannot satisfy this one.
						tempoIniziale=System.currentTimeMillis();
						// The wait ends on timeout, on a click, or when an error report has begun.
						// It polls every 20 ms, so a timeout can fire up to about 20 ms late.
						while(run && (!nonCliccatoInTempo)
							&& (!getCliccatoSenzaReset())
							&& (!DispacciaErrori.getInSegnalazione())) {
							if (System.currentTimeMillis()-tempoIniziale>incrementi[cursoreIncrementi][2]) {
								nonCliccatoInTempo=true;
							}
							try{Thread.sleep(20);}catch(Exception e){}
						}
						// On a timeout the report is claimed first, then the disc gives the missed
						// feedback. If a report is already running, the disc is marked without
						// sound.
						if(run && nonCliccatoInTempo) {
							DispacciaErrori.setInSegnalazione();
							dischi[daPorreInAttesa].nonCliccatoMemoria();
						}
						else if(run && DispacciaErrori.getInSegnalazione()) {
							dischi[daPorreInAttesa].nonCliccatoMemoriaSenzasuono();
						}
						// The next disc waits until any error or correct-click feedback ends, so
						// feedback never overlaps.
						while(run && 
								(DispacciaErrori.getInSegnalazione() || 
										DispacciaErrori.getInSegnalazioneCorretta())) {
								try{Thread.sleep(20);}catch(Exception e){}
						}
					}
				}
				//Estrazione casuale il cui risultato non viene usato
				random.nextInt(4);
				// The row advances only if not stopped. Past the last row, the clamp above keeps
				// replaying the last row.
				if(run) {
					notificaSpegnimentoDisco();
					cursoreIncrementi++;
				}
			}	
		}
		/**
		 * Plays the sequence and returns it. Each disc is lit for column 4 and then dark for 150
		 * ms. Row 0 gives 5×(2000+150)=10750 ms. A pause ends playback early, but the whole
		 * sequence is still returned.
		 */
		private int[][] sviluppaEVisualizzaSequenza(int cursoreIncrementi) {
			int i;
			GeneraSequenze gseq=new GeneraSequenze(immagineAttivaSelezionata);
			int tempAttVis=incrementi[cursoreIncrementi][3];
			int seq[][]=gseq.generaSequenza(incrementi[cursoreIncrementi][0]);
			visualizzaImgCassetta(true);
			// This listener consumes every touch, so the discs ignore clicks while the sequence
			// plays.
			for(i=0;i<9;i++)
				dischi[i].setOnTouchListener(onTouchListenerNull);
			for(i=0;i<incrementi[cursoreIncrementi][0] && run;i++) {
				if(inStatoDiPausa) {
					interruzioneGenerazioneSequenaPerPausa=true;
					break;
				}
				daAccendere1=seq[i][0];
				notificaAccensioneDisco();
				try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
				try{vib.vibrate(50);}catch(Exception e){}
				try{Thread.sleep(tempAttVis);}catch(Exception e){}
				notificaSpegnimentoDisco();
				try{Thread.sleep(150);}catch(Exception e){}
			}
			visualizzaImgCassetta(false);
			// Clearing the listener lets touches reach the disc views again for the answer phase.
			for(i=0;i<9;i++)
				dischi[i].setOnTouchListener(null);
			return seq;
		}
		/**
		 * Ferma la generazione ciclica della sequenza
		 */
		public void ferma() {
			this.run=false;
		}
		/**
		 * Riabilita l'esecuzione del ciclo del thread
		 */
		public void via() {
			this.run=true;
		}
		public void setAttesa(int attesa) {
			this.attesa=attesa;
		}
		public int getAttesa() {
			return this.attesa;
		}
		private void visualizzaImgCassetta(boolean b) {
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putBoolean("cassetta", b);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		private void notificaSpegnimentoDisco() {
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putInt("spegni1", acceso1);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		private void notificaAccensioneDisco() {
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putInt("accendi1", daAccendere1);
			// acceso1 records the lit disc, so the next spegnimento message turns off that same
			// disc.
			acceso1=daAccendere1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		private void notificaPosizioneInAttesa() {
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putInt("attesaInizio", daPorreInAttesa);
			// inAttesa records which disc is being waited on.
			inAttesa=daPorreInAttesa;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		private void notificaNonCliccato() {
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putBoolean("nonCliccato", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	/**
	 * Created in onCreate, so it runs on the main thread. Each message carries a single key, and
	 * the keys are checked in this order. Nothing is done while getStop() is true.
	 */
	private class HandlerAccensioneDischiEClickErrati extends Handler {
		private Context context;
		private int accendi1;
		private int spegni1;
		private int inAttesa;
		private int rimuoviAttesa;
		private ArrayList<int[]> alInsiemeDischettiScritteCpy;
		public HandlerAccensioneDischiEClickErrati(Context c) {
			super();
			this.context=c;
		}
		@Override
		public void handleMessage(Message msg) {
			if(!getStop()) {
				Bundle bundle=msg.getData();
				if(bundle.containsKey("accendi1")) {
					// Touches are accepted while a disc is lit or waiting, and refused once it is
					// turned off.
					settaAccettaTouch(true);
					accendi1=bundle.getInt("accendi1");
					dischi[accendi1].immagineAttiva=immagineAttivaSelezionata;
					dischi[accendi1].immagineClickCorretto=immagineClickCorrettoSelezionata;
					dischi[accendi1].attiva();
				}
				else if(bundle.containsKey("spegni1")){
					settaAccettaTouch(false);
					spegni1=bundle.getInt("spegni1");
					dischi[spegni1].disattiva();
				}
				else if(bundle.containsKey("attesaInizio")) {
					settaAccettaTouch(true);
					inAttesa=bundle.getInt("attesaInizio");
					dischi[inAttesa].immagineClickCorretto=immagineClickCorrettoSelezionata;
					dischi[inAttesa].attivaSenzaIlluminare();
				}
				else if(bundle.containsKey("attesaFine")) {
					settaAccettaTouch(false);
					rimuoviAttesa=bundle.getInt("attesaFine");
					dischi[rimuoviAttesa].disattiva();
				}
				else if(bundle.containsKey("click")) {
					if(bundle.getBoolean("click")) {
						gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
						try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
						try{vib.vibrate(50);}catch(Exception e){}
					}
					else {
						gestorePunteggi.decrementaPunteggi();
						try{vib.vibrate(125);}catch(Exception e){}
						try{sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
						controllaFinePartita();
					}
				}
				else if(bundle.containsKey("nonCliccato")) {
					// The disc used here is acceso1, the last lit disc.
					dischi[acceso1].nonCliccatoMemoria();
					gestorePunteggi.decrementaPunteggi();
					controllaFinePartita();
					try{vib.vibrate(125);}catch(Exception e){}
					try{sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
				}
				else if(bundle.containsKey("cassetta")) {
					if(bundle.getBoolean("cassetta")) {
						imgCassetta.setImageDrawable(getResources().getDrawable(R.drawable.cassetta));
						cellaImgCassetta.setBackgroundDrawable(null);
					}
					else {
						imgCassetta.setImageDrawable(getResources().getDrawable(immagineAttivaSelezionata));
						cellaImgCassetta.setBackgroundDrawable(getResources().getDrawable(R.drawable.contornodiscoselez2));
					}
				}
			}
		}
		/**
		 * The game ends only when the shields reach 0. It counts as a win if the level's best
		 * score reached 25000, the same target given to GestorePunteggi in onCreate.
		 */
		private void controllaFinePartita() {
			if(gestorePunteggi.getNumeroScudi()==0) {
				if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto()>=25000) {
					try {sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e) {}
					fineLivello(true);
				}
				else {
					try {sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e) {}
					fineLivello(false);
				}
			}
		}
	}//fine HandlerAccensioneDischi..
	@Override
	protected int getLivelloAttuale() {
		// This is the same level number that the initial pause dialog uses.
		return 12;
	}
}
