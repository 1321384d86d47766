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
import java.util.Random;

public class Livello3_1 extends Livello {
	// riferimenti alla view object:
	TextView testoVisualizzato;
	
	private int acceso1, acceso2, acceso3, acceso4, daAccendere1, daAccendere2,
			daAccendere3, daAccendere4, attesaAttuale, cursoreIncrementi,
			clickErrati;

	// indici dei dischi (0..5) da cui si estraggono quelli da accendere
	private ArrayList<Integer> alDischi;

	// immagine della scritta da cercare tra i dischi
	private ImageView imgScritta;

	// contenitore dell'immagine della scritta
	private LinearLayout cellaScritta;
	
	private int immagineAttivaSelezionata, immagineClickCorrettoSelezionata;

	private int incrementoPunti, viteRimanenti;

	/*
	 * l'arrayList insiemeDischettiScritte; Contiene tutte le combinazioni di
	 * immagini possibili che potrebbe utilizzare il singolo disco:
	 * 0 => immagine attiva
	 * 1 => immagine click corretto
	 * 2 => immagine scritta
	 */
	ArrayList<int[]> alInsiemeDischettiScritte;

	// generatore per la scelta casuale dei dischi e del colore
	private Random random;

	// gestore dell'accensione e spegnimento dei dischi
	GestisciAccensioneDischi gestoreAccensione;

	// vibrazione, presente solo se abilitata nelle impostazioni
	private Vibrator vib;

	// i dischi del livello
	private ImgViewDisco[] dischi; // 6 dischi

	// array di elementi contenenti immagineView dei numeri
	private ImageView[] numeri;

	// view di tipo vuoto e dentro di esse vi finiranno i dischi array
	private LinearLayout[] celle; // array di 6 elementi

	// contenitori delle cifre del contapunti
	private LinearLayout[] cifreContapunti;

	private LayoutPausa dialogPausa;

	Handler handler;

	// numero di cicli di accensione eseguiti
	private int click;

	// matrice indicante (cicli all'incremento, attesa in milliSec, incremento al click corretto)
	private int[][] incrementi = { { 10, 1800, 100 }, { 15, 1550, 180 },
			{ 40, 1450, 300 }, { 50, 1225, 400 }, { 60, 1000, 450 },
			{ 75, 875, 500 }, { 89, 775, 600 }, { 114, 650, 650 },
			{ 139, 550, 700 }, { 160, 450, 775 }, { 999999, 400, 1000 } };

    private long punteggioArrivato;
	
