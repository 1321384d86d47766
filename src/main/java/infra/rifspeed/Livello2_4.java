/*
 * Runs a reaction level on a grid of twelve discs. A background thread lights four distinct discs
 * each round, waits a shrinking delay for the player, judges the round, and sends messages to a
 * main-thread Handler that switches discs on or off and scores them. At start, two colours from
 * one randomly chosen four-colour set become the colours to tap, and the other five sets supply
 * twenty colours to avoid. The thread and the Handler share the lit-disc indices, the Random and
 * the flags in DispacciaErrori. The thread starts only when onAvvio is called with true. Points
 * per correct tap grow and the delay shrinks as rounds pass, and once no shields remain the level
 * is won or lost depending on whether 330000 points were reached.
 */
package infra.rifspeed;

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
import java.util.Random;

public class Livello2_4 extends Livello{
	
	/**
	 * Twelve discs, one per grid cell; index i lives in celle[i] for the whole level.
	 */
	private ImgViewDisco[] dischi;
	/**
	 * Digit images of the score counter, one per slot in cifreContapunti.
	 */
	private ImageView[] numeri;
	private LinearLayout[] celle;
	private LinearLayout[] cifreContapunti;
	private LayoutPausa dialogPausa;
	
	GestisciAccensioneDischi g;
	TextView txv;
	
	private Random random;
	private ArrayList<Integer> alDischi;
	/**
	 * Discs drawn by the worker thread for the coming round; they are copied into acceso1..acceso4
	 * only when the light-up message is sent.
	 */
	private int daAccendere1, daAccendere2, daAccendere3, daAccendere4;
	/**tengono traccia dell'indice nell'array dei dischi di quelli accesi onde poterli spegnere con la notifica*/
	private int acceso1, acceso2, acceso3, acceso4; 
	//per vibrazione
	private Vibrator vib;
	//attesa corrente tra un'accensione e l'altra
	private int attesaAttuale;
	
	/**cursore di scorrimento della matrice in cui sono memorizzati i rallentamenti*/
	private int cursoreIncrementi;
	private int incrementoPunteggio;
	
	Handler handler;
	
	/**coppie di immagini dei dischi: [i][0] immagine attiva, [i][1] immagine di click corretto.
	 * Le prime due righe sono i colori da cliccare, le restanti quelli da non cliccare.*/
	private int[][] coloriDaCliccare_NonCliccare = new int[22][2];
	
	/**
	 * click counts completed rounds, not taps: settaAttesa raises it once per round and compares
	 * it with the first column of incrementi.
	 */
	private int incrementoPunti, clickErrati, click = 0, viteRimanenti = 3 ;
	
	//incrementi[0][x,y,z]:
	//x indica quanti click ci devono essere prima di modificare l'attesa
	// y il nuovo delay in milli secondi
	//z l'incremento dei punti
	private int[][] incrementi = {{6,2000,550},{15,1700,4000},{24,1300,5500},{36,1150,8250},{51,875,10000},
			{69,725,11500},{89,630,12500},{114,525,13000},{139,475,14000},{999999,375,15200}};
	
	private int immagineAttivaSelezionata, immagineClickCorrettoSelezionata;
	
	/**
	 * Score carried in through the "punteggio" intent extra; it stays 0 when the extra is missing,
	 * because the exception is swallowed.
	 */
	private long punteggioArrivato = 0;
	
	
	
