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

public class Livello3_2 extends Livello
{
	//Riferimenti ai 6 dischi presenti sullo schermo
	private ImgViewDisco[] dischi = new ImgViewDisco[6];
	//Riferimenti alle immagini dei numeri dei contapunti
	private ImageView[] numeri = new ImageView[10];
	//Riferimenti alle celle contenenti i dischi
	private LinearLayout[] celle = new LinearLayout[6];
	//Riferimenti alle celle dei contapunti
	private LinearLayout[] cifreContapunti = new LinearLayout[10];
	
	//Gestione della pausa
	private LayoutPausa dialogPausa;
	
	private ImageView imgScritta;
	
	private LinearLayout cellaScritta;
	
	//Random per la definizione di tutti i dischi
	private Random random;
	//Lista contenente tutti gli indici dei dischi
	private ArrayList<Integer> alDischi;
	private int click = 0;//Click totali
	private int viteRimanenti = 3;//Vite ancora rimanenti al giocatore
	TextView txv;
	//Vibratore dell'applicazione
	private Vibrator vib;
	//Gestione dell'accensione dei dischi
	GestisciAccensioneDischi gestoreAccensione;
	//Handler per ottenere i messaggi del thread gestore dell'accensione
	//per conoscere se il giocatore ha cliccato o meno
	Handler handler;
	//Per ogni livello di velocità: soglia di click, attesa tra le accensioni (ms)
	//e punti assegnati per un click corretto
	private int[][] incrementi = { {10,  2000, 220},
												{15,  1700, 350},
												{30, 1500, 450},
												{40, 1400, 600},
												{50, 1225, 800},
												{60, 1000, 900},
												{75, 875, 1000},
												{89, 775, 1200},
												{114, 650, 1300},
												{139, 550, 1400},
												{160, 450, 1550},
												{999999, 400, 2000}
											  };
	//Indice letto dell'array degli incrementi in base ai click corretti
	private int cursoreIncrementi;
	//Attesa attuale del thread gestore dell'accensione
	private int attesaAttuale;
	//Da accendere 1-2-3-4
	//Accendere indica il disco da accendere
	//Acceso indica il disco acceso al momento corrente
	private int daAccendere1,daAccendere2,daAccendere3,daAccendere4,acceso1,acceso2,acceso3,acceso4;
	//Indice all'immagine attiva selezionata
	private int immagineAttivaSelezionata;
	//Indice all'immagine del click corretto selezionato
	private int immagineClickCorrettoSelezionata;
	//Incremento del click corrente
	private int incrementoPunti;
	//Numero di click errati
	private int clickErrati;
	//Elenco lista dei dischetti e delle loro immagini
	ArrayList<int []> alInsiemeDischettiScritte;
	
