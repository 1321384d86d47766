package infra.rifspeed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

/*
 * Questa classe implementa l'interfaccia grafica necessaria per l'inserimento del nome 
 * in classifica quando questo è ancora in sospeso.
 * In particolare verifica che l'EditText abbia una lunghezza di almeno 1 per poi permettere il salvataggio
 * del punteggio e la visualizzazione della classifica.
 * 
 * La classe ControllaLunghezzaNome implementa questo controllo e attraverso un Message abilita la possibilità 
 * di premere il tasto Salva.
 * 
 * La classe ColoraTestoPunteggio colora in maniera dinamica la scritta punteggio, in base a R, G, B
 */

public class LayoutRichiestaNome  extends DialogFragment{
	
	TextView testoPunteggio;
	ControllaLunghezzaNome controllaLunghezzaNome; 
	Button btSalva;
	Button btNonSalvare;
	EditText etNome;
	HandlerEditText handlerEditText;
	long punteggio;
	LayoutVisualizzaClassifica activityChiamante;
	ArrayList<Punteggio> listaPunteggi;
	String livelloRaggiuntoPresenteSulFile;
	LinearLayout contenitoreInterno;
	ColoraTestoPunteggio coloraTestoPunteggio;
	HandlerColoreTestoPunteggio handlerColoreTestoPunteggio;
	
	
	
	
	
	// setOnClickListener del LayoutRichiestaNome
	View.OnClickListener onClick = new View.OnClickListener() {
		

		public void onClick(View arg0) {
			// The button is identified by hash code, as in the start screen.
			if(arg0.hashCode()==btSalva.hashCode()){
				// The score is saved before the caller shows the ranking, and the polling threads
				// are stopped before the dialog closes.
				salvaPunteggio();
				activityChiamante.visualizzaClassifica();
				controllaLunghezzaNome.ferma();
				coloraTestoPunteggio.ferma();
				dismiss();
			}
			
			else if(arg0.hashCode()==btNonSalvare.hashCode()){
				activityChiamante.visualizzaClassifica();
				controllaLunghezzaNome.ferma();
				coloraTestoPunteggio.ferma();
				dismiss();	
			}
		}	
	};
	// FINE setOnClickListener
	 
	// onCreateView
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // Inflate the layout to use as dialog or embedded fragment
	    View v = inflater.inflate(R.layout.layoutrichiestanome, container, false);
	    
	    contenitoreInterno = (LinearLayout)v.findViewById(R.id.contentitoreInternoFragmentRichNome);
	    testoPunteggio = (TextView) v.findViewById(R.id.txvPunteggioRichNome);
	    btSalva = (Button) v.findViewById(R.id.bottoneRichNomeOK);
	    btNonSalvare = (Button) v.findViewById(R.id.bottoneRichNomeLascia);
	    btSalva.setOnClickListener(onClick);
	    btNonSalvare.setOnClickListener(onClick);
	    etNome = (EditText)v.findViewById(R.id.edtNomeGiocatore);
	    InputFilter[] inputFilter = new InputFilter[1];
	    // The name is capped at 10 characters. An empty name keeps Salva disabled, through
	    // ControllaLunghezzaNome.
	    inputFilter[0]= new InputFilter.LengthFilter(10);
	    etNome.setFilters(inputFilter);
	    etNome.setText(Impostazioni.getNomeDaSuggerire());
	    // The literal "%d" in the resource is replaced by hand rather than with String.format.
	    testoPunteggio.setText(getResources().getString(R.string.punteggioValore).replace("%d",Long.toString(punteggio)));
	   
	    // inizializzazione di width e height per il setlayoutparams
	    Display display = activityChiamante.getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    
	    display.getMetrics(displaymetrics);
	    float width = displaymetrics.widthPixels;
        float height = displaymetrics.heightPixels;
	    // The inner box is 80% of the screen width and 45% of its height. For example, 1080x1920
	    // pixels gives 864x864.
	    width = (float) (width * 0.8);
	    height = (float) (height * 0.45);
	    contenitoreInterno.setLayoutParams(new LinearLayout.LayoutParams((int)width,(int)height));
	    // FINE inizializzazione di width e height per il setlayoutparams
	   
	   
	    
