/*
 * Runs one timed tap level on twelve disc views, where a worker thread repeatedly lights a random
 * disc with either the player's target image or one of the other four-colour images. The worker
 * sends each change as a Bundle message to a main-thread handler. The handler swaps the images,
 * changes the score, plays sounds and vibrates, and ends the level once no shields remain. Each
 * lit cycle steps a counter through a speed table, which shortens the lit time and raises the
 * points for a correct tap. The thread, the handler and the discs share flags in DispacciaErrori
 * so that a miss is reported once per cycle.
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

public class Livello2_3 extends Livello 
{
	
	/**
	 * One disc per grid cell; disc i is placed in celle[i], and the worker picks indices 0 to 11
	 * with nextInt(12).
	 */
	private ImgViewDisco dischi[] = new ImgViewDisco[12];
	private ImageView numeri[] = new ImageView[10];
	private LinearLayout celle[] = new LinearLayout[12];
	private LinearLayout cifreContapunti[] = new LinearLayout[10];
	/**
	 * Target pair: [0] is the lit image and [1] the correct-tap image, both from one row of
	 * insiemiDischettiQuadricolore.
	 */
	private int dischettoDaCliccare[] = new int[2];
	/**
	 * Counts lit cycles, not taps: settaAttesa adds one per worker pass and compares the total
	 * with column 0 of incrementi.
	 */
	private int click = 0;
	private int viteRimanenti = 3;
	private int clickErrati;
	private int incrementoPunteggio;
	private int incrementoPunti;
	private Vibrator vib;
	private Random random;
	/**
	 * Lit time in milliseconds for the current speed step; it starts at 1500 from row 0.
	 */
	private int attesaAttuale;
	private int cursoreIncrementi;
	/**
	 * Disc chosen for the next lighting, written by the worker just before it sends accendi.
	 */
	private int daAccendere;
	private LayoutPausa dialogPausa;
	Handler handler;
	GestisciAccensioneDischi g;
	/*
	 * primo ->numero di click raggiunti con quel parametro di attesa
	 * secondo: millis attesa
	 * terzo: incremento
	 */
	private int[][] incrementi = {{   6, 1500, 40},
			                      {  15, 1200, 290},
			                      {  24, 1000, 400},
			                      {  36,  850, 600},
			                      {  51,  700, 730},
			                      {  69,  575, 820},
			                      {  89,  475, 900},
			                      { 114,  400, 920},
			                      { 139,  375, 930},
			                      {  999999,  350, 1100}};
	/**
	 * Twenty-four rows, each holding a lit image and a correct-tap image. In messages, colour
	 * index 23 stands for the target row rather than for row 23.
	 */
	int insiemiDischettiQuadricolore[][]={
			
			{R.drawable.l1_abrv,	R.drawable.l1_abrvk},
			{R.drawable.l1_abvr,	R.drawable.l1_abvrk},
			{R.drawable.l1_arbv,	R.drawable.l1_arbvk},
			{R.drawable.l1_arvb,	R.drawable.l1_arvbk},
			{R.drawable.l1_avbr,	R.drawable.l1_avbrk},
			{R.drawable.l1_avrb,	R.drawable.l1_avrbk},
			{R.drawable.l1_barv,	R.drawable.l1_barvk},
			{R.drawable.l1_bavr,	R.drawable.l1_bavrk},
			{R.drawable.l1_brav,	R.drawable.l1_bravk},
			{R.drawable.l1_brva,	R.drawable.l1_brvak},
			{R.drawable.l1_bvar,	R.drawable.l1_bvark},
			{R.drawable.l1_bvra,	R.drawable.l1_bvrak},
			{R.drawable.l1_rabv,	R.drawable.l1_rabvk},
			{R.drawable.l1_ravb,	R.drawable.l1_ravbk},
			{R.drawable.l1_rbav,	R.drawable.l1_rbavk},
			{R.drawable.l1_rbva,	R.drawable.l1_rbvak},
			{R.drawable.l1_rvab,	R.drawable.l1_rvabk},
			{R.drawable.l1_rvba,	R.drawable.l1_rvbak},
			{R.drawable.l1_vabr,	R.drawable.l1_vabrk},
			{R.drawable.l1_varb,	R.drawable.l1_varbk},
			{R.drawable.l1_vbar,	R.drawable.l1_vbark},
			{R.drawable.l1_vbra,	R.drawable.l1_vbrak},
			{R.drawable.l1_vrab,	R.drawable.l1_vrabk},
			{R.drawable.l1_vrba,	R.drawable.l1_vrbak}
	
	};
	/**
	 * The 23 row indices left after the target row is removed; decoys are drawn from these.
	 */
	ArrayList<Integer> alIndiciElemeniDaNonCliccare;
	/**
	 * Disc lit in the current cycle; it starts at 0, so the first pass waits on disc 0 and the
	 * first spegni targets it.
	 */
	private int acceso = 0;

	
	/**
	 * Score carried in through the punteggio extra; it stays 0 if the lookup fails, because the
	 * failure is caught.
	 */
	private long punteggioArrivato = 0;

	TextView txv;
	
	@Override
	public void onCreate(Bundle b)
	{
		int i;
		super.onCreate(b);
		
		this.setContentView(R.layout.livello2_3);
		try
		{
			punteggioArrivato = this.getIntent().getExtras().getLong("punteggio");
		}
		catch(Exception e){}
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Date d = new Date();
		// Seeded from the clock and used by the worker thread to choose discs and colours.
		random = new Random(d.getTime());
		
		associazioneColori();
		
		// Created on the main thread, so its messages run where views may change; the same
		// instance goes to every disc.
		handler = new HandlerAccensioneDischiEClickErrati();
	
		// The 40000 here matches the win bar checked in controllaFinePartita.
		gestorePunteggi = new GestorePunteggi(this, this, 40000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		
		// With vibration off, vib stays null and every vibrate call below relies on its own catch.
		if(Impostazioni.getVibrazione())
		{
			this.vib = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		this.attesaAttuale = this.incrementi[0][1];
		this.cursoreIncrementi = 0;
		int id;
		// Builds digits from cifra9 down to cifra0; if a layout id is missing, that digit's block
		// throws and is skipped.
		for(i=9;i>=0;i--)
		{
			id = this.getResources().getIdentifier("cifra"+i, "id", this.getPackageName());
			this.numeri[i] = new ImageView(this);
			try
			{
				this.cifreContapunti[i] = (LinearLayout)this.findViewById(id);
				this.numeri[i].setImageDrawable(this.getResources().getDrawable(R.drawable.i8s));
				this.numeri[i].setAdjustViewBounds(true);
				this.numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
				this.numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
				this.cifreContapunti[i].addView(this.numeri[i]);
			}catch(Exception e){}
		}
		
		for(i=0;i<12;i++)
		{
			this.dischi[i] = new ImgViewDisco(this, this, this.handler);
			this.dischi[i].setAdjustViewBounds(true);
			// Caps each disc at 23% of the screen measure, or 0 if the measure fails.
			int dimDisco = 0; try{dimDisco = Dimensioni.percSchermo(this, 23.0f, 'L');}catch(Exception f){}
			this.dischi[i].setMaxHeight(dimDisco);
			this.dischi[i].setMaxWidth(dimDisco);
			this.dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			this.dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}
		// Cells fill row by row, so discs 0 to 2 sit in row 2 and discs 9 to 11 in row 5.
		this.celle[0] = (LinearLayout)findViewById(R.id.cella2_1_7);
		this.celle[1] = (LinearLayout)findViewById(R.id.cella2_2_7);
		this.celle[2] = (LinearLayout)findViewById(R.id.cella2_3_7);
		this.celle[3] = (LinearLayout)findViewById(R.id.cella3_1_7);
		this.celle[4] = (LinearLayout)findViewById(R.id.cella3_2_7);
		this.celle[5] = (LinearLayout)findViewById(R.id.cella3_3_7);
		this.celle[6] = (LinearLayout)findViewById(R.id.cella4_1_7);
		this.celle[7] = (LinearLayout)findViewById(R.id.cella4_2_7);
		this.celle[8] = (LinearLayout)findViewById(R.id.cella4_3_7);
		this.celle[9] = (LinearLayout)findViewById(R.id.cella5_1_7);
		this.celle[10] = (LinearLayout)findViewById(R.id.cella5_2_7);
		this.celle[11] = (LinearLayout)findViewById(R.id.cella5_3_7);
		for(i=0;i<12;i++)
		{
			this.celle[i].addView(this.dischi[i]);
		}
		DispacciaErrori.inizializza();

	}
	

	@Override
	public void onAvvio(boolean avviato)
	{
		if(avviato)
		{
			// Waits 200 ms on the calling thread. Each new worker starts with the current lit
			// time, so the speed step reached so far carries over.
			try{Thread.sleep(200);}catch(Exception e){}
			this.g = new GestisciAccensioneDischi(handler);
			g.setAttesa(this.attesaAttuale);
			g.start();
			super.onAvvio(avviato);
		}
	}
	
	
	private void settaAttesa()
	{
		this.click++;
		// Example: on the 6th cycle click reaches 6, so the cursor moves to row 1, the lit time
		// becomes 1200 ms and a correct tap gives 290 points. The 999999 in the last row keeps the
		// cursor from passing row 9.
		if(this.click >= this.incrementi[this.cursoreIncrementi][0])
		{
			this.cursoreIncrementi++;
			this.attesaAttuale = this.incrementi[this.cursoreIncrementi][1];
			this.g.setAttesa(this.attesaAttuale);
		}
	}
	
	/**
	 * Read on the main thread while the worker may advance the cursor.
	 */
	public int getIncrementoAttuale()
	{
		return this.incrementi[this.cursoreIncrementi][2];
	}
	
	
	@Override
	public void onPause()
	{
		
		// Leaving through the pause dialog only dismisses it. An unintended pause marks
		// DispacciaErrori as paused and stops the worker. An intended close stops the worker and
		// finishes the activity.
		if(this.homeDaLayoutPause)
		{
			try
			{
				this.dialogPausa.dismiss();
			}
			catch(Exception e)
			{}
			super.onPause();
		}
		else if(!this.chiusuraVoluta)
		{
			DispacciaErrori.setInPausa(true);
			g.ferma();
			super.onPause();
		}
		else
		{
			g.ferma();
			this.finish();
			super.onPause();
		}
	}
	
	@Override
	public void onResume()
	{
		// A later return shows a pause dialog with the current total. The first showing, or a
		// return through the pause dialog, shows the starting dialog with the carried-in score
		// instead.
		if(!this.primaCreazione && !this.homeDaLayoutPause)
		{
			dialogPausa = new LayoutPausa();
			dialogPausa.setLivello(999);
			dialogPausa.setCancelable(false);
			dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());
			dialogPausa.setActivityPadre(this);
			FragmentManager f = this.getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(f, "dialg_pausa");
		}
		else
		{
			this.generaDialogPausaIniziale();
		}
		super.onResume();
	}
	
	private void generaDialogPausaIniziale()
	{
		this.dialogPausa = new LayoutPausa();
		// 6 matches getLivelloAttuale; the resume dialog uses 999.
		this.dialogPausa.setLivello(6);
		this.dialogPausa.setPunteggio(this.punteggioArrivato);
		this.dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);
		FragmentManager f = this.getSupportFragmentManager();
		this.dialogPausa.setShowsDialog(true);
		this.dialogPausa.show(f, "dialg_pausa");
	}
	
	@Override
	protected void livelloFinito()
	{
		// Only clears the run flag; the worker's run guards keep it from sending further messages.
		g.ferma();
	}
	
	/**
	 * Dispatches on the key the Bundle holds. The worker sends only accendi, spegni and
	 * nonCliccato; the handler is also handed to every disc.
	 */
	private class HandlerAccensioneDischiEClickErrati extends Handler
	{
		private int accendi;
		private int spegni;

		@Override
		public void handleMessage(Message m)
		{
			// Once the level is stopped, every message is dropped.
			if(!getStop())
			{
				Bundle b = m.getData();
				if(b.containsKey("accendi"))
				{
					settaAccettaTouch(true);
					int ind = b.getInt("ind");
						accendi = b.getInt("accendi");
						// Index 23 means the target, which takes its images from
						// dischettoDaCliccare and is activated with attiva(). Any other index
						// shows that table row and uses attiva(false).
						if(ind != 23)
						{
							dischi[accendi].immagineAttiva = insiemiDischettiQuadricolore[ind][0];
							dischi[accendi].immagineClickCorretto = insiemiDischettiQuadricolore[ind][1];
							dischi[accendi].attiva(false);
						}
						else
						{
							dischi[accendi].immagineAttiva = dischettoDaCliccare[0];
							dischi[accendi].immagineClickCorretto = dischettoDaCliccare[1];
							dischi[accendi].attiva();
						}
				}
				else if(b.containsKey("spegni"))
				{
					// Touch is accepted only between an accendi and the next spegni.
					settaAccettaTouch(false);
					spegni = b.getInt("spegni");
					dischi[spegni].disattiva();
				}
				else if(b.containsKey("comeclick"))
				{
					
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					
					try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1);}
				    catch(Exception e){}	
					
					try{vib.vibrate(50);}catch(Exception e){}
				}
				else if(b.containsKey("click"))
				{
					if(b.getBoolean("click"))
					{
						gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
						try{vib.vibrate(50);}catch(Exception e){}
						try{sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1);}catch(Exception e){}
					}
					else
					{
                        // Only a wrong tap or a miss costs score and can end the level.
                        gestorePunteggi.decrementaPunteggi();
                        
                        try{vib.vibrate(125);}catch(Exception e){}
                        try{sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1);}catch(Exception e){}
                        
                        controllaFinePartita();
					}
				}
				else if(b.containsKey("nonCliccato"))
				{
					// acceso is the disc whose lit period just ran out.
					dischi[acceso].nonCliccato();
					gestorePunteggi.decrementaPunteggi();
					controllaFinePartita();
					try{vib.vibrate(125);}catch(Exception e){}
					try{sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1);}catch(Exception e){}
					
				}
			}
		}

		
		private void controllaFinePartita()
		{
			// The level ends only at zero shields, and the outcome depends on the best level
			// score: 39990 loses, 40000 wins.
			if(gestorePunteggi.getNumeroScudi() == 0)
			{
				// Vittoria
				if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 40000)
				{
					try{sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1);}
				    catch(Exception e){}
					fineLivello(true);
				}
				else
				{

					try{sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1);}
				    catch(Exception e){}
					fineLivello(false);
				}
			}
		}
		
		
	}

	

	
	private class GestisciAccensioneDischi extends Thread 
	{
		/**
		 * Volatile so the loop sees a ferma call made from the main thread.
		 */
		private volatile boolean run = true;
		private int attesa = 0;
		private Handler handler;
		

		
		public GestisciAccensioneDischi(Handler handler) 
		{
			super();
			this.handler = handler;
		}

		
		@Override
		public void run() 
		{
			// Each pass turns the old disc off, waits 100 ms, lights the new one for attesa ms and
			// advances the speed step. It then reports a miss if nothing was tapped.
			while(this.run)
			{
				//aspetto che il disco acceso torni all'immagine di riposo prima di accenderne un altro
				while(dischi[acceso].immagineInVisualizzazione != dischi[acceso].immagineRiposo)
				{
					try{Thread.sleep(20);}
					catch(Exception e){}
				}
				
				// Any of the 12 discs may come up, including the one just lit.
				daAccendere = random.nextInt(12);
			
				int indicecolore;
				// Values 650 to 999 lead here, so about 35% of cycles take a decoy draw.
				if(random.nextInt(1000) >= 650)
				{
					// A decoy draws one of the 23 rows left once the target row was taken. The lit
					// image then comes from the table row of that index.
					indicecolore = alIndiciElemeniDaNonCliccare.get(random.nextInt(23));
				}
				else
					indicecolore = 23;
				
				// Carries the previous acceso, which is updated only in notificaAccensioneDisco.
				this.notificaSpegnimentoDisco();
				try{Thread.sleep(100);}catch(Exception e){}
				if(run) this.notificaAccensioneDisco(indicecolore);
				try{Thread.sleep(attesa);}catch(Exception e){};
				
				// Runs every pass, so the speed follows elapsed cycles rather than taps.
				if(run) settaAttesa();
				
				// A miss is reported only when nothing was tapped and no error from this cycle is
				// already shown or recorded.
				if(run && !getCliccato() && !DispacciaErrori.getInSegnalazione()
						 && !DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() &&
						 !DispacciaErrori.getDiscoDaNonCliccareCliccato())
				{
					DispacciaErrori.setInSegnalazione();
					//Se s'è accesso un disco simile a quello da cliccare, lo notifico come se fosse stato cliccato, così l'utente si accorge
					if(indicecolore  != 23)
					{
						notificaComeSeFosseCliccato();
					}
					else
					{						
					   notificaNonCliccato();
					}
					// The signalling flag is held for 300 ms.
					try{Thread.sleep(300);}catch(Exception e){}
					DispacciaErrori.unsetInSegnalazione();
				}
				// Clearing both flags here limits them to the cycle in which they were set.
				if(run)
				{
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}
		}

		public void ferma()
		{
			this.run = false;

		}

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
			return attesa;
		}
		
		
		private void notificaSpegnimentoDisco()
		{
			Message m = this.handler.obtainMessage();
			Bundle b = new Bundle();	
			b.putInt("spegni", acceso);			
			m.setData(b);
			this.handler.sendMessage(m);
		}
		
		private void notificaAccensioneDisco(int indiceColore)
		{
			Message m = this.handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("accendi", daAccendere);
			b.putInt("ind", indiceColore);
			// acceso changes on the worker before sending, so nonCliccato and the next pass both
			// see the new disc.
			acceso = daAccendere;
			m.setData(b);
			this.handler.sendMessage(m);
		}
		
		private void notificaNonCliccato()
		{
			Message m = this.handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("nonCliccato", true);
			m.setData(b);
			this.handler.sendMessage(m);
		}
		
		/**
		 * Acts on the disc directly from the worker thread instead of posting a message.
		 */
		private void notificaComeSeFosseCliccato()
		{
			//Segnalo il disco come cliccato, cosi anche lui farà l'animazione
			//di errore quando sarà il momento di spegnersi
			dischi[acceso].comeFossecliccata();
		}
	}
	
	
	/**
	 * The list holds 0 to 23 in order, so the value removed at a random position equals that
	 * position. For example, a draw of 5 makes row 5 the target and leaves 23 indices without 5.
	 * This uses its own clock-seeded Random.
	 */
	private void associazioneColori()
	{
		ArrayList<Integer> indici = new ArrayList<Integer>(16);
		for(int i=0;i<24;i++)
		{
			indici.add(i);
		}
		
		Random random = new Random(new Date().getTime());
		int indice = random.nextInt(24);
		indice = indici.remove(indice).intValue();
		
		this.dischettoDaCliccare[0] = this.insiemiDischettiQuadricolore[indice][0];
		this.dischettoDaCliccare[1] = this.insiemiDischettiQuadricolore[indice][1];
		
		this.alIndiciElemeniDaNonCliccare = (ArrayList<Integer>)indici.clone();
	}
	


	
	/**
	 * Returns the target's lit drawable id, not its row index.
	 */
	public int getIdDiscoColoreScelto()
	{
		return this.dischettoDaCliccare[0];
	}

	@Override
	protected int getLivelloAttuale() {
		return 6;
	}
	
}