	@SuppressWarnings ("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dischi = new ImgViewDisco[6];
		numeri = new ImageView[10];

		setContentView(R.layout.livello3_1);

		click = 0;

		viteRimanenti = 3;	

		alInsiemeDischettiScritte = new ArrayList<int[]>();

		alInsiemeDischettiScritte.add(new int[] { R.drawable.l1_a, R.drawable.l1_ak, R.drawable.a_n });
		alInsiemeDischettiScritte.add(new int[] { R.drawable.l1_b, R.drawable.l1_bk, R.drawable.b_n });
		alInsiemeDischettiScritte.add(new int[] { R.drawable.l1_r, R.drawable.l1_rk, R.drawable.r_n });
		alInsiemeDischettiScritte.add(new int[] { R.drawable.l1_v, R.drawable.l1_vk, R.drawable.v_n });
		
        // If the intent has no extras, the exception is ignored and the score starts from 0.
        try {
            punteggioArrivato = this.getIntent().getExtras().getLong("punteggio");
        }catch (Exception e) { }
        
		celle = new LinearLayout[6];
		
		// contiene 10 elementi di tipo vuoto
        cifreContapunti = new LinearLayout[10];

		// imposto il controllo del volume
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		Date d = new Date();
		random = new Random(d.getTime());
		
		handler = new HandlerAccensioneDischiEClickErrati(this);
		
		gestorePunteggi = new GestorePunteggi(this, this, 20000);

		gestorePunteggi.setPunteggioTotale(punteggioArrivato);

		// setto l'oggetto vibrator se l'utente ha scelto l'opzione vibrazione
		if (Impostazioni.getVibrazione()) {
			vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		}

		// The speed starts from row 0: an 1800 ms wait.
		attesaAttuale = incrementi[0][1];
		cursoreIncrementi = 0;
	
		for (int i = 9; i >= 0; i--) {
			
			String nomeId = "cifra" + i;
			@SuppressWarnings("deprecation")
			int id = getResources().getIdentifier(nomeId, "id",
					getPackageName());
			numeri[i] = new ImageView(this);
			try {
				// A digit slot that is not found in the layout is skipped by the catch and shows
				// no digit.
				cifreContapunti[i] = (LinearLayout) findViewById(id);
				
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
                cifreContapunti[i].addView(numeri[i]);
			} catch (Exception e) {
			}
		}
	
		for(int i=0; i<6; i++){
			dischi[i] = new ImgViewDisco(this, this, handler);
			dischi[i].setAdjustViewBounds(true);
			int dimensioneDisco=0;
			try {
				// If the screen size cannot be read, the disc size stays 0.
				dimensioneDisco=Dimensioni.percSchermo(this, 23f,'L');
			} catch (Exception e) {
			}
			dischi[i].setMaxHeight(dimensioneDisco);
			dischi[i].setMaxWidth(dimensioneDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}
		
		// inizializza l'immagine della scritta da visualizzare
		imgScritta = new ImageView(this);

		imgScritta.setAdjustViewBounds(true);
		
		// E' possibile solo dopo aver settato il contentView con l'ID della
		// view inflated
		celle[0] = (LinearLayout) findViewById(R.id.cella2_1_9);
		celle[1] = (LinearLayout) findViewById(R.id.cella2_2_9);
		celle[2] = (LinearLayout) findViewById(R.id.cella2_3_9);
		celle[3] = (LinearLayout) findViewById(R.id.cella3_1_9);
		celle[4] = (LinearLayout) findViewById(R.id.cella3_2_9);
		celle[5] = (LinearLayout) findViewById(R.id.cella3_3_9);
		
		// spazio destinato all'immagine scritta
        cellaScritta = (LinearLayout) findViewById(R.id.cellascritta_9);
		cellaScritta.addView(imgScritta);

		for (int i = 0; i < 6; i++)
			celle[i].addView(dischi[i]);
		
		// Indices 0..5 match the positions in dischi and celle.
		alDischi = new ArrayList<Integer>();

		// aggiungo all'indice i dischi da accendere (5 + 1)
		for (int i = 0; i < 6; i++) {
			alDischi.add(i);
		}
		
		DispacciaErrori.inizializza();
	}

	/**
	 * A new lighting thread is created and started each time this is called with true, using the
	 * current wait.
	 */
	@Override
    public void onAvvio(boolean b){
		if (b) {
		    try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
			gestoreAccensione = new GestisciAccensioneDischi(handler);
			gestoreAccensione.setAttesa(this.attesaAttuale);
			gestoreAccensione.start();

			super.onAvvio(true);
		}
	}

	//***********************************************************
	// metodi per la schedulazione accensione dischi
	//***********************************************************

	private void settaAttesa(){

		// incremento il numero di cicli
		click++;

		// Thresholds are cumulative cycle counts. When click reaches 10, the cursor moves to row
		// 1: 1550 ms wait and 180 points per correct click. The last row's 999999 keeps the cursor
		// from running past the table.
		if(click >= incrementi[cursoreIncrementi][0]){
			cursoreIncrementi ++;			
			// setto l'incremento di attesa
			attesaAttuale = incrementi[cursoreIncrementi][1];

			// The new wait applies from the next cycle, because this cycle's sleep has already
			// happened.
			gestoreAccensione.setAttesa(attesaAttuale);				
		}
	}

	/**
	 * Each cycle switches off the previous four discs, waits until they are at rest, pauses 100
	 * ms, lights four new ones for the current wait, updates the speed and penalises a miss.
	 */
	private class GestisciAccensioneDischi extends Thread{

		private volatile boolean run;

		private int attesa;

		private Handler handler;

		public GestisciAccensioneDischi(Handler handler){
			run = true;
			attesa = 0;
			this.handler = handler;
		}

		@Override
		public void run() {			

			while(run){

				@SuppressWarnings("unchecked")
				// copia degli indici da cui estrarre i dischi da accendere
				ArrayList<Integer> al = (ArrayList<Integer>) alDischi.clone();

				// Four distinct disc indices are drawn because each pick is removed from a fresh
				// copy of 0..5, so the bounds shrink 6, 5, 4, 3 and alDischi itself is never
				// changed.
				daAccendere1 = al.remove(random.nextInt(al.size()));
				daAccendere2 = al.remove(random.nextInt(al.size()));
				daAccendere3 = al.remove(random.nextInt(al.size()));
				daAccendere4 = al.remove(random.nextInt(al.size()));
				
				// Picks one of the four colour sets; the disc at daAccendere1 gets this colour and
				// the label shown must match it.
				int indicecolore1 = random.nextInt(4);
				
				notificaSpegnimentoDisco();

				// devo attendere che i dischi siano spenti
				while (dischi[acceso1].getImmagineInVisualizzazione() != dischi[acceso1].immagineRiposo
					|| dischi[acceso2].getImmagineInVisualizzazione() != dischi[acceso2].immagineRiposo
					|| dischi[acceso3].getImmagineInVisualizzazione() != dischi[acceso3].immagineRiposo
					|| dischi[acceso4].getImmagineInVisualizzazione() != dischi[acceso4].immagineRiposo) {						
					
						try {
							sleep(20);
						} catch (Exception e) {
						}
				}
				try {
					sleep(100); // dischi spenti
				} catch (Exception e2) {
				}

				if(run) notificaAccensioneDisco(indicecolore1);				

				try {
					// dischi accesi
					sleep(attesa);
				} catch (Exception e2) {
				}

				if(run) settaAttesa();

				// A miss is penalised only if no disc was clicked in this cycle and no other error
				// is being reported or was already counted. The in-report flag is released after
				// 200 ms.
				if(run && !getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione() && !DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() && !DispacciaErrori.getDiscoDaNonCliccareCliccato()){
					DispacciaErrori.setInSegnalazione();
					notificaNonCliccato();
					try {
                        sleep(200);
                    } catch (Exception e) {}
					
					DispacciaErrori.unsetInSegnalazione();										
				}
				
				// Flags are reset only while running, so a stopped loop leaves them as they were.
				if (run){
					resetCliccato();
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}

		}	

        /**
         * Only ends the loop after the current cycle finishes, because the sleeps are not
         * interrupted.
         */
        public void ferma(){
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
			Bundle b = new Bundle();
			b.putInt("spegni1", acceso1);
			b.putInt("spegni2", acceso2);
			b.putInt("spegni3", acceso3);
			b.putInt("spegni4", acceso4);
			msg.setData(b);
			handler.sendMessage(msg);
		}

		private void notificaAccensioneDisco(int indiceColore1){
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("accendi1", daAccendere1);
			b.putInt("accendi2", daAccendere2);
			b.putInt("accendi3", daAccendere3);
			b.putInt("accendi4", daAccendere4);
			b.putInt("ind1", indiceColore1);
			
			// imposto gli indici di riferimento (utilizzabili anche come flag)
			acceso1 = daAccendere1;
			acceso2 = daAccendere2;
			acceso3 = daAccendere3;
			acceso4 = daAccendere4;
			
			msg.setData(b);
			handler.sendMessage(msg);
		}

		// notifica che il disco non è stato cliccato in tempo
		private void notificaNonCliccato(){
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("nonCliccato", true);
			msg.setData(b);
			handler.sendMessage(msg);
		}

	}

	//gestisce anche il click errato
	private class HandlerAccensioneDischiEClickErrati extends Handler{
		private Context context;

		public HandlerAccensioneDischiEClickErrati(Context context){
			this.context = context;
		}

		private ArrayList<int[]> alInsiemeDischettiScritteCpy;
		private int accendi1, accendi2, accendi3, accendi4, spegni1, spegni2, spegni3, spegni4;
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {			
			// All messages are ignored once the level is stopped.
			if(!getStop()){
				
				Bundle b = msg.getData();
				if(b.containsKey("accendi1")){

					/*
					 * tutte le scritte ancora possibili per la lista
					 */
					settaAccettaTouch(true);
					// A copy is taken each time because entries are removed below; the shared list
					// must keep all four sets for the next cycle.
					alInsiemeDischettiScritteCpy = (ArrayList<int[]> ) alInsiemeDischettiScritte.clone();

					int ind1 = b.getInt("ind1");

					accendi1 = b.getInt("accendi1");
					accendi2 = b.getInt("accendi2");
					accendi3 = b.getInt("accendi3");
					accendi4 = b.getInt("accendi4");
					// The target disc takes colour ind1, and that entry is removed when its label
					// is shown; the other three discs then take the remaining entries from index
					// 0. All four discs therefore always show different colours.
					dischi[accendi1].immagineAttiva=alInsiemeDischettiScritteCpy.get(ind1)[0]; // attiva
					dischi[accendi1].immagineClickCorretto=alInsiemeDischettiScritteCpy.get(ind1)[1]; // click corretto
					dischi[accendi1].attiva();
					// immagine scritta
					imgScritta.setImageDrawable(context.getResources().getDrawable(alInsiemeDischettiScritteCpy.remove(ind1)[2]));
					dischi[accendi2].immagineAttiva=alInsiemeDischettiScritteCpy.get(0)[0];
					dischi[accendi2].immagineClickCorretto=alInsiemeDischettiScritteCpy.remove(0)[1];
					dischi[accendi2].attiva(false);

					dischi[accendi3].immagineAttiva=alInsiemeDischettiScritteCpy.get(0)[0];
					dischi[accendi3].immagineClickCorretto=alInsiemeDischettiScritteCpy.remove(0)[1];

					dischi[accendi3].attiva(false);

					dischi[accendi4].immagineAttiva=alInsiemeDischettiScritteCpy.get(0)[0];
					dischi[accendi4].immagineClickCorretto=alInsiemeDischettiScritteCpy.remove(0)[1];

					dischi[accendi4].attiva(false);

				}else if(b.containsKey("spegni1")){
					settaAccettaTouch(false);
					spegni1 = b.getInt("spegni1");
					spegni2 = b.getInt("spegni2");
					spegni3 = b.getInt("spegni3");
					spegni4 = b.getInt("spegni4");

					dischi[spegni1].disattiva();
					dischi[spegni2].disattiva();
					dischi[spegni3].disattiva();
					dischi[spegni4].disattiva();

				/*
				 * gestisce la situazione del click
				 */
				}else if(b.containsKey("click")){
					if(b.getBoolean("click")){
						gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());

						try {
							sound.play(sSuonoClickCorretto,volumeSuono,volumeSuono,1,0,1f);
						} catch (Exception e1) {
						}

						try{
							// vib is set only when vibration is enabled; otherwise this call fails
							// and the empty catch skips it.
							vib.vibrate(50);
						}catch(Exception e){}
					}else{
						gestorePunteggi.decrementaPunteggi();
						try{
							vib.vibrate(125);
						}catch(Exception e){}

						try {
							sound.play(sSuonoClickErrato,volumeSuono,volumeSuono,1,0,1f);
						} catch (Exception e1) {}

						// Only wrong clicks and misses can end the game, since only they
						// decrement.
						controllaFinePartita();
					}
					/*
					 * gestisce il disco non cliccato in tempo
					 */
				} else if(b.containsKey("nonCliccato")){
				    // The miss is shown on acceso1, the disc whose colour matches the label.
				    dischi[acceso1].nonCliccato();
					gestorePunteggi.decrementaPunteggi();
					controllaFinePartita();
					try {
						vib.vibrate(125);
					} catch (Exception e) {}
					
					try {
						sound.play(sSuonoNonClick,volumeSuono,volumeSuono,1,0,1f);
					} catch (Exception e1) {}
				}

			}

		}
		
		/*
		 * controlla se è si è finita la partita o meno e restituisce esito
		 */
		private void controllaFinePartita(){
			// The game ends when the shields reach zero. It is a win if the highest score reached
			// is at least 20000, the same value given to GestorePunteggi.
			if (gestorePunteggi.getNumeroScudi() == 0) {

				if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto()>=20000){
					try {
						sound.play(sSuonoVittoria,volumeSuono,volumeSuono,1,0,1f);
					} catch (Exception e1) {}
					fineLivello(true);
				}
				else {
					try {
						sound.play(sSuonoSconfitta,volumeSuono,volumeSuono,1,0,1f);
					} catch (Exception e1) {}
					fineLivello(false);
				}
			}
		}
	}