	private long punteggioArrivato = 0L;
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.livello3_2);
		
		alInsiemeDischettiScritte=new ArrayList<int[]>();
		alInsiemeDischettiScritte.add(new int[]{ R.drawable.l1_a,R.drawable.l1_ak, R.drawable.a_n, R.drawable.a_a, R.drawable.a_b, R.drawable.a_r, R.drawable.a_v});
		alInsiemeDischettiScritte.add(new int[]{ R.drawable.l1_b, R.drawable.l1_bk, R.drawable.b_n, R.drawable.b_a, R.drawable.b_b, R.drawable.b_r, R.drawable.b_v});
		alInsiemeDischettiScritte.add(new int[]{ R.drawable.l1_r,R.drawable.l1_rk, R.drawable.r_n,R.drawable.r_a, R.drawable.r_b,R.drawable.r_r, R.drawable.r_v});
		alInsiemeDischettiScritte.add(new int[]{ R.drawable.l1_v,R.drawable.l1_vk, R.drawable.v_n, R.drawable.v_a, R.drawable.v_b, R.drawable.v_r,R.drawable.v_v});
		
		try
		{
			// If no extras arrive, getExtras() returns null and the exception is swallowed, so the
			// starting score stays 0.
			punteggioArrivato=this.getIntent().getExtras().getLong("punteggio");
		}
		//Se non arriva il punteggio nel bundle pazienza
		catch(Exception e)
		{}
		
		//Imposta lo stream di default per il suono
		//(musica)
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//Costruzione del gestore delle accensioni
		Date d=new Date();
		// Seeded with the current time, so the sequence of discs differs on each run.
		random=new Random(d.getTime());
		handler=new HandlerAccensioneDischiEClickErrati(this);
		
		//Costruzione del gestore dei punteggi e settaggio del punteggio arrivato
		gestorePunteggi=new GestorePunteggi(this,this,40000);
		gestorePunteggi.setPunteggioTotale(punteggioArrivato);
		
		
		//ottiene la vibrazione
		if(Impostazioni.getVibrazione())
		{
			// When vibration is off, vib stays null and each vibrate call throws inside its own
			// try block, so feedback continues without vibration.
			vib=(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		//Impostazione di default degli incrementi
		attesaAttuale=incrementi[0][1];
		cursoreIncrementi=0;
		//Costruzione dei numeri dei contapunti
		for(int i=9;i>=0;i--)
		{
			// Cells are looked up by name cifra0..cifra9. A missing cell is skipped by the empty
			// catch.
			int id=this.getResources().getIdentifier("cifra"+i, "id", this.getPackageName());
			numeri[i]=new ImageView(this);
			
			try
			{
				cifreContapunti[i]=(LinearLayout)this.findViewById(id);
				numeri[i].setImageDrawable(this.getResources().getDrawable(R.drawable.i8s));
							
				numeri[i].setAdjustViewBounds(true);
				
				numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
				numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
				
				cifreContapunti[i].addView(numeri[i]);
			}
			catch(Exception e)
			{}
		}
		
		for(int i=0;i< dischi.length;i++)
		{
			dischi[i]=new ImgViewDisco(this,this,handler);
			dischi[i].setAdjustViewBounds(true);
			int dimDisco=0;
			try
			{
			// If the size cannot be computed, the disc gets maximum size 0.
			dimDisco=Dimensioni.percSchermo(this, 23.0f, 'L');
			}
			catch(Exception e){};
			dischi[i].setMaxHeight(dimDisco);
			dischi[i].setMaxWidth(dimDisco);
			dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
			dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
		}

		//Costruzione dell'immagine della scritta selezionata
		imgScritta=new ImageView(this);
		imgScritta.setAdjustViewBounds(true);
		
		//Riferimenti alle celle dei dischi
		celle[0]=(LinearLayout)this.findViewById(R.id.cella2_1_10);
		celle[1]=(LinearLayout)this.findViewById(R.id.cella2_2_10);
		celle[2]=(LinearLayout)this.findViewById(R.id.cella2_3_10);
		celle[3]=(LinearLayout)this.findViewById(R.id.cella3_1_10);
		celle[4]=(LinearLayout)this.findViewById(R.id.cella3_2_10);
		celle[5]=(LinearLayout)this.findViewById(R.id.cella3_3_10);
		
		cellaScritta=(LinearLayout)this.findViewById(R.id.cellascritta_10);
		cellaScritta.addView(imgScritta);

		//Inserimento dei dischi nelle rispettive celle
		for(int i=0;i< 6;i++)
			celle[i].addView(dischi[i]);
		
		//Lista contenente tutti gli indici dei dischi
		alDischi=new ArrayList<Integer>();
		
		//Riempi di indici di dischi
		for(int i=0;i<6;i++)
		{
			alDischi.add(i);
		}
		DispacciaErrori.inizializza();
	}
	
	public void onAvvio(boolean t)
	{
		if(t)
		{
			try
			{
				// Waits 200 ms before the first round. Nothing starts when t is false.
				Thread.sleep(200);
			} catch (Exception e) {}
			
			//Avvio del gestore dell'accensione
			gestoreAccensione=new GestisciAccensioneDischi(handler);
			gestoreAccensione.setAttesa(attesaAttuale);
			gestoreAccensione.start();
			super.onAvvio(t);			
		}
	}

	private void settaAttesa()
	{
		//Quando i click raggiungono il tetto di quelli stabiliti come sopra
		if(++click>=incrementi[cursoreIncrementi][0])
		{
			//Incrementa l'indice della lista di punteggi
			cursoreIncrementi++;
			//setta la nuova attesa
			attesaAttuale=incrementi[cursoreIncrementi][1];
			//Comunica al thread accenditore la nuova attesa
			gestoreAccensione.setAttesa(attesaAttuale);
		}
	}

	//Handler dei messaggi del thread accenditore e dei click sui dischi
	private class HandlerAccensioneDischiEClickErrati extends Handler
	{
		private Context context;
		private int accendi1,accendi2,accendi3,accendi4, spegni1,spegni2,spegni3,spegni4;
		private ArrayList<int[]> alInsiemeDischettiScritteCpy;
		
		public HandlerAccensioneDischiEClickErrati(Context c)
		{
			context=c;
		}
		
		public void handleMessage(Message msg)
		{
			// Once the level is stopped, every message is ignored, including late ones from the
			// ignition thread.
			if(!getStop())
			{
			//Il gestore dell'accensione ha comunicato l'accensione a questa classe handler che tratterà questo messaggio
			Bundle bundle=msg.getData();
			if(bundle.containsKey("accendi1"))
			{
				
				// Touches are accepted only between a switch-on and the next switch-off message.
				settaAccettaTouch(true);
				
				// Each round removes entries from a copy, so the shared list keeps all four sets.
				// The int arrays themselves are read, not changed.
				alInsiemeDischettiScritteCpy=(ArrayList<int[]>)alInsiemeDischettiScritte.clone();
				
				int ind1=bundle.getInt("ind1");
				
				accendi1=bundle.getInt("accendi1");
				accendi2=bundle.getInt("accendi2");
				accendi3=bundle.getInt("accendi3");
				accendi4=bundle.getInt("accendi4");
				
				//Comunico in maniera estesa al primo disco di accendersi in quanto è il disco target
				dischi[accendi1].immagineAttiva=alInsiemeDischettiScritteCpy.get(ind1)[0];
				dischi[accendi1].immagineClickCorretto=alInsiemeDischettiScritteCpy.get(ind1)[1];
				dischi[accendi1].attiva();
				//Scelta tra un'immagine del colore di destinazione o un'altra	
								int indScrittacolorata=random.nextInt(10000);
								// About 75% of draws (2501..9999) give index 3..6, e.g. 7001 % 4 +
								// 3 = 4. The rest give 2..6, e.g. 1234 % 5 + 2 = 6. Indices 0 and
								// 1 are the disc images, so the caption always comes from 2..6.
								if(indScrittacolorata>2500)
								{
									indScrittacolorata=(indScrittacolorata%4)+3;
								}
								else
								{
									indScrittacolorata=(indScrittacolorata%5)+2;
								}
								
								//ind 1 è il disco target,per questo lo rimuovo
								imgScritta.setImageDrawable(context.getResources().getDrawable(alInsiemeDischettiScritteCpy.remove(ind1)[indScrittacolorata]));
								
	
				//Gli altri dischi prendono i colori rimanenti
				dischi[accendi2].immagineAttiva=alInsiemeDischettiScritteCpy.get(0)[0];
				dischi[accendi2].immagineClickCorretto=alInsiemeDischettiScritteCpy.remove(0)[1];
				dischi[accendi2].attiva(false);
				dischi[accendi3].immagineAttiva=alInsiemeDischettiScritteCpy.get(0)[0];
				dischi[accendi3].immagineClickCorretto=alInsiemeDischettiScritteCpy.remove(0)[1];
				dischi[accendi3].attiva(false);
				dischi[accendi4].immagineAttiva=alInsiemeDischettiScritteCpy.get(0)[0];
				dischi[accendi4].immagineClickCorretto=alInsiemeDischettiScritteCpy.remove(0)[1];
				dischi[accendi4].attiva(false);

			}
			else if (bundle.containsKey("spegni1"))
			{
				// Disattiva i dischi precedentemente accesi
				
				settaAccettaTouch(false);
				spegni1=bundle.getInt("spegni1");
				spegni2=bundle.getInt("spegni2");
				spegni3=bundle.getInt("spegni3");
				spegni4=bundle.getInt("spegni4");
				dischi[spegni1].disattiva();
				dischi[spegni2].disattiva();
				dischi[spegni3].disattiva();
				dischi[spegni4].disattiva();
			}
						else if(bundle.containsKey("click"))
						{
							//Settaggio del click negativo o positivo al gestore dei punteggi
							if(bundle.getBoolean("click"))
							{
								// The points depend on the current speed row, e.g. 220 in row 0
								// and 2000 in the last row.
								gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
								
								try
								{
								sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1.0f);									
								}
								catch(Exception e)
								{}
								
								try
								{
									vib.vibrate(50);									
								}
								catch(Exception e){}
							}
							else
							{
								gestorePunteggi.decrementaPunteggi();
								
								try
								{
									vib.vibrate(125);									
								}
								catch(Exception e){}
								
								try
								{
								sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1.0f);									
								}
								catch(Exception e){}
								
								controllaFinePartita();
							}
						}
						//Quando arriva nonCliccato il gestore degli accenditori ha notificato a questo handler che il giocatore
						//non clicca il disco acceso al momento
						else if(bundle.containsKey("nonCliccato"))
						{
							// acceso1 is always the target disc, the one whose miss is being
							// signalled.
							dischi[acceso1].nonCliccato();
							
							gestorePunteggi.decrementaPunteggi();
							
								controllaFinePartita();
							try
							{
								vib.vibrate(125);
							}
							catch(Exception e)
							{}
							
							try
							{
							sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1.0f);							
							}
							catch(Exception e){}
						}
					
			}}

		private void controllaFinePartita()
		{
			// The level ends only when the shields reach zero. The result is a win if the highest
			// level score reached is at least 40000, the same threshold given to GestorePunteggi
			// in onCreate.
			if((gestorePunteggi.getNumeroScudi()==0))
			{
				if(gestorePunteggi.getMaxPunteggioLivelloRaggiunto()>=40000)
				{
					try
					{
					sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1.0f);											
					}
					catch(Exception e){}
					fineLivello(true);
					
				}
				else
				{
					try
					{
					sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1.0f);											
					}
					catch(Exception e){}				
					fineLivello(false);
				}
			}
		
		}
	}
	
	//Thread accenditore
	private class GestisciAccensioneDischi extends Thread
	{
		private volatile boolean run=true;
		private int attesa=0;
		private Handler handler;
		
		public GestisciAccensioneDischi(Handler handler)
		{
			this.handler=handler;
		}
		
		public void run()
		{
			//Inizio del loop infinito
			while(run)
			{
				//Definisci i dischi da accendere
				
				ArrayList<Integer> al=(ArrayList<Integer>) alDischi.clone();
				// Each draw removes from a copy of the indices 0..5, so the four lit discs are
				// always different. alDischi itself is never changed.
				daAccendere1=al.remove(random.nextInt(al.size()));
				daAccendere2=al.remove(random.nextInt(al.size()));
				daAccendere3=al.remove(random.nextInt(al.size()));
				daAccendere4=al.remove(random.nextInt(al.size()));
				// 0..3 selects one of the four image sets in alInsiemeDischettiScritte, the one
				// given to the target disc.
				int indicecolore1=random.nextInt(4);
				
				// On the first round acceso1..4 are still 0, so disc 0 is switched off four times
				// and the wait loop below checks only disc 0.
				notificaSpegnimentoDisco();
				//Con questo loop attendo che i dischi siano effettivamente
				//in stato di riposo
				while(dischi[acceso1].getImmagineInVisualizzazione()!=dischi[acceso1].immagineRiposo||
						dischi[acceso2].getImmagineInVisualizzazione()!=dischi[acceso2].immagineRiposo||
						dischi[acceso3].getImmagineInVisualizzazione()!=dischi[acceso3].immagineRiposo||
						dischi[acceso4].getImmagineInVisualizzazione()!=dischi[acceso4].immagineRiposo)
				{
					try
					{
						Thread.sleep(20);
					}
					catch(Exception e){};
				}
				
				try
				{
					Thread.sleep(100);
				}
				catch(Exception e){};
				
				//Accendo il disco da accendere con un attesa di tot sec

				if(run) notificaAccensioneDisco(indicecolore1);
				try
				{
					Thread.sleep(attesa);
				}
				catch(Exception e){};
				// The new wait is set after this round's sleep, so it takes effect from the next
				// round.
				if(run) settaAttesa();
				
				//Se run è ancora vera e la spia che controlla se il disco acceso precedentemente
				//è stato cliccato correttamente è falsa
				if(run&&!getCliccatoSenzaReset()&&!DispacciaErrori.getInSegnalazione()&&!DispacciaErrori.getSpentoPerClickErratoSuAltroDisco()&&!DispacciaErrori.getDiscoDaNonCliccareCliccato())
				{	
					// The flag stays set for the 200 ms of the signal.
					DispacciaErrori.setInSegnalazione();
					notificaNonCliccato();
					try
					{
						Thread.sleep(200);
					}
					catch(Exception e){};						
					
					DispacciaErrori.unsetInSegnalazione();
				}
				
				if(run)
				{
					resetCliccato();
					DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
					DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
				}
			}
		}
		
		//Ferma il thread
		public void ferma()
		{
			run=false;
		}
		public void via()
		{
			run=true;			
		}
		
		//setta il tempo di attesa tra due accensioni di disco ad attesa
		public void setAttesa(int attesa)
		{
			this.attesa=attesa;
		}
		
		//Getter su attesa
		public int getAttesa()
		{
			return attesa;
		}
		
		//Metodo privato di comunicazione tramite un bundle e un messaggio
		//per il thread dell'handler
		private void notificaSpegnimentoDisco()
		{
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			
			bundle.putInt("spegni1",acceso1);
			bundle.putInt("spegni2",acceso2);
			bundle.putInt("spegni3",acceso3);
			bundle.putInt("spegni4",acceso4);

			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		//Metodo privato di comunicazione tramite un bundle e un messaggio
		//per il thread dell'handler
		private void notificaAccensioneDisco(int indiceColore1)
		{
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putInt("accendi1",daAccendere1);
			bundle.putInt("accendi2",daAccendere2);
			bundle.putInt("accendi3",daAccendere3);
			bundle.putInt("accendi4",daAccendere4);
			bundle.putInt("ind1",indiceColore1);
			// The lit indices are recorded here on the ignition thread before sending, so the next
			// switch-off message and the miss handling use this round's discs.
			acceso1 = daAccendere1;
			acceso2 = daAccendere2;
			acceso3 = daAccendere3;
			acceso4 = daAccendere4;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		//Metodo privato di comunicazione tramite un bundle e un messaggio
		//per il thread dell'handler
		private void notificaNonCliccato()
		{
			Message msg=handler.obtainMessage();
			Bundle bundle=new Bundle();
			
			bundle.putBoolean("nonCliccato",true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	
	public void onPause()
	{
		// Returning to home from the pause layout only closes the dialog and does not stop the
		// ignition thread.
		if(homeDaLayoutPause)
		{
			try
			{
				dialogPausa.dismiss();
			}catch(Exception e){}
			
			super.onPause();			
		}
		else if(!chiusuraVoluta)
		{
			//Setto lo stato di pausa del dispacciatore
			DispacciaErrori.setInPausa(true);
			// Only sets the stop flag. The thread leaves its loop at the next check, after its
			// current sleep.
			gestoreAccensione.ferma();
			super.onPause();
		}
		else
		{
				gestoreAccensione.ferma();
				finish();
				super.onPause();
		}
	}
	//Per la pausa dell'applicazione
	public void onResume()
	{
		// On first creation, or after returning home from the pause layout, the initial dialog is
		// shown with level 9. Otherwise a pause dialog with the current score is shown.
		if(!primaCreazione && !homeDaLayoutPause)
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
        dialogPausa.setLivello(9);
        dialogPausa.setPunteggio(punteggioArrivato);
        dialogPausa.setCancelable(false);
        dialogPausa.setActivityPadre(this);
        
        FragmentManager f = getSupportFragmentManager();
        
        dialogPausa.setShowsDialog(true);
        
        dialogPausa.show(f, "dialg_pausa");	
	}
	
	//Punti assegnati a un click corretto alla velocità corrente
	public int getIncrementoAttuale()
	{
		return incrementi[cursoreIncrementi][2];
	}

	protected void livelloFinito()
	{
		gestoreAccensione.ferma();
	}
	
	/**
	 * Matches the level 9 passed to the initial pause dialog.
	 */
	protected int getLivelloAttuale()
	{
		return 9;
	}
}
