/*
 * Base activity for a game level. onCreate loads five sound effects, reads the saved leaderboard
 * file to find the fifteenth score, and turns the sound setting into a playback volume. Subclasses
 * supply the level index and livelloFinito, and call fineLivello to end the level. That call
 * either shows an interstitial or goes straight to the win or leaderboard screen. While an
 * interstitial covers the activity, avviadopoFine remembers the destination so the next onResume
 * can navigate. When the user leaves, a thread finishes the activity unless an ad flag was set;
 * with distruggi set, onDestroy kills the process.
 */
package infra.rifspeed;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;

abstract class Livello extends FragmentActivity implements LayoutPausa.AvvioLivello {

	public boolean daSceltaLivello;
	/**
	 * Fifteenth score read from the leaderboard file, or 0 when the file is missing or unreadable,
	 * or holds fewer than fifteen entries.
	 */
	public Long punteggioMinimoClassifica;
	
	protected boolean cliccato=false;
	/**
	 * Set once by fineLivello, so the end-of-level path runs at most once per activity instance.
	 */
	private boolean stop = false;
	protected boolean primaCreazione=true;
	protected float volumeSuono;
	protected boolean chiusuraVoluta=false,accettaTouch=false;
	protected InterstitialAd interstitial;
	protected AdRequest adRequestInterstitial;
	public boolean distruggi=false;
	/**
	 * Volatile because the ad listener and fineLivello write it on the UI thread while
	 * ThreadControlloAd reads and resets it on its own thread.
	 */
	private volatile boolean adCliccato = false;   //viene settato/resettato a seconda del click sull'ad come via per capire dove si sta andando

	protected boolean fragmentPausaInVis = false;
	
	private AdView adView;
	
	/**
	 * Reset to 0 at the end of every onResume, so a pending navigation fires only on the first
	 * resume after the interstitial.
	 */
	private int avviadopoFine=0;   //0 per fine visualizzato gestione/selezione menu, 1 per avvia layout superato, 2 per avvia classifica
	
	protected SoundPool  sound;
	protected int sSuonoClickCorretto;
	protected int sSuonoClickErrato;
	protected int sSuonoNonClick;
	protected int sSuonoSconfitta;
	protected int sSuonoVittoria;
	
	protected Handler handlerDistruzione; 
	
	private FileInputStream fIn;
	private BufferedReader br;
	protected GestorePunteggi gestorePunteggi;
	
	protected boolean homeDaLayoutPause = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
	    
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setVolumeControlStream(AudioManager.STREAM_MUSIC);
		 // Up to six simultaneous streams on the music stream, the same stream the volume keys
		 // control after setVolumeControlStream.
		 sound = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
	     sSuonoClickCorretto = sound.load(this, R.raw.clickcorretto, 1); 
	     sSuonoClickErrato = sound.load(this, R.raw.clickerrato, 1); 
	     sSuonoNonClick = sound.load(this, R.raw.noncliccato, 1); 
	     sSuonoSconfitta = sound.load(this, R.raw.livellononsuperato, 1); 
	     sSuonoVittoria = sound.load(this, R.raw.livellosuperato, 1); 
	     handlerDistruzione = new HandlerDistruzione();
	     
	     daSceltaLivello=false;
	     try{
	    	 // getExtras() returns null when the intent carries no extras; the resulting exception
	    	 // is swallowed and the default false stays.
	    	 daSceltaLivello = getIntent().getExtras().getBoolean("daSelezioneLivello");
	     }catch(Exception e){}
	     
	     ArrayList<Long> listaPunteggi = null;
		 try{
			fIn = this.openFileInput("rifspeed.dat");
	        br =  new BufferedReader(new InputStreamReader(fIn));
	        String riga;
	        int conta=0;
	        listaPunteggi = new ArrayList<Long>(15);
	        // la prima riga del file viene saltata
	        riga=br.readLine();
	        while ( (riga = br.readLine()) != null && conta<15) {
	        	// The part after the first colon is parsed as the score, so "abc:1200" gives 1200.
	        	// A line without a colon or with a non-numeric value throws and ends reading,
	        	// keeping the scores already read.
	        	listaPunteggi.add(Long.parseLong(riga.split(":")[1]));
	        	conta++;
	        }
	        
		 } catch (Exception e)
	     {
		}finally{
			// If opening the file failed, br is null and the exception from close() is swallowed
			// here.
			try {
				br.close();
				fIn.close();
			} catch (Exception e) {}
		}
		 try{
			 // Index 14 is the fifteenth entry. A null list (file not opened) or a shorter list
			 // throws, and the threshold falls back to 0.
			 punteggioMinimoClassifica = listaPunteggi.get(14);
		 }catch(Exception e){
			 punteggioMinimoClassifica = (long) 0;
		 }
		 