	public int getIncrementoAttuale(){
		return incrementi[cursoreIncrementi][2];
	}

	//**************************************************************************************************************************
	//gestione di onPause() e onResume()
	//**************************************************************************************************************************

	@Override
	public void onPause() {
		// There are three cases: leaving from the pause dialog, an unintended pause that stops the
		// loop, or a chosen exit that also finishes the activity.
		if(homeDaLayoutPause){
			try {					
				dialogPausa.dismiss();
			} catch (Exception e) {
			}
			super.onPause();
		}else {

			// messa in pausa involontaria

			if(chiusuraVoluta==false){
				DispacciaErrori.setInPausa(true);
				
                gestoreAccensione.ferma();

				super.onPause();					
			}else{

				// l'utente ha deciso di uscire dalla partita
			    gestoreAccensione.ferma();
				finish();
				
				super.onPause();
			}			
		}
	}

	@Override
	public void onResume() {
		// alla prima creazione o al rientro dal dialog di pausa si mostra il dialog iniziale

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

	//genera la finestra di dialogo di pausa iniziale di questo livello
	private void generaDialogPausaIniziale(){

		dialogPausa = new LayoutPausa();
		dialogPausa.setLivello(8);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager f = getSupportFragmentManager();		
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");

	}
	
	@Override
	protected void livelloFinito() {
	    gestoreAccensione.ferma();
	}
	
	@Override
	protected int getLivelloAttuale(){
	    return 8;
	}

}
