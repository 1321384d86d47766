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

//Livello 1 (diventa 1)
public class Livello1_2 extends Livello { 
	private ImgViewDisco dischi[] = new ImgViewDisco[12];
	private ImageView numeri[] = new ImageView[10];
	private LinearLayout celle[] = new LinearLayout[12];
	private LinearLayout cifreContapunti[] = new LinearLayout[10];
	
	private int[][] coloriDaCliccare = new int[3][2];
	private int coloreDaNonCliccare, coloreDaNonCliccareBarrato, coloreNonClickCorretto, acceso;
	Handler handler;
	private int click = 0, cursoreIncrementi, attesaAttuale;
	/**
	 * Each row is {cycle count, wait in ms, points per correct click}. When the cycle count
	 * reaches the first value, the next row applies. For example, after 5 cycles the wait drops
	 * from 1500 to 1200 and each hit is worth 55 instead of 8. The last row's 999999 keeps the
	 * cursor on that row for the rest of the game.
	 */
	private int[][] incrementi = {{5, 1500, 8},{10, 1200, 55},{15, 1100, 60},{22, 1000, 85},{30, 900, 95},{36, 800, 105},{45, 700, 115},
			{55, 625, 125},{69, 575, 150},{79, 535, 170},{84, 500,180}, {89, 475, 185},{95, 440, 190},{114, 400, 195},{125, 375, 200},{150, 350, 210},
			{160, 340, 205},{170, 325, 210},{999999, 300, 230}};
	private int viteRimanenti = 3, daAccendere, incrementoPunteggio, incrementoPunti, immagineAttivaSelezionata;
	private int immagineClickCorrettoSelezionata;
	
	private long punteggioArrivato;
	GestisciAccensioneDischi gestoreAccensioneDischi;
	private Random random;
	private Vibrator vib;
	
