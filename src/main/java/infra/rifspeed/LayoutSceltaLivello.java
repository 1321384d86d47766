/*
 * Shows the level-choice screen, with 16 level images each tied through its view's hashCode to the
 * activity class that plays that level. The first line of rifspeed.dat is read as one flag per
 * level: an image whose flag is '1' gets the unlocked picture and the click listener, and any
 * other stays locked and inert. A missing file is recreated, and an unreadable or short line falls
 * back to only the first level unlocked.
 */
package infra.rifspeed;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class LayoutSceltaLivello extends Activity {
	
	private ImageView[] imgSceltaLivello;
	private Hashtable<Integer,Class> htLivelli;
	private SfondoSceltaLivelliView sf;
	char[] livelliSbloccati;
	/**
	 * Must match both the 16 image ids registered in onCreate and the number of flags read from
	 * the file's first line.
	 */
	private static int NUMEROLIVELLI = 16;
	
	View.OnClickListener onClick = new View.OnClickListener() {
		

		// The clicked image switches to its pressed picture before the level starts.
		public void onClick(View arg0) {
			((ImageView)arg0).setImageDrawable(getResources().getDrawable(R.drawable.checklivellisuperatocliccato));
			
			
		// Only unlocked images carry this listener, and each was stored in htLivelli under its
		// hashCode, so the lookup finds its level class; the extra tells the level it was opened
		// from this screen.
		Intent livelloScelto = new Intent(arg0.getContext(),htLivelli.get(arg0.hashCode()));
		livelloScelto.putExtra("daSelezioneLivello",true);
		startActivity(livelloScelto);
		
		}
	
};
	public void onCreate(Bundle b){
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layoutscetalivello);
		super.onCreate(b);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		htLivelli = new Hashtable();
		sf = (SfondoSceltaLivelliView) findViewById(R.id.sfondoAnimato);
		
		
		imgSceltaLivello = new ImageView[NUMEROLIVELLI];
		imgSceltaLivello[0] = (ImageView)findViewById(R.id.imgLiv1_1);htLivelli.put(imgSceltaLivello[0].hashCode(),Livello1_1.class);
		imgSceltaLivello[1] = (ImageView)findViewById(R.id.imgLiv1_2);htLivelli.put(imgSceltaLivello[1].hashCode(),Livello1_2.class);
		imgSceltaLivello[2] = (ImageView)findViewById(R.id.imgLiv1_3);htLivelli.put(imgSceltaLivello[2].hashCode(),Livello1_3.class);
		imgSceltaLivello[3] = (ImageView)findViewById(R.id.imgLiv1_4);htLivelli.put(imgSceltaLivello[3].hashCode(),Livello1_4.class);
		imgSceltaLivello[4] = (ImageView)findViewById(R.id.imgLiv2_1);htLivelli.put(imgSceltaLivello[4].hashCode(),Livello2_1.class);
		imgSceltaLivello[5] = (ImageView)findViewById(R.id.imgLiv2_2);htLivelli.put(imgSceltaLivello[5].hashCode(),Livello2_2.class);
		imgSceltaLivello[6] = (ImageView)findViewById(R.id.imgLiv2_3);htLivelli.put(imgSceltaLivello[6].hashCode(),Livello2_3.class);
		imgSceltaLivello[7] = (ImageView)findViewById(R.id.imgLiv2_4);htLivelli.put(imgSceltaLivello[7].hashCode(),Livello2_4.class);
		imgSceltaLivello[8] = (ImageView)findViewById(R.id.imgLiv3_1);htLivelli.put(imgSceltaLivello[8].hashCode(),Livello3_1.class);
		imgSceltaLivello[9] = (ImageView)findViewById(R.id.imgLiv3_2);htLivelli.put(imgSceltaLivello[9].hashCode(),Livello3_2.class);
		imgSceltaLivello[10] = (ImageView)findViewById(R.id.imgLiv3_3);htLivelli.put(imgSceltaLivello[10].hashCode(),Livello3_3.class);
		imgSceltaLivello[11] = (ImageView)findViewById(R.id.imgLiv3_4);htLivelli.put(imgSceltaLivello[11].hashCode(),Livello3_4.class);
		imgSceltaLivello[12] = (ImageView)findViewById(R.id.imgLiv4_1);htLivelli.put(imgSceltaLivello[12].hashCode(),Livello4_1.class);
		imgSceltaLivello[13] = (ImageView)findViewById(R.id.imgLiv4_2);htLivelli.put(imgSceltaLivello[13].hashCode(),Livello4_2.class);
		imgSceltaLivello[14] = (ImageView)findViewById(R.id.imgLiv4_3);htLivelli.put(imgSceltaLivello[14].hashCode(),Livello4_3.class);
		imgSceltaLivello[15] = (ImageView)findViewById(R.id.imgLiv4_4);htLivelli.put(imgSceltaLivello[15].hashCode(),Livello4_4.class);
		
	
		livelliSbloccati = null;
		try {
			
			// LayoutRichiestaNome writes this same line back unchanged ahead of the score rows, so
			// it is the one saved progress record.
			FileInputStream fIn =openFileInput("rifspeed.dat");
			BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
			try {
				
				String s = br.readLine();
				// An empty file makes readLine return null, so toCharArray throws; the catch then
				// rebuilds the file and leaves livelliSbloccati null for the fallback below.
				livelliSbloccati = s.toCharArray();
				br.close();
		        fIn.close();
			
			} catch(Exception e){
				try {
				br.close();
		        fIn.close();
		        Filerifspeed.creaFileNuovo(this);
				}catch (Exception e2){ }
			}
			
			
		} catch (FileNotFoundException e) {
			try {
			Filerifspeed.creaFileNuovo(this);
			
			// Defaults are set only after creaFileNuovo returns; if it throws an IOException the
			// array stays null and the later check supplies the same defaults.
			livelliSbloccati = new char[NUMEROLIVELLI];
			livelliSbloccati[0] = '1';
			int i;
			for(i=1;i<NUMEROLIVELLI;i++){
				livelliSbloccati[i] = '0';
			}
			} catch (IOException e2){}

		}
		
		// file illeggibile o vuoto: solo il primo livello sbloccato
		if(livelliSbloccati == null || livelliSbloccati.length < NUMEROLIVELLI){
			livelliSbloccati = new char[NUMEROLIVELLI];
			livelliSbloccati[0] = '1';
			for(int i=1;i<NUMEROLIVELLI;i++){
				livelliSbloccati[i] = '0';
			}
		}
		
		// Flags are read by position: "1100000000000000" unlocks levels 0 and 1, and characters
		// past the sixteenth are ignored. Only '1' unlocks; any other character leaves the image
		// locked, with no listener.
		for(int i =0; i<NUMEROLIVELLI; i++){
			if(livelliSbloccati[i] == '1'){
				imgSceltaLivello[i].setImageDrawable(getResources().getDrawable(R.drawable.checklivellisuperato));
				imgSceltaLivello[i].setOnClickListener(onClick);
			}else{
				imgSceltaLivello[i].setImageDrawable(getResources().getDrawable(R.drawable.checklivelli));
				
				
			}
			
		
		}

	}
	
	public void onPause(){
		// Stops the animated background while the screen is hidden; onResume restarts it.
		sf.ferma();
		super.onPause();
	}
	
	public void onResume(){
		// ferma() in onPause drops the background thread: a new one is built for surfaceCreated.
		if(sf.getThread() == null) sf.riparti();
		super.onResume();
	}
	
	
}