	   // débùt del thread e handler che controlla la lunghezza della stringa nell'EditText
	    handlerEditText = new HandlerEditText();
	   // thread CONTROLLALUNEDITTEXT
	    controllaLunghezzaNome = new ControllaLunghezzaNome(handlerEditText); 
	    // Both threads are started on every onCreateView. They are stopped by the two buttons'
	    // ferma() calls, or when the view goes.
	    controllaLunghezzaNome.start();
	    // fine del thread e handler che controlla la lunghezza della stringa nell'EditText
	    
	    
	    
	   // débùt del handler e thread di coloraTesto
	    handlerColoreTestoPunteggio = new HandlerColoreTestoPunteggio();
	    coloraTestoPunteggio = new ColoraTestoPunteggio(handlerColoreTestoPunteggio);	
	    coloraTestoPunteggio.start();
	    
	   // fine del handler e thread di coloraTesto
	    
	    
	    
	    return v;
	}// FINE onCreateView
	
	@Override
	public void onDestroyView() {
		controllaLunghezzaNome.ferma();
		coloraTestoPunteggio.ferma();
		super.onDestroyView();
	}
	
	/*********************************************************
	 * funzioni di set
	 */
	public void setPunteggio(long l){
		punteggio = l;
	}
	
	public void setListaPrecedente(ArrayList<Punteggio> l){
		listaPunteggi = l;
	}
	
	public void setLivelloRaggiuntoPresenteSulFile(String l){
		this.livelloRaggiuntoPresenteSulFile = l;
	}
	
	public void setActivityChiamante(LayoutVisualizzaClassifica a){
		activityChiamante = a;
	}
	/*
	 * Fine funzioni di set
	 *********************************************************/
	
	/****************************************************
	 * funzioni di supporto
	 */

	private void salvaPunteggio(){
		// Adding, sorting and dropping the last element keeps the list length unchanged. The
		// dropped element may be the new entry, if it sorts last. The list must be set first with
		// setListaPrecedente.
		listaPunteggi.add(new Punteggio(etNome.getText().toString(),punteggio,new GregorianCalendar(),"N"));
		Collections.sort(listaPunteggi);
		listaPunteggi.remove(listaPunteggi.size()-1); // RIMUOVO L'ULTIMO ELEMENTO
		
		FileOutputStream fOut = null;
		PrintWriter pw = null;
		try {
			// MODE_PRIVATE overwrites the file. The first line is the unlock string, then one line
			// per score: name:score:day-month-year:sent flag.
			fOut = activityChiamante.openFileOutput("rifspeed.dat",Context.MODE_PRIVATE);
			pw = new PrintWriter(fOut);
			pw.println(livelloRaggiuntoPresenteSulFile);
			StringBuilder sb = new StringBuilder();
			for(Punteggio p : listaPunteggi) {
				sb.append(p.nome+":");
				sb.append(p.punteggioP+":");
				sb.append(p.data.get(Calendar.DAY_OF_MONTH)+"-");
				// Calendar.MONTH is zero-based (January is 0), so readers of the file must use the
				// same convention.
				sb.append((p.data.get(Calendar.MONTH))+"-");
				sb.append(p.data.get(Calendar.YEAR)+":");
				sb.append(p.inviato);
				pw.println(sb.toString());
				sb = new StringBuilder();
	        }
	        
	       
			
		} catch (Exception e) {
		} finally{try{
			// If openFileOutput failed, pw is null and the exception is swallowed here.
			pw.close();
			fOut.close();
		}catch(Exception e){}}
		// The caller gets the updated list even if writing the file failed.
		activityChiamante.aggiornaListaPunteggi(listaPunteggi);
		
	}
	/*
	 * FINE funzioni di supporto
	 ****************************************************/
	
	/**********************************************************************
	 * funzione che gestisce il comportamento del bottone SALVA
	 */
	
	private class HandlerEditText extends Handler{
		 @Override
		 public void handleMessage(Message msg) {
			  Bundle bundle=msg.getData();
			  if(bundle.containsKey("enabled")){
				  btSalva.setEnabled(bundle.getBoolean("enabled"));
			  }
		 }
	 };
		 
	 
	 class ControllaLunghezzaNome extends Thread {
		 
		 private volatile boolean run = true;
		 private Handler handler;
		 
		 public ControllaLunghezzaNome(Handler handler){
			 super();
			 this.handler = handler;
		 }
		 
		 @Override
		 public void run(){
			 try{
			 while(run){
				 // Polls every 150 ms and sends a message on every tick, whether or not the state
				 // changed.
				 sleep(150);
				 if(etNome.length()>=1) notificaAbilitaBottoneSalva(true);
				 else notificaAbilitaBottoneSalva(false);
			 }} catch (InterruptedException e) {}
		 }
		 
		 private void notificaAbilitaBottoneSalva(boolean b){
			 Message msg = handler.obtainMessage();
	          Bundle bundle = new Bundle();
	          bundle.putBoolean("enabled",b);
	          msg.setData(bundle);
	          handler.sendMessage(msg);
		 }
		 
		 public void ferma(){
			 run = false;
		 }
		 
	 }
	/*
	 * Fine funzione che gestisce il comportamento del bottone SALVA
	 *********************************************************************/
	
	/***********************************************
	 * funzioni per il colore della scritta punteggio
	 * nell'etichetta testoPunteggio
	 */
	 class ColoraTestoPunteggio extends Thread {

			/**
			 * Each row holds one channel as {value 0..255, direction +1 or -1}.
			 */
			int[][] colori = new int[3][2];
			int colore;
			int cursoreColori;
			private Handler handler;
			private volatile boolean run;

			public ColoraTestoPunteggio(Handler handler) {
				super();
				colore = 0;
				cursoreColori = 0;
				this.handler = handler;
				run = true;
				colori[0][0] = 0;
				colori[0][1] = 1;
				colori[1][0] = 0;
				colori[1][1] = 1;
				colori[2][0] = 0;
				colori[2][1] = 1;
			}

			@Override
			public void run() {
				while (run) {
					try{ 
						
						
						sleep(50);
					}catch(Exception e){}
					
					// Raise the current channel to 255. When it reaches its limit, flip its
					// direction and move on to the next channel. On its next turn the channel
					// falls back to 0. At 50 ms a step, one ramp takes about 12.75 s.
					if (colori[cursoreColori][0] < 255
							&& colori[cursoreColori][1] == 1) {
						colori[cursoreColori][0]++;
					} else if (colori[cursoreColori][0] > 0
							&& colori[cursoreColori][1] == -1) {
						colori[cursoreColori][0]--;
					} else {
						colori[cursoreColori][1] *= -1;
						cursoreColori++;
						cursoreColori %= 3;
					}

					// Packs ARGB with opaque alpha: 0xFF, R=colori[0], G=colori[1], B=colori[2].
					// For example, 255,0,0 gives 0xFFFF0000.
					colore = 255 << 8;
					colore |= colori[0][0];
					colore = colore << 8;
					colore |= colori[1][0];
					colore = colore << 8;
					colore |= colori[2][0];
					comunicaColore(colore);
				}

			}

			private void comunicaColore(int c) {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("colore", c);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
			public void ferma(){
				run = false;
			}

		}
	
	class HandlerColoreTestoPunteggio extends Handler {
		
		int colore;

		public void handleMessage(Message msg) {

			Bundle b = msg.getData();
		
			colore=b.getInt("colore");
			
			// Runs on the UI thread that created this handler in onCreateView.
			testoPunteggio.setTextColor(colore);
			
		}
	}
	/*
	 * Fine delle funzioni per il colore della scritta punteggio
	 * in testoPunteggio
	 ***********************************************/
}// FINE classe LayoutRichiestaNome
