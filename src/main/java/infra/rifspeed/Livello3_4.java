/*
 * Runs one level of a colour-matching tap game on six discs. A background thread loops through
 * rounds: it turns the lit discs off, waits until they show their rest image, then has the handler
 * light all six with distinct colours and show a text image from the colour set of one random
 * target disc. The thread and handler exchange only Message bundles, and the discs post their
 * "click" messages to the same handler. The handler changes the UI, scores, plays sounds and ends
 * the level at zero shields. Each round also steps through incrementi, shortening waits and
 * raising points.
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
import java.util.Random;

public class Livello3_4 extends Livello {
	/**
	 * The six discs, indexed 0..5 in the same order as celle; every disc index carried in a
	 * message points into this array.
	 */
	private ImgViewDisco[] dischi = new ImgViewDisco[6];
	/**
	 * Slot i of the score counter gets an ImageView placed in the layout whose id is "cifra"+i.
	 */
	private ImageView[] numeri = new ImageView[10]; // Numeri da 0 a 9
	private LinearLayout[] celle = new LinearLayout[6]; // Array di celle in cui verranno aggiunti i 6 dischi.
	private LinearLayout[] cifreContapunti = new LinearLayout[10];
	
	/**
	 * Template of the indices 0..5; the worker thread clones it every round and removes from the
	 * clone, so this list is never emptied.
	 */
	private ArrayList<Integer> alDischi;
	private Random random;
	/**
	 * Worker thread of the current run; onAvvio(true) replaces it with a new one, and onPause and
	 * livelloFinito stop it through ferma().
	 */
	GestisciAccensioneDischi g;
	
	/**
	 * Wait in milliseconds after lighting, copied from column 1 of the current incrementi row.
	 */
	private int attesaAttuale;
	/**
	 * Row of incrementi in use; both the wait and the points per correct tap are read from this
	 * row.
	 */
	private int cursoreIncrementi;
	/**
	 * Counts rounds, not taps: settaAttesa raises it once per loop of the worker thread and
	 * nothing resets it, so the column-0 thresholds are cumulative.
	 */
	private int click=0;
	private int clickErrati;
	private int incrementoPunti;
	Handler handler;
	private int viteRimanenti = 3;
	private Vibrator vib;
	TextView txv;
	
	private LayoutPausa dialogPausa;
	
	private int immagineAttivaSelezionata;
	private int immagineClickCorrettoSelezionata;
	
	
	// incrementi[x][0] indica il numero di accensioni dopo il quale si passa alla riga successiva
	// incrementi[x][1] indica la durata dell'attesa in millisecondi tra due accensioni di moles consecutive
	// incrementi[x][2] indica quanto verrà incrementato il punteggio
	// Il numero 999999 e' puramente indicativo, per far si che non vi sia alcun riferimento
	private int[][] incrementi =	{	{10,2350,700},		// 10*700=7000
										{20,2200,1100},		// 20*1100=22000
										{35,2100,1450},		// 35*1450=50750
										{40,1900,2000},
										{50,1800,2400},
										{60,1700,2700},
										{70,1600,3000},
										{80,1400,3600},
										{90,1200,3750},
										{100,1100,4200},
										{110,1000,4700},
										{120,875,4800},
										{130,725,4850},
										{138,625,4900},
										{145,550,5000},
										{175,475,5500},
										{999999,425,6000}
									};
	
	/**
	 * Score carried in from the previous level through the "punteggio" extra.
	 */
	private long punteggioArrivato = 0;
	
	/**
	 * Shows the text image of the current target, picked from indices 2..14 of the target colour's
	 * array.
	 */
	private ImageView imgScritta;
	private LinearLayout cellaScritta;
	
	// Dischi da accendere al prossimo giro e dischi attualmente accesi
	private int daAccendere1,daAccendere2,daAccendere3,daAccendere4,daAccendere5,daAccendere6;
	/**
	 * Written only by the worker thread when it lights a round; acceso1 is the target disc. All
	 * start at 0, so the first switch-off message names disc 0 six times.
	 */
	private int acceso1,acceso2,acceso3,acceso4,acceso5,acceso6;
	
	// Per ogni colore: l'indice 0 e' l'immagine attiva del disco, l'indice 1 l'immagine del click corretto.
	// Le scritte partono dall'indice 2, fino ad arrivare a 14.
 	
	
	ArrayList<int[]> alInsiemeDischettiScritte;
		{
			// Twelve colour rows of fifteen drawables each; a row's position is the colour index
			// sent as "ind1", so that index must stay below the list size.
			alInsiemeDischettiScritte = new ArrayList<int[]>();
			
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_ab,R.drawable.l1_abk,R.drawable.ab_n,R.drawable.ab_ab,R.drawable.ab_ar,R.drawable.ab_av,R.drawable.ab_ba,R.drawable.ab_br,R.drawable.ab_bv,R.drawable.ab_ra,R.drawable.ab_rb,R.drawable.ab_rv,R.drawable.ab_va,R.drawable.ab_vr,R.drawable.ab_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_ar,R.drawable.l1_ark,R.drawable.ar_n,R.drawable.ar_ab,R.drawable.ar_ar,R.drawable.ar_av,R.drawable.ar_ba,R.drawable.ar_br,R.drawable.ar_bv,R.drawable.ar_ra,R.drawable.ar_rb,R.drawable.ar_rv,R.drawable.ar_va,R.drawable.ar_vr,R.drawable.ar_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_av,R.drawable.l1_avk,R.drawable.av_n,R.drawable.av_ab,R.drawable.av_ar,R.drawable.av_av,R.drawable.av_ba,R.drawable.av_br,R.drawable.av_bv,R.drawable.av_ra,R.drawable.av_rb,R.drawable.av_rv,R.drawable.av_va,R.drawable.av_vr,R.drawable.av_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_ba,R.drawable.l1_bak,R.drawable.ba_n,R.drawable.ba_ab,R.drawable.ba_ar,R.drawable.ba_av,R.drawable.ba_ba,R.drawable.ba_br,R.drawable.ba_bv,R.drawable.ba_ra,R.drawable.ba_rb,R.drawable.ba_rv,R.drawable.ba_va,R.drawable.ba_vr,R.drawable.ba_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_br,R.drawable.l1_brk,R.drawable.br_n,R.drawable.br_ab,R.drawable.br_ar,R.drawable.br_av,R.drawable.br_ba,R.drawable.br_br,R.drawable.br_bv,R.drawable.br_ra,R.drawable.br_rb,R.drawable.br_rv,R.drawable.br_va,R.drawable.br_vr,R.drawable.br_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_bv,R.drawable.l1_bvk,R.drawable.bv_n,R.drawable.bv_ab,R.drawable.bv_ar,R.drawable.bv_av,R.drawable.bv_ba,R.drawable.bv_br,R.drawable.bv_bv,R.drawable.bv_ra,R.drawable.bv_rb,R.drawable.bv_rv,R.drawable.bv_va,R.drawable.bv_vr,R.drawable.bv_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_ra,R.drawable.l1_rak,R.drawable.ra_n,R.drawable.ra_ab,R.drawable.ra_ar,R.drawable.ra_av,R.drawable.ra_ba,R.drawable.ra_br,R.drawable.ra_bv,R.drawable.ra_ra,R.drawable.ra_rb,R.drawable.ra_rv,R.drawable.ra_va,R.drawable.ra_vr,R.drawable.ra_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_rb,R.drawable.l1_rbk,R.drawable.rb_n,R.drawable.rb_ab,R.drawable.rb_ar,R.drawable.rb_av,R.drawable.rb_ba,R.drawable.rb_br,R.drawable.rb_bv,R.drawable.rb_ra,R.drawable.rb_rb,R.drawable.rb_rv,R.drawable.rb_va,R.drawable.rb_vr,R.drawable.rb_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_rv,R.drawable.l1_rvk,R.drawable.rv_n,R.drawable.rv_ab,R.drawable.rv_ar,R.drawable.rv_av,R.drawable.rv_ba,R.drawable.rv_br,R.drawable.rv_bv,R.drawable.rv_ra,R.drawable.rv_rb,R.drawable.rv_rv,R.drawable.rv_va,R.drawable.rv_vr,R.drawable.rv_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_va,R.drawable.l1_vak,R.drawable.va_n,R.drawable.va_ab,R.drawable.va_ar,R.drawable.va_av,R.drawable.va_ba,R.drawable.va_br,R.drawable.va_bv,R.drawable.va_ra,R.drawable.va_rb,R.drawable.va_rv,R.drawable.va_va,R.drawable.va_vr,R.drawable.va_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_vr,R.drawable.l1_vrk,R.drawable.vr_n,R.drawable.vr_ab,R.drawable.vr_ar,R.drawable.vr_av,R.drawable.vr_ba,R.drawable.vr_br,R.drawable.vr_bv,R.drawable.vr_ra,R.drawable.vr_rb,R.drawable.vr_rv,R.drawable.vr_va,R.drawable.vr_vr,R.drawable.vr_vb});
			alInsiemeDischettiScritte.add(new int[] {R.drawable.l1_vb,R.drawable.l1_vbk,R.drawable.vb_n,R.drawable.vb_ab,R.drawable.vb_ar,R.drawable.vb_av,R.drawable.vb_ba,R.drawable.vb_br,R.drawable.vb_bv,R.drawable.vb_ra,R.drawable.vb_rb,R.drawable.vb_rv,R.drawable.vb_va,R.drawable.vb_vr,R.drawable.vb_vb});			
		}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello3_4);
		
		try{
			// getExtras() returns null when the intent carries no extras; the catch then leaves
			// the carried-in score at 0.
			punteggioArrivato = getIntent().getExtras().getLong("punteggio");
		}catch(Exception e){}
		
		// Lets the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Date d = new Date();
		// Seeds the Random shared by the worker thread and the handler with the current time in
		// milliseconds.
		random = new Random(d.getTime());
		
		// Built on the thread running onCreate, so every message, and every disc change it makes,
		// is handled there.
		handler = new HandlerAccensioneDischiEClickErrati(this);
		gestorePunteggi = new GestorePunteggi(this,this,2*60*1000);
		// The score manager starts from the carried-in score, so points accumulate across levels.
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		// vib stays null when vibration is off; each vibrate call sits in a try/catch that absorbs
		// the resulting exception.
		if (Impostazioni.getVibrazione())
			vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Start from row 0: a 2350 ms wait and 700 points per correct tap.
		attesaAttuale = incrementi[0][1];
		cursoreIncrementi = 0;
		
		
		// === INIZIO ASSEGNO RISORSE GRAFICHE ===
		// Creo e assegno agli array di numeri e di cifre aggiunte contapunti le immagini necessarie
		int id;
		// A slot missing from the layout gives id 0 and a null cell; the exception from addView is
		// caught and the loop moves on to the next slot.
		for (int i=9;i>=0;i--)
		{
			id = getResources().getIdentifier("cifra"+i,"id",getPackageName());
			numeri[i] = new ImageView(this);
			try{
				cifreContapunti[i] = (LinearLayout) this.findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight( Dimensioni.percSchermo(this, (float) 8.5 ,'L') );  
				numeri[i].setMaxWidth( Dimensioni.percSchermo(this, (float) 4.25 ,'L') );
				cifreContapunti[i].addView(numeri[i]);
			}catch(Exception e)
			{
			}
		}
		
	

		// All discs share one handler, so their tap messages join the same queue the worker thread
		// posts to.
		for (int i=0; i<6; i++)
		{
			dischi[i] = new ImgViewDisco(this,this,handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco;
			dimDisco = 0;
			// If the size cannot be computed, dimDisco stays 0 and is still applied as the maximum
			// size.
			try {
				dimDisco = Dimensioni.percSchermo(this,23,'L');
			} catch (Exception e) {}
				dischi[i].setMaxHeight(dimDisco);
				dischi[i].setMaxWidth(dimDisco);
				// Rest and wrong-tap images are the same on every disc; only the active and
				// correct-tap images change each round.
				dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
				dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
			}
		
		imgScritta = new ImageView(this);
		imgScritta.setAdjustViewBounds(true);
		
		// Celle dei 6 dischi
		celle[0] = (LinearLayout) this.findViewById(R.id.cella2_1_12);
		celle[1] = (LinearLayout) this.findViewById(R.id.cella2_2_12);
		celle[2] = (LinearLayout) this.findViewById(R.id.cella2_3_12);
		celle[3] = (LinearLayout) this.findViewById(R.id.cella3_1_12);
		celle[4] = (LinearLayout) this.findViewById(R.id.cella3_2_12);
		celle[5] = (LinearLayout) this.findViewById(R.id.cella3_3_12);
		
		// Cella che contiene la scritta colorata
		cellaScritta = (LinearLayout) this.findViewById(R.id.cellascritta_12);
		cellaScritta.addView(imgScritta);
		
		for (int i=0; i<6; i++)
		{
			celle[i].addView(dischi[i]);
		}
		
		alDischi = new ArrayList<Integer>();
		for (int i=0; i<6; i++)
		{
			alDischi.add(i);
		}
		
		// Clears the shared error flags before any round runs.
		DispacciaErrori.inizializza();

	}
	
	@Override
	public void onAvvio(boolean avvio)
	{
		// Only a true start launches a thread; false does nothing here, not even the parent call.
		if (avvio)
		{
			try{ Thread.sleep(200); }catch(Exception e){}
			// A new thread each start, given the wait reached so far, so a resumed game keeps its
			// speed.
			g= new GestisciAccensioneDischi(handler);
			g.setAttesa(attesaAttuale);
			g.start();
			super.onAvvio(avvio);
		}
	}
	
	/**
	 * Dopo un certo numero di accensioni passa alla riga successiva di incrementi, riducendo l'attesa
	 */
	private void settaAttesa()
	{
		// Example: on the 10th call click reaches row 0's threshold of 10, so the cursor moves to
		// row 1 and the wait drops to 2200 ms; the next step comes at the 20th call, and the last
		// row's 999999 threshold holds the cursor there.
		click++;
		if (click>=incrementi[cursoreIncrementi][0])
		{
			cursoreIncrementi++;
			attesaAttuale = incrementi[cursoreIncrementi][1];
			// The running thread picks up the new wait at its next sleep; the sleep in progress is
			// not shortened.
			g.setAttesa(attesaAttuale);
		}
	}
	
	/**
	 * Ritorna, a seconda del livello di punteggio, l'incremento per il punteggio globale
	 */
	public int getIncrementoAttuale()
	{
		// Example: 1100 points per correct tap while the cursor is on row 1.
		return incrementi[cursoreIncrementi][2];
	}
	
	@Override
	public void onPause()
	{
		// Leaving through the pause dialog's home action only closes the dialog; an unplanned
		// pause stops the thread and flags DispacciaErrori as paused; a deliberate close stops the
		// thread and finishes the activity.
		if (homeDaLayoutPause)
		{
			 try{ dialogPausa.dismiss(); }catch(Exception e) {}
			 super.onPause();
		}
		else if (!chiusuraVoluta)
		{
			DispacciaErrori.setInPausa(true);
			// ferma only clears the run flag; the thread ends its current sleep, and its run
			// checks keep it from posting further lights or misses.
			g.ferma();
			super.onPause();
		}	
		else
		{
			g.ferma();
			finish();
			super.onPause();
		}
	}
	
	@Override
	public void onResume()
	{
		// Returning from a pause shows a dialog with level 999 and the current total; on first
		// creation, or after the dialog's home action, the initial dialog is shown instead.
		if (!primaCreazione && !homeDaLayoutPause)
		{
			dialogPausa = new LayoutPausa();
			dialogPausa.setLivello(999);
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialogPausa.setActivityPadre(this);
			FragmentManager f = getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(f, "dialg_pausa");
		}
		else
		{
			generaDialogPausaIniziale();
		}
		super.onResume();
	}
	
	private void generaDialogPausaIniziale()
	{
		dialogPausa = new LayoutPausa();
		// Level 11 matches getLivelloAttuale; this dialog shows the carried-in score, not the
		// running total.
		dialogPausa.setLivello(11);
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager f = getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");
	}
	
	@Override
	protected void livelloFinito()
	{
		g.ferma();
	}
	
	@Override
	protected int getLivelloAttuale()
	{
		return 11; 
	}
	
	private class HandlerAccensioneDischiEClickErrati extends Handler
	{
		private Context context;
		private int accendi1,accendi2,accendi3,accendi4,accendi5,accendi6;
		private int spegni1,spegni2,spegni3,spegni4,spegni5,spegni6;
		private ArrayList<int[]> alInsiemeDischettiScritteCpy;
		public HandlerAccensioneDischiEClickErrati(Context c){
			this.context = c;
		}
		@Override
		public void handleMessage(Message m)
		{
			// Messages arriving while the parent reports a stop are dropped without any change.
			if (! getStop())
			{
			Bundle b = m.getData();
			// The first key found decides the branch, checked in the order accendi, spegni, click,
			// nonCliccato.
			if(b.containsKey("accendi1"))
			{
				// Taps are accepted only while a round is lit; the switch-off branch turns them
				// off again.
				settaAccettaTouch(true);
				// Shallow copy, so colours can be removed for this round without touching the
				// master list; the int arrays are shared but only read.
				alInsiemeDischettiScritteCpy = (ArrayList<int[]>) alInsiemeDischettiScritte.clone();
				int ind1 = b.getInt("ind1");
				accendi1 = b.getInt("accendi1");
				accendi2 = b.getInt("accendi2");
				accendi3 = b.getInt("accendi3");
				accendi4 = b.getInt("accendi4");
				accendi5 = b.getInt("accendi5");
				accendi6 = b.getInt("accendi6");
				
				// The target gets colour ind1 and is activated with attiva(); the other five use
				// attiva(false).
				dischi[accendi1].immagineAttiva = alInsiemeDischettiScritteCpy.get(ind1)[0];
				dischi[accendi1].immagineClickCorretto = alInsiemeDischettiScritteCpy.get(ind1)[1];
				dischi[accendi1].attiva();
				// Example: 40007 is above 25000, giving 40007 % 12 + 3 = 14; 10000 gives 10000 %
				// 13 + 2 = 5. Index 2 is reachable only through the lower branch, in about a
				// quarter of draws.
				int indScrittacolorata = random.nextInt(100000);
				if (indScrittacolorata > 25000)
					indScrittacolorata = indScrittacolorata % 12 + 3;
				else
					indScrittacolorata = indScrittacolorata % 13 + 2;
				// Removing the target colour first keeps it off every other disc; 11 colours
				// remain in the copy.
				imgScritta.setImageDrawable(this.context.getResources().getDrawable(alInsiemeDischettiScritteCpy.remove(ind1)[indScrittacolorata]));
				
				// Each draw removes the colour it picks, so the six discs always show six
				// different colours and the copy shrinks from 11 to 6.
				int proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
				dischi[accendi2].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
				dischi[accendi2].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
				dischi[accendi2].attiva(false);
				
				proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
				dischi[accendi3].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
				dischi[accendi3].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
				dischi[accendi3].attiva(false);
				
				proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
				dischi[accendi4].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
				dischi[accendi4].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
				dischi[accendi4].attiva(false);
				
				proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
				dischi[accendi5].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
				dischi[accendi5].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
				dischi[accendi5].attiva(false);
				
				proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
				dischi[accendi6].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
				dischi[accendi6].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
				dischi[accendi6].attiva(false);
				
			}
			else if(b.containsKey("spegni1"))
			{
				settaAccettaTouch(false);
				// These are the discs lit in the previous round, as sent by
				// notificaSpegnimentoDisco.
				spegni1 = b.getInt("spegni1");
				spegni2 = b.getInt("spegni2");
				spegni3 = b.getInt("spegni3");
				spegni4 = b.getInt("spegni4");
				spegni5 = b.getInt("spegni5");
				spegni6 = b.getInt("spegni6");
				dischi[spegni1].disattiva();
				dischi[spegni2].disattiva();
				dischi[spegni3].disattiva();
				dischi[spegni4].disattiva();
				dischi[spegni5].disattiva();
				dischi[spegni6].disattiva();
			}
			else if (b.containsKey("click"))
				if (b.getBoolean("click") == true)
				{
					// Points added come from the current incrementi row, so later rounds pay more
					// per correct tap.
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					try {
						sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);
					} catch (Exception e) {}
					try{ vib.vibrate(50); }catch(Exception e) {}
				}
				else
				{
					// Only wrong taps and missed rounds can end the game, since only they lower
					// the score and then check the shields.
					gestorePunteggi.decrementaPunteggi();
					try{ vib.vibrate(125); }catch(Exception e) {}
					try {
						sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1f);
					} catch (Exception e) {}
					controllaFinePartita();
				}
			else if (b.containsKey("nonCliccato"))
			{
				// A missed round is charged to acceso1, the target of the round that just ended.
				dischi[acceso1].nonCliccato();
				gestorePunteggi.decrementaPunteggi();
				controllaFinePartita();
				try{ vib.vibrate(125); }catch(Exception e) {}
				try {
					sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1f);
				} catch (Exception e) {}
			}
		}
		}
		private void controllaFinePartita()
		{
			// The game ends only when shields reach zero; it is a win if the level's best score
			// reached 120000, so a best of 119999 is a loss.
			if (gestorePunteggi.getNumeroScudi() == 0)
			{
				if (gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 120000L)
				{
					try {
						sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1f);
					} catch (Exception e) {}
					fineLivello(true);
				}
				else
				{
					try {
						sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1f);
					} catch (Exception e) {}
					fineLivello(false);
				}
			}
		}
	}
	
	private class GestisciAccensioneDischi extends Thread
	{
		/**
		 * volatile so a ferma() call from the UI thread is seen by the loop on this thread.
		 */
		private volatile boolean run = true;
		private int attesa = 0;
		private Handler handler;
		
		public GestisciAccensioneDischi(Handler handler)
		{
			this.handler = handler;
		}
		
		
		@Override
		public void run()
		{
			ArrayList<Integer> al ;
			int indicecolore1;
			while(run)
			{
				al = (ArrayList<Integer>) alDischi.clone();
				// Example: if position 3 is drawn, the target is disc 3 and the others, taken from
				// the front, are 0, 1, 2, 4, 5 in that order.
				daAccendere1 = al.remove(random.nextInt(al.size()));
				// Doppio 0 perche' vengono rimossi gli elementi man mano.
				daAccendere2 = al.remove(0);
				daAccendere3 = al.remove(0);
				daAccendere4 = al.remove(0);
				daAccendere5 = al.remove(0);
				daAccendere6 = al.remove(0);
				
				// The target colour is chosen on this thread but applied by the handler.
				indicecolore1 = random.nextInt(alInsiemeDischettiScritte.size());
				
				// Qui spengo i dischi
				notificaSpegnimentoDisco();
				 
				// Attendo che l'animazione di spegnimento sia finita
				while( dischi[acceso1].getImmagineInVisualizzazione() != dischi[acceso1].immagineRiposo
						|| dischi[acceso2].getImmagineInVisualizzazione() != dischi[acceso2].immagineRiposo
						|| dischi[acceso3].getImmagineInVisualizzazione() != dischi[acceso3].immagineRiposo
						|| dischi[acceso4].getImmagineInVisualizzazione() != dischi[acceso4].immagineRiposo
						|| dischi[acceso5].getImmagineInVisualizzazione() != dischi[acceso5].immagineRiposo
						|| dischi[acceso6].getImmagineInVisualizzazione() != dischi[acceso6].immagineRiposo)
				{
					// Polls every 20 ms until all six discs lit last round show their rest image
					// again, which the handler sets on the UI thread.
					try{ Thread.sleep(20); }catch(Exception e){}
				}
				
				// Attendo un po' di tempo
				try{ Thread.sleep(100); }catch(Exception e){}
				
				// Qui accendo gli altri
				if(run) notificaAccensioneDisco(indicecolore1);
				
				// Attende il tempo di spegnimento
				try{ Thread.sleep(attesa); }catch(Exception e){}
				// Setta il tempo di attesa successivamente
				if(run) settaAttesa();
				// A miss is reported only when the target was not tapped and no DispacciaErrori
				// flag already covers this round; the signalling flag is held for 200 ms around
				// the report.
				if (run)
				{
					if (! getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione() && !DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() && !DispacciaErrori.getDiscoDaNonCliccareCliccato())
					{
						DispacciaErrori.setInSegnalazione();
						notificaNonCliccato();
						try{Thread.sleep(200);}catch(Exception e){}
						DispacciaErrori.unsetInSegnalazione();
					}
				}
				if (run)
				{
					// Clears the tap and error flags so the next round starts from a clean state.
					resetCliccato();
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}
		}
		
		public void ferma()
		{
			// Does not interrupt a sleep in progress; the loop exits at its next check of run.
			this.run = false;
		}
		
		/**
		 * Has effect only while run() has not yet left its loop.
		 */
		public void via()
		{
			this.run = true;
		}
		
		public void setAttesa(int attesa)
		{
			this.attesa = attesa;
		}
		
		public int getAttesa()
		{
			return this.attesa;
		}
		
		private void notificaSpegnimentoDisco()
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			// Sends the discs lit last round, which the handler then deactivates.
			bundle.putInt("spegni1", acceso1);
			bundle.putInt("spegni2", acceso2);
			bundle.putInt("spegni3", acceso3);
			bundle.putInt("spegni4", acceso4);
			bundle.putInt("spegni5", acceso5);
			bundle.putInt("spegni6", acceso6);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		private void notificaAccensioneDisco(int indiceColore1)
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("accendi1", daAccendere1);
			bundle.putInt("accendi2", daAccendere2);
			bundle.putInt("accendi3", daAccendere3);
			bundle.putInt("accendi4", daAccendere4);
			bundle.putInt("accendi5", daAccendere5);
			bundle.putInt("accendi6", daAccendere6);
			bundle.putInt("ind1", indiceColore1);
			// The lit discs are recorded here, before the handler processes the message, so the
			// next switch-off and any miss report use this round's discs.
			acceso1 = daAccendere1;
			acceso2 = daAccendere2;
			acceso3 = daAccendere3;
			acceso4 = daAccendere4;
			acceso5 = daAccendere5;
			acceso6 = daAccendere6;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		private void notificaNonCliccato()
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("nonCliccato", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
