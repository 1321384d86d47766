/*
 * Runs the title screen: a row of 16 arrow images is animated by a background thread, and four
 * views lead to level choice, settings or the world ranking, or end the process. onResume builds a
 * RotazioneFreccie, whose constructor fills freccette and the container, and then starts it. The
 * thread posts FrecciaColore messages to HandlerFreccie, which runs on the main thread and calls
 * coloraFreccia to swap one image. onPause stops the thread through its volatile flag, so each
 * resume starts again from freshly built views.
 */
package infra.rifspeed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.Serializable;

public class LayoutPresentazione extends Activity {
	
	private ImageView[] freccette;
	private LinearLayout contenitoreFreccette;
	private LinearLayout layoutSfondo;
	Handler handler;
	RotazioneFreccie rotazioneFreccie;
	Bundle savedBundle;
	ImageView imgTastoChiudi, imgTastoImpostazioni, imgTastoClassMondiale;
	
	
	/**
	 * One listener serves all four clickable views and tells them apart by comparing the clicked
	 * view's hashCode with each field's, so every field must be assigned in onCreate before a
	 * click can arrive.
	 */
	View.OnClickListener onClick = new View.OnClickListener(){
		
		public void onClick(View arg0) {
			if(arg0.hashCode() == contenitoreFreccette.hashCode()){
				Intent sceltaLivello = new Intent(arg0.getContext(), LayoutSceltaLivello.class);
				startActivity(sceltaLivello);
			}
			
			else if(arg0.hashCode() == imgTastoChiudi.hashCode()){
				// Killing the app's own process ends every activity running in it, not just this
				// screen.
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
			
				else if(arg0.hashCode() == imgTastoImpostazioni.hashCode()){
				Intent impostazioni = new Intent(arg0.getContext(), LayoutImpostazioni.class);
				startActivity(impostazioni);
				}
				
				else if(arg0.hashCode() == imgTastoClassMondiale.hashCode()){
					Intent classMond = new Intent(arg0.getContext(), LayoutVisualizzaClassificaMondiale.class);
					startActivity(classMond);
					}
				
				
		}
		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		savedBundle = savedInstanceState;
		super.onCreate(savedInstanceState);
		Impostazioni.caricaImpostazioni(this);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try{
		// The no-title feature must be requested before setContentView; any exception is swallowed
		// so the layout still loads.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		}catch(Exception e){}
	    setContentView(R.layout.presentazione);
	    // Slots 0 to 7 are the first half of the row and 8 to 15 the mirrored half; they are
	    // filled only when RotazioneFreccie is constructed in onResume.
	    freccette = new ImageView[16];
	    // Created on the main thread, so its messages are handled there and coloraFreccia may
	    // change views.
	    handler = new HandlerFreccie();
	    
	    contenitoreFreccette = (LinearLayout) findViewById(R.id.contenitoreFreccie);
	    contenitoreFreccette.setOnClickListener(onClick);
	    
	    
	    imgTastoChiudi = (ImageView)findViewById(R.id.tastoChiudi);
	    imgTastoChiudi.setOnClickListener(onClick);
	    
	    imgTastoImpostazioni = (ImageView)findViewById(R.id.tastoImpostazioni);
	    imgTastoImpostazioni.setOnClickListener(onClick);
	    
	    imgTastoClassMondiale = (ImageView)findViewById(R.id.tastoClassificaMondiale);
	    imgTastoClassMondiale.setOnClickListener(onClick);
	    
	    

	    BitmapDrawable sfondo = (BitmapDrawable) getResources().getDrawable(R.drawable.sfondopresentazione2); 
	    sfondo.setTileModeX(Shader.TileMode.REPEAT);
	    layoutSfondo = (LinearLayout)findViewById(R.id.layoutPresentazione);
	    layoutSfondo.setBackgroundDrawable(sfondo);
	}
	
	/**
	 * fc.getPosizione() must lie in 0 to 15, the slots built by the RotazioneFreccie constructor.
	 */
	public void coloraFreccia(FrecciaColore fc){
		freccette[fc.getPosizione()].setImageDrawable(fc.getFreccia());
	}

	@Override
	public void onPause(){
		// Only clears the run flag: the thread leaves its loop after its current sleep of up to
		// 250 ms, and messages already queued can still recolour arrows.
		rotazioneFreccie.ferma();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		// A new thread object each time, because a Thread can be started only once; its
		// constructor also rebuilds the 16 arrow views.
		rotazioneFreccie = new RotazioneFreccie(handler);
		rotazioneFreccie.start();
		super.onResume();
	}
	
	enum ColoriFreccie{
		UNOS, QUATTROS, TRES, DUES, UNOD, QUATTROD, TRED, DUED
	}

	
	/**
	 * Carries one recolour order, a slot index and the drawable to show, from the animation thread
	 * to the handler inside a Bundle, hence Serializable. Each instance loads all eight arrow
	 * drawables but keeps only the one picked by its colour in selezionata.
	 */
	class FrecciaColore implements Serializable{	
		
		
		Drawable unod, quattrod, tred, dued;
		Drawable unos, quattros, tres, dues;
		Drawable selezionata;
		int posizione;
		
		FrecciaColore(int posizione, ColoriFreccie colore){
			
			unod = getResources().getDrawable(R.drawable.freccia1d);
			quattrod = getResources().getDrawable(R.drawable.freccia4d);
			tred = getResources().getDrawable(R.drawable.freccia3d);
			dued = getResources().getDrawable(R.drawable.freccia2d);
			unos = getResources().getDrawable(R.drawable.freccia1s);
			quattros = getResources().getDrawable(R.drawable.freccia4s);
			tres = getResources().getDrawable(R.drawable.freccia3s);
			dues = getResources().getDrawable(R.drawable.freccia2s);
			
			this.posizione = posizione;
			
			switch(colore){
			case UNOD: selezionata = unod; break;
			case QUATTROD: selezionata = quattrod; break;
			case TRED: selezionata = tred; break;
			case DUED: selezionata = dued; break;
			case UNOS: selezionata = unos; break;
			case QUATTROS: selezionata = quattros; break;
			case TRES: selezionata = tres; break;
			case DUES: selezionata = dues; break;
			}
		
		}
		
		public int getPosizione(){
			return posizione;
		}
		
		public Drawable getFreccia(){
			return selezionata;
		}
	}
	
	class HandlerFreccie extends Handler{
		
		private int accendi;
		private int spegni;
		
		@Override
        public void handleMessage(Message msg) {
			
            Bundle bundle=msg.getData();
           
            
            if(bundle.containsKey("freccia")){
            	FrecciaColore fc = (FrecciaColore)bundle.getSerializable("freccia");
            	coloraFreccia(fc);
            }
            
         }

	};
	
	class RotazioneFreccie extends Thread {
		Handler handler;
		int pos = 0;
		private volatile boolean run = true;
		

		public RotazioneFreccie(Handler handler){
			this.handler = handler;
			// Clearing first keeps repeated resumes from stacking extra arrows in the container.
			contenitoreFreccette.removeAllViews();
			int i;
			for(i=0; i<8;i++){
				freccette[i] = new ImageView(LayoutPresentazione.this);
				freccette[i].setImageDrawable(getResources().getDrawable(R.drawable.freccia4d));
				freccette[i].setAdjustViewBounds(true);
				try{
				freccette[i].setMaxHeight(Dimensioni.percSchermo(LayoutPresentazione.this, 10 , 'L'));
				}catch(Exception e){}
				contenitoreFreccette.addView(freccette[i]);
			}
			
			for(i=8; i<16;i++){
				freccette[i] = new ImageView(LayoutPresentazione.this);
				freccette[i].setImageDrawable(getResources().getDrawable(R.drawable.freccia4s));
				freccette[i].setAdjustViewBounds(true);
				try{
				freccette[i].setMaxHeight(Dimensioni.percSchermo(LayoutPresentazione.this, 10 , 'L'));
				}catch(Exception e){}
				contenitoreFreccette.addView(freccette[i]);
			}
			
		}	
		
		@Override
		public void run(){
			
			while(run){
				
				// pos is raised and wrapped to 0..7 before use: from pos 0 the first pass paints
				// slots 1 to 4 with QUATTROD, TRED, DUED and UNOD, and their mirrors 14, 13, 12
				// and 11 with the S variants.
				notificaColore(new FrecciaColore(pos = (++pos)%8 , ColoriFreccie.QUATTROD));
				notificaColore(new FrecciaColore(15 - pos , ColoriFreccie.QUATTROS));
				
				notificaColore(new FrecciaColore(pos = (++pos)%8,ColoriFreccie.TRED));
				notificaColore(new FrecciaColore(15 - pos , ColoriFreccie.TRES));
				
				notificaColore(new FrecciaColore(pos = (++pos)%8,ColoriFreccie.DUED));
				notificaColore(new FrecciaColore(15 - pos , ColoriFreccie.DUES));
				
				notificaColore(new FrecciaColore(pos = (++pos)%8,ColoriFreccie.UNOD));
				notificaColore(new FrecciaColore(15 - pos , ColoriFreccie.UNOS));
				
				
				// Moves the start one slot on: after the first pass pos is 4, and (4 + 5) % 8
				// gives 1, so the next pass paints slots 2 to 5; an increment from 7 wraps to 0.
				pos = pos + 5;
				pos = pos % 8;
				try{
					this.sleep(250);
				}catch(Exception e ){}
			}
			
		}
		
		public void ferma(){
			run = false;
		}

		
		public void notificaColore(FrecciaColore fc){
			Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putSerializable("freccia",fc);
            msg.setData(bundle);
            handler.sendMessage(msg);
		}
		
	}

}
