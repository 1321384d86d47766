/*
 * Runs a colour-memory round on a 3x3 grid of discs. A background thread lights a random sequence
 * of discs, each in one of three colour slots, and then waits for the player to repeat it step by
 * step within a time limit. The thread never touches views itself: it posts Bundle messages to
 * HandlerAccensioneDischiEClickErrati, which changes disc images, scores and sounds on the main
 * thread. The thread and the handler share the disc indices daAccendere1/acceso1 and
 * daPorreInAttesa, and cursoreIncrementi selects the difficulty row. onCreate builds the views and
 * colours, onResume shows a pause dialog, onAvvio(true) starts the thread, and onPause or
 * livelloFinito stops it.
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

public class Livello4_4 extends Livello implements ILivelliMemoriaColore {
	
	/**
	 * The nine discs are placed in celle in row-major order, so index 0 is the top-left cell and 8
	 * is the bottom-right one.
	 */
	private ImgViewDisco dischi[] = new ImgViewDisco[9];
	/**
	 * Digit views indexed 0 to 9, each placed in the layout whose id name is "cifra" followed by
	 * that index.
	 */
	private ImageView numeri[] = new ImageView[10];
	//il primo è la lunghezza della sequenza, gli altri sono tempi in millisecondi
	private int[][] incrementi = {{5, 3200, 3500, 2000}, {6, 5200, 3400, 1950}, {7, 6400, 3300, 1900},
			{8, 8000, 3200, 1850}, {9, 12000, 3100, 1800}, {10, 14500, 3000, 1750}, {11, 17000, 2900, 1700},
			{12, 20000, 2800, 1650}, {13, 22000, 2700, 1600}, {14, 24000, 2500, 1500}, {15, 25000, 2300, 1400},
			{16, 27000, 2150, 1300}, {17, 28000, 2000, 1200}, {18, 29000, 1800, 1100}, {19, 30000, 1700, 1000},
			{20, 31000, 1600, 900}, {21, 32000, 1500, 900}, {22, 33000, 1450, 875}, {23, 34000, 1400, 850},
			{24, 36000, 1350, 800}, {25, 40000, 1200, 700}};
	/**
	 * Hash codes of the three selection images, in slot order; onClickPerCambContorno compares a
	 * clicked view against these to find its slot.
	 */
	int [] arrayCodHashImgDaCliccare;
	private LinearLayout layoutPrincipale;
	private LinearLayout celle[] = new LinearLayout[9];
	/**
	 * The three cells that hold the selection images; the chosen slot gets an outline background.
	 */
	private LinearLayout celleSelezione[];
	private LinearLayout cifreContapunti[] = new LinearLayout[10];
	private Random random;
	private int click=0;
	/**
	 * Set in onPause when the closing is not intended and cleared in onResume after the dialog is
	 * shown; the display loop checks it to stop early.
	 */
	private boolean inStatoDiPausa = false;
	/**
	 * Set when the sequence display loop breaks because of a pause.
	 */
	private boolean interruzioneGenerazioneSequenaPerPausa = false;
	private int viteRimanenti = 3;
	private int incrementoPunti;
	private Vibrator vib;
	GestisciAccensioneDischi gestoreAccensioni;
	/**
	 * Row of incrementi in use; the thread advances it after each full round and keeps it on the
	 * last row once past the end.
	 */
	private int cursoreIncrementi=0;
	/**
	 * acceso1 is the last disc lit during the display and is read when turning it off and in the
	 * "nonCliccato" branch; inAttesa is the disc currently awaiting a click.
	 */
	private int inAttesa, acceso1;
	/**
	 * Written by the thread just before the matching notifica call sends them to the handler.
	 */
	private int daPorreInAttesa, daAccendere1;
	private int attesaAttuale;
	private ArrayList<Integer> alDischi;
	private ImageView imgDscSelezione[]; 
	private int dischettoSelezionatoScelto=0; 
	int coloriDischetti[][]; //per ogni dischetto: immagine attiva e immagine di click corretto
	TextView textView;
	Handler handler;
	public Handler handlerBack;
	private LayoutPausa dialogPausa;
	private int clickErrati;
	private long punteggioArrivato = 0; //punteggio portato dal livello precedente

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello4_4);
		layoutPrincipale = (LinearLayout) findViewById(R.id.layoutPrinc16);
		// If the intent has no extras, the exception is swallowed and the carried score stays 0.
		try{punteggioArrivato = getIntent().getExtras().getLong("punteggio");}catch(Exception e){}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Date d = new Date();
		// Seeded with the current time, so the palettes and sequences differ on each launch.
		random = new Random(d.getTime());
		// Built before the discs, because each ImgViewDisco receives this handler in its
		// constructor.
		handler = new HandlerAccensioneDischiEClickErrati(this);
		handlerBack = new HandlerBack(this);
		ArrayList<int[]>dischettiTetracromatici = new ArrayList<int[]>();
		
		/*blu= b 
		 * rosso=r 
		 * verde=v 
		 * arancione= a */
		
		//arancione-blu-rosso-verde
		dischettiTetracromatici.add(new int[] {R.drawable.l1_abrv, R.drawable.l1_abrvk, R.drawable.l1_brva, R.drawable.l1_brvak, R.drawable.l1_rvab, R.drawable.l1_rvabk, R.drawable.l1_vabr,R.drawable.l1_vabrk});
		
		//arancione-blu-verde-rosso
		dischettiTetracromatici.add(new int[] {R.drawable.l1_abvr, R.drawable.l1_abvrk, R.drawable.l1_bvra, R.drawable.l1_bvrak, R.drawable.l1_vrab, R.drawable.l1_vrabk, R.drawable.l1_rabv,R.drawable.l1_rabvk});
		
		//arancione-rosso-blu-verde
		dischettiTetracromatici.add(new int[] {R.drawable.l1_arbv, R.drawable.l1_arbvk, R.drawable.l1_rbva, R.drawable.l1_rbvak, R.drawable.l1_bvar, R.drawable.l1_bvark, R.drawable.l1_varb,R.drawable.l1_varbk});
		
		//arancione-rosso-verde-blu
		dischettiTetracromatici.add(new int[] {R.drawable.l1_arvb, R.drawable.l1_arvbk, R.drawable.l1_rvba, R.drawable.l1_rvbak, R.drawable.l1_vbar, R.drawable.l1_vbark, R.drawable.l1_barv,R.drawable.l1_barvk});
		
		//arancione-verde-blu-rosso
		dischettiTetracromatici.add(new int[] {R.drawable.l1_avbr, R.drawable.l1_avbrk, R.drawable.l1_vbra, R.drawable.l1_vbrak, R.drawable.l1_brav, R.drawable.l1_bravk, R.drawable.l1_ravb,R.drawable.l1_ravbk});
		
		//arancione-verde-rosso-blu
		dischettiTetracromatici.add(new int[] {R.drawable.l1_avrb, R.drawable.l1_avrbk, R.drawable.l1_vrba, R.drawable.l1_vrbak, R.drawable.l1_rbav, R.drawable.l1_rbavk, R.drawable.l1_bavr,R.drawable.l1_bavrk});
		
		arrayCodHashImgDaCliccare = new int[3];
		// The same 50000 is the score threshold that controllaFinePartita checks for a win.
		gestorePunteggi = new GestorePunteggi (this, this, 50000); //punteggio massimo del montepremi
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		
		// When vibration is off, vib stays null; every vibrate call below is inside a try that
		// catches the resulting exception, so no vibration happens.
		if(Impostazioni.getVibrazione())
			vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); 
		
		int i;
		attesaAttuale=incrementi[0][1];
		// Digit layouts are looked up by name at runtime; a missing id makes findViewById return
		// null, and the exception from addView is caught, so that digit is skipped. Each digit
		// starts on the same i8s image.
		for(i = 9; i >= 0; i--){//inizializzazione dei contapunti
			int id = getResources().getIdentifier("cifra"+i, "id",getPackageName());
			numeri[i] = new ImageView(this);
			try{ 
				cifreContapunti[i] = (LinearLayout)findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable. i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f,'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f,'L'));
				cifreContapunti[i].addView(numeri[i]);
			}catch (Exception e) {}
		}		
			
		
		// If percSchermo throws, dimDisco stays 0 and is still used as both the maximum height and
		// the maximum width.
		for(i = 0; i < 9; i++){
			dischi[i] = new ImgViewDisco (this, this, handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco = 0;;
			try{ dimDisco = Dimensioni.percSchermo(this, 23f,'L');}catch (Exception e){}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
			
		}
		
		// Picks three colour pairs: two different rotations from one palette and one rotation from
		// a second, different palette. Each palette array holds four pairs (active image,
		// correct-click image), so pair k sits at entries 2k and 2k+1. For example, k=2 gives
		// entries 4 and 5. This branch puts the two same-palette pairs in slots 0 and 1.
		coloriDischetti = new int[3][];
		if(random.nextInt(2)==0){
			
			ArrayList<Integer> arlTemp0 = new ArrayList<Integer>();
			arlTemp0.add(0);arlTemp0.add(1);arlTemp0.add(2);arlTemp0.add(3);arlTemp0.add(4);arlTemp0.add(5);
			
			// Removing the chosen palette from the list means the draw at the later nextInt(5) can
			// only land on a different palette.
			int indtmp = arlTemp0.remove(random.nextInt(6));
			
			int arrTemp[] = dischettiTetracromatici.get(indtmp);
			ArrayList<Integer> arlTmp = new ArrayList<Integer>();
			arlTmp.add(0);arlTmp.add(1);arlTmp.add(2);arlTmp.add(3);
			
			// Removing from arlTmp means the second pair drawn from this palette is always a
			// different rotation from the first.
			indtmp = arlTmp.remove(random.nextInt(4));
			
			coloriDischetti[0] = new int[] {arrTemp[(indtmp*2)],arrTemp[(indtmp*2)+1]};
			
			indtmp = arlTmp.remove(random.nextInt(3));
			
			coloriDischetti[1] = new int[]{arrTemp[(indtmp*2)],arrTemp[(indtmp*2)+1]};
			
			indtmp = arlTemp0.remove(random.nextInt(5));
			
			ArrayList<Integer> arlTmp1 = new ArrayList<Integer>();
			arlTmp1.add(0);arlTmp1.add(1);arlTmp1.add(2);arlTmp1.add(3);
			
			arrTemp = dischettiTetracromatici.get(indtmp);
			indtmp = arlTmp1.remove(random.nextInt(4));
			
			coloriDischetti[2] = new int[]{arrTemp[(indtmp*2)],arrTemp[(indtmp*2)+1]};
		}
		
		else {	
			
// Same draws as the other branch, but the two same-palette pairs go to slots 1 and 2 and the other
// palette goes to slot 0.
ArrayList<Integer> arlTemp0 = new ArrayList<Integer>();
			
			arlTemp0.add(0);arlTemp0.add(1);arlTemp0.add(2);arlTemp0.add(3);arlTemp0.add(4);arlTemp0.add(5);
			
			int indtmp = arlTemp0.remove(random.nextInt(6));
			
			int arrTemp[] = dischettiTetracromatici.get(indtmp);
			ArrayList<Integer> arlTmp = new ArrayList<Integer>();
			arlTmp.add(0);arlTmp.add(1);arlTmp.add(2);arlTmp.add(3);
			
			indtmp = arlTmp.remove(random.nextInt(4));
			
			coloriDischetti[1] = new int[] {arrTemp[(indtmp*2)],arrTemp[(indtmp*2)+1]};
			
			indtmp = arlTmp.remove(random.nextInt(3));
			
			coloriDischetti[2] = new int[]{arrTemp[(indtmp*2)],arrTemp[(indtmp*2)+1]};
			
			indtmp = arlTemp0.remove(random.nextInt(5));
			
			ArrayList<Integer> arlTmp1 = new ArrayList<Integer>();
			arlTmp1.add(0);arlTmp1.add(1);arlTmp1.add(2);arlTmp1.add(3);
			
			arrTemp = dischettiTetracromatici.get(indtmp);
			indtmp = arlTmp1.remove(random.nextInt(4));
			
			coloriDischetti[0] = new int[]{arrTemp[(indtmp*2)],arrTemp[(indtmp*2)+1]};
		}
		
		// Each selection image shows the active image of its slot's colour pair.
		imgDscSelezione = new ImageView[3];
		imgDscSelezione[0] = new ImageView(this);
		imgDscSelezione[1] = new ImageView(this);
		imgDscSelezione[2] = new ImageView(this);
		
		imgDscSelezione[0].setAdjustViewBounds(true);
		imgDscSelezione[1].setAdjustViewBounds(true);
		imgDscSelezione[2].setAdjustViewBounds(true);
		
		imgDscSelezione[0].setImageDrawable(getResources().getDrawable(coloriDischetti[0][0]));
		imgDscSelezione[1].setImageDrawable(getResources().getDrawable(coloriDischetti[1][0]));
		imgDscSelezione[2].setImageDrawable(getResources().getDrawable(coloriDischetti[2][0]));
		
		imgDscSelezione[0].setOnClickListener(onClickPerCambContorno);
		imgDscSelezione[1].setOnClickListener(onClickPerCambContorno);
		imgDscSelezione[2].setOnClickListener(onClickPerCambContorno);

// Each value is recorded once the view exists; the click listener matches on these values, so the
// views must not be replaced later.
for (i=0;i<3;i++)
	arrayCodHashImgDaCliccare[i] = imgDscSelezione[i].hashCode();

		
		// Row-major order: cellaR_C maps to index (R-1)*3 + (C-1).
		celle[0] = (LinearLayout)findViewById(R.id.cella1_1_16);
		celle[1] = (LinearLayout)findViewById(R.id.cella1_2_16);
		celle[2] = (LinearLayout)findViewById(R.id.cella1_3_16);
		celle[3] = (LinearLayout)findViewById(R.id.cella2_1_16);
		celle[4] = (LinearLayout)findViewById(R.id.cella2_2_16);
		celle[5] = (LinearLayout)findViewById(R.id.cella2_3_16);
		celle[6] = (LinearLayout)findViewById(R.id.cella3_1_16);
		celle[7] = (LinearLayout)findViewById(R.id.cella3_2_16);
		celle[8] = (LinearLayout)findViewById(R.id.cella3_3_16);
		celleSelezione = new LinearLayout[3];
		celleSelezione[0] = (LinearLayout)findViewById(R.id.cellaselezione1_16);
		celleSelezione[1] = (LinearLayout)findViewById(R.id.cellaselezione2_16);
		celleSelezione[2] = (LinearLayout)findViewById(R.id.cellaselezione3_16);
		celleSelezione[0].addView(imgDscSelezione[0]);
		celleSelezione[1].addView(imgDscSelezione[1]);
		celleSelezione[2].addView(imgDscSelezione[2]);
		
		for(i = 0; i < 9; i++)
			celle[i].addView(dischi[i]);
		
		alDischi = new ArrayList<Integer> ();
		for(i = 0; i < 9; i++)
			alDischi.add(i);
		
		DispacciaErrori.inizializza();
	}//fine-oncreate
	@Override
	public void onAvvio(boolean t){
		// Only a true argument starts play; each such call creates and starts a new thread after a
		// 200 ms sleep.
		if(t){
			try{Thread.sleep(200);}catch(Exception e){}
			gestoreAccensioni = new GestisciAccensioneDischi (handler);
			gestoreAccensioni.start();
			super.onAvvio(t);
		}
	}
	/**
	 * Column 2 of the current row is used both as the reply time limit in run() and as the points
	 * for a correct click; row 0 gives 3500 ms and 3500 points.
	 */
	public int getIncrementoAttuale(){
		return incrementi[cursoreIncrementi][2];
	}
	@Override
	public void onPause(){
		if(homeDaLayoutPause){
			try{dialogPausa.dismiss();}catch(Exception e){}
			super.onPause();
		}
		else if(!chiusuraVoluta){
			DispacciaErrori.setInPausa(true);
			gestoreAccensioni.ferma();
			inStatoDiPausa = true;
			super.onPause();
		}
		else {
			gestoreAccensioni.ferma();
			finish();
			super.onPause();
		}
	}
	@Override
	public void onResume(){
		// After the first creation, unless coming from the pause layout's home action, a
		// non-cancelable pause dialog shows the current total score with level code 999. Otherwise
		// the initial dialog is shown.
		if(!primaCreazione && !homeDaLayoutPause){
			dialogPausa = new LayoutPausa();
			dialogPausa.setLivello(999);
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialogPausa.setActivityPadre(this);
			FragmentManager f = getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(f, "dialg_pausa");
			inStatoDiPausa = false;
		}
		else
			generaDialogPausaIniziale();
		super.onResume();
	}
	/**
	 * Shows the opening dialog with level number 15 and the score carried in from the previous
	 * level.
	 */
	private void generaDialogPausaIniziale(){
		dialogPausa = new LayoutPausa();
		dialogPausa.setLivello(15);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager f = getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");
	}
	/**
	 * Game loop thread. Each round sleeps 500 ms, shows a sequence whose length is column 0 of the
	 * current row, and then, for each step, marks the expected disc as waiting. It polls every 20
	 * ms until a click, a timeout or an error signal. Before the next step it waits until every
	 * signal has cleared.
	 */
	private class GestisciAccensioneDischi extends Thread {
		private volatile boolean run;
		private int attesa;
		private Handler handler;
		private int sequenzaSviluppata [][];
		public GestisciAccensioneDischi(Handler handler){
			this.handler = handler;
			run = true;
			attesa = 0;
		}
			
			@Override
			public void run(){
				int j;
				while(run){
					try{ Thread.sleep(500); } catch(Exception e){}
					// After the last row (index 20) the cursor goes to 21 and is brought back to
					// 20 here, so the hardest row repeats.
					if(cursoreIncrementi >= incrementi.length)
						cursoreIncrementi--;
					sequenzaSviluppata = sviluppaEVisualizzaSequenza(cursoreIncrementi);
					for(j = 0; j < incrementi[cursoreIncrementi][0] && run; j++){
						daPorreInAttesa = sequenzaSviluppata[j][0];
						notificaPosizioneInAttesa(sequenzaSviluppata[j][1]);
						// The cliccato flag is reset before each step, so getCliccatoSenzaReset
						// only reflects a click on this step.
						cliccato = false;
						long tempoIniziale = System.currentTimeMillis();
						boolean nonCliccatoInTempo = false;
						while(run && !nonCliccatoInTempo && !getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione()){
							// For row 0, the player has 3500 ms to click before the step counts as
							// missed.
							if((System.currentTimeMillis() - tempoIniziale) > incrementi[cursoreIncrementi][2])
								nonCliccatoInTempo = true;
							try{Thread.sleep(20);} catch(Exception e){}
						}
						// A timeout raises the error signal first, so the wait loop below holds
						// the thread until that feedback is over.
						if(run && nonCliccatoInTempo){
							DispacciaErrori.setInSegnalazione();
							dischi[daPorreInAttesa].nonCliccatoMemoria();
						}
					
						else if( run && DispacciaErrori.getInSegnalazione() && !DispacciaErrori.getDiscoGiustoColoreErrato()){
							
							// A signal raised elsewhere, other than the "right disc, wrong colour"
							// case, still marks the expected disc, using the silent variant.
							dischi[daPorreInAttesa].nonCliccatoMemoriaSenzasuono();
						}	
						// Blocks the next step until both the error and the correct-click signals
						// clear, so feedback and the next waiting disc never overlap.
						while(run && (DispacciaErrori.getInSegnalazione() || DispacciaErrori.getInSegnalazioneCorretta())){
							try{Thread.sleep(20);} catch(Exception e){}
						}
					}
					random.nextInt(4);
					// When stopped by a pause, the round does not advance, so the difficulty is
					// not skipped on resume.
					if(run){
						notificaSpegnimentoDisco();
						cursoreIncrementi++;

					}	
				}
				}
			/**
			 * Builds rows of [disc index, colour slot] for the row's length. It lights each step
			 * for column 3 ms with sound and vibration, then leaves 150 ms dark. Touches on all
			 * twelve views are swallowed during the display, and the listeners are restored
			 * afterwards.
			 */
			private int[][] sviluppaEVisualizzaSequenza(int z){
				GeneraSequenze gseq = new GeneraSequenze(new int[] {0,1,2});
				int tempAttVis=incrementi[z][3] ;
					//elementi delle colonne. + 0 è il numero del disco e + 1 è l'indice della coppia di colori al quale attivare l'immagine.
					int i;
					int seq[][] = gseq.generaSequenza(incrementi[z][0]);
					
				 	// A value of -1 tells the handler to swap the middle selection image for the
				 	// cassetta image and clear all outlines while the sequence plays.
				 	visualizzaImgCassetta(-1);
					for(i =0; i < 9;i++)
						dischi[i].setOnTouchListener(onTouchListenerNull);
					imgDscSelezione[0].setOnTouchListener(onTouchListenerNull);
					imgDscSelezione[1].setOnTouchListener(onTouchListenerNull);
					imgDscSelezione[2].setOnTouchListener(onTouchListenerNull);
					
					for(i = 0; i < incrementi[z][0] && run; i++){
						// A pause ends the display early, but the full-length sequence is still
						// returned.
						if(inStatoDiPausa){
							interruzioneGenerazioneSequenaPerPausa = true;
							break;
						}
						daAccendere1 = seq[i][0];
						notificaAccensioneDisco(seq[i][1]);
						try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
						try{vib.vibrate(50);}catch(Exception e){}
						try{Thread.sleep(tempAttVis);} catch(Exception e){}
						notificaSpegnimentoDisco();
						try{Thread.sleep(150);} catch(Exception e){}
					}
					// Restores the middle selection image and outlines the colour slot of the
					// first step, which also becomes the selected slot.
					visualizzaImgCassetta(seq[0][1]);
					// Removing the swallowing listener lets touches reach the views' normal
					// handling again.
					for(i =0; i < 9;i++)
						dischi[i].setOnTouchListener(null);
					imgDscSelezione[0].setOnTouchListener(null);
					imgDscSelezione[1].setOnTouchListener(null);
					imgDscSelezione[2].setOnTouchListener(null);
						
					
					return seq;
				
				}
			/**
			 * run is volatile, so the loops see the change. The thread may still finish its
			 * current sleep of up to 500 ms before it exits.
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
				return attesa;
			}
			/**
			 * Posts the "cassetta" message; -1 means the sequence is showing, and any other value
			 * is the slot to highlight.
			 */
			private void visualizzaImgCassetta(int indcolore){
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("cassetta", indcolore);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			/**
			 * Turns off acceso1, the disc last sent by notificaAccensioneDisco.
			 */
			private void notificaSpegnimentoDisco(){
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("spegni1", acceso1);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			/**
			 * acceso1 is updated on this thread as the message is sent, so a later spegni targets
			 * the same disc.
			 */
			private void notificaAccensioneDisco(int indiceColore1){
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("accendi1", daAccendere1);
				bundle.putInt("ind1",indiceColore1);
				acceso1 = daAccendere1;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			/**
			 * Sends the waiting disc and its colour slot; the handler gives that disc the slot's
			 * images without lighting it.
			 */
			private void notificaPosizioneInAttesa(int indColore){
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("attesaInizio", daPorreInAttesa);
				bundle.putInt("ind1",indColore);
				inAttesa = daPorreInAttesa;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			/**
			 * Handled by the "nonCliccato" branch, which penalises the disc in acceso1.
			 */
			private void notificaNonCliccato(){
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("nonCliccato", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		/**
		 * Returning true consumes every touch, so taps do nothing while the sequence is shown.
		 */
		View.OnTouchListener onTouchListenerNull = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}
	/**
	 * Runs on the main thread. It acts on the first known key in the bundle and ignores all
	 * messages once getStop() is true. Both "accendi1" and "attesaInizio" carry "ind1", so each
	 * one is checked before its payload is read.
	 */
	private class HandlerAccensioneDischiEClickErrati extends Handler { 
		private Context context;
		private ArrayList<int[]> alInsiemeDischettiScritteCpy;
		private int  spegni1, accendi1, rimuoviAttesa, inAttesa;

		public HandlerAccensioneDischiEClickErrati(Context c){
			context = c;
		}
		@Override
		public void handleMessage(Message msg){
			if(getStop())
				return;
			Bundle bundle = msg.getData();
			if(bundle.containsKey("accendi1")){
				settaAccettaTouch(true);
				int ind1 = bundle.getInt("ind1");
				accendi1 = bundle.getInt("accendi1");
				// The disc takes its images from colour row ind1: entry 0 is the active image and
				// entry 1 is the correct-click image.
				dischi[accendi1].immagineAttiva = coloriDischetti[ind1][0];
				dischi[accendi1].immagineClickCorretto = coloriDischetti[ind1][1];
				dischi[accendi1].attiva();
			}
			else if(bundle.containsKey("spegni1")){
				settaAccettaTouch(false);
				spegni1 = bundle.getInt("spegni1");
				dischi[spegni1].disattiva();
			}
			else if(bundle.containsKey("attesaInizio")){
				settaAccettaTouch(true);
				int ind1 = bundle.getInt("ind1");
				inAttesa = bundle.getInt("attesaInizio");
				dischi[inAttesa].immagineAttiva = coloriDischetti[ind1][0];
				dischi[inAttesa].immagineClickCorretto = coloriDischetti[ind1][1];
				dischi[inAttesa].attivaSenzaIlluminare(ind1);
			}
			else if(bundle.containsKey("attesaFine")){
				settaAccettaTouch(false);
				rimuoviAttesa = bundle.getInt("attesaFine");
				dischi[rimuoviAttesa].disattiva();
			}
			else if(bundle.containsKey("click")){
				// A correct click adds column 2 of the current row, for example 3500 on row 0. A
				// wrong click deducts points and checks whether the game is over.
				if(bundle.getBoolean("click")){
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
					try{vib.vibrate(50);}catch(Exception e){}
				}
				else{
					gestorePunteggi.decrementaPunteggi();
					try{vib.vibrate(125);}catch(Exception e){}
					try{sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
					controllaFinePartita();
				}
			}else if(bundle.containsKey("nonCliccato")){ 
				// Relies on acceso1 still holding the last disc lit by the thread.
				dischi[acceso1].nonCliccatoMemoria();
				gestorePunteggi.decrementaPunteggi();
				controllaFinePartita();
				try{vib.vibrate(125);}catch(Exception e){}
				try{sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
			}
			else if(bundle.containsKey("cassetta")){
				
				// -1: mostra la cassetta durante la sequenza, altrimenti evidenzia la casella indicata
				int indCasella = bundle.getInt("cassetta");
				
				if(indCasella == -1){	
					imgDscSelezione[1].setImageDrawable(getResources().getDrawable(R.drawable.cassetta));
					celleSelezione[0].setBackgroundDrawable(null);
					celleSelezione[1].setBackgroundDrawable(null);
					celleSelezione[2].setBackgroundDrawable(null);
				}
				else {
					// Puts slot 1's active image back in place of the cassetta, then outlines only
					// the given slot.
					imgDscSelezione[1].setImageDrawable(getResources().getDrawable(coloriDischetti[1][0]));
					celleSelezione[0].setBackgroundDrawable(null);
					celleSelezione[1].setBackgroundDrawable(null);
					celleSelezione[2].setBackgroundDrawable(null);
					celleSelezione[indCasella].setBackgroundDrawable(getResources().getDrawable(R.drawable.contornodiscoselez2));
					dischettoSelezionatoScelto = indCasella;
				}
			}
		}
		/**
		 * Only acts when the shield count reaches 0. The result is a win if the level's best score
		 * reached 50000, and a loss otherwise.
		 */
		private void controllaFinePartita(){
			if(gestorePunteggi.getNumeroScudi()==0){
			   	if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto()>=50000){
			   		try{sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
			   		fineLivello (true);
			   	}
			   	else{
			   		try{sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1.0f);}catch(Exception e){}
			   		fineLivello (false);
			   	}
			}
		}
	}
	
	/**
	 * Finds the tapped selection view's slot by hash code, posts its outline to handlerBack and
	 * records it as the chosen slot; a tap that matches no slot does nothing.
	 */
	View.OnClickListener onClickPerCambContorno = new View.OnClickListener(){	
		
		@Override
		public void onClick(View v) {
			for(int i=0;i<3;i++){
				if (arrayCodHashImgDaCliccare[i] == v.hashCode()){
					settaback(i);
					dischettoSelezionatoScelto=i;break;
				}	
			}	
		}
		private void settaback(int i){
			Message msg = handlerBack.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("back", i);
			msg.setData(bundle);
			handlerBack.sendMessage(msg);
		}
	};
	
	/**
	 * Draws the outline on the chosen selection cell after clearing all three; it is skipped once
	 * getStop() is true.
	 */
	class HandlerBack extends Handler {
		private Context context;
		public HandlerBack (Context c){
			context = c;
		}
		@Override
		public void handleMessage(Message msg){
			if(getStop())
				return;
			Bundle bundle = msg.getData();
			if(bundle.containsKey("back")){
				int i = bundle.getInt("back");
				
				celleSelezione[0].setBackgroundDrawable(null);
				celleSelezione[1].setBackgroundDrawable(null);
				celleSelezione[2].setBackgroundDrawable (null);
				celleSelezione[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.contornodiscoselez2));
			}
		}
	}
	/**
	 * Stops the sequence thread when the level ends.
	 */
	@Override
	protected void livelloFinito(){
		gestoreAccensioni.ferma();
		
	}
	
	@Override
	public int getDischettoSelezionatoScelto(){
		return dischettoSelezionatoScelto;
	}
	/**
	 * Returns the shared colour array itself, so changes made by a caller affect the discs.
	 */
	public int[][] getIdDiscoColoreDaCliccare(){
		return coloriDischetti;
	}
	@Override
	protected int getLivelloAttuale(){
		return 15;
	}
}
