/*
 * Runs a reaction game on a 4×3 grid of twelve discs in one randomly chosen colour. A background
 * thread lights one random disc per cycle and posts commands to a main-thread handler. The handler
 * updates the disc views, the score, sound and vibration, and ends the level once no shields
 * remain. The shared fields acceso and daAccendere carry the lit disc index from the thread to the
 * handler. The wait between lightings shrinks through the incrementi table. The thread starts only
 * in onAvvio(true), after onResume has shown the pause dialog, and onPause or livelloFinito stops
 * it.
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
import java.util.Random;

public class Livello1_1 extends Livello{

	private ImgViewDisco[] dischi = new ImgViewDisco[12]; 
	private ImageView[] numeri = new ImageView[10]; //Dimensione fissa per semplicità di gestione
	private LinearLayout[] celle = new LinearLayout[12];
	private LinearLayout[] cifreContapunti = new LinearLayout[10];

	//Variabili per far funzionare tutto
	private int click = 0;
	private int viteRimanenti = 3;
	/**
	 * Index of the currently lit disc, written by the background thread before it posts "accendi"
	 * and read by the handler for "nonCliccato".
	 */
	private int acceso = 0;
	private int daAccendere;

	GestisciAccensioneDischi g; //Thread che gestisce la tempistica delle accensioni dei dischi
	Handler handler; //Handler che riceverà i comandi da g e li applicherà ai dischi
	TextView txv;

	private Random random; //Generatore di numeri casali
	private int immagineAttivaSelezionata, immagineClickCorrettoSelezionata; //Riferimenti alle immagini del colore scelto
	private Vibrator vib; //Servizio vibrazione

	//Variabili per la gestione della velocità di accensione dei dischi
	private int attesaAttuale;
	/**
	 * Each row is {cycle threshold, wait in ms, points per correct click}; the cursor moves one
	 * row each time the cycle count reaches the current threshold, and the last row's very large
	 * threshold keeps it there.
	 */
	private int[][] incrementi =  {{5,1500,5},{10,1200,35},{15,1100,35},{22,1000,55},{30,900,60},{36,800,70},{45,700,85},{55,625,85},{69,575,88},{79,535,93},{84,500,97},{89,475,105},{95,440,110},{114,400,115},{125,375,120},{150,350,130},{160,340,135},{170,325,140},{999999,300,150}}; 
	private int cursoreIncrementi;

	private int incrementoPunteggio, incrementoPunti;

	private int clickErrati;

	private LayoutPausa dialogPausa;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello1_1);

		//Per far funzionare correttamente l'impostazione del volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Date d = new Date();
		//Genera il generatore di pseudo-casualità
		random = new Random(d.getTime());

		// nextInt(4) yields 0 to 3, which are exactly the cases associaColoreDischi handles.
		associaColoreDischi(random.nextInt(4));

		//Genera l'handler
		handler = new HandlerAccensioneDischiEClickErrati();

		// 4500 is the same score that controllaFinePartita requires for a win.
		gestorePunteggi = new GestorePunteggi(this, this, 4500);
		gestorePunteggi.setPunteggioTotale(0);

		// With vibration off, vib stays null and every vibrate call below throws, which its empty
		// catch absorbs.
		if(Impostazioni.getVibrazione())
			vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		attesaAttuale = incrementi[0][1];

		cursoreIncrementi=0;

		// Looks up the views cifra9 down to cifra0 by name; if any step fails for a digit, that
		// digit is simply left without an image.
		for(int i=9;i>=0;i--){
			int id = getResources().getIdentifier("cifra"+i, "id", getPackageName());
			numeri[i] = new ImageView(this);
			try{
				cifreContapunti[i] = (LinearLayout) findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5F,'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25F,'L'));
				cifreContapunti[i].addView(numeri[i]);
			}
			catch(Exception e){}
		}

		for(int i=0;i<12;i++){
			dischi[i] = new ImgViewDisco(this,this,handler);
			dischi[i].setAdjustViewBounds(true);
			// If the screen size lookup throws, the disc keeps maximum size 0.
			int dimDisco=0;
			try {
				dimDisco=Dimensioni.percSchermo(this, 23.0F,'L');
			} catch (Exception e) {}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineAttiva(immagineAttivaSelezionata);
			dischi[i].definisciImmagineClickCorretto(immagineClickCorrettoSelezionata);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}

		// Cell names are row_column for rows 2–5 and columns 1–3, so index = (row−2)*3 +
		// (column−1); for example cella4_2 gives 2*3+1 = 7.
		celle[0] = (LinearLayout) findViewById(R.id.cella2_1);
		celle[1] = (LinearLayout) findViewById(R.id.cella2_2);
		celle[2] = (LinearLayout) findViewById(R.id.cella2_3);
		celle[3] = (LinearLayout) findViewById(R.id.cella3_1);
		celle[4] = (LinearLayout) findViewById(R.id.cella3_2);
		celle[5] = (LinearLayout) findViewById(R.id.cella3_3);
		celle[6] = (LinearLayout) findViewById(R.id.cella4_1);
		celle[7] = (LinearLayout) findViewById(R.id.cella4_2);
		celle[8] = (LinearLayout) findViewById(R.id.cella4_3);
		celle[9] = (LinearLayout) findViewById(R.id.cella5_1);
		celle[10] = (LinearLayout) findViewById(R.id.cella5_2);
		celle[11] = (LinearLayout) findViewById(R.id.cella5_3);
		for(int i=0;i<12;i++)
			celle[i].addView(dischi[i]);
	}

	@Override
	public void onAvvio(boolean t) {

		if(t){
			try{
				// Blocks the calling thread for 200 ms before play begins.
				Thread.sleep(200);
			}catch(Exception e){};
			DispacciaErrori.setInPausa(false);
			//Genera il thread che regolerà le tempistiche per accendere i dischi
			g = new GestisciAccensioneDischi(handler);
			g.setAttesa(attesaAttuale);
			g.start();

			super.onAvvio(t);
		}
	}

	/////----- Metodo che incrementa le variabili utili al cambiamento
	/////----- della velicità di selezione dei dischi e imposta la nuova velocità 
	private void settaAttesa(){

		// Called once per lighting cycle, not per touch, so speed grows with elapsed cycles; for
		// example on the 5th call click=5 ≥ 5 moves the cursor to row 1, setting the wait to 1200
		// ms and the score increment to 35.
		click++;

		//Aumenta, se occorre, la velocità di accensione dei pulsanti
		if(click>=incrementi[cursoreIncrementi][0]){
			cursoreIncrementi++;
			attesaAttuale = incrementi[cursoreIncrementi][1];
			g.setAttesa(attesaAttuale);
		}
	}

	/**
	 * Points added for a correct click at the current speed stage.
	 */
	public int getIncrementoAttuale(){
		return incrementi[cursoreIncrementi][2];
	}

	@Override
	public void onPause() {

		// Leaving from the pause dialog only closes the dialog; the thread is not touched here.
		if(homeDaLayoutPause){
			try{
				dialogPausa.dismiss();
			}catch(Exception e){};
			super.onPause();
		}
		else if(!chiusuraVoluta){
			// Interrupted play: the pause flag suppresses "missed" reports while the thread winds
			// down.
			DispacciaErrori.setInPausa(true);
			g.ferma();

			super.onPause();
		}	
		else{
			// Deliberate close: stop the thread and end the activity.
			g.ferma();
			finish();

			super.onPause();
		}
	}

	@Override
	public void onResume() {

		//Ripristino dopo un'interruzione
		if(!primaCreazione&&!homeDaLayoutPause){

			// Returning after an interruption shows the pause dialog with the current score
			// instead of restarting the game.
			dialogPausa= new LayoutPausa();
			dialogPausa.setLivello(999);
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialogPausa.setActivityPadre(this);
			FragmentManager f= getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(f, "dialg_pausa");
		}
		else{
			// First display or return via the pause dialog resets the error flags and shows a
			// fresh dialog with score 0.
			DispacciaErrori.inizializza();
			generaDialogPausaIniziale();
		}
		super.onResume();
	}

	private void generaDialogPausaIniziale(){

		dialogPausa= new LayoutPausa();
		dialogPausa.setLivello(0);
		dialogPausa.setPunteggio(0);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager f= getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");
	}

	@Override
	protected void livelloFinito() {

		g.ferma(); //Ferma il thread che gestisce le tempistiche
	}

	//----- Handler che gestisce l'accensione e el'evento click sui dischi ------
	private class HandlerAccensioneDischiEClickErrati extends Handler{
		/**
		 * Disc indices last received; each is reassigned before use.
		 */
		private int spegni, accendi; 

		@Override
		public void handleMessage(Message msg) {
			// Once getStop() is true, every message is ignored.
			if(!getStop()){
				Bundle bundle = msg.getData();
				if(bundle.containsKey("accendi")){
					settaAccettaTouch(true);
					accendi = bundle.getInt("accendi");
					dischi[accendi].attiva();
				}
				else if(bundle.containsKey("spegni")){
					settaAccettaTouch(false);
					spegni = bundle.getInt("spegni");
					dischi[spegni].disattiva();
				}
				else if(bundle.containsKey("click")){
					if(bundle.getBoolean("click")){
						// A correct click adds the increment of the current speed stage, so later
						// hits are worth more.
						gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
						try{
							sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);
						}catch(Exception e){
						}
						try{
							vib.vibrate(50);
						}catch(Exception e){}
					}
					else{
						gestorePunteggi.decrementaPunteggi();
						try{
							vib.vibrate(125);
						}catch(Exception e){}
						try{
							sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1f);
						}catch(Exception e){
						}
						controllaFinePartita();
					}
				}
				else if(bundle.containsKey("nonCliccato")){
					// Uses acceso, which the thread has already set to the disc lit in this cycle.
					dischi[acceso].nonCliccato();
					gestorePunteggi.decrementaPunteggi();
					controllaFinePartita();
					try{
						vib.vibrate(125);
					}catch(Exception e){}
					try{
						sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1f);
					}catch(Exception e){
					}
				}
			}
		}
		private void controllaFinePartita(){
			// The game ends only when shields reach zero; the outcome depends on whether the best
			// score reached 4500.
			if(gestorePunteggi.getNumeroScudi()==0){
				if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto()>=4500L){
					try{
						sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1f);
					}catch(Exception e){}
					fineLivello(true);
				}
				else{
					try{
						sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1f);
					}catch(Exception e){}
					fineLivello(false);
				}
			}
		}
	}

	//----- Thread che gestisce l'accensione dei dischi in maniera random e definisce la loro velocità di selezione -----
	private class GestisciAccensioneDischi extends Thread{

		private Handler handler;
		/**
		 * Volatile so that ferma(), called from the main thread, is seen by the loop.
		 */
		private volatile boolean run = true;
		private int attesa = 0;

		public GestisciAccensioneDischi(Handler handler){
			this.handler=handler;
		}

		public void run(){

			while(run){
				//Si attende che il disco acceso sia effettivamente in riposo prima di spegnerlo
				while(dischi[acceso].immagineInVisualizzazione!=dischi[acceso].immagineRiposo){
					try{
						sleep(20);
					}catch(Exception e){}
				}
				// The pick may equal the current disc, in which case the same disc is switched off
				// and lit again.
				daAccendere=random.nextInt(12);
				//Spegni
				notificaSpegnimentoDisco();
				try{
					sleep(100);
				}catch(Exception e){}
				//Riaccendi
				if(run) notificaAccensioneDisco();

				//Sleep per variare la velocità delle accensioni
				try{
					sleep(attesa);
				}catch(Exception e){}
				// The wait set here applies from the next cycle's sleep.
				if(run) settaAttesa();
				// A miss is reported only if the disc wasn't clicked and no other report,
				// wrong-click switch-off or pause is under way; the in-report flag stays set for
				// 200 ms so the handler can play the miss.
				if(run&&!getCliccato()&&!DispacciaErrori.getInSegnalazione()&&!DispacciaErrori.getSpentoPerClickErratoSuAltroDisco()&&!DispacciaErrori.getInPausa()){

					DispacciaErrori.setInSegnalazione();

					notificaNonCliccato();

					try{
						sleep(200);
					}catch(Exception e){}

					DispacciaErrori.unsetInSegnalazione();
				}
				if(run){
					// Clears the wrong-click flag so that it covers only the cycle in which it was
					// set.
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}
		}

		/* ******
		 * Metodi per inviare i comandi specifici al gestore per farli processare correttamente
		 * ******
		 */
		private void notificaAccensioneDisco(){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("accendi",daAccendere);
			// Updated before the message is sent, so a later "nonCliccato" refers to this disc.
			acceso = daAccendere;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		private void notificaSpegnimentoDisco(){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("spegni",acceso);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		private void notificaNonCliccato(){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("nonCliccato",true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		/* ****** 
		 *      Metodi di utilità per il controllo esterno delle funzionalità del thread 
		 * ****** 
		 */
		public void ferma(){
			// The loop ends at its next check of run; a sleep already in progress still runs to
			// its end.
			run=false;
		}
		public void via(){
			run=true;
		}
		public void setAttesa(int attesa){
			this.attesa = attesa;
		}
		public int getAttesa(){return attesa;}
	}

	//************ Metodi di gestione dei colori ***************

	private void associaColoreDischi(int i){
		// Any value outside 0–3 would leave both image ids at 0.
		switch(i){
		case 0:{
			immagineAttivaSelezionata=R.drawable.l1_r;
			immagineClickCorrettoSelezionata=R.drawable.l1_rk;
			break;
		}
		case 1:{
			immagineAttivaSelezionata=R.drawable.l1_a;
			immagineClickCorrettoSelezionata=R.drawable.l1_ak;
			break;
		}
		case 2:{
			immagineAttivaSelezionata=R.drawable.l1_b;
			immagineClickCorrettoSelezionata=R.drawable.l1_bk;
			break;
		}
		case 3:{
			immagineAttivaSelezionata=R.drawable.l1_v;
			immagineClickCorrettoSelezionata=R.drawable.l1_vk;
			break;
		}
		}
	}

	public int getIdDiscoColoreScelto(){
		return immagineAttivaSelezionata;
	}

	@Override
	protected int getLivelloAttuale() {

		// This class reports level 0.
		return 0;
	}

}
