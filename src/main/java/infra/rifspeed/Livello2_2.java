/*
 * Runs a timed reaction level on a grid of twelve disc views: a background thread repeatedly picks
 * three distinct discs, has the UI-thread handler light them, waits the current delay and then
 * judges whether the player reacted. At start two of the twelve two-colour pairs are drawn; one
 * orientation of each becomes a colour to tap (rows 0 and 1) and the other a colour to leave alone
 * (rows 2 and 3), while the third lit disc always shows a pair outside these two. Score changes,
 * sounds and vibration happen in the handler, which ends the level when the score manager reports
 * no shields left. The thread and the handler share the lit-disc indices, a cycle counter that
 * steps through the difficulty table, and flags in DispacciaErrori. The thread is created and
 * started in onAvvio and is stopped through ferma in onPause and livelloFinito.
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

public class Livello2_2 extends Livello
{
	/**
	 * One disc view per grid cell; disc i is added to celle[i], and the thread and the handler
	 * address discs by these indices 0 to 11.
	 */
	private ImgViewDisco[] dischi = new ImgViewDisco[12];
	/**
	 * Digit images for the score display, each placed in the layout whose id is "cifra" plus its
	 * index.
	 */
	private ImageView[] numeri = new ImageView[10];
	private LinearLayout[] celle = new LinearLayout[12]; 
	private LinearLayout[] cifreContapunti = new LinearLayout[10];
	
	/**
	 * Discs lit in the current cycle, copied from daAccendere1..3 just before the lighting message
	 * is sent. They start at 0, so the first cycle checks disc 0 three times.
	 */
	private int acceso1, acceso2, acceso3;
	private int daAccendere1, daAccendere2, daAccendere3;
	private Random random;
	Handler handler;
	
	private int immagineAttivaSelezionata;

	private int immagineClickCorrettoSelezionata;
	
	/**
	 * Column 0 holds the lit image and column 1 the image for a correct tap. Rows 2 and 3 are the
	 * reversed orientations of the pairs in rows 0 and 1, and they count as correct when left
	 * untapped.
	 */
	private int[][] coloriDaCliccare_NonCliccare = new int[4][2];
	private int cursoreIncrementi;	// Contiene l'indice di incrementi[][] che sta venendo utilizzato al momento.
	/**
	 * Counts thread cycles, not taps: settaAttesa adds one after each lighting and compares the
	 * count with the threshold column of incrementi.
	 */
	private int click = 0;
	private int clickErrati;
	private int incrementoPunteggio;
	private int incrementoPunti;
	private int viteRimanenti = 3;
	private long punteggioArrivato;
	
	// contiene le informazioni per l'incremento del grado di difficoltà. Per ogni giro, 
	// memorizza: dopo quanti click deve attivarsi il successivo incremento, il tempo che deve 
	// passare tra un'attivazione di dischi e l'altra e l'incremento dei punteggi.
	private int[][] incrementi = new int[][] {
			{6, 1500, 30},
			{15, 1200, 220},
			{24, 1000, 300},
			{36, 850, 450},
			{51, 700, 550},
			{69, 575, 615},
			{89, 475, 675},
			{114, 400, 690},
			{139, 375, 700},
			{999999, 350, 820}
			};
	
	/**
	 * Milliseconds the thread sleeps between lighting discs and judging them, taken from column 1
	 * of incrementi.
	 */
	private int attesaAttuale;
	/**
	 * The ten pair indices not drawn by associazioneColori; the third lit disc takes its colour
	 * from here, so it never matches a tap colour or its reversed form.
	 */
	ArrayList<Integer> indiciRimanenti = new ArrayList<Integer>();
	int[][][] insiemiDischettiBilocore = new int[][][]{		// Contiene i colori accoppiati a due a due:
			{{R.drawable.l1_ab, R.drawable.l1_abk},		// ab  abk
			{R.drawable.l1_ba, R.drawable.l1_bak}},		// ba  bak
			{{R.drawable.l1_ab_h, R.drawable.l1_abk_h},	// ab_h abk_h
			{R.drawable.l1_ba_h, R.drawable.l1_bak_h}},	//  ba_h bak_h
			{{R.drawable.l1_ar, R.drawable.l1_ark},		// ar ark
			{R.drawable.l1_ra, R.drawable.l1_rak}},		//ra rak
			{{R.drawable.l1_ar_h, R.drawable.l1_ark_h},		// ar_h ark_h
			{R.drawable.l1_ra_h, R.drawable.l1_rak_h}},	//ra_h rak_h
			{{R.drawable.l1_av, R.drawable.l1_avk},		// av avk
			{R.drawable.l1_va, R.drawable.l1_vak}},		//va vak
			{{R.drawable.l1_av_h, R.drawable.l1_avk_h},		// av_h avk_h
			{R.drawable.l1_va_h, R.drawable.l1_vak_h}},	//va_h vak_h
			{{R.drawable.l1_br, R.drawable.l1_brk},		// br brk
			{R.drawable.l1_rb, R.drawable.l1_rbk}},		//rb rbk
			{{R.drawable.l1_br_h, R.drawable.l1_brk_h},		//br_h brk_h
			{R.drawable.l1_rb_h, R.drawable.l1_rbk_h}},	//rb_h rbk_h
			{{R.drawable.l1_bv, R.drawable.l1_bvk},		// bv bvk
			{R.drawable.l1_vb, R.drawable.l1_vbk}},		//vb vbk
			{{R.drawable.l1_bv_h, R.drawable.l1_bvk_h},		// bv_h bvk_h
			{R.drawable.l1_vb_h, R.drawable.l1_vbk_h}},	//vb_h vbk_h
			{{R.drawable.l1_rv, R.drawable.l1_rvk},		// rv rvk
			{R.drawable.l1_vr, R.drawable.l1_vrk}},		//vr vrk
			{{R.drawable.l1_rv_h, R.drawable.l1_rvk_h},		//rv_h rvk_h
			{R.drawable.l1_vr_h, R.drawable.l1_vrk_h}},}	//vr_h vrk_h
	; 
	
	/**
	 * Stays null when vibration is off in Impostazioni; every vibrate call then throws inside a
	 * try whose empty catch skips it.
	 */
	private Vibrator vib;
	TextView txv;
	/**
	 * Lighting thread; it stays null until onAvvio runs with avviato true.
	 */
	GestisciAccensioneDischi g;
	private LayoutPausa dialogPausa;

	@Override
	protected int getLivelloAttuale()
	{
		// The same level number the starting pause dialog receives.
		return 5;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello2_2);
		
		try
		{
			// If the extras are missing, the exception is swallowed and punteggioArrivato stays 0.
			punteggioArrivato = this.getIntent().getExtras().getLong("punteggio");
		}
		
		catch (Exception e)
		{
			
		}
		
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Date d = new Date();

		// Shared by the handler and the lighting thread; seeding it with the current time gives a
		// different sequence in each game.
		random = new Random(d.getTime());
		// Must run before any lighting, because it fills coloriDaCliccare_NonCliccare and
		// indiciRimanenti, which the handler reads.
		associazioneColori();
		
		// Created on the UI thread, so its messages are handled on that thread; each disc receives
		// this same handler.
		handler = new HandlerAccensioneDischiEClickErrati();
		
		// The 30000 given here is the same score that controllaFinePartita requires for a win.
		gestorePunteggi = new GestorePunteggi(this, this, 30000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		
		if (Impostazioni.getVibrazione())
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// Difficulty starts at row 0 of incrementi, which is a 1500 ms reaction window.
		attesaAttuale = incrementi[0][1];
		cursoreIncrementi = 0;
		
		
		// Any failure for a digit, such as a "cifra" id that is not in the layout, is swallowed
		// and leaves that digit without an image view.
		for (int i = 9; i >= 0; i--)
		{
			int id = getResources().getIdentifier("cifra" + i, "id", getPackageName());
			numeri[i] = new ImageView(this);

			try
			{
				cifreContapunti[i] = (LinearLayout) findViewById(id);
				
				numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5F, 'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25F, 'L'));
				cifreContapunti[i].addView(numeri[i]);
			}

			catch (Exception ex)
			{
			}

		}	
		
		

		for (int i = 0; i < 12; i++)
		{
			dischi[i] = new ImgViewDisco(this, this, handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco = 0;
			
			try
			{
				// If the size lookup throws, dimDisco stays 0 and is applied as the cap anyway.
				dimDisco = Dimensioni.percSchermo(this, 23.0F, 'L');
			}
			
			catch(Exception e)
			{
				
			}
			
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
			
		}		
		

		// The order of this table fixes which cell each disc index occupies.
		celle[0] = (LinearLayout) findViewById(R.id.cella2_1_6);
		celle[1] = (LinearLayout) findViewById(R.id.cella2_2_6);
		celle[2] = (LinearLayout) findViewById(R.id.cella2_3_6);
		celle[3] = (LinearLayout) findViewById(R.id.cella3_1_6);
		celle[4] = (LinearLayout) findViewById(R.id.cella3_2_6);
		celle[5] = (LinearLayout) findViewById(R.id.cella3_3_6);
		celle[6] = (LinearLayout) findViewById(R.id.cella4_1_6);
		celle[7] = (LinearLayout) findViewById(R.id.cella4_2_6);
		celle[8] = (LinearLayout) findViewById(R.id.cella4_3_6);
		celle[9] = (LinearLayout) findViewById(R.id.cella5_1_6);
		celle[10] = (LinearLayout) findViewById(R.id.cella5_2_6);
		celle[11] = (LinearLayout) findViewById(R.id.cella5_3_6);

		for (int i = 0; i < 12; i++)
		{
			celle[i].addView(dischi[i]);

		}

		// The full index list 0 to 11, which the thread clones on each cycle to draw three
		// distinct discs.
		alDischi = new ArrayList<Integer>();
		
		for (int j = 0; j < 12; j++)
			alDischi.add(j);

		DispacciaErrori.inizializza();
	}
	
	@Override
	public void onAvvio(boolean avviato)
	{		
		// After a 200 ms pause on the calling thread, a fresh lighting thread starts with the
		// current delay; a new thread object is made on every call with avviato true.
		if (avviato)
		{	
			try
			{
				Thread.sleep(200);
			}
			
			catch (Exception e)
			{
				
			}
			
			g = new GestisciAccensioneDischi(handler);
			g.setAttesa(attesaAttuale);
			g.start();
			
			
			super.onAvvio(avviato);
		}
	}

	private void settaAttesa()
	{
		click++;
		
		// Each check moves the cursor at most one row. Example: on the sixth cycle click is 6,
		// which reaches row 0's threshold of 6, so the cursor moves to 1, the delay becomes 1200
		// ms and the increment 220. The last row's threshold of 999999 holds the cursor at 9 until
		// that many cycles pass.
		if (click >= incrementi[cursoreIncrementi][0])
		{
			cursoreIncrementi++;
			attesaAttuale = incrementi[cursoreIncrementi][1];
			g.setAttesa(attesaAttuale);

		}
	}
	
	public int getIncrementoAttuale()
	{
		// Points added for a correct tap at the current difficulty, for example 30 at row 0.
		return incrementi[cursoreIncrementi][2];
	}
	
	@Override
	public void onPause()
	{
		// There are three paths: leaving from the pause layout only closes its dialog; an
		// unplanned pause flags DispacciaErrori as paused and stops the thread; a deliberate close
		// stops the thread and finishes the activity.
		if (homeDaLayoutPause)
		{
			try
			{
				dialogPausa.dismiss();
			}
			
			catch (Exception e)
			{
				
			}

				super.onPause();
		}
		
		else
		{
			if (!chiusuraVoluta)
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
	}
	
	@Override
	public void onResume()
	{
		// At first creation, or on return from the pause layout, the starting dialog shows the
		// carried-in score; otherwise the resume dialog shows the current total.
		// setCancelable(false) stops the back key from dismissing either one.
		if (primaCreazione || homeDaLayoutPause)
		{
			generaDialogPausaIniziale();
		}
		
		else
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
		
		super.onResume();
	}
	
	private void generaDialogPausaIniziale()
	{
		dialogPausa = new LayoutPausa();
		dialogPausa.setLivello(5);
		// Uses the score read from the intent, not the score manager's total.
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
		// The thread notices the cleared run flag only between steps, so any sleep already in
		// progress finishes first.
		g.ferma();
	}

	private ArrayList<Integer> alDischi;

	
	/**
	 * Draws two different pairs and gives each a random orientation for its tap row, with the
	 * other orientation going to its leave-alone row. remove(int) takes a position and returns the
	 * value there, so the second draw over the eleven remaining values cannot repeat the first.
	 * For example, draws of 5 and then 5 take pair 5 and then pair 6. The ten unused pairs are
	 * cloned into indiciRimanenti.
	 */
	private void associazioneColori()
	{
		ArrayList<Integer> indici = new ArrayList<Integer>(16);

		for (int j = 0; j < 12; j++)
			indici.add(j);
		
		// A local generator that shadows the random field.
		Random random = new Random(new Date().getTime());
		
		int indice = random.nextInt(12);
		indice = indici.remove(indice);
		// indice2 is always the other orientation: 1 when indice1 is 0, and 0 when it is 1.
		int indice1 = random.nextInt(2), indice2 = 1 - indice1;
		
		coloriDaCliccare_NonCliccare[0][0] = insiemiDischettiBilocore[indice][indice1][0];
		coloriDaCliccare_NonCliccare[0][1] = insiemiDischettiBilocore[indice][indice1][1];
		coloriDaCliccare_NonCliccare[2][0] = insiemiDischettiBilocore[indice][indice2][0];
		coloriDaCliccare_NonCliccare[2][1] = insiemiDischettiBilocore[indice][indice2][1];

		indice = random.nextInt(11);
		indice = indici.remove(indice);
		indice1 = random.nextInt(2);
		indice2 = 1 - indice1;

		
		coloriDaCliccare_NonCliccare[1][0] = insiemiDischettiBilocore[indice][indice1][0];
		coloriDaCliccare_NonCliccare[1][1] = insiemiDischettiBilocore[indice][indice1][1];
		coloriDaCliccare_NonCliccare[3][0] = insiemiDischettiBilocore[indice][indice2][0];
		coloriDaCliccare_NonCliccare[3][1] = insiemiDischettiBilocore[indice][indice2][1];
		
		indiciRimanenti = (ArrayList<Integer>) indici.clone();

	}

	// NB: i due elementi sono id delle immagini attive dei colori da cliccare.
	public int[] getIdDiscoColoreDaCliccare()
	{
		return new int[] {coloriDaCliccare_NonCliccare[0][0], coloriDaCliccare_NonCliccare[1][0]};
	}

	public int getIdDiscoColoreScelto()
	{
		return immagineAttivaSelezionata;
	}
	

	/**
	 * Runs on the UI thread and acts on the first key it finds, in the order accendi1, spegni1,
	 * comeclick, click, nonCliccato; it does nothing once getStop reports true.
	 */
	private class HandlerAccensioneDischiEClickErrati extends Handler
	{
		private int spegni1, spegni2, spegni3, accendi1, accendi2, accendi3;

		public void handleMessage(Message msg)
		{
			if (!getStop())
			{

				Bundle bundle = msg.getData();

				if (bundle.containsKey("accendi1"))
				{
					// Taps are accepted only while discs are lit, and are refused again on the
					// switch-off message.
					settaAccettaTouch(true);
					
					int ind1 = bundle.getInt("ind1");
					int ind2 = bundle.getInt("ind2");
					
					accendi1 = bundle.getInt("accendi1");
					accendi2 = bundle.getInt("accendi2");
					accendi3 = bundle.getInt("accendi3");


					// Only a tap colour (row 0 or 1) is lit with plain attiva(); rows 2 and 3, and
					// the other two discs, use attiva(false).
					if (ind1 == 2 || ind1 == 3)
					{
						dischi[accendi1].immagineAttiva = coloriDaCliccare_NonCliccare[ind1][0];
						dischi[accendi1].immagineClickCorretto = coloriDaCliccare_NonCliccare[ind1][1];
						dischi[accendi1].attiva(false);
					} 
					else
					{

						dischi[accendi1].immagineAttiva = coloriDaCliccare_NonCliccare[ind1][0];
						dischi[accendi1].immagineClickCorretto = coloriDaCliccare_NonCliccare[ind1][1];
						
						dischi[accendi1].attiva();

					}
					

					// The second disc always shows a leave-alone colour, because the thread sends
					// ind2 as 2 or 3.
					dischi[accendi2].immagineAttiva = coloriDaCliccare_NonCliccare[ind2][0];
					dischi[accendi2].immagineClickCorretto = coloriDaCliccare_NonCliccare[ind2][1];
					dischi[accendi2].attiva(false);
					
					// Sul terzo disco dev'essere acceso un colore diverso da quelli
					// attivi sugli altri due
					int discoCasualeDanonClic = indiciRimanenti.get(random.nextInt(10)), primaOsecondacoppia = random.nextInt(2);
					
					// nextInt(10) covers exactly the ten entries of indiciRimanenti, and the
					// orientation is also random.
					dischi[accendi3].immagineAttiva = insiemiDischettiBilocore[discoCasualeDanonClic][primaOsecondacoppia][0];
					dischi[accendi3].immagineClickCorretto = insiemiDischettiBilocore[discoCasualeDanonClic][primaOsecondacoppia][1];
					
					
					dischi[accendi3].attiva(false);
				}

				else if (bundle.containsKey("spegni1"))
				{
					settaAccettaTouch(false);
					spegni1 = bundle.getInt("spegni1");
					spegni2 = bundle.getInt("spegni2");
					spegni3 = bundle.getInt("spegni3");

					dischi[spegni1].disattiva();
					dischi[spegni2].disattiva();
					dischi[spegni3].disattiva();
				}

				else if (bundle.containsKey("comeclick"))
				{
					
					// Gives the same reward, sound and vibration as a correct click; the thread in
					// this class never sends this key.
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					
					try
					{
						sound.play(sSuonoClickCorretto, volumeSuono,
								volumeSuono, 1, 0, 1);
					}
					
					catch (Exception e)
					{
					}
					
					try
					{
						vib.vibrate(50);
					}
					
					catch(Exception e)
					{
						
					}
					
				}

				else if (bundle.containsKey("click"))
				{
					// The boolean separates right from wrong: right adds the current increment,
					// wrong subtracts and may end the game.
					if (bundle.getBoolean("click"))
					{
						gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
						
						try
						{
							vib.vibrate(50);
						}
						
						catch(Exception e)
						{
							
						}
							
						try
						{
							sound.play(sSuonoClickCorretto, volumeSuono,
								volumeSuono, 1, 0, 1);
						}
						
						catch (Exception e)
						{
						}	
					}
					
					else
					{
						gestorePunteggi.decrementaPunteggi();
						
						try
						{
							vib.vibrate(125);
						}
						
						catch(Exception e)
						{
							
						}
							
						try
						{
							sound.play(sSuonoClickErrato, volumeSuono,
								volumeSuono, 1, 0, 1);
						}
						
						catch (Exception e)
						{
						}
						
						// The end check follows only the score decrements in this handler.
						controllaFinePartita();
					}		
				}

				else if (bundle.containsKey("nonCliccato"))
				{
					// acceso1 is the disc that may carry a tap colour, so it is the one marked as
					// missed.
					dischi[acceso1].nonCliccato();
					gestorePunteggi.decrementaPunteggi();
					controllaFinePartita();
					
					try
					{
						vib.vibrate(125);
					}
						
					catch (Exception e)
					{
					}
					
					try
					{
						sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1);
					}
					
					catch (Exception e)
					{
					}	
				}
			}
		}

		private void controllaFinePartita()
		{
			// With no shields left the level ends: a win if the best score reached in the level is
			// at least 30000, otherwise a loss, each with its own sound.
			if (gestorePunteggi.getNumeroScudi() == 0)
			{
				if (gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 30000)
				{
					try
					{
						sound.play(sSuonoVittoria, volumeSuono,
								volumeSuono, 1, 0, 1);
						
					}
					
					catch (Exception e)
					{
					}
					
					fineLivello(true);
				}

				else
				{
					try
					{
						sound.play(sSuonoSconfitta, volumeSuono,
								volumeSuono, 1, 0, 1);
						
					}
					
					catch (Exception e)
					{
					}
					
					fineLivello(false);
				}
			}
		}

	}

	// NB: questo thread lavora su una copia di alDischi e a ogni ciclo ne
	// rimuove a caso tre elementi, i dischi da accendere.
	private class GestisciAccensioneDischi extends Thread
	{
		/**
		 * volatile, so a ferma call from the UI thread is seen by the loop; it is checked between
		 * steps.
		 */
		private volatile boolean run = true;
		private Handler handler;
		/**
		 * Reaction time in milliseconds, set before start and afterwards by settaAttesa from this
		 * thread.
		 */
		private int attesa = 0;

		public GestisciAccensioneDischi(Handler handler)
		{
			this.handler = handler;
		}
		
		public void run()
		{
			while (run)
			{
				int indicecolore1, indicecolore2;
				

				// Taking three random positions from a clone of 0..11 yields three distinct discs
				// and leaves alDischi unchanged.
				ArrayList<Integer> al = (ArrayList<Integer>) alDischi.clone();
				Integer daAccendere1int = al.remove(random.nextInt(al.size()));

				daAccendere1 = daAccendere1int.intValue();
				Integer daAccendere2Int = al.remove(random.nextInt(al.size()));

				daAccendere2 = daAccendere2Int.intValue();
				Integer daAccendere3int = al.remove(random.nextInt(al.size()));

				daAccendere3 = daAccendere3int.intValue();

				// Only the next statement belongs to the else. The first disc gets a leave-alone
				// colour one time in ten: one draw in five picks 0 to 3, half of those are 2 or 3,
				// and 1/5 × 1/2 = 1/10.
				if (random.nextInt(5) == 4)
					indicecolore1 = random.nextInt(4);
				
				else
					indicecolore1 = random.nextInt(2);		// 0 o 1

					
					indicecolore2 = 2 + random.nextInt(2);
					
					// If any disc from the last cycle is not yet at its rest image, the handler is
					// asked to switch the three off, and the loop below polls every 20 ms until
					// all rest or the thread is stopped.
					if ((dischi[acceso1].getImmagineInVisualizzazione() != dischi[acceso1].immagineRiposo)
							|| (dischi[acceso2].getImmagineInVisualizzazione() != dischi[acceso2].immagineRiposo) 
							|| (dischi[acceso3].getImmagineInVisualizzazione() != dischi[acceso3].immagineRiposo))
					{
						notificaSpegnimentoDisco();
					}

					while (run && ((dischi[acceso1].getImmagineInVisualizzazione() != dischi[acceso1].immagineRiposo) 
							|| (dischi[acceso2].getImmagineInVisualizzazione() != 
								dischi[acceso2].immagineRiposo) || (dischi[acceso3].getImmagineInVisualizzazione() != 
										dischi[acceso3].immagineRiposo)))
					{
						try
						{
							Thread.sleep(20);
						}
						
						catch (Exception e)
						{
						}
					}				

					try
					{
						Thread.sleep(100);
					} 
					
					catch (Exception e)
					{
					}
					// This also replaces acceso1..3 with the new discs before the handler sees the
					// message.
					if(run) notificaAccensioneDisco(indicecolore1, indicecolore2);

					try
					{
						Thread.sleep(attesa);
					} 
					
					catch (Exception e)
					{
					}
					
					if(run) settaAttesa();

					if (run)
					{
						// An untapped cycle is judged here unless an error is already being
						// signalled. A tap colour on the first disc counts as a miss; a
						// leave-alone colour counts as correct, and all three discs are shown as
						// if tapped. The 300 ms hold keeps the signalling flag set while the
						// result is shown.
						if (!getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione() && 
								!DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() &&
								!DispacciaErrori.getDiscoDaNonCliccareCliccato())
						{
							DispacciaErrori.setInSegnalazione();
							
							if (indicecolore1 != 2 && indicecolore1 != 3)
								notificaNonCliccato();
							
							else
							{
								notificaComeSeFosseCliccato(1);
								notificaComeSeFosseCliccato(2);
							}
							
							try
							{
								Thread.sleep(300);
							}
							
							catch (Exception e)
							{
								
							}
							
							DispacciaErrori.unsetInSegnalazione();
						}
					}
					
					if (run)
					{				
						// After a tap, the second and third discs are shown as handled, unless an
						// error is being signalled or the discs went out for a wrong tap on
						// another disc.
						if (getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione() && 
								!DispacciaErrori.getSpentoPerClickErratoSuAltroDisco())
							notificaComeSeFosseCliccato(2);
						
					}
					
					// notificaComeSeFosseCliccato sets this flag, and the thread waits in 20 ms
					// steps until DispacciaErrori reports it cleared.
					while (DispacciaErrori.getInSegnalazioneCorretta())
					{
						try
						{
							Thread.sleep(20);
						} 
						
						catch (Exception e)
						{
						}
					}
					
					if (run)
					{
						// Clearing the tap and error flags lets the next cycle be judged afresh.
						resetCliccato();		// NB: cliccato va settato a false. 
						DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
						DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
					}
			}
		}

		public void ferma()
		{
			run = false;
		}

		public void via()
		{
			run = true;
		}

		public void setAttesa(int a)
		{
			attesa = a;
		}

		public int getAttesa()
		{
			return attesa;
		}

		private void notificaSpegnimentoDisco()
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			// acceso1..3 still hold the previous cycle's discs here, because only
			// notificaAccensioneDisco replaces them.
			bundle.putInt("spegni1", acceso1);
			bundle.putInt("spegni2", acceso2);
			bundle.putInt("spegni3", acceso3);
			msg.setData(bundle);

			handler.sendMessage(msg);
		}
		
		private void notificaAccensioneDisco(int indiceColore1, int indiceColore2)
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("accendi1", daAccendere1);
			bundle.putInt("accendi2", daAccendere2);
			bundle.putInt("accendi3", daAccendere3);
			bundle.putInt("ind1", indiceColore1);
			bundle.putInt("ind2", indiceColore2);
			
			
			// Set on this thread before sending, so the judgement later in the cycle and the
			// handler's nonCliccato both refer to these discs.
			acceso1 = daAccendere1;
			acceso2 = daAccendere2;
			acceso3 = daAccendere3;
			
			msg.setData(bundle);

			handler.sendMessage(msg);
		}
		
		private void notificaNonCliccato()
		{
			Message m = handler.obtainMessage();
			Bundle b = new Bundle();
			
			b.putBoolean("nonCliccato", true);
			
			m.setData(b);
			handler.sendMessage(m);
		}
		
		private void notificaComeSeFosseCliccato(int x)
		{
			// Raises the flag that run then waits on; an x of 1 marks only the first disc, and any
			// other value marks the second and third.
			DispacciaErrori.setInSegnalazioneCorretta();
			
			if (x == 1)
				dischi[acceso1].comeFossecliccata();
			
			else
			{
				dischi[acceso2].comeFossecliccata();
				dischi[acceso3].comeFossecliccata();
			}
		}
	}
}
