/*
 * Runs one timed level of a reaction game in which a worker thread lights one of twelve grid discs
 * at a time in a random colour. A handler on the UI thread turns those notifications into disc
 * changes, score updates, sound and vibration. Two of the four colours must be tapped and two
 * avoided: an untouched disc of the first kind is scored as a miss, and one of the second kind is
 * passed to comeFossecliccata. Each completed cycle counts toward the thresholds in incrementi,
 * which shorten the wait and raise the points per hit. The thread and handler share acceso,
 * daAccendere and the pacing counters, and the game ends when GestorePunteggi reports no shields
 * left.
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

import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

public class Livello1_3 extends Livello{
	private ImgViewDisco[] dischi = new ImgViewDisco[12];
	private ImageView[] numeri = new ImageView[10];
	private LinearLayout[] celle = new LinearLayout[12];
	private LinearLayout[] cifreContapunti = new LinearLayout[10];
	private Random random;
	private Vibrator vib;
	/**
	 * One row per colour index drawn by nextInt(4): column 0 is the active image and column 1 the
	 * image for a correct click.
	 */
	private int[][] coloriDaCliccare_NonCliccare = new int[4][2];
	private int attesaAttuale;
	private int cursoreIncrementi;
	private int click = 0;
	private int clickErrati;
	
	private int immagineAttivaSelezionata; 
	private int immagineClickCorrettoSelezionata;

	private int viteRimanenti = 3;

	private LayoutPausa dialogPausa;
	
	GestisciAccensioneDischi gestoreAccensioni; 
	Handler handler;
	TextView textView;
	
	
	/**
	 * Each row is {cycles reached before moving on, wait in ms while lit, points per correct hit}.
	 * For example, after the 6th cycle the cursor moves to row 1, so waits become 1200 ms and hits
	 * give 68. The final threshold of 999999 keeps the cursor on the last row.
	 */
	private int[][] incrementi = {{6, 1500, 10},
								  {15,1200, 68},
								  {24,1000, 105},
								  {36,850, 135},
								  {51,700, 160},
								  {69,575, 185},
								  {89,475, 205},
								  {114,400, 220},
								  {139,375, 230},
								  {999999, 350, 285}};
	
	/**
	 * Index of the disc lit most recently. The worker thread writes it in notificaAccensioneDisco,
	 * and the handler reads it for spegni and nonCliccato.
	 */
	private int acceso = 0;
	private int daAccendere;
	private int incrementoPunteggio;
	private int incrementoPunti;
	private long punteggioArrivato=0;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello1_3);
		
		try{
			// Score carried over from the previous level. If the extra is absent, the exception is
			// swallowed and the total starts at 0.
			punteggioArrivato = getIntent().getExtras().getLong("punteggio");
		}catch(Exception e){}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//Inizializzazione del generatore di numeri casuali.
		Date d = new Date();
		random = new Random(d.getTime());
		
		associazioneColori();
		
		handler = new HandlerAccensioneDischiEClickErrati();
		
		// The 10000 passed here is the same score that controllaFinePartita requires for a win.
		gestorePunteggi = new GestorePunteggi(this, this, 10000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		
		// vib stays null when vibration is off, and every vibrate call is wrapped in try/catch, so
		// those calls simply do nothing.
		if(Impostazioni.getVibrazione())
			vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				
		attesaAttuale = incrementi[0][1];
		cursoreIncrementi = 0;
		
		//Impostazione dei numeri per visualizzare il punteggio.
		for(int i = 9; i >= 0; i--){
			// Fills the slots cifra9 down to cifra0, giving each an ImageView preset to the i8s
			// drawable; a slot that cannot be found is skipped by the catch.
			int id = getResources().getIdentifier("cifra"+i, "id", getPackageName());
			
			numeri[i] = new ImageView(this);
			try{
				cifreContapunti[i] = (LinearLayout)findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5F, 'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25F, 'L'));
				cifreContapunti[i].addView(numeri[i]);
			}catch(Exception e){}
		}
		
		for(int i = 0; i < 12; i++){	
			// All discs share the handler that also receives the worker thread's messages.
			dischi[i] = new ImgViewDisco(this, this, handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco = 0;
			try {
				// If the size lookup throws, dimDisco stays 0 and is still applied as the maximum
				// size.
				dimDisco = Dimensioni.percSchermo(this, 23F, 'L');
			} catch (Exception e) {}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
			
		}
		
		celle[0] = (LinearLayout)findViewById(R.id.cella2_1_3);
		celle[1] = (LinearLayout)findViewById(R.id.cella2_2_3);
		celle[2] = (LinearLayout)findViewById(R.id.cella2_3_3);
		celle[3] = (LinearLayout)findViewById(R.id.cella3_1_3);
		celle[4] = (LinearLayout)findViewById(R.id.cella3_2_3);
		celle[5] = (LinearLayout)findViewById(R.id.cella3_3_3);
		celle[6] = (LinearLayout)findViewById(R.id.cella4_1_3); 
		celle[7] = (LinearLayout)findViewById(R.id.cella4_2_3);
		celle[8] = (LinearLayout)findViewById(R.id.cella4_3_3);
		celle[9] = (LinearLayout)findViewById(R.id.cella5_1_3);
		celle[10] = (LinearLayout)findViewById(R.id.cella5_2_3);
		celle[11] = (LinearLayout)findViewById(R.id.cella5_3_3);
		
		
		for(int i = 0; i < 12; i++)
			celle[i].addView(dischi[i]);
		
		DispacciaErrori.inizializza();
		
	}

	public void onAvvio(boolean t) {
		if(t){
			try { Thread.sleep(200); } catch (Exception e) {}
			
			// A new thread is built on each start because a Java Thread can be started only once.
			// It takes attesaAttuale, so the pace reached before a pause is kept.
			gestoreAccensioni = new GestisciAccensioneDischi(handler);  
			gestoreAccensioni.setAttesa(attesaAttuale);
			gestoreAccensioni.start();
			
			super.onAvvio(t);
		}
	}
	
	private class HandlerAccensioneDischiEClickErrati extends Handler{
		
		private int accendi;
		private int spegni;
		
		// HANDLER PER LE NOTIFICHE DI CLICK ERRATI E LA VISUALIZZAZIONE DEI DISCHI
		
		@Override
		public void handleMessage(Message message){
			
			// Messages that arrive after getStop() reports true are dropped, so a queued
			// notification cannot change discs or score once the level has stopped.
			if(getStop()) return;
			
			Bundle data = message.getData();
			if(data.containsKey("accendi")){
				// Touch is accepted only while a disc is lit; the matching spegni message turns it
				// back off.
				settaAccettaTouch(true);
			
				int ind = data.getInt("ind");
				
				accendi = data.getInt("accendi");
				// Indices 0 and 1 are the colours to tap and use attiva(); indices 2 and 3 use
				// attiva(false).
				if(ind != 2 && ind != 3){
					dischi[accendi].immagineAttiva = coloriDaCliccare_NonCliccare[ind][0];
					dischi[accendi].immagineClickCorretto = coloriDaCliccare_NonCliccare[ind][1];
					dischi[accendi].attiva();
				}
				else{
					dischi[accendi].immagineAttiva = coloriDaCliccare_NonCliccare[ind][0];
					dischi[accendi].immagineClickCorretto = coloriDaCliccare_NonCliccare[ind][1];
					dischi[accendi].attiva(false);
				}
				
			}else if(data.containsKey("spegni")){
				settaAccettaTouch(false);
				
				spegni = data.getInt("spegni");
				dischi[spegni].disattiva();
				
			}else if(data.containsKey("comeclick")){
				
				// Treated like a correct tap: points from the current incrementi row, the correct
				// sound and a 50 ms vibration.
				gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
				
				try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
				try{vib.vibrate(50);}catch(Exception e){}
				
			}else if(data.containsKey("click")){
				
				// A wrong tap costs points and a longer 125 ms vibration, and then may end the
				// game.
				if(data.getBoolean("click")){
					//ho cliccato in maniera corretta
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					
					try{vib.vibrate(50);}catch(Exception e){}
					try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
					
				}else{
					
					gestorePunteggi.decrementaPunteggi();
					
					try{vib.vibrate(125);}catch(Exception e){}
					try{sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
					
					controllaFinePartita();
				}
				
			}else if(data.containsKey("nonCliccato")){	
				//vuol dire che non ho cliccato sullo schermo mentre c'era da cliccare
				dischi[acceso].nonCliccato();
				// acceso still names this disc, because the worker thread is holding in its 300 ms
				// sleep before starting the next cycle.
				gestorePunteggi.decrementaPunteggi();
				
				controllaFinePartita();
									
				try{vib.vibrate(125);}catch(Exception e){}
				try{sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
			}
			
		}

		private void controllaFinePartita() {
			// The game ends only when no shields remain, and the result depends on the highest
			// level score. For example, 10450 ends as a win and 9800 as a loss.
			if(gestorePunteggi.getNumeroScudi() == 0){
				if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 10000L){
					try{sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
					fineLivello(true);
				}else{
					try{sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1f);}catch(Exception e){}
					fineLivello(false);
				}
			}
		}
		
	}
	
	/**
	 * Paces the game off the UI thread. Each cycle turns off the last disc, pauses 100 ms, lights
	 * a new one, waits attesa ms, and then judges a disc that was not touched.
	 */
	private class GestisciAccensioneDischi extends Thread{

		private volatile boolean run = true;
		private int attesa = 0;
		private Handler handler;
				
		public GestisciAccensioneDischi(Handler handler) {
			this.handler = handler;
		}

		public void run(){
			while(run){
				
				// Polls every 20 ms until the last lit disc shows its rest image again, so a new
				// disc is not lit while the previous one is still showing another image.
				while(dischi[acceso].immagineInVisualizzazione != dischi[acceso].immagineRiposo){
					try{Thread.sleep(20);}catch(Exception e){}
				}
				
				// The same disc may be picked twice in a row; the spegni message is still sent
				// before it is relit.
				daAccendere = random.nextInt(12);
				
				int indicecolore = random.nextInt(4); 
						
				notificaSpegnimentoDisco();
				try{Thread.sleep(100);}catch(Exception e){}
				// Each later step rechecks run, so a stop requested during a sleep sends no
				// further lighting or judging.
				if(run) notificaAccensioneDisco(indicecolore);
				try{Thread.sleep(attesa);}catch(Exception e){}
				
				// Counts the cycle and may advance the incrementi row; any new wait applies from
				// the next cycle.
				if(run) settaAttesa();
				
				// An untouched disc is judged only when no report is already in progress and no
				// wrong tap was flagged during this cycle. The in-progress flag stays set through
				// the 300 ms sleep.
				if(run && !getCliccato() && !DispacciaErrori.getInSegnalazione() && !DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() && !DispacciaErrori.getDiscoDaNonCliccareCliccato()){
					//se è già in corso una segnalazione o c'è stato un click errato non viene segnalato nulla
					DispacciaErrori.setInSegnalazione();
					if(indicecolore == 2 || indicecolore == 3)
						notificaComeSeFosseCliccato();
					else
						notificaNonCliccato();
					
					try{Thread.sleep(300);}catch(Exception e){}
					DispacciaErrori.unsetInSegnalazione();
				}
				
				if(run){
					// Wrong-tap flags last for one cycle only and are cleared here before the next
					// one.
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}
		}
		
		//getters e setters
		public void ferma(){
			// run is volatile so the worker thread sees the change; the thread leaves its loop
			// once its current sleep ends.
			run = false;
		}
		public void via(){
			run = true;
		}
		public void setAttesa(int attesa){
			this.attesa = attesa;
		}
		public int getAttesa(){
			return this.attesa;
		}
		
		private void notificaSpegnimentoDisco(){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("spegni", acceso);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		private void notificaAccensioneDisco(int indiceColore){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("accendi", daAccendere);
			bundle.putInt("ind", indiceColore);
			// acceso changes here on the worker thread, before the handler processes the message.
			acceso = daAccendere;	
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		private void notificaNonCliccato(){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("nonCliccato", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		private void notificaComeSeFosseCliccato(){
			// Called directly on the worker thread rather than sent through a message.
			dischi[acceso].comeFossecliccata();
		}
		
	}
	
	private void settaAttesa(){
		click++;
		// At most one row is advanced per cycle, and the row's threshold is compared with the
		// total cycles counted since the level began.
		if(click >= incrementi[cursoreIncrementi][0]){
			cursoreIncrementi++;
			attesaAttuale = incrementi[cursoreIncrementi][1];
			gestoreAccensioni.setAttesa(attesaAttuale);
		}
		
	}
	
	/**
	 * Points for a correct hit at the current pace, for example 10 in the first row and 285 in the
	 * last.
	 */
	public int getIncrementoAttuale(){
		return incrementi[cursoreIncrementi][2];
	}

	public void onPause(){
		// There are three cases: leaving through the pause dialog only dismisses it; an unplanned
		// pause marks DispacciaErrori as paused and stops the worker; a deliberate close stops the
		// worker and finishes the activity.
		if(homeDaLayoutPause){
			try{dialogPausa.dismiss();}catch(Exception e){}
			super.onPause();
		}else{
			if(!chiusuraVoluta){
				DispacciaErrori.setInPausa(true);
				gestoreAccensioni.ferma();
				super.onPause();
			}else{
				gestoreAccensioni.ferma();
				finish();
				super.onPause();
			}
		}
	}
	
	public void onResume(){

		// On first launch, or after leaving from the pause dialog, the initial dialog shows the
		// carried-over score. Otherwise the dialog is built with 999 and the current total.
		if(primaCreazione || homeDaLayoutPause){
			generaDialogPausaIniziale();
		}else{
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

	private void generaDialogPausaIniziale(){

		dialogPausa = new LayoutPausa();
		// Uses 2, the same value getLivelloAttuale returns.
		dialogPausa.setLivello(2);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		
		FragmentManager f = getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");
	}
	
	protected void livelloFinito() {
		// Ends the worker's loop; any steps still pending in the current cycle are skipped by
		// their run checks.
		gestoreAccensioni.ferma();
	}
	
	/**
	 * Assigns the four colour pairs to rows 0 to 3 without repetition by removing each chosen pair
	 * from the list. For example, draws of 2, 0 and 1 from lists of 4, 3 and 2 leave the last pair
	 * for row 3.
	 */
	private void associazioneColori(){
		Random random = new Random(new Date().getTime());
		LinkedList<int[]> listaDischiColorati = new LinkedList<int[]>();
		listaDischiColorati.add(new int[]{R.drawable.l1_a, R.drawable.l1_ak});
		listaDischiColorati.add(new int[]{R.drawable.l1_b, R.drawable.l1_bk});
		listaDischiColorati.add(new int[]{R.drawable.l1_v, R.drawable.l1_vk});
		listaDischiColorati.add(new int[]{R.drawable.l1_r, R.drawable.l1_rk});
		
		int indice = random.nextInt(4);
		coloriDaCliccare_NonCliccare[0][0] = listaDischiColorati.get(indice)[0];
		coloriDaCliccare_NonCliccare[0][1] = listaDischiColorati.remove(indice)[1];
		
		indice = random.nextInt(3);
		coloriDaCliccare_NonCliccare[1][0] = listaDischiColorati.get(indice)[0];
		coloriDaCliccare_NonCliccare[1][1] = listaDischiColorati.remove(indice)[1];
		
		indice = random.nextInt(2);
		coloriDaCliccare_NonCliccare[2][0] = listaDischiColorati.get(indice)[0];
		coloriDaCliccare_NonCliccare[2][1] = listaDischiColorati.remove(indice)[1];
		
		coloriDaCliccare_NonCliccare[3][0] = listaDischiColorati.get(0)[0];
		coloriDaCliccare_NonCliccare[3][1] = listaDischiColorati.remove()[1];
	}
	
	public int[] getIdDiscoColoreDaCliccare(){
		// Returns the active images of rows 0 and 1, the two colours that are lit with attiva().
		return new int[] {coloriDaCliccare_NonCliccare[0][0], coloriDaCliccare_NonCliccare[1][0]};
	}
	
	public int getIdDiscoColoreScelto(){
		return immagineAttivaSelezionata;
	}
	
	protected int getLivelloAttuale() {
		return 2;
	}
	
	
}