	//i dischi e i colori contenuti al loro interno
	int[][][] insiemiDischettiQuadricolore = {	
			{{R.drawable.l1_abrv,R.drawable.l1_abrvk},{R.drawable.l1_vabr,R.drawable.l1_vabrk},
			 {R.drawable.l1_rvab,R.drawable.l1_rvabk},{R.drawable.l1_brva,R.drawable.l1_brvak}},
			{{R.drawable.l1_abvr,R.drawable.l1_abvrk},{R.drawable.l1_rabv,R.drawable.l1_rabvk},
			 {R.drawable.l1_vrab,R.drawable.l1_vrabk},{R.drawable.l1_bvra,R.drawable.l1_bvrak}},
			{{R.drawable.l1_arbv,R.drawable.l1_arbvk},{R.drawable.l1_varb,R.drawable.l1_varbk},
			 {R.drawable.l1_bvar,R.drawable.l1_bvark},{R.drawable.l1_rbva,R.drawable.l1_rbvak}},
			{{R.drawable.l1_arvb,R.drawable.l1_arvbk},{R.drawable.l1_barv,R.drawable.l1_barvk},
			 {R.drawable.l1_vbar,R.drawable.l1_vbark},{R.drawable.l1_rvba,R.drawable.l1_rvbak}},
			{{R.drawable.l1_avbr,R.drawable.l1_avbrk},{R.drawable.l1_ravb,R.drawable.l1_ravbk},
			 {R.drawable.l1_brav,R.drawable.l1_bravk},{R.drawable.l1_vbra,R.drawable.l1_vbrak}},
			{{R.drawable.l1_avrb,R.drawable.l1_avrbk},{R.drawable.l1_bavr,R.drawable.l1_bavrk},
			 {R.drawable.l1_rbav,R.drawable.l1_rbavk},{R.drawable.l1_vrba,R.drawable.l1_vrbak}}			
	};
	
	
	/**
	 * Only allocates the arrays; the views themselves are built in onCreate, once the activity has
	 * its resources and layout.
	 */
	public Livello2_4() {
		dischi = new ImgViewDisco[12];
		numeri = new ImageView[10];
		celle = new LinearLayout[12];
		cifreContapunti = new LinearLayout[10];
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello2_4);
		//prima creazione dell'activity, il punteggio arriva dall'activity che l'ha chiamata
		try{punteggioArrivato = getIntent().getExtras().getLong("punteggio");}catch(Exception e){}
		
		// Hardware volume keys act on the music stream, the same stream the level's sounds are
		// played on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Date d = new Date();
		// Seeded with the current time; this one Random is shared by the worker thread and the
		// Handler.
		random = new Random(d.getTime());
		