	private LayoutPausa dialogPausa;
	TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello1_2);
		try {
			// If the extra is missing, the exception is swallowed and the carried-over score stays
			// 0.
			punteggioArrivato = getIntent().getExtras().getLong("punteggio");
		} catch(Exception e) {
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Date data = new Date();
		random = new Random(data.getTime());

		associazioneColori();
		// The handler is created here on the UI thread, so the worker thread's messages are
		// handled on it, and all disc and view changes happen there.
		handler = new HandlerAccensioneDischiEClickErrati();
		// 8000 matches the winning threshold checked in controllaFinePartita.
		gestorePunteggi = new GestorePunteggi(this, this, 8000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		
		if(Impostazioni.getVibrazione()) vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);

		attesaAttuale = incrementi[0][1];
		cursoreIncrementi = 0;

		for(int i = 9; i>=0; i--) {
			String id = "cifra" + i;
			int identificativo = getResources().getIdentifier(id, "id", getPackageName());
			numeri[i] = new ImageView(this);
			try {
				// A missing "cifra" view is skipped by the catch, leaving that digit without an
				// image.
				cifreContapunti[i] = (LinearLayout) findViewById(identificativo);
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
				cifreContapunti[i].addView(numeri[i]);
			} catch(Exception e) {
			}
		}


		for(int i = 0; i < 12; i++) {
			dischi[i] = new ImgViewDisco(this, this, handler);//il disco devo settarci l'immagine al riposo e al cliccato
			dischi[i].setAdjustViewBounds(true);
			int dimDisco = 0;
			try {
				// If the screen size cannot be read, the disc size stays 0.
				dimDisco = Dimensioni.percSchermo(this, 23f, 'L');
			} catch (Exception e) {
			}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}
		
		celle[0] = (LinearLayout) findViewById(R.id.cella2_1_2);
		celle[1] = (LinearLayout) findViewById(R.id.cella2_2_2);
		celle[2] = (LinearLayout) findViewById(R.id.cella2_3_2);
		celle[3] = (LinearLayout) findViewById(R.id.cella3_1_2);
		celle[4] = (LinearLayout) findViewById(R.id.cella3_2_2);
		celle[5] = (LinearLayout) findViewById(R.id.cella3_3_2);
		celle[6] = (LinearLayout) findViewById(R.id.cella4_1_2);
		celle[7] = (LinearLayout) findViewById(R.id.cella4_2_2);
		celle[8] = (LinearLayout) findViewById(R.id.cella4_3_2);
		celle[9] = (LinearLayout) findViewById(R.id.cella5_1_2);
		celle[10] = (LinearLayout) findViewById(R.id.cella5_2_2);
		celle[11] = (LinearLayout) findViewById(R.id.cella5_3_2);
		
		for(int i = 0; i < 12; i++) {
			celle[i].addView(dischi[i]);
		}
		
		//inizializzo la classe di gestione errori (deve accadere prima di creare i thread che la utilizzano)
		DispacciaErrori.inizializza();
	}

	@Override
	public void onAvvio(boolean sfondoModificabile) {
		// The worker thread starts only when the background can be changed. It is created here,
		// after DispacciaErrori.inizializza in onCreate.
		if(sfondoModificabile) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {}
			//fai partire il primo disco
			gestoreAccensioneDischi = new GestisciAccensioneDischi(handler);
			gestoreAccensioneDischi.setAttesa(attesaAttuale);
			gestoreAccensioneDischi.start();
			super.onAvvio(sfondoModificabile);
		}
	}

	private void settaAttesa() {
		click++;
		if (click >= incrementi[cursoreIncrementi][0]) {
			cursoreIncrementi++;
			attesaAttuale = incrementi[cursoreIncrementi][1];
			gestoreAccensioneDischi.setAttesa(attesaAttuale);
		}
	}

	public int getIncrementoAttuale() {
		return incrementi[cursoreIncrementi][2];
	}

	@Override
	public void onPause() {
		//metti in pausa tutti i dischi
		if(homeDaLayoutPause) {//se la partita è stata messa in pausa con il tasto home
			// dialogPausa may still be null or already closed, and the catch covers both cases.
			try {
				dialogPausa.dismiss();
			} catch (Exception e) {}
			super.onPause();
		} else if(!chiusuraVoluta){//se non è stato premuto il tasto esci sul layout "in pausa"
			DispacciaErrori.setInPausa(true);
			gestoreAccensioneDischi.ferma();
			super.onPause();
		} else {//se si è premuto il tasto esci sul layout "in pausa"
			gestoreAccensioneDischi.ferma();
			finish();
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		//qui gestisci quando torni dal dialog fatto apposta è un gestore del dialog
		if(!primaCreazione && !homeDaLayoutPause) {
			dialogPausa = new LayoutPausa();
			dialogPausa.setLivello(999);//999 il livello serve per dire che bisogna far vedere già la gif di pausa e non 3 frecce di conto alla rovescia
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialogPausa.setActivityPadre(this);
			FragmentManager fm = getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(fm, "dialg_pausa");
		} else {
			generaDialogPausaIniziale();
		}
		super.onResume();
	}

	private void generaDialogPausaIniziale() {
		dialogPausa = new LayoutPausa();
		dialogPausa.setLivello(1);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager fm = getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(fm, "dialg_pausa");
	}

	@Override
	protected void livelloFinito() {
		gestoreAccensioneDischi.ferma();
	}

	/**
	 * Ecco la guida:<br><br>
	 * a1	a2	a3<br>
	 * b1	b2	b3<br>
	 * c1	c2	c3<br>
	 * d1	d2	d3<br>
	 * <br>
	 * vuol dire che a1 è il colore da cliccare; a2 è il colore da quando è attivo ad eliminazione avvenuta; a3 è il colore quando è attivo il colore da non cliccare<br>

	 */
	private void associazioneColori() {
		Random random = new Random(new Date().getTime());
		LinkedList<int[]> listaDischiColorati = new LinkedList<int[]>();
		listaDischiColorati.add(new int[]{R.drawable.l1_a, R.drawable.l1_ak, R.drawable.l1_ax});
		listaDischiColorati.add(new int[]{R.drawable.l1_b, R.drawable.l1_bk, R.drawable.l1_bx});
		listaDischiColorati.add(new int[]{R.drawable.l1_v, R.drawable.l1_vk, R.drawable.l1_vx});
		listaDischiColorati.add(new int[]{R.drawable.l1_r, R.drawable.l1_rk, R.drawable.l1_rx});
		
		int indice = random.nextInt(4);
		coloriDaCliccare[0][0] = listaDischiColorati.get(indice)[0];
		coloriDaCliccare[0][1] = listaDischiColorati.remove(indice)[1];
		indice = random.nextInt(3);
		coloriDaCliccare[1][0] = listaDischiColorati.get(indice)[0];
		coloriDaCliccare[1][1] = listaDischiColorati.remove(indice)[1];
		indice = random.nextInt(2);
		coloriDaCliccare[2][0] = listaDischiColorati.get(indice)[0];
		coloriDaCliccare[2][1] = listaDischiColorati.remove(indice)[1];
		coloreDaNonCliccare = listaDischiColorati.get(0)[0];
		coloreDaNonCliccareBarrato = listaDischiColorati.get(0)[2];
		coloreNonClickCorretto = listaDischiColorati.remove(0)[1];
	}

	public int getIdDiscoColoreDaNonCliccare() {
		return coloreDaNonCliccareBarrato;
	}

	public int getIdDiscoColoreScelto() {
		return immagineAttivaSelezionata;
	}

	@Override
	protected int getLivelloAttuale() {
		return 1;
	}

	private class GestisciAccensioneDischi extends Thread {

		private volatile boolean run = true;
		private int attesa = 0;
		private Handler handler;
		
		public GestisciAccensioneDischi(Handler handler) {
			this.handler = handler;
		}
		
		@Override
		public void run() {
			while(run) {
				// Waits until the current disc is back at rest before picking the next one. On the
				// first pass acceso is still 0, so disc 0 is the one checked.
				while(dischi[acceso].immagineInVisualizzazione != dischi[acceso].immagineRiposo) {
					try {
						Thread.sleep(20);
					} catch (Exception e) {}
				}
				// Any of the 12 cells can come up, including the one just lit.
				daAccendere = random.nextInt(12);
				// Values 0 to 2 pick one of the three colours to click, and 3 picks the colour not
				// to click, so one cycle in four is a trap.
				int indicecolore = random.nextInt(4);
				
				//spegni quello che è acceso, assumendo che per questa classe sia già stato attributo un valore ad acceso
				notificaSpegnimentoDisco();
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
				if(run) notificaAccensioneDisco(indicecolore);
				
				try {
					Thread.sleep(attesa);
				} catch (Exception e) {}

				//aggiorna l'attesa
				if(run) settaAttesa();
				
				// A miss is only reported if nothing else already reported this cycle: no click,
				// no report in progress, and no wrong click on another disc or on the trap colour.
				if(run && !getCliccato() && !DispacciaErrori.getInSegnalazione() && !DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() && !DispacciaErrori.getDiscoDaNonCliccareCliccato()) {
					DispacciaErrori.setInSegnalazione();
					// Letting the trap colour expire unclicked counts as a correct answer. Any
					// other colour left unclicked costs points.
					if(indicecolore == 3) notificaComeSeFosseCliccato(); else notificaNonCliccato();
					try {
						Thread.sleep(300);
					} catch (Exception e) {}
					DispacciaErrori.unsetInSegnalazione();
				}
				// The per-cycle error flags are cleared only while running, so a stop leaves them
				// as they were.
				if(run) {
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}
		}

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
		
		private void notificaSpegnimentoDisco() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("spegni", acceso);//mando il dato che mi serve
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		private void notificaAccensioneDisco(int indiceColore) {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("accendi", daAccendere);//mando il dato che mi serve
			bundle.putInt("ind", indiceColore);//mando il dato che mi serve
			// acceso is updated here, on this thread, before the message is sent. The handler's
			// "nonCliccato" branch relies on it to find the expired disc.
			acceso = daAccendere;//qua sistemo che il pulsante che viene acceso lo sistemo alla variabile "acceso"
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
		
		private void notificaComeSeFosseCliccato() {
			dischi[acceso].comeFossecliccata();
		}
	}
	
	private class HandlerAccensioneDischiEClickErrati extends Handler {

		private int accendi, spegni;

		@Override
		public void handleMessage(Message msg) {
			if(!getStop()) {//controllo quindi che la variabile booleana "stop" non sia settata (perchè perderei tempo a far eseguire il codice)
				Bundle bundle = msg.getData();
			
				if(bundle.containsKey("accendi")) {//mi accendi il disco che mi serve
					settaAccettaTouch(true);
					int ind = bundle.getInt("ind");
					accendi = bundle.getInt("accendi");
					// With the trap colour, the disc is activated with false instead of the usual
					// activation.
					if(ind == 3) {
						dischi[accendi].immagineAttiva = coloreDaNonCliccare;
						dischi[accendi].immagineClickCorretto = coloreNonClickCorretto;
					} else {
						dischi[accendi].immagineAttiva = coloriDaCliccare[ind][0];
						dischi[accendi].immagineClickCorretto = coloriDaCliccare[ind][1];
					}
					if(ind == 3) {
						dischi[accendi].attiva(false);
					} else {
						dischi[accendi].attiva();
					}
				} else if(bundle.containsKey("spegni")) {//spegni il disco acceso prima
					settaAccettaTouch(false);
					spegni = bundle.getInt("spegni");
					dischi[spegni].disattiva();
				} else if(bundle.containsKey("comeclick")) {
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					try {
						sound.play(sSuonoClickCorretto,volumeSuono,volumeSuono,1, 0, 1);
					} catch (Exception e) {}
					try {
						vib.vibrate(50);
					} catch (Exception e) {}
				} else if(bundle.containsKey("click")) {//click su di un disco
						if(bundle.getBoolean("click")) { //click corretto
							//segnala il punteggio
							gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
							try { vib.vibrate(50); } catch (Exception e) {}
							try {sound.play(sSuonoClickCorretto,volumeSuono,volumeSuono,1, 0, 1);} catch (Exception e) {}
						} else { //click errato
							gestorePunteggi.decrementaPunteggi();
							
							try {vib.vibrate(125);} catch (Exception e) {}
							try {sound.play(sSuonoClickErrato,volumeSuono,volumeSuono,1, 0, 1);} catch (Exception e) {}
							
							controllaFinePartita();
						}
				} else if(bundle.containsKey("nonCliccato")) {//il disco è stato visualizzato e il giocatore non l'ha cliccato
					dischi[acceso].nonCliccato();
					gestorePunteggi.decrementaPunteggi();
					controllaFinePartita();
					try {vib.vibrate(125);} catch (Exception e) {}
					try {sound.play(sSuonoNonClick,volumeSuono,volumeSuono,1, 0, 1);} catch (Exception e) {}
				}
			}
		}

		private void controllaFinePartita() {
			// The game ends only when the shields run out. It counts as a win if the best score in
			// this level has reached 8000.
			if(gestorePunteggi.getNumeroScudi() == 0) {
				if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 8000) {
					try {sound.play(sSuonoVittoria,volumeSuono,volumeSuono,1, 0, 1);} catch (Exception e) {}
					fineLivello(true);
				} else {
					try {sound.play(sSuonoSconfitta,volumeSuono,volumeSuono,1, 0, 1);} catch (Exception e) {}
					fineLivello(false);
				}
			}
		}
	}
}