		if(Impostazioni.getSuono()){
			AudioManager mAudioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
	        float actualVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        float maxVolume = (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // A value from 0 to 1; for example, volume 9 of a maximum of 15 gives 0.6.
	        volumeSuono = actualVolume / maxVolume;
		}else volumeSuono=0;
	        
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public void onAvvio(boolean t){
		// With t false no banner is created, and adView stays null.
		if(t){
    		// Create an ad.
    		  adView = new AdView(this);
    		  adView.setAdSize(AdSize.BANNER);
    		  adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    		  adView.setAdListener(new AdListener() {
    		    @Override
    		    public void onAdOpened() {
    		    	// Either callback flags the click, so ThreadControlloAd resets the flag
    		    	// instead of finishing the level.
    		    	adCliccato=true;
    		    }

    		    @Override
    		    public void onAdLeftApplication() {
    		    	adCliccato=true;
    		     
    		    }
    		  });
    		  
    		  
    		  LinearLayout layout = null;
    		  // Level indexes 0–7 use a riga6 row and 8–15 a riga5 row to host the banner; any
    		  // other index leaves layout null, and addView then throws.
    		  switch(getLivelloAttuale()){
    		  case 0: layout = (LinearLayout)findViewById(R.id.riga6); break;
    		  case 1: layout = (LinearLayout)findViewById(R.id.riga6_2); break;
    		  case 2: layout = (LinearLayout)findViewById(R.id.riga6_3); break;
    		  case 3: layout = (LinearLayout)findViewById(R.id.riga6_4); break;
    		  case 4: layout = (LinearLayout)findViewById(R.id.riga6_5); break;
    		  case 5: layout = (LinearLayout)findViewById(R.id.riga6_6); break;
    		  case 6: layout = (LinearLayout)findViewById(R.id.riga6_7); break;
    		  case 7: layout = (LinearLayout)findViewById(R.id.riga6_8); break;
    		  case 8: layout = (LinearLayout)findViewById(R.id.riga5_9); break;
    		  case 9: layout = (LinearLayout)findViewById(R.id.riga5_10); break;
    		  case 10: layout = (LinearLayout)findViewById(R.id.riga5_11); break;
    		  case 11: layout = (LinearLayout)findViewById(R.id.riga5_12); break;
    		  case 12: layout = (LinearLayout)findViewById(R.id.riga5_13); break;
    		  case 13: layout = (LinearLayout)findViewById(R.id.riga5_14); break;
    		  case 14: layout = (LinearLayout)findViewById(R.id.riga5_15); break;
    		  case 15: layout = (LinearLayout)findViewById(R.id.riga5_16); break;
    		  }
    		  
    		  layout.addView(adView);

    		  // Create an ad request. Check logcat output for the hashed device ID to
    		  // get test ads on a physical device.
    		  AdRequest adRequest = new AdRequest.Builder()
    		      .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
    		      .addTestDevice("D4E9C8094CB7F4A938E044D1DD0C1117")
    		      .build();

    		  // Start loading the ad in the background.
      		  adView.loadAd(adRequest);
		}
	}
	
	public void setFragmentPausaInVis(){
		fragmentPausaInVis=true;
	}
	
	public void unsetFragmentPausaInVis(){
		fragmentPausaInVis=false;
	}
	
	protected abstract int getLivelloAttuale();
	
	public boolean daSceltaLivello(){
		return daSceltaLivello;
	}
	
	public Long punteggioMinimoClassifica(){
		return punteggioMinimoClassifica;
	}
	
    @Override
    public void onResume() {
        super.onResume();
       // 0 means no pending navigation: a fresh interstitial is created and preloaded for
       // fineLivello to show.
       if(avviadopoFine==0){
        primaCreazione=false;
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        
        adRequestInterstitial = new AdRequest.Builder()
	      .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	      .addTestDevice("D4E9C8094CB7F4A938E044D1DD0C1117")
	      .build();

        interstitial.loadAd(adRequestInterstitial);
       } else{
    	   // 1 was set by fineLivello on a win while the interstitial was showing. On return from
    	   // the ad, the level-complete screen opens with the same extras as the direct path.
    	   if(avviadopoFine==1){
	    	   Intent avviaMenuSuperato = new Intent(this, LayoutLivelloSuperato.class);
	    	   avviaMenuSuperato.putExtra("punteggio", gestorePunteggi.getPunteggioTotale() );
	    	   avviaMenuSuperato.putExtra("livelloCompletato", this.getLivelloAttuale() );
	    	   avviaMenuSuperato.putExtra("punteggioMinInClass", this.punteggioMinimoClassifica() );
			   finish();
			   startActivity(avviaMenuSuperato);
    		}
    		else{
		    	   // 2 is the loss case. After the leaderboard starts, the interstitial and its
		    	   // request are kept in UltimaVisInterstitial's static fields.
		    	   if(avviadopoFine==2){
		    		   Intent visClassifica = new Intent(this, LayoutVisualizzaClassifica.class);
		    		   visClassifica.putExtra("punteggio", gestorePunteggi.getPunteggioTotale() );
		    		   finish();
		    		   startActivity(visClassifica);
		    		   UltimaVisInterstitial.interstitial = interstitial;
		    		   UltimaVisInterstitial.adRequest = adRequestInterstitial;
		    	   }
    		}
       }
       avviadopoFine=0;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onUserLeaveHint() {
    	// Leaving by the user starts a delayed check, which finishes the level and kills the
    	// process unless an ad set adCliccato in the meantime.
    	new ThreadControlloAd().start();
        super.onUserLeaveHint();
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle SavedInstanceState) {
    	super.onSaveInstanceState(SavedInstanceState);

    	// While the pause fragment is visible, saving state sends the whole task to the
    	// background.
    	if(fragmentPausaInVis){
    	moveTaskToBack(true);}
    }

	
	public void setCliccato(){
		cliccato = true;
	}

	public void settaAccettaTouch(boolean s){
		accettaTouch=s;
	}
	
	public boolean accettaTouch(){
		return accettaTouch;
	}
	
	public void setHomeDaLayoutPause(){
		homeDaLayoutPause=true;
	}
	
	public void unsetHomeDaLayoutPause(){
		homeDaLayoutPause=false;
	}
	
	/**
	 * Read-and-clear: the first call after setCliccato returns true, and later calls return false
	 * until the next click.
	 */
	public boolean getCliccato(){
		boolean tmp = cliccato;
		cliccato=false;
		return tmp;
	}
	
	public boolean getCliccatoSenzaReset(){
		return cliccato;
	}
	
	public void resetCliccato(){
		cliccato = false;
	}
	 
	private void setStop(){
		stop = true;
	}
	
	public boolean getStop(){
		return stop;
	}
	
	 protected abstract void livelloFinito();
	 
	protected void fineLivello(boolean vittoria){
		
		// Any call after the first does nothing, because stop stays set.
		if(!this.getStop()){ 
			this.setStop();
			livelloFinito();
			
			
			if(vittoria){
				avviadopoFine=1;
				
				boolean avviatoIntent=false;
				
				if(interstitial!=null){
					if(interstitial.isLoaded()){
						// The ad is shown only if it is loaded and more than 120 seconds have
						// passed since the last one. Each time is cut to whole seconds before
						// subtracting: last ad at 100 s and now 221 s gives 121 > 120.
						if((new GregorianCalendar()).getTimeInMillis()/1000-UltimaVisInterstitial.ultimoInterstitial.getTimeInMillis()/1000>120){
							UltimaVisInterstitial.ultimoInterstitial = new GregorianCalendar();
							interstitial.show();
							// Preloads the next interstitial right after showing this one.
							interstitial.loadAd(adRequestInterstitial);
						    // Starting the ad leaves the activity, so this flag makes the
						    // resulting ThreadControlloAd reset it instead of finishing;
						    // navigation then waits for onResume.
						    adCliccato=true;
						    avviatoIntent=true;
						}
					}
				}
				
				// No ad was shown, so the activity goes straight to the level-complete screen.
				if(!avviatoIntent){
					Intent avviaMenuSuperato = new Intent(this, LayoutLivelloSuperato.class);
					avviaMenuSuperato.putExtra("punteggio", gestorePunteggi.getPunteggioTotale() );
					avviaMenuSuperato.putExtra("livelloCompletato", this.getLivelloAttuale() );
					avviaMenuSuperato.putExtra("punteggioMinInClass", this.punteggioMinimoClassifica() );
					finish();
					startActivity(avviaMenuSuperato);
				}
			}else{
			 // Loss path: same ad rule as a win, but the destination is the leaderboard with only
			 // the score.
			 avviadopoFine=2;
			 	boolean avviatoIntent=false;
				
				if(interstitial!=null){
					if(interstitial.isLoaded()){
						if((new GregorianCalendar()).getTimeInMillis()/1000-UltimaVisInterstitial.ultimoInterstitial.getTimeInMillis()/1000>120){
							UltimaVisInterstitial.ultimoInterstitial = new GregorianCalendar();
							interstitial.show();
							interstitial.loadAd(adRequestInterstitial);
						    adCliccato=true;
						    avviatoIntent=true;
						}
					}
				}
				
				if(!avviatoIntent){
					Intent avviaClassifica = new Intent(this, LayoutVisualizzaClassifica.class);
					avviaClassifica.putExtra("punteggio", gestorePunteggi.getPunteggioTotale() );
					finish();
					startActivity(avviaClassifica);
				}
			}
			
			
			try{ 
			   // adView is null when onAvvio never created the banner; the catch absorbs that.
			   adView.destroy();
			}
			catch(Exception e){}
			
		 }
	}
	
	private class ThreadControlloAd extends Thread{
			
			public ThreadControlloAd(){
			}
			
			public void run(){
				
				try {
				    // The 1.5 s wait gives the ad callbacks time to set adCliccato. A set flag is
				    // consumed, so the next leave is judged afresh.
				    Thread.sleep(1500);
				    if(!adCliccato){
				    	// finish() is posted to the handler rather than called from this
				    	// background thread.
				    	Message message = handlerDistruzione.obtainMessage();
			    		Bundle datiD = new Bundle();
			    		datiD.putBoolean("distruggi", true);
			    		message.setData(datiD);
			    		handlerDistruzione.sendMessage(message);
				    }else adCliccato=false;
				   
				} catch (Exception e) {
				    Log.e("ERR_THREAD_AD", e.toString());
				}
				
			}
				
	}
	

	/**
	 * Created in onCreate on the main thread, so finish() runs on the UI thread even when posted
	 * from ThreadControlloAd.
	 */
	private class HandlerDistruzione extends Handler {

		private boolean distruggere;
		
		
		 @Override
		public void handleMessage(Message msg) {
				 
			 Bundle bundle = msg.getData();
			 
			 // Setting distruggi before finish() is what makes onDestroy kill the process.
			 if(bundle.containsKey("distruggi")){
				distruggere= bundle.getBoolean("distruggi");
				if(distruggere){
					distruggi=true;
					finish();
				}
			 }
			
		}	 
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   
		// The volume keys go on to the system, which sets the music volume.
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP||keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
			return super.onKeyDown(keyCode, event);
		// When home was requested from the pause layout, any non-volume key pauses and backgrounds
		// the task.
		if(homeDaLayoutPause){
			onPause();
			moveTaskToBack(true);
		}else{
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			distruggi=true;
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back marks the close as intended and runs onPause directly; the activity is not
			// finished here.
			chiusuraVoluta=true;
			onPause();
		}
		}
	        
	        // Every other key is consumed, so none is passed to the default handling.
	        return true;
	}
	
	@Override
	public void onDestroy() {
		// Killing the process skips super.onDestroy and drops every static value held in memory,
		// including UltimaVisInterstitial's fields.
		if(distruggi){
			int pid = android.os.Process.myPid();
	        android.os.Process.killProcess(pid);
		}else  
	    super.onDestroy();
	}
}
