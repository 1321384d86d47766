/*
 * Runs one timed tap level on an Android screen of twelve discs laid out as four rows of three. A
 * background thread lights one random disc at a time, in one of four colour variants, and waits a
 * delay that shrinks as cycles pass. It then judges any missed tap. The thread reports each step
 * as a Message to a main-thread Handler, which changes disc images, updates the score through
 * gestorePunteggi, plays sounds and vibrates, and ends the level when getNumeroScudi reaches 0.
 * The two threads share acceso, daAccendere, click and the DispacciaErrori flags.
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

public class Livello2_1 extends Livello {
	/**
	 * Index i is the disc placed in celle[i]; the thread's random 0–11 picks index into this
	 * array.
	 */
	private ImgViewDisco[]dischi=new ImgViewDisco[12];
	/**
	 * numeri[i] is added into cifreContapunti[i]; each starts with the i8s drawable.
	 */
	private ImageView[] numeri =new ImageView[10];
	private LinearLayout[] celle=new LinearLayout[12];
	private LinearLayout[] cifreContapunti =new LinearLayout[10];
	/** attesa attuale, avanza quando si raggiunge il numero di click opportuno */
	private int attesaAttuale;
	/** posizione del cursore nella gestione incrementi */
	private int cursoreIncrementi;
	/**
	 * Rows 0 and 1 are the colour variants that must be tapped, rows 2 and 3 their counterparts
	 * that must not. Column 0 is the lit image and column 1 the correct-tap image.
	 * associazioneColori fills the rows.
	 */
	private int [][] coloriDaCliccare_NonCliccare=new int[4][2];
	/**
	 * Counts light cycles from the worker thread, not user taps; settaAttesa compares it with
	 * column 0 of incrementi.
	 */
	private int click=0;
	private int immagineAttivaSelezionata;
	private int immagineClickCorrettoSelezionata;
	private int incrementoPunteggio;
	private int clickErrati;
	Handler handler;
	private int viteRimanenti=3;
	private int incrementoPunti;
	/** {click da raggiungere, attesa, incremento punteggio} */
	private int[][]incrementi = 
		{{6, 1500, 20},
		{15, 1200, 145},
		{24, 1000, 200},
		{36, 850, 300},
		{51, 700, 370},
		{69, 575, 410}, 
		{89, 475, 450}, 
		{114, 400, 460}, 
		{139, 375, 470}, 
		{999999, 350, 550}};


	/**
	 * Twelve sets, each with two orientations, and each orientation an {active, click} image pair;
	 * associazioneColori draws two distinct sets from here.
	 */
	int[][][] insiemiDischettiBilocore= 
		{{{R.drawable.l1_ab,R.drawable.l1_abk},{R.drawable.l1_ba,R.drawable.l1_bak}},
				{{R.drawable.l1_ab_h,R.drawable.l1_abk_h},{R.drawable.l1_ba_h,R.drawable.l1_bak_h}},
				{{R.drawable.l1_ar,R.drawable.l1_ark},{R.drawable.l1_ra,R.drawable.l1_rak}},
				{{R.drawable.l1_ar_h,R.drawable.l1_ark_h},{R.drawable.l1_ra_h,R.drawable.l1_rak_h}},
				{{R.drawable.l1_av,R.drawable.l1_avk},{R.drawable.l1_va,R.drawable.l1_vak}},
				{{R.drawable.l1_av_h,R.drawable.l1_avk_h},{R.drawable.l1_va_h,R.drawable.l1_vak_h}},
				{{R.drawable.l1_br,R.drawable.l1_brk},{R.drawable.l1_rb,R.drawable.l1_rbk}},
				{{R.drawable.l1_br_h,R.drawable.l1_brk_h},{R.drawable.l1_rb_h,R.drawable.l1_rbk_h}},
				{{R.drawable.l1_bv,R.drawable.l1_bvk},{R.drawable.l1_vb,R.drawable.l1_vbk}},
				{{R.drawable.l1_bv_h,R.drawable.l1_bvk_h},{R.drawable.l1_vb_h,R.drawable.l1_vbk_h}},
				{{R.drawable.l1_rv,R.drawable.l1_rvk},{R.drawable.l1_vr,R.drawable.l1_vrk}},
				{{R.drawable.l1_rv_h,R.drawable.l1_rvk_h},{R.drawable.l1_vr_h,R.drawable.l1_vrk_h}},
		};
	/**
	 * A new instance is created on each fresh start in onAvvio; ferma only stops the loop.
	 */
	GestisciAccensioneDischi accensioneDischi;
	private Random random;
	private Vibrator vib;
	/**
	 * Index of the lit disc; the worker writes it and the Handler reads it when a miss is
	 * reported.
	 */
	private int acceso=0;
	private int daAccendere;
	TextView testoMessaggio;
	private LayoutPausa dialogPausa;
	
	private long punteggioArrivato=0;


	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.livello2_1);
		try{
			// Missing extras make getExtras() null and throw, so the score falls back to 0.
			punteggioArrivato=getIntent().getExtras().getLong("punteggio");
		}catch(Exception e){
			punteggioArrivato=0;
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Date ora=new Date();
		random=new Random(ora.getTime());
		associazioneColori();
		handler=new HandlerAccensioneDischiEClickErrati();
		// 20000 is also the winning threshold checked in controllaFinePartita.
		gestorePunteggi=new GestorePunteggi(this, this, 20000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		if(Impostazioni.getVibrazione()){
			vib=(Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		attesaAttuale=incrementi[0][1];
		cursoreIncrementi=0;
		int id;
		// Looks up views cifra9 down to cifra0 by name; any failure is swallowed, leaving that
		// digit unattached.
		for(int i=9; i>=0; i--){
			id=getResources().getIdentifier("cifra"+i, "id", this.getPackageName());
			numeri[i]=new ImageView(this);
			try{
				cifreContapunti[i]=(LinearLayout)findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f,'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f,'L'));
				cifreContapunti[i].addView(numeri[i]);
			}catch(Exception e){}
		}
		for(int i=0; i<12; i++){	
			dischi[i]=new ImgViewDisco(this, this ,handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco=0;
			try{
				// If the size lookup throws, dimDisco stays 0 and is still used as the max size.
				dimDisco=Dimensioni.percSchermo(this, 23f, 'L');
			}catch(Exception e){}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);	
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}
		// Maps index i to cell row i/3+2, column i%3+1; for example, disc 7 goes to cella4_2_5.
		celle[0]=(LinearLayout)findViewById(R.id.cella2_1_5);
		celle[1]=(LinearLayout)findViewById(R.id.cella2_2_5);
		celle[2]=(LinearLayout)findViewById(R.id.cella2_3_5);
		celle[3]=(LinearLayout)findViewById(R.id.cella3_1_5);
		celle[4]=(LinearLayout)findViewById(R.id.cella3_2_5);
		celle[5]=(LinearLayout)findViewById(R.id.cella3_3_5);
		celle[6]=(LinearLayout)findViewById(R.id.cella4_1_5);
		celle[7]=(LinearLayout)findViewById(R.id.cella4_2_5);
		celle[8]=(LinearLayout)findViewById(R.id.cella4_3_5);
		celle[9]=(LinearLayout)findViewById(R.id.cella5_1_5);
		celle[10]=(LinearLayout)findViewById(R.id.cella5_2_5);
		celle[11]=(LinearLayout)findViewById(R.id.cella5_3_5);
		for(int i=0; i<12; i++){
			celle[i].addView(dischi[i]);
		}
		// Resets the shared error-signalling flags before any thread is started.
		DispacciaErrori.inizializza();
	}

	@Override
	public void onAvvio(boolean nuovo){	
		// A start with nuovo false does nothing here, and the thread is not restarted.
		if(nuovo){
			try{
				Thread.sleep(200);
			}catch(Exception e){}		
			// The new thread takes the current attesaAttuale, so speed reached before a pause
			// carries over.
			accensioneDischi=new GestisciAccensioneDischi(handler);
			accensioneDischi.setAttesa(attesaAttuale);
			accensioneDischi.start();
			super.onAvvio(nuovo);
		}
	}

	/**
	 * Called once per light cycle. When click reaches the current row's threshold, moves to the
	 * next row and pushes its wait to the thread. Example: on the 6th cycle click=6>=6, so the
	 * cursor goes to row 1 and the wait becomes 1200 ms. The final row holds the cursor until
	 * click reaches 999999.
	 */
	private void settaAttesa(){
		click++;
		if(click>=incrementi[cursoreIncrementi][0]){
			cursoreIncrementi++;
			attesaAttuale=incrementi[cursoreIncrementi][1];
			accensioneDischi.setAttesa(attesaAttuale);
		}
	}

	/**
	 * Score added per correct tap for the current row, e.g. 20 before the 6th cycle, then 145.
	 */
	public int getIncrementoAttuale(){
		return incrementi[cursoreIncrementi][2];
	}

	public void onPause(){
		// Leaving via the pause layout only dismisses the dialog. Any failure, such as no dialog
		// yet, is ignored.
		if(homeDaLayoutPause){
			try{
				dialogPausa.dismiss();
			}catch(Exception e){}
			super.onPause();
		}else{
			// An unintended pause marks DispacciaErrori as paused and stops the thread; an
			// intended close also finishes the activity.
			if(!chiusuraVoluta){
				DispacciaErrori.setInPausa(true);
				accensioneDischi.ferma();
				super.onPause();
			}else{
				accensioneDischi.ferma();
				this.finish();
				super.onPause();
			}
		}
	}

	@Override
	public void onResume(){
		// First creation or a return through the pause layout shows the initial dialog with the
		// arrival score. Other resumes show a dialog with the current total.
		if(primaCreazione|homeDaLayoutPause){
			generaDialogPausaIniziale();
		}
		else{
			LayoutPausa dialog=dialogPausa=new LayoutPausa();
			// Passes 999 here, while the initial dialog passes 4.
			dialog.setLivello(999);
			dialog.setCancelable(false);
			dialog.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialog.setActivityPadre(this);
			FragmentManager gestoreFragment=getSupportFragmentManager();
			dialog.setShowsDialog(true); //imposto il fragment visibile
			dialog.show(gestoreFragment, "dialg_pausa");
		}
		super.onResume();
	}

	private void generaDialogPausaIniziale(){
		dialogPausa=new LayoutPausa();
		dialogPausa.setLivello(4);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager gestoreFragment=getSupportFragmentManager();
		dialogPausa.setShowsDialog(true); //imposto il fragment visibile
		dialogPausa.show(gestoreFragment, "dialg_pausa");
	}

	/**
	 * Stops the light loop; the loop notices only after its current sleep.
	 */
	protected void livelloFinito(){
		accensioneDischi.ferma();
	}

	/**
	 * Picks two different sets at random and gives each a random orientation. That orientation
	 * goes to a tap row (0 or 1), and the opposite one to the matching no-tap row (2 or 3).
	 */
	private void associazioneColori(){
		ArrayList<Integer> indici=new ArrayList<Integer>(16);
		for(int i=0; i<12; i++){
			indici.add(i);
		}
		int indice;
		Random generatore_random=new Random(new Date().getTime());
		indice=generatore_random.nextInt(12);
		// Removing the first index keeps the second draw from picking the same set.
		indice=indici.remove(indice);
		int indice_interno=generatore_random.nextInt(2);
		int indice_altra_iniziale=1-indice_interno;
		coloriDaCliccare_NonCliccare[0][0]=insiemiDischettiBilocore[indice][indice_interno][0];
		coloriDaCliccare_NonCliccare[0][1]=insiemiDischettiBilocore[indice][indice_interno][1];
		coloriDaCliccare_NonCliccare[2][0]=insiemiDischettiBilocore[indice][indice_altra_iniziale][0];
		coloriDaCliccare_NonCliccare[2][1]=insiemiDischettiBilocore[indice][indice_altra_iniziale][1];
		// nextInt(11) picks among the 11 indices left; for example, with 4 removed, position 4
		// yields set 5.
		indice=generatore_random.nextInt(11);
		indice=indici.get(indice);
		indice_interno=generatore_random.nextInt(2);
		indice_altra_iniziale=1-indice_interno;
		coloriDaCliccare_NonCliccare[1][0]=insiemiDischettiBilocore[indice][indice_interno][0];
		coloriDaCliccare_NonCliccare[1][1]=insiemiDischettiBilocore[indice][indice_interno][1];
		coloriDaCliccare_NonCliccare[3][0]=insiemiDischettiBilocore[indice][indice_altra_iniziale][0];
		coloriDaCliccare_NonCliccare[3][1]=insiemiDischettiBilocore[indice][indice_altra_iniziale][1];
	}


	/**
	 * Light loop: wait for the previous disc to rest, switch it off, light a new one, hold for
	 * attesa, then advance speed and judge the cycle.
	 */
	private class GestisciAccensioneDischi extends Thread{
		/**
		 * Volatile so ferma from the main thread is seen by the loop; it is checked only between
		 * steps.
		 */
		private volatile boolean run=true;
		private Handler handler;
		private int attesa=0;

		public GestisciAccensioneDischi(Handler handler){
			this.handler=handler;
		}

		public void run(){
			int indicecolore;
			// Polls every 20 ms until the last lit disc shows its rest image again. With acceso
			// starting at 0, the first cycle waits on disc 0.
			while(run){
				while(dischi[acceso].immagineInVisualizzazione
						!=dischi[acceso].immagineRiposo){
					try {
						Thread.sleep(20);
					} catch (Exception e) {}
				}
				// The new disc may be the same as the one just switched off.
				daAccendere=random.nextInt(12);
				indicecolore=random.nextInt(4);
				// The 100 ms gap lets the switch-off message be handled before the switch-on.
				notificaSpegnimentoDisco();
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
				if(run) notificaAccensioneDisco(indicecolore);
				//resto acceso								
				try {
					Thread.sleep(attesa);
				} catch (Exception e) {}
				// Runs once per cycle whether or not the disc was tapped.
				if(run) settaAttesa();
				if(run){ 
					// Only an untapped disc is judged, and only when no other signalling is under
					// way, no other disc was switched off by a wrong tap, and no no-tap disc was
					// tapped.
					if(!getCliccato()){ 
						if(!DispacciaErrori.getInSegnalazione()
								&&!DispacciaErrori.getSpentoPerClickErratoSuAltroDisco()
								&&!DispacciaErrori.getDiscoDaNonCliccareCliccato()){
							//il disco non è stato cliccato durante l'attesa:
							//se nel frattempo non spengo un altro disco o non faccio spegnere
							//questo per un comesefosse click, segnalo l'esito
							DispacciaErrori.setInSegnalazione();
							// Leaving a tap variant (0 or 1) unhit is a miss. Leaving a no-tap
							// variant (2 or 3) alone counts as a tap on it.
							if(indicecolore!=2&&indicecolore!=3){
								notificaNonCliccato();
							}else{
								notificaComeSeFosseCliccato();//click indiretto sul disco acceso
							}
							try {
								// Holds the signalling flag for 300 ms so overlapping judgements
								// are skipped.
								Thread.sleep(300);
							} catch (Exception e) {}				
							DispacciaErrori.unsetInSegnalazione();//riattivo
						}
					}
				}
				try {
					Thread.sleep(20);
				} catch (Exception e) {}
				// Clears the per-cycle flags before the next disc is chosen.
				if(run){
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}
		}
		public void ferma(){
			run=false;
		}
		public void via(){
			run=true;
		}
		public void setAttesa(int attesa){
			this.attesa=attesa;
		}
		public int getAttesa(){
			return attesa;
		}

		private void notificaSpegnimentoDisco(){
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putInt("spegni", acceso);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		private void notificaAccensioneDisco(int indice_colore){
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putInt("accendi", daAccendere); 
			bundle.putInt("ind", indice_colore);
			// acceso changes on the worker thread as soon as the switch-on is sent, before the
			// Handler lights the disc.
			acceso=daAccendere;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		private void notificaNonCliccato(){			
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putBoolean("nonCliccato", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		private void notificaComeSeFosseCliccato(){
			// Called directly from the worker thread rather than through a Message.
			dischi[acceso].comeFossecliccata();
		}
	}

	/** riceve le accensioni/spegnimenti dei dischi e i click dell'utente */
	private class HandlerAccensioneDischiEClickErrati extends Handler{
		private int accendi;
		private int spegni;

		/**
		 * Runs on the main thread that created it in onCreate. The Bundle key tells the step:
		 * light, switch off, indirect tap, user tap, or miss.
		 */
		public void handleMessage(Message msg){
			// After the level is stopped, late messages from the thread are dropped.
			if(getStop())return;
			Bundle bundle=msg.getData();
			if(bundle.containsKey("accendi")){
				settaAccettaTouch(true);
				int ind=bundle.getInt("ind");
				accendi=bundle.getInt("accendi");
				// Variants 2 and 3 are lit with attiva(false), so tapping them is not expected.
				if(ind==2||ind==3){
					dischi[accendi].immagineAttiva=coloriDaCliccare_NonCliccare[ind][0];
					dischi[accendi].immagineClickCorretto=coloriDaCliccare_NonCliccare[ind][1];
					dischi[accendi].attiva(false);//non dico di cliccare
					//illumino il disco bicolore (non cliccabile)
				}else{
					dischi[accendi].immagineAttiva=coloriDaCliccare_NonCliccare[ind][0];
					dischi[accendi].immagineClickCorretto=coloriDaCliccare_NonCliccare[ind][1];
					dischi[accendi].attiva();//su questo disco devo per forza cliccare
				}
			}
			else if(bundle.containsKey("spegni")){
				// Touch is accepted only while a disc is lit.
				settaAccettaTouch(false);
				spegni=bundle.getInt("spegni"); 
				dischi[spegni].disattiva();
			}
			else if(bundle.containsKey("comeclick")){ //click indiretto
				// Indirect tap scores like a correct tap but cannot end the game.
				gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
				try{
					sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1.0f);            
				}catch(Exception e){}        
				try{
					vib.vibrate(50);
				}catch(Exception e){}
			}
			else if(bundle.containsKey("click")){ //il disco in visualizzazione fornisce un booleano
				//che indica se il click è da considerarsi corretto o errato.
				if(bundle.getBoolean("click")){//click all'attivazione di un disco da cliccare
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					try{
						vib.vibrate(50);
					}catch(Exception e){}

					try{
						sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1.0f);            
					}catch(Exception e){}        
				}else{
					// A wrong tap costs score; controllaFinePartita then checks whether the game
					// is over.
					gestorePunteggi.decrementaPunteggi();
					try{
						vib.vibrate(125);
					}catch(Exception e){}
					try{
						sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1.0f);            
					}catch(Exception e){} 
					controllaFinePartita();		
				} 
			}
			else if(bundle.containsKey("nonCliccato")){ /** il disco in visualizzazione, al termine dell'attesa, non è stato toccato. */
				// Uses the shared acceso, which is the disc the worker just judged.
				dischi[acceso].nonCliccato();
				gestorePunteggi.decrementaPunteggi();
				controllaFinePartita();		
				try{
					vib.vibrate(125);
				}catch(Exception e){}
				try{
					sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1.0f);            
				}catch(Exception e){
				}
			}
		}

		private void controllaFinePartita(){
			// At zero, the outcome depends only on the best level score reached: 20000 or more
			// wins, otherwise loses.
			if(gestorePunteggi.getNumeroScudi()==0){ //scudi esauriti: fine partita
				if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto()>=20000){ 
					try{
						sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1.0f);            
					}catch(Exception e){}//gestione vincita
					fineLivello(true);
				}else{
					try{
						sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1.0f);            
					}catch(Exception e){}//gestione sconfitta
					fineLivello(false);
				}
			}			
		}
	}	
	/**
	 * Active images of rows 0 and 1, the two variants the player must tap.
	 */
	public int[] getIdDiscoColoreDaCliccare(){
		return new int[]{coloriDaCliccare_NonCliccare[0][0], coloriDaCliccare_NonCliccare[1][0]};  
	}
	public int getIdDiscoColoreScelto(){
		return immagineAttivaSelezionata;
	}
	/**
	 * Matches the 4 given to the initial pause dialog.
	 */
	protected int getLivelloAttuale() {
		return 4;
	}
}
