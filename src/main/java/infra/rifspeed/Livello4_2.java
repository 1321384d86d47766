/*
 * Runs a colour-memory level on a 3x3 grid of discs. A background thread draws a sequence of disc
 * and colour pairs from the current step of the difficulty table and shows them one at a time. It
 * then arms each disc in turn and waits for a correct click, a timeout or an error signal. The
 * thread never touches views directly: it posts Bundle messages to handlers on the UI thread, and
 * the bundle keys choose whether to light, dim, arm, score or outline. The thread and the handlers
 * share activity fields and the DispacciaErrori flags. onCreate builds the views, onResume shows
 * the pause dialog, onAvvio starts the thread, and onPause or livelloFinito stop it through ferma.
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

public class Livello4_2 extends Livello implements ILivelliMemoriaColore
{
	private ImgViewDisco[] dischi;
	private LinearLayout layoutPrincipale;
	private LinearLayout[] celle;
	private LinearLayout[] celleSelezione;
	private ImageView[] imgDscSelezione;
	/**
	 * Three pairs of {resting drawable, correct-click drawable}, picked at random in onCreate. A
	 * colour index 0..2, sent as "ind1" in messages, selects one of these pairs.
	 */
	int[][] coloriDischetti;
	/**
	 * Hash codes of the three selection views, in the same order as coloriDischetti, so
	 * onClickPerCambContorno can map a tapped view back to its colour index.
	 */
	int[] arrayCodHashImgDaCliccare;
	private ArrayList<Integer> alDischi;
	private Vibrator vib;
	private int incrementoPunti;
	private ImageView[] numeri;
	private LinearLayout[] cifreContapunti;
	private Random random;
	/**
	 * daAccendere1 is the disc the thread will light next, and daPorreInAttesa is the disc the
	 * player must tap now. acceso1 is copied from daAccendere1 when the light message is sent, so
	 * a later "spegni1" message dims that same disc.
	 */
	private int daAccendere1;
	private int daPorreInAttesa;
	private int acceso1;
	private int clickErrati, click = 0;
	/**
	 * Set by onPause and cleared by onResume; while it is set, the sequence display stops early
	 * and sets interruzioneGenerazioneSequenaPerPausa.
	 */
	private boolean inStatoDiPausa = false;
	private boolean interruzioneGenerazioneSequenaPerPausa = false;
	private int viteRimanenti = 3;
	private int inAttesa;
	private int attesaAttuale;
	private LayoutPausa dialogPausa;
	/**
	 * Indice del passo corrente in incrementi: avanza a ogni sequenza
	 * completata.
	 */
	private int cursoreIncrementi = 0;
	/**
	 * Per ogni passo: numero di dischetti della sequenza, attesa iniziale,
	 * tempo massimo per il click (usato anche come incremento dei punti) e
	 * tempo di visualizzazione di ogni dischetto
	 */
	private int[][] incrementi =
	{
			{ 5, 800, 3000, 2000 },
			{ 6, 1300, 2900, 1900 },
			{ 7, 1600, 2800, 1800 },
			{ 8, 2000, 2650, 1700 },
			{ 9, 3000, 2500, 1600 },
			{ 10, 3600, 2300, 1500 },
			{ 11, 4400, 2200, 1450 },
			{ 12, 5000, 2100, 1400 },
			{ 13, 5500, 2000, 1350 },
			{ 14, 6000, 1950, 1300 },
			{ 15, 6400, 1900, 1200 },
			{ 16, 6700, 1800, 1100 },
			{ 17, 7000, 1700, 1000 },
			{ 18, 7200, 1600, 950 },
			{ 19, 7400, 1500, 900 },
			{ 20, 7600, 1500, 900 },
			{ 21, 7800, 1450, 875 },
			{ 22, 8000, 1450, 875 },
			{ 23, 8300, 1400, 850 },
			{ 24, 8500, 1350, 800 },
			{ 25, 9000, 1250, 750 } };
	/**
	 * Colour index 0..2 the player has chosen; set by a tap on a selection view or by a "cassetta"
	 * message.
	 */
	private int dischettoSelezionatoScelto = 0;
	/**
	 * Score carried over from the previous level through the "punteggio" extra; it stays 0 if the
	 * extra is absent.
	 */
	private long punteggioArrivato = 0;

	Handler handler;
	public Handler handlerBack;
	TextView txv;

	/**
	 * Created only in onAvvio; onPause and livelloFinito call ferma on it, so onAvvio must have
	 * run before either of them.
	 */
	GestisciAccensioneDischi accensioneDischi;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livello4_2);
		layoutPrincipale = (LinearLayout) this.findViewById(R.id.layoutPrinc14);

		try
		{
			// A missing extras bundle throws here, and the empty catch leaves the score at 0.
			punteggioArrivato = getIntent().getExtras().getLong(
					"punteggio");
		}
		catch (Exception er)
		{
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Date d = new Date();
		// Seeded with the current time so the colour choice differs between runs.
		random = new Random(d.getTime());
		handler = new HandlerAccensioneDischiEClickErrati(this);
		handlerBack = new HandlerBack(this);
		// Four colours, each a pair of {resting image, correct-click image}; three of them are
		// kept below.
		ArrayList<int[]> dischettiMonocromatici = new ArrayList<int[]>();
		int[] dischetto1 =
		{ R.drawable.l1_a, R.drawable.l1_ak };
		dischettiMonocromatici.add(dischetto1);
		dischetto1 = new int[]
		{ R.drawable.l1_b, R.drawable.l1_bk };
		dischettiMonocromatici.add(dischetto1);
		dischetto1 = new int[]
		{ R.drawable.l1_r, R.drawable.l1_rk };
		dischettiMonocromatici.add(dischetto1);
		dischetto1 = new int[]
		{ R.drawable.l1_v, R.drawable.l1_vk };
		dischettiMonocromatici.add(dischetto1);

		arrayCodHashImgDaCliccare = new int[3];
		dischi = new ImgViewDisco[9];
		numeri = new ImageView[10];
		celle = new LinearLayout[9];
		cifreContapunti = new LinearLayout[10];

		// The 50000 passed here is the same value controllaFinePartita compares with the best
		// score reached in this level.
		gestorePunteggi = new GestorePunteggi(this, this, 50000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);

		// vib stays null when vibration is off; every vibrate call is wrapped in try, so nothing
		// vibrates in that case.
		if (Impostazioni.getVibrazione())
			vib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

		this.attesaAttuale = incrementi[0][1];

		// Adds one digit view for each layout id "cifra9" down to "cifra0"; if an id is missing,
		// the exception is swallowed and that digit is skipped.
		for (int i = 9; i >= 0; i--)
		{
			int id = getResources().getIdentifier("cifra" + i, "id",
					getPackageName());
			numeri[i] = new ImageView(this);

			try
			{
				cifreContapunti[i] = (LinearLayout) findViewById(id);
				numeri[i].setImageDrawable(getResources().getDrawable(
						R.drawable.i8s));
				numeri[i].setAdjustViewBounds(true);
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
				cifreContapunti[i].addView(numeri[i]);
			}
			catch (Exception er)
			{
			}
		}
		for (int i = 0; i < 9; i++)
		{
			// Each disc gets the handler, so it can post messages to the UI-thread dispatcher.
			dischi[i] = new ImgViewDisco(this, this, handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco = 0;
			try
			{
				// If the size lookup fails, dimDisco stays 0.
				dimDisco = Dimensioni.percSchermo(this, 23.0f, 'L');
			}
			catch (Exception er)
			{
			}
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);

		}
		coloriDischetti = new int[3][];

		// Draws from a shrinking list, so the three colours are distinct. nextInt(4-i) gives 0..3,
		// then 0..2, then 0..1. Example: draws 2,0,1 on [a,b,r,v] give r, then a from [a,b,v],
		// then v from [b,v].
		for (int i = 0; i < 3; i++)
			this.coloriDischetti[i] = dischettiMonocromatici.remove(random
					.nextInt(4 - i));

		imgDscSelezione = new ImageView[3];
		imgDscSelezione[0] = new ImageView(this);
		imgDscSelezione[1] = new ImageView(this);
		imgDscSelezione[2] = new ImageView(this);

		imgDscSelezione[0].setAdjustViewBounds(true);
		imgDscSelezione[1].setAdjustViewBounds(true);
		imgDscSelezione[2].setAdjustViewBounds(true);
		imgDscSelezione[0].setImageDrawable(getResources().getDrawable(
				coloriDischetti[0][0]));
		imgDscSelezione[1].setImageDrawable(getResources().getDrawable(
				coloriDischetti[1][0]));
		imgDscSelezione[2].setImageDrawable(getResources().getDrawable(
				coloriDischetti[2][0]));

		imgDscSelezione[0].setOnClickListener(onClickPerCambContorno);
		imgDscSelezione[1].setOnClickListener(onClickPerCambContorno);
		imgDscSelezione[2].setOnClickListener(onClickPerCambContorno);

		// Records identity hashes so onClick can match the clicked view.
		for (int i = 0; i < 3; i++)
			this.arrayCodHashImgDaCliccare[i] = imgDscSelezione[i].hashCode();
		// Cells are stored row by row (index = row*3 + column); disc i is added to cell i below.
		celle[0] = (LinearLayout) findViewById(R.id.cella1_1_14);
		celle[1] = (LinearLayout) findViewById(R.id.cella1_2_14);
		celle[2] = (LinearLayout) findViewById(R.id.cella1_3_14);
		celle[3] = (LinearLayout) findViewById(R.id.cella2_1_14);
		celle[4] = (LinearLayout) findViewById(R.id.cella2_2_14);
		celle[5] = (LinearLayout) findViewById(R.id.cella2_3_14);
		celle[6] = (LinearLayout) findViewById(R.id.cella3_1_14);
		celle[7] = (LinearLayout) findViewById(R.id.cella3_2_14);
		celle[8] = (LinearLayout) findViewById(R.id.cella3_3_14);
		celleSelezione = new LinearLayout[3];
		celleSelezione[0] = (LinearLayout) findViewById(R.id.cellaselezione1_14);
		celleSelezione[1] = (LinearLayout) findViewById(R.id.cellaselezione2_14);
		celleSelezione[2] = (LinearLayout) findViewById(R.id.cellaselezione3_14);

		celleSelezione[0].addView(imgDscSelezione[0]);
		celleSelezione[1].addView(imgDscSelezione[1]);
		celleSelezione[2].addView(imgDscSelezione[2]);

		for (int i = 0; i < 9; i++)
			celle[i].addView(dischi[i]);

		alDischi = new ArrayList<Integer>();

		for (int i = 0; i < 9; i++)
		{
			alDischi.add(i);

		}

		// Resets the shared error flags before the worker thread starts polling them.
		DispacciaErrori.inizializza();

	}

	View.OnClickListener onClickPerCambContorno = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			for (int i = 0; i < 3; i++)
			{
				// Views are matched by hash code; a view that matches none of the three changes
				// nothing.
				if (arrayCodHashImgDaCliccare[i] == v.hashCode())
				{
					// The outline is posted through handlerBack, and the chosen colour is stored
					// right away.
					settaback(i);
					dischettoSelezionatoScelto = i;
					break;
				}
			}

		}

		private void settaback(int i)
		{
			Message msg = handlerBack.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("back", i);
			msg.setData(bundle);
			handlerBack.sendMessage(msg);
		}

	};

	/**
	 * Runs on the UI thread. The keys are tested in a fixed order, so a bundle carrying several
	 * keys acts only on the first one found.
	 */
	private class HandlerAccensioneDischiEClickErrati extends Handler
	{
		private Context context;
		private int spegni1;
		private int accendi1;
		private int inAttesa;
		private int rimuoviAttesa;
		private ArrayList<int[]> alInsiemeDischettiScritteCpy;

		public HandlerAccensioneDischiEClickErrati(Context context)
		{
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// getStop drops any message that arrives after the level is stopped.
			if(getStop())return;
			Bundle bundle = msg.getData();
			if (bundle.containsKey("accendi1"))
			{
				settaAccettaTouch(true);
				int ind1 = bundle.getInt("ind1");
				this.accendi1 = bundle.getInt("accendi1");
				// Sets the images before attiva() so the disc shows colour ind1 and the matching
				// correct-click image.
				dischi[this.accendi1].immagineAttiva = coloriDischetti[ind1][0];
				dischi[accendi1].immagineClickCorretto = coloriDischetti[ind1][1];
				dischi[accendi1].attiva();
			}

			else if (bundle.containsKey("spegni1"))
			{
				settaAccettaTouch(false);
				this.spegni1 = bundle.getInt("spegni1");
				dischi[spegni1].disattiva();
			}
			else if (bundle.containsKey("attesaInizio"))
			{
				settaAccettaTouch(true);
				int ind1 = bundle.getInt("ind1");

				this.inAttesa = bundle.getInt("attesaInizio");
				dischi[this.inAttesa].immagineAttiva = coloriDischetti[ind1][0];
				dischi[this.inAttesa].immagineClickCorretto = coloriDischetti[ind1][1];
				dischi[inAttesa].attivaSenzaIlluminare(ind1);

			}
			else if (bundle.containsKey("attesaFine"))
			{
				settaAccettaTouch(false);
				this.rimuoviAttesa = bundle.getInt("attesaFine");
				dischi[this.rimuoviAttesa].disattiva();

			}

			else if (bundle.containsKey("click"))
			{
				if (bundle.getBoolean("click") == true)
				{
					// A correct click adds the current step's time limit, e.g. 3000 points on step
					// 0 and 1250 on the last step.
					gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
					try
					{
						sound.play(sSuonoClickCorretto, volumeSuono,
								volumeSuono, 1, 0, 1f);
					}
					catch (Exception e)
					{
					}
					try
					{
						vib.vibrate(50);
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
					catch (Exception e)
					{
					}
					try
					{
						sound.play(sSuonoClickErrato, volumeSuono,
								volumeSuono, 1, 0, 1f);
					}
					catch (Exception e)
					{
					}

					// A wrong click costs points and may end the game.
					controllaFinePartita();
				}
			}
			else if (bundle.containsKey("nonCliccato"))
			{
				// Uses acceso1, the disc lit last by the thread.
				dischi[acceso1].nonCliccatoMemoria();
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
					sound.play(sSuonoNonClick, volumeSuono,
							volumeSuono, 1, 0, 1f);
				}
				catch (Exception e)
				{
				}
			}
			else if (bundle.containsKey("cassetta"))
			{
				int indCasella = bundle.getInt("cassetta");

				// -1 is posted before a sequence is shown: the middle selection view shows the
				// cassetta image and all outlines are cleared.
				if (indCasella == -1)
				{
					imgDscSelezione[1].setImageDrawable(getResources()
							.getDrawable(R.drawable.cassetta));
					celleSelezione[0].setBackgroundDrawable(null);
					celleSelezione[1].setBackgroundDrawable(null);
					celleSelezione[2].setBackgroundDrawable(null);
				}
				else
				{
					// Any other value restores the middle colour image, outlines that cell and
					// makes it the chosen colour.
					imgDscSelezione[1].setImageDrawable(getResources()
							.getDrawable(coloriDischetti[1][0]));
					celleSelezione[0].setBackgroundDrawable(null);
					celleSelezione[1].setBackgroundDrawable(null);
					celleSelezione[2].setBackgroundDrawable(null);
					celleSelezione[indCasella]
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.contornodiscoselez2));

					dischettoSelezionatoScelto = indCasella;
				}
			}
		}

		private void controllaFinePartita()
		{
			// The game ends only when no shields are left; the result depends on whether the best
			// score in the level reached 50000.
			if (gestorePunteggi.getNumeroScudi() == 0)
			{
				if (gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 50000)
				{
					try
					{
						sound.play(sSuonoVittoria, volumeSuono,
								volumeSuono, 1, 0, 1f);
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
								volumeSuono, 1, 0, 1f);
					}
					catch (Exception e)
					{
					}
					fineLivello(false);
				}
			}
		}
	}

	class HandlerBack extends Handler
	{
		private Context context;

		public HandlerBack(Context context)
		{
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg)
		{
			if(getStop())return;
			Bundle bundle = msg.getData();
			if (bundle.containsKey("back"))
			{
				int i = bundle.getInt("back");
				// All three backgrounds are cleared first so only the tapped cell keeps an
				// outline.
				celleSelezione[0].setBackgroundDrawable(null);
				celleSelezione[1].setBackgroundDrawable(null);
				celleSelezione[2].setBackgroundDrawable(null);
				celleSelezione[i].setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.contornodiscoselez2));

			}

		}
	}

	private class GestisciAccensioneDischi extends Thread
	{

		private Handler handler;
		/**
		 * volatile so that ferma, called from the UI thread, is seen by this loop.
		 */
		private volatile boolean run =true;
		private int attesa = 0;
		private int[][] sequenzaSviluppata;

		/** Blocca i tocchi mentre la sequenza viene mostrata */
		View.OnTouchListener onTouchListenerNull = new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{

				return true;
			}
		};

		public GestisciAccensioneDischi(Handler handler)
		{
			this.handler = handler;
		}

		@Override
		public void run()
		{
			// Each pass waits 500 ms, shows a sequence for the current step, then waits for each
			// element in turn to be clicked, to time out or to raise an error signal.
			while (run)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (Exception e)
				{
				}
				// Holds the cursor at the last of the 21 steps, so later rounds keep showing 25
				// discs.
				if (cursoreIncrementi >= incrementi.length)
					cursoreIncrementi--;

				this.sequenzaSviluppata = sviluppaEVisualizzaSequenza(cursoreIncrementi);
				for (int i = 0; i < incrementi[cursoreIncrementi][0] && run;i++)
				{
					daPorreInAttesa = sequenzaSviluppata[i][0];
					notificaPosizioneInAttesa(sequenzaSviluppata[i][1]);
					// Resets the click flag that getCliccatoSenzaReset reads in the wait loop
					// below.
					cliccato = false;
					long tempoIniziale = System.currentTimeMillis();
					boolean nonCliccatoInTempo=false;
					// Polls every 20 ms. On step 0 the limit is 3000 ms, so about 150 polls pass
					// before a timeout.
					while (run && !nonCliccatoInTempo && !getCliccatoSenzaReset() && !DispacciaErrori.getInSegnalazione())
					{
						if (System.currentTimeMillis() - tempoIniziale > incrementi[cursoreIncrementi][2])
						{
							nonCliccatoInTempo=true;
						}
						try
						{
							Thread.sleep(20);
						}
						catch(Exception e){}

					}
					// On a timeout the thread raises the error signal itself and plays the
					// not-clicked effect on the armed disc.
					if (run && nonCliccatoInTempo)
					{
						DispacciaErrori.setInSegnalazione();
						dischi[daPorreInAttesa].nonCliccatoMemoria();
					}
					else if(run && DispacciaErrori.getInSegnalazione())
					{
						// An error already signalled by a click shows the silent not-clicked
						// effect, unless it was flagged as the right disc with the wrong colour.
						if(!DispacciaErrori.getDiscoGiustoColoreErrato())
							dischi[daPorreInAttesa].nonCliccatoMemoriaSenzasuono();
					}
					
					// Waits for both error and correct feedback to finish before arming the next
					// disc.
					while(run && (DispacciaErrori.getInSegnalazione() || DispacciaErrori.getInSegnalazioneCorretta()))
					{
						try
						{
							Thread.sleep(20);
						}
						catch(Exception e){}
						
					}
				}
				
				random.nextInt(4);
				
			// Only a sequence run to the end while still running moves on to the next step.
			if(run)
			{
				notificaSpegnimentoDisco();
				cursoreIncrementi++;
			}
			
				

			}
			

		}

		/**
		 * Each row of seq is {disc index, colour index 0..2}. While the sequence is shown, a
		 * listener that consumes every touch blocks the discs and the selection views. Each
		 * element is lit for incrementi[posInc][3] ms, then dimmed and followed by a 150 ms gap.
		 * Step 0 shows 5 elements and takes about 5 × 2150 = 10750 ms.
		 */
		private int[][] sviluppaEVisualizzaSequenza(int posInc)
		{
			GeneraSequenze gseq = new GeneraSequenze(new int[]
			{ 0, 1, 2 });
			int tempAttVis = incrementi[posInc][3];

			int[][] seq = gseq.generaSequenza(incrementi[posInc][0]);
			this.visualizzaImgCassetta(-1);
			for(int i=0;i<9;i++)
				dischi[i].setOnTouchListener(onTouchListenerNull);
			imgDscSelezione[0].setOnTouchListener(this.onTouchListenerNull);
			imgDscSelezione[1].setOnTouchListener(this.onTouchListenerNull);
			imgDscSelezione[2].setOnTouchListener(this.onTouchListenerNull);
			
			for (int i = 0; i < incrementi[posInc][0]&&run; i++)
			{
				// A pause cuts the display short and records the interruption.
				if(inStatoDiPausa){ interruzioneGenerazioneSequenaPerPausa=true;break;}
				daAccendere1 = seq[i][0];
				this.notificaAccensioneDisco(seq[i][1]);
				try{
					sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);}
					catch(Exception e){}
					
					try{vib.vibrate(50);}
					catch(Exception e){}
					
					try{Thread.sleep(tempAttVis);}
					catch(Exception e){}
										this.notificaSpegnimentoDisco();
											try{Thread.sleep(150);}
											catch(Exception e){}
			}
			// Preselects the colour of the first element the player must reproduce.
			this.visualizzaImgCassetta(seq[0][1]);
			for(int i=0;i<9;i++)
				dischi[i].setOnTouchListener(null);
			imgDscSelezione[0].setOnTouchListener(null);
			imgDscSelezione[1].setOnTouchListener(null);
			imgDscSelezione[2].setOnTouchListener(null);
			return seq;
		}

		public void ferma()
		{
			// Only clears the flag; the thread exits after its current sleep or poll.
			this.run=false;
		}
		public void via()
		{
			this.run=true;
		}

		public void setAttesa(int attesa)
		{
			this.attesa = attesa;
		}

		public int getAttesa()
		{
			return this.attesa;
		}

		private void visualizzaImgCassetta(int indcolore)
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("cassetta", indcolore);

			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		private void notificaSpegnimentoDisco()
		{
			Message msg = this.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("spegni1", acceso1);

			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}

		private void notificaAccensioneDisco(int indiceColore1)
		{
			Message msg = this.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("accendi1", daAccendere1);
			bundle.putInt("ind1", indiceColore1);

			// Recorded now so the later dim message targets the disc that was just lit.
			acceso1 = daAccendere1;

			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}

		

		private void notificaPosizioneInAttesa(int indColore)
		{
			Message msg = this.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("attesaInizio", daPorreInAttesa);
			bundle.putInt("ind1", indColore);

			// Sets the activity's inAttesa, not the handler's field of the same name.
			inAttesa = daPorreInAttesa;

			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}
		
		private void notificaNonCliccato()
		{
			Message msg = this.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("nonCliccato", true);

			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}

	}

	@Override
	public void onAvvio(boolean avvia)
	{
		if (avvia)
		{
			try
			{
				// Sleeps on the calling thread for 200 ms before the worker thread starts.
				Thread.sleep(200);
			}
			catch (Exception e)
			{
			}
			this.accensioneDischi = new GestisciAccensioneDischi(handler);
			this.accensioneDischi.start();
			super.onAvvio(avvia);
		}
	}
	
	public int getIncrementoAttuale()
	{
		// The time limit of the current step also serves as the points for each correct click.
		return this.incrementi[cursoreIncrementi][2];
	}

	
	@Override
	public void onPause()
	{
		// There are three cases: leaving from the pause layout only dismisses the dialog; an
		// unplanned pause stops the thread and marks the pause; an intended close stops the thread
		// and finishes the activity.
		if (homeDaLayoutPause)
		{
			try
			{
				this.dialogPausa.dismiss();
			}
			catch (Exception err)
			{
			}
			super.onPause();
		}
		else if (!chiusuraVoluta)
		{
			DispacciaErrori.setInPausa(true);
			this.accensioneDischi.ferma();
			this.inStatoDiPausa = true;
			super.onPause();

		}
		else
		{
			this.accensioneDischi.ferma();
			this.finish();
			super.onPause();
		}
	}

	@Override
	public void onResume()
	{
		// On first creation or on a return from the pause layout, the initial dialog shows the
		// carried-over score. Otherwise the dialog shows the current total and the pause flag is
		// cleared.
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

			FragmentManager f = this.getSupportFragmentManager();
			dialogPausa.setShowsDialog(true);
			dialogPausa.show(f, "dialg_pausa");
			this.inStatoDiPausa = false;

		}

		super.onResume();
	}

	private void generaDialogPausaIniziale()
	{
		this.dialogPausa = new LayoutPausa();
		dialogPausa.setLivello(this.getLivelloAttuale());
		dialogPausa.setPunteggio(punteggioArrivato);
		dialogPausa.setCancelable(false);
		dialogPausa.setActivityPadre(this);

		FragmentManager f = this.getSupportFragmentManager();
		dialogPausa.setShowsDialog(true);
		dialogPausa.show(f, "dialg_pausa");
	}

	@Override
	protected void livelloFinito()
	{
		// Stops the worker thread when the level ends.
		this.accensioneDischi.ferma();
	}

	@Override
	public int getDischettoSelezionatoScelto()
	{
		return this.dischettoSelezionatoScelto;
	}

	public int[][] getIdDiscoColoreDaCliccare()
	{
		// Returns the field itself, so callers share the same colour pairs.
		return this.coloriDischetti;
	}

	@Override
	protected int getLivelloAttuale()
	{
		return 13;
	}

}