		// The colour table must be filled before the Handler or the thread reads rows 0..21.
		associazioneColori();
		handler = new HandlerAccensioneDischiEClickErrati();
		// 330000 is also the winning threshold checked in controllaFinePartita.
		gestorePunteggi = new GestorePunteggi(this, this, 330000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		
		if (Impostazioni.getVibrazione()){
			vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		
		// The first round waits 2000 ms, taken from the first row of incrementi.
		attesaAttuale = incrementi[0][1];
		cursoreIncrementi = 0;
		int id;
		
		
		// Looks up each view by the name "cifra" plus its digit; if one is missing, the exception
		// skips that slot and the counter is built from the rest.
		for (int i=9; i>=0; i--){
			id = getResources().getIdentifier("cifra" + Integer.toString(i), "id", getPackageName());
			numeri[i] = new ImageView(this);
			try{
				cifreContapunti[i] = (LinearLayout) findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this,8.5f,'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this,4.25f,'L'));
				cifreContapunti[i].addView(numeri[i]);
			}catch(Exception e){}
		}
		
		//aggiungo i dischi
		for (int i=0; i<12; i++){
			// Each disc gets the Handler so that it can post its own messages to the main thread.
			dischi[i] = new ImgViewDisco(this, this, handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco = 0;
			// If the screen percentage can't be computed, dimDisco stays 0.
			try{dimDisco = Dimensioni.percSchermo(this,23.0f,'L');} catch(Exception e){}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}
		//riselezioniamo le celle
		celle[0] = (LinearLayout) findViewById(R.id.cella2_1_8);
		celle[1] = (LinearLayout) findViewById(R.id.cella2_2_8);
		celle[2] = (LinearLayout) findViewById(R.id.cella2_3_8);
		celle[3] = (LinearLayout) findViewById(R.id.cella3_1_8);
		celle[4] = (LinearLayout) findViewById(R.id.cella3_2_8);
		celle[5] = (LinearLayout) findViewById(R.id.cella3_3_8);
		celle[6] = (LinearLayout) findViewById(R.id.cella4_1_8);
		celle[7] = (LinearLayout) findViewById(R.id.cella4_2_8);
		celle[8] = (LinearLayout) findViewById(R.id.cella4_3_8);
		celle[9] = (LinearLayout) findViewById(R.id.cella5_1_8);
		celle[10] = (LinearLayout) findViewById(R.id.cella5_2_8);
		celle[11] = (LinearLayout) findViewById(R.id.cella5_3_8);
		//aggiungiamo le immagini alle celle
		for (int i=0; i<12; i++){
			celle[i].addView(dischi[i]);
		}
		//inizializziamo l'arraylist
		alDischi = new ArrayList<Integer>();
		// alDischi holds the indices 0..11 and is never changed; the thread clones it every round
		// to draw discs without repeats.
		for (int i=0; i<12; i++)
			alDischi.add(i);	
		
		//segnalazioni d'errore
		DispacciaErrori.inizializza();
	}
	
	@Override
	public void onAvvio(boolean in_ready) {
		// A fresh thread is built on every start, because a Java Thread that has finished can't be
		// started again; it picks up the delay reached so far.
		if (in_ready){
			try{Thread.sleep(200);}catch(Exception e){}
			g = new GestisciAccensioneDischi(handler);
			g.setAttesa(attesaAttuale);
			//riparto con il thread
			g.start();
			
			super.onAvvio(in_ready);
		}
	}
	
	/**
	 * Runs on the worker thread once per round. For example, with cursoreIncrementi at 0, the 6th
	 * round reaches the threshold 6, so the cursor moves to 1 and the delay becomes 1700 ms from
	 * the next round on. The last threshold, 999999, keeps the cursor from moving past row 9.
	 */
	private void settaAttesa(){
		click++;
		//se e' il momento di accelerare i dischi
		if (click >= incrementi[cursoreIncrementi][0]){
			cursoreIncrementi++;
			//prendo la nuova attesa
			attesaAttuale = incrementi[cursoreIncrementi][1];
			g.setAttesa(attesaAttuale);
		}
	}
	
	/**
	 * Points added for a correct tap at the current speed step, for example 550 at step 0 and 4000
	 * from step 1.
	 */
	public int getIncrementoAttuale(){
		return incrementi[cursoreIncrementi][2];
	}
	
	/**
	 * When the home action comes from the pause layout, only the dialog is closed. On an unplanned
	 * pause the thread is stopped and errors are flagged as paused. On a deliberate close the
	 * thread is stopped and the activity finishes.
	 */
	@Override
	public void onPause() {
		if (homeDaLayoutPause){
			try{dialogPausa.dismiss();}catch(Exception e){}
			super.onPause();
		}else if (!chiusuraVoluta){
			DispacciaErrori.setInPausa(true);
			g.ferma();
			super.onPause();
		}else{g.ferma(); finish(); super.onPause();}
	}
	
	@Override
	public void onResume() {
		// On the first creation, or after home from the pause layout, the starting dialog with the
		// incoming score is shown; otherwise a pause dialog with the current total score is shown.
		if (primaCreazione || homeDaLayoutPause){
			generaDialogPausaIniziale();
		}else{
			dialogPausa = new LayoutPausa();
			dialogPausa.setLivello(999);
			
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			
			dialogPausa.setActivityPadre(this);
			FragmentManager fragmentManager = getSupportFragmentManager();
			
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(fragmentManager, "dialg_pausa");
		} 
		
		super.onResume();
	}
	
	/**
	 * Builds the non-cancelable starting dialog for level 7, showing the score this level started
	 * with.
	 */
	private void generaDialogPausaIniziale(){
		dialogPausa = new LayoutPausa();
		dialogPausa.setLivello(7);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(fragmentManager, "dialg_pausa");
		
	}
	
	@Override
	protected void livelloFinito() {
		// Only stops the worker loop; the current round finishes its sleeps before the thread
		// exits.
		g.ferma();
	}
	
	
	/**nella matrice coloriDaCliccare_NonCliccare si riempie la seconda dimensione con l'id dei colori da cliccare e quelli da non cliccare*/
	private void associazioneColori(){
		// Fills the colour table: rows 0 and 1 hold two neighbouring colours of one random set,
		// and rows 2..21 hold all four colours of each of the other five sets. For example, set 3
		// with colour 3 gives tap colours 3 and 0 of set 3, and sets 0, 1, 2, 4 and 5 fill rows
		// 2..21 in that order.
		ArrayList<Integer> indici = new ArrayList<Integer>(16);
		for (int i=0; i<6; i++){indici.add(i);}
		int contatoreArray = 2;
		Random r = new Random(new Date().getTime());
		//la libreria
		int indice = r.nextInt(6);
		//il colore
		int indice1 = r.nextInt(4);
		// remove(int) removes by position and returns the element; since the list is 0..5 in
		// order, the value equals the drawn index.
		indice = indici.remove(indice);
		//scelgo un'altro colore della stessa libreria
		int indice2 = ((indice1+1) % 4);
		
		// Column 0 is the lit image and column 1 the image shown after a correct tap.
		coloriDaCliccare_NonCliccare[0][0] = insiemiDischettiQuadricolore[indice][indice1][0];
		coloriDaCliccare_NonCliccare[0][1] = insiemiDischettiQuadricolore[indice][indice1][1];
		coloriDaCliccare_NonCliccare[1][0] = insiemiDischettiQuadricolore[indice][indice2][0];
		coloriDaCliccare_NonCliccare[1][1] = insiemiDischettiQuadricolore[indice][indice2][1];
		
		//ora le restanti 20 associazioni:
		for (int i=0; i<5; i++){
			// Always takes the first remaining set, so the five other sets keep their ascending
			// order.
			indice = indici.remove(0);
			for (int j=0; j<4; j++){
				coloriDaCliccare_NonCliccare[contatoreArray][0] = insiemiDischettiQuadricolore[indice][j][0];			
				coloriDaCliccare_NonCliccare[contatoreArray++][1] = insiemiDischettiQuadricolore[indice][j][1];
			}
		}
	}
	
	/**
	 * Lit images of the two tap colours, in table order.
	 */
	public int[] getIdDiscoColoreDaCliccare(){
		//ritorna le immagini dei due colori da cliccare
		return new int[] {coloriDaCliccare_NonCliccare[0][0], coloriDaCliccare_NonCliccare[1][0]};
	}
	
	public int getIdDiscoColoreScelto(){
		return immagineAttivaSelezionata;
	}
	
	@Override
	protected int getLivelloAttuale() {
		return 7;
	}
	
	/**
	 * Worker loop for one round at a time: draw discs, wait until the previous ones are off, light
	 * the new ones, sleep for the current delay, then judge a missed or correct round.
	 */
	private class GestisciAccensioneDischi extends Thread{
		/**
		 * volatile, so that ferma called from the main thread is seen by the loop.
		 */
		private volatile boolean run = true;
		private int attesa = 0;
		
		private Handler handler;
		
		//ho bisogno di riferimenti all' handler per notificare il thread principale
		public GestisciAccensioneDischi (Handler in_handler) {
			handler = in_handler;			
		}
		
		public void run(){
			ArrayList<Integer> al;
			int indicecolore1, indicecolore2;
			
			while (run){
				//cloniamo l'arrylist di dischi
				al = (ArrayList<Integer>) alDischi.clone();
				
				// Draws four distinct discs. For example, nextInt(12)=5 removes disc 5, and the
				// next draw picks among the remaining 11.
				daAccendere1 = al.remove(random.nextInt(al.size()));
				daAccendere2 = al.remove(random.nextInt(al.size()));
				daAccendere3 = al.remove(random.nextInt(al.size()));
				daAccendere4 = al.remove(random.nextInt(al.size()));
				
				// Four rounds in five, the first disc shows one of the two tap colours. Otherwise
				// it can show any of the 22 rows, which still includes rows 0 and 1.
				if (random.nextInt(5) == 4){ //un quinto delle volte il primo disco puo' avere qualsiasi colore
					indicecolore1 = random.nextInt(22);
				}else{
					indicecolore1 = random.nextInt(2);
				}
				// Rows 20 and 21 are both colours to avoid, so the second disc never needs a tap.
				indicecolore2 = random.nextInt(2)+20;
								
				//controllare se ci sono dischi con immagini diverse da quelle di riposo
				//e all'occorrenza notificare il padre di spegnere i dischi
				if (dischi[acceso1].getImmagineInVisualizzazione() != dischi[acceso1].immagineRiposo ||
						dischi[acceso2].getImmagineInVisualizzazione() != dischi[acceso2].immagineRiposo ||
						dischi[acceso3].getImmagineInVisualizzazione() != dischi[acceso3].immagineRiposo ||
						dischi[acceso4].getImmagineInVisualizzazione() != dischi[acceso4].immagineRiposo){
					// The thread never touches views directly; it asks the Handler to switch off
					// the discs lit in the previous round. In the first round every acceso index
					// is 0, so only disc 0 is checked.
					notificaSpegnimentoDisco();
				}
				//attendo che i dischi siano effettivamente spenti
				while (run && (dischi[acceso1].getImmagineInVisualizzazione() != dischi[acceso1].immagineRiposo ||
						dischi[acceso2].getImmagineInVisualizzazione() != dischi[acceso2].immagineRiposo ||
						dischi[acceso3].getImmagineInVisualizzazione() != dischi[acceso3].immagineRiposo ||
						dischi[acceso4].getImmagineInVisualizzazione() != dischi[acceso4].immagineRiposo)){
					// Polls every 20 ms until the main thread has restored the resting image on
					// all four discs.
					try{Thread.sleep(20);}catch(Exception e){}
				}				
				//breve pausa prima della nuova accensione
				try{Thread.sleep(100);}catch(Exception e){}
				
				//accensione e notifica
				if(run) notificaAccensioneDisco(indicecolore1, indicecolore2);
				
				//tempo a disposizione dell'utente per cliccare
				try{Thread.sleep(attesa);}catch(Exception e){}
				// The new delay, if any, applies from the next round's sleep.
				if(run) settaAttesa();
				
				//tempo scaduto senza click e senza altre segnalazioni in corso
				if (run && !getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione() &&
						!DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() &&
						!DispacciaErrori.getDiscoDaNonCliccareCliccato()){
					// The flag blocks other signalling until the 300 ms wait below has passed.
					DispacciaErrori.setInSegnalazione();
					// A tap colour on the first disc that got no tap is a miss; with any other
					// row, not tapping was right, so all four discs are shown as correctly
					// handled.
					if (indicecolore1 == 0 || indicecolore1 == 1){//il disco da cliccare non e' stato cliccato
						notificaNonCliccato();
					}else{
						//nessun disco da cliccare: non cliccare era la scelta corretta
						notificaComeSeFosseCliccato(1);
						notificaComeSeFosseCliccato(2);
					}
					//dobbiamo dispacciare errori dopo un pochino per lasciare che il messaggio
					//del notificaclick (se fatto) arrivi per primo
					try{Thread.sleep(300);}catch(Exception e){}
					// Cleared only after the 300 ms sleep, so that a tap message already on its
					// way is handled first.
					DispacciaErrori.unsetInSegnalazione();
				}
				// After a correct tap, the three discs to avoid are also marked as correctly
				// skipped, unless a wrong tap on another disc already switched them off.
				if (run && getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione() && 
						!DispacciaErrori.getSpentoPerClickErratoSuAltroDisco())
					notificaComeSeFosseCliccato(2);
				// Waits, polling every 20 ms, while a correct-signalling is still in progress, so
				// that the reset below doesn't overlap it.
				while (DispacciaErrori.getInSegnalazioneCorretta()){try{Thread.sleep(20);}catch(Exception e){}}
				if (run){
					// Clears the per-round tap and error state so the next round starts fresh.
					resetCliccato();
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}	
			}			
		}
		
		/**
		 * Only lowers the flag; the loop ends after its current sleeps.
		 */
		public void ferma(){
			run = false;
		}
		public void via(){
			run = true;
		}
		/**
		 * Read by the next Thread.sleep(attesa); a sleep already running keeps its old length.
		 */
		public void setAttesa(int in_attesa){
			attesa = in_attesa;
		}
		
		public int getAttesa(){
			return attesa;
		}
		
		/**
		 * The "spegni1" key is what the Handler uses to recognise a switch-off request.
		 */
		private void notificaSpegnimentoDisco(){
			Message messaggio = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("spegni1", acceso1);
			b.putInt("spegni2", acceso2);
			b.putInt("spegni3", acceso3);
			b.putInt("spegni4", acceso4);			
			//gli int sono gli indici dei dischi da spegnere
			messaggio.setData(b);
			handler.sendMessage(messaggio);
		}
		
		/**
		 * acceso1..acceso4 are updated here, so the next round's switch-off check targets exactly
		 * these discs.
		 */
		private void notificaAccensioneDisco(int indiceColore1, int indiceColore2){
			Message messaggio = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("accendi1", daAccendere1);
			b.putInt("accendi2", daAccendere2);
			b.putInt("accendi3", daAccendere3);
			b.putInt("accendi4", daAccendere4);
			
			//indici dei colori da usare nel handler
			b.putInt("ind1", indiceColore1);
			b.putInt("ind2", indiceColore2);
			
			acceso1 = daAccendere1;
			acceso2 = daAccendere2;
			acceso3 = daAccendere3;
			acceso4 = daAccendere4;
			
			messaggio.setData(b);
			handler.sendMessage(messaggio);
			
		}
		
		/**
		 * The Handler treats the "nonCliccato" key as a miss on disc acceso1.
		 */
		private void notificaNonCliccato(){
			Message messaggio = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("nonCliccato", true);
			messaggio.setData(b);
			handler.sendMessage(messaggio);
		}
		
		/**
		 * An argument of 1 marks only the first disc, and any other value marks the other three.
		 * Unlike the other notifications, this one calls the discs directly from the worker
		 * thread.
		 */
		private void notificaComeSeFosseCliccato(int x){
			DispacciaErrori.setInSegnalazioneCorretta();
			if (x==1)
				dischi[acceso1].comeFossecliccata();
			else{
				dischi[acceso2].comeFossecliccata();
				dischi[acceso3].comeFossecliccata();
				dischi[acceso4].comeFossecliccata();
			}
		}
	}
	
	/**
	 * Created in onCreate, so its messages run on the main thread, where all view changes and
	 * scoring happen.
	 */
	private class HandlerAccensioneDischiEClickErrati extends Handler{
		private int spegni1, spegni2, spegni3, spegni4;
		private int accendi1, accendi2, accendi3, accendi4;
		
		@Override
		public void handleMessage(android.os.Message msg) {
			// While the level is stopped, every message is dropped.
			if(!getStop()){
				Bundle b = msg.getData();
				if (b.containsKey("accendi1")){
					// Taps are accepted from light-up until the next switch-off message.
					settaAccettaTouch(true);
					int index1, index2;
					index1 = b.getInt("ind1");
					index2 = b.getInt("ind2");
					accendi1 = b.getInt("accendi1");
					accendi2 = b.getInt("accendi2");
					accendi3 = b.getInt("accendi3");
					accendi4 = b.getInt("accendi4");
					
					// attiva() with no argument is used only for the rows 0 and 1 tap colours;
					// every other row uses attiva(false).
					if (index1 == 0 || index1 == 1){
						dischi[accendi1].immagineAttiva = coloriDaCliccare_NonCliccare[index1][0];
						dischi[accendi1].immagineClickCorretto = coloriDaCliccare_NonCliccare[index1][1];
						dischi[accendi1].attiva();
					}else{
						dischi[accendi1].immagineAttiva = coloriDaCliccare_NonCliccare[index1][0];
						dischi[accendi1].immagineClickCorretto = coloriDaCliccare_NonCliccare[index1][1];
						dischi[accendi1].attiva(false);
					}
					
					dischi[accendi2].immagineAttiva = coloriDaCliccare_NonCliccare[index2][0];
					dischi[accendi2].immagineClickCorretto = coloriDaCliccare_NonCliccare[index2][1];
					dischi[accendi2].attiva(false);
					

					//due accensioni con colori casuali da non cliccare
					
					index1 = random.nextInt(20)+2;
					
					// The third and fourth discs draw their rows 2..21 here, each on its own, so
					// they may share a colour with each other or with the second disc.
					dischi[accendi3].immagineAttiva = coloriDaCliccare_NonCliccare[index1][0];
					dischi[accendi3].immagineClickCorretto = coloriDaCliccare_NonCliccare[index1][1];
					dischi[accendi3].attiva(false);
					
					index1 = random.nextInt(20)+2;
					
					dischi[accendi4].immagineAttiva = coloriDaCliccare_NonCliccare[index1][0];
					dischi[accendi4].immagineClickCorretto = coloriDaCliccare_NonCliccare[index1][1];
					dischi[accendi4].attiva(false);
					
					
				}else if (b.containsKey("spegni1")){
					// Taps are refused before the discs are cleared, so a late tap can't land on a
					// disc that is switching off.
					settaAccettaTouch(false);
					//spegni le immagini
					spegni1 = b.getInt("spegni1");
					spegni2 = b.getInt("spegni2");
					spegni3 = b.getInt("spegni3");
					spegni4 = b.getInt("spegni4");
					
					dischi[spegni1].disattiva();
					dischi[spegni2].disattiva();
					dischi[spegni3].disattiva();
					dischi[spegni4].disattiva();
				}else if (b.containsKey("comeclick")){
					// Same reward as a correct tap: the points of the current step, a sound and a
					// 50 ms vibration. When vibration is off, vib is null and the exception is
					// swallowed.
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
					try{vib.vibrate(50);}catch(Exception e){}
				}else if (b.containsKey("click")){
					// true means a correct tap and adds points; false costs points and may end the
					// level.
					if (b.getBoolean("click")){
						gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
						try{vib.vibrate(50);}catch(Exception e){}
						try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
					}else{
						gestorePunteggi.decrementaPunteggi();
						try{vib.vibrate(125);}catch(Exception e){}
						try{sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
						controllaFinePartita();
						
					}
				}else if(b.containsKey("nonCliccato")){
					// The miss is shown on the disc that carried the colour to tap; the penalty is
					// applied before the end check.
					dischi[acceso1].nonCliccato();
					gestorePunteggi.decrementaPunteggi();
					controllaFinePartita();
					try{vib.vibrate(125);}catch(Exception e){}
					try{sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
					
				}
			}
		}
		
		/**
		 * Runs after each penalty. Only when the shields reach 0 does it decide between victory
		 * and defeat.
		 */
		private void controllaFinePartita(){
			if (gestorePunteggi.getNumeroScudi() == 0){
				//se abbiamo battuto il livello, vittoria
				if (gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 330000){
					try{sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
					fineLivello(true);
				}else{
					try{sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
					fineLivello(false);
				}
				
			}
		}
				
	}
	
}
