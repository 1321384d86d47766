/*
 * Shows a world score ranking: a background thread downloads and decodes it while a second thread
 * animates a wait image, then the UI thread builds one row per record and a third thread cycles
 * the colour of each score line. onCreate starts the download and wait threads, and the wait
 * thread polls the download until it ends. It then posts a message whose handler calls
 * mostraClassifica, which builds either the ranking views or an error text. All view changes go
 * through Handler messages, so worker threads never touch views directly. handlerColoriTesto stays
 * null until the ranking is built, and the show handler and onResume use it to tell whether the
 * ranking is already on screen.
 */
package infra.rifspeed;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ratti.codec.Cod8bit;
import com.ratti.conn.Connessione;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class LayoutVisualizzaClassificaMondiale extends FragmentActivity{

	private ArrayList<String> righeFile;
	private TextView testoLivelloSuperato;
	private ImageView btnPrxLivello;
	private String livelloRaggiuntoPresenteSulFile;
	private long punteggio;	
	private int livelloCompletato;
	private TextView testoPunteggio;
	
	private SfondoSceltaLivelliView sfdwn;
	
	/**
	 * Lets the first onResume after onCreate skip restarting threads that onCreate has just
	 * started.
	 */
	private boolean primaPartenza = true;
	/**
	 * colori is seeded only on the first ColoraScritte run, so a new thread after a resume carries
	 * on from the last colour.
	 */
	private boolean primaPartenzaColoraScritte = true;
	
	/**
	 * Set only by aggiornaListaPunteggi.
	 */
	private ArrayList<Punteggio> listaPunteggi;
	
	/**
	 * One row per colour channel: [0] is the current channel value from 0x00 to 0xFF and [1] is
	 * its direction, +1 or -1.
	 */
	private int[][] colori = new int[3][2];
	
	/**
	 * One score text and one flag per ranking record; mostraClassifica creates them and
	 * visualizzaClassifica places them in rows.
	 */
	private TextView[] txvPunteggi;
	private ImageView[] imgBandiere;
	
	private LinearLayout area;
	private LinearLayout areaClassifica;
	
	private ImageView imgAtt;
	
	private String nomeFile;
	
	private Class[] intentLivelli;
	
	private int[] imgAttID;
	
	private ColoraScritte coloraScritte;
	
	private HandlerColoriTesto handlerColoriTesto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layoutattesadownloadclassifica);
		
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
		area = (LinearLayout)findViewById(R.id.linearLayoutContenitoreDownClass);
		
		sfdwn = (SfondoSceltaLivelliView) findViewById(R.id.sfondoAnimatoDownClass);
		
		TextView txvTestoAttesa = new TextView(this);
		txvTestoAttesa.setText(R.string.scaricamentoClassifica);
		txvTestoAttesa.setTextColor(getResources().getColor(R.color.nero));      
		txvTestoAttesa.setGravity(Gravity.CENTER_HORIZONTAL);
		
		area.addView(txvTestoAttesa);
		
		imgAtt = new ImageView(this);		
		
		// Eight wait frames; AttesaDownload shows frame i%8 at step i, so step 9 shows att1.
		imgAttID = new int[]{R.drawable.att0,R.drawable.att1,R.drawable.att2,R.drawable.att3,R.drawable.att4,R.drawable.att5,R.drawable.att6,R.drawable.att7};
		
		TextView txvSpazioVerticale = new TextView(this);
		
		// If Dimensioni.percSchermo throws, the spacer keeps its default height and the screen
		// still loads.
		try {
			txvSpazioVerticale.setHeight(
					Dimensioni.percSchermo(
							this,
							16.5f,
							'L'));
		} catch (Exception e) {}
		
		LinearLayout contenitoreImgAtt = new LinearLayout(this);
		
		contenitoreImgAtt.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		
		imgAtt.setImageDrawable(null);
		imgAtt.setAdjustViewBounds(true);
		
		try {
			imgAtt.setMaxWidth(
					Dimensioni.percSchermo(
						this,
						21.5f,
						'L'));			
			imgAtt.setMaxHeight(
					Dimensioni.percSchermo(
						this,
						21.5f,
						'L'));
		} catch (Exception e) {}
			
		contenitoreImgAtt.addView(imgAtt);
		
		contenitoreImgAtt.setHorizontalGravity(Gravity.CENTER);
				
		area.addView(txvSpazioVerticale);
		area.addView(contenitoreImgAtt);
		
		scf = new ScaricaClassificaMondiale();
		
		HandlerAttesa hAttesa = new HandlerAttesa();		
		HandlerMostraClassifica hMostrClass = new HandlerMostraClassifica();
		
		// The download's failure stops attesaDownload, so it must exist before the download starts.
		attesaDownload = new AttesaDownload(hAttesa,hMostrClass);		
		// The download starts first; the wait loop only polls scf and never waits on it.
		scf.start();
		attesaDownload.start();
	}
	
	/**
	 * Runs on the UI thread through HandlerMostraClassifica, after the wait loop ends for any
	 * reason: the download is done, it failed, 200 steps passed, or the activity paused.
	 */
	private void mostraClassifica(){
		if(scf.getClassificaOttenuta()){
			area.removeAllViews();
			
			// The vertical scroll view wraps a horizontal one, so rows wider or longer than the
			// screen can be scrolled both ways.
			ScrollView scrollView = new ScrollView(this);			
			HorizontalScrollView hScrollView = new HorizontalScrollView(this);
			
			LinearLayout.LayoutParams lParam =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
			
			scrollView.setLayoutParams(lParam);
			hScrollView.setLayoutParams(lParam);
			
			scrollView.addView(hScrollView);
			
			areaClassifica = new LinearLayout(this);
			areaClassifica.setOrientation(LinearLayout.VERTICAL);
			
			hScrollView.addView(areaClassifica);
			
			area.addView(scrollView);
			
			String[][] classificaMondiale = scf.getClassificaMondiale();
			
			// numeroRecord is also read by visualizzaClassifica and by the ColoraScritte thread,
			// so it must be set before either runs.
			numeroRecord = classificaMondiale.length; 
			
			txvPunteggi = new TextView[numeroRecord];
			imgBandiere = new ImageView[numeroRecord];
			
			
			for(int i=0; i<numeroRecord; i++){
				imgBandiere[i] = new ImageView(this);				
				txvPunteggi[i] = new TextView(this);
				
				// A name that is no drawable in this package leaves the flag empty.
				int idBandiera = getResources().getIdentifier(
										classificaMondiale[i][0], "drawable", getPackageName());
				imgBandiere[i].setImageDrawable(
						idBandiera == 0 ? null : getResources().getDrawable(idBandiera));
			
				
				// Column 1 is the display text built by ScaricaClassificaMondiale and column 0 is
				// the flag drawable name.
				txvPunteggi[i].setText(classificaMondiale[i][1]);
				txvPunteggi[i].setGravity(Gravity.CENTER_VERTICAL);
				
				imgBandiere[i].setPadding(1,1,1,1);
			}	
			
			visualizzaClassifica();
		}
		else{
			// The error text replaces the wait views; this branch runs whenever the download has
			// not succeeded by the time the wait loop ends.
			try{
				area.removeAllViews();
			}
			catch(Exception e){}
			
			TextView txvServerIrraggiungibile = new TextView(this);
			txvServerIrraggiungibile.setText(R.string.impossibileScaricareLista);
			txvServerIrraggiungibile.setTextColor(getResources().getColor(R.color.nero));      
			txvServerIrraggiungibile.setGravity(Gravity.CENTER_HORIZONTAL);
			
			area.addView(txvServerIrraggiungibile);
		}
	}
	
	public void visualizzaClassifica(){
		for(int i=0 ; i < numeroRecord; i++){
			LinearLayout layoutDiRiga = new LinearLayout(this);
			
			// Right-aligns the position in four characters for positions up to three digits: "1"
			// becomes "   1" (substring from 0), and "10" becomes "  10" (substring from 1 of "
			// 10").
			String sPosizione = ""+(i+1);
			
			sPosizione =
					("   " + sPosizione).substring(
							sPosizione.length()-1);
			
			TextView txvPosizione = new TextView(this);
			txvPosizione.setText(sPosizione);
			txvPosizione.setTextColor(getResources().getColor(R.color.rosso));
			txvPosizione.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			
			int larghezzaImmagine = 0;
			
			try {
				// The flag box is half as high as it is wide; if percSchermo throws, both stay 0.
				larghezzaImmagine = 
						Dimensioni.percSchermo(
								this,
								16.5f,
								'L');
			} catch (Exception e) {}			
			
			int padding = Dimensioni.converti(this,1);			
						
			int altezzaImmagine = larghezzaImmagine/2;
			
			LinearLayout llBoxImmagine = new LinearLayout(this);
			
			llBoxImmagine.setLayoutParams(
					new LinearLayout.LayoutParams(
							larghezzaImmagine,
							altezzaImmagine));
			
			// The box padding is one converti unit on the left and bottom and two on the top and
			// right.
			llBoxImmagine.setPadding(
					padding,
					padding*2,
					padding*2,
					padding);
			
			layoutDiRiga.setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT)
			);			
			layoutDiRiga.setOrientation(LinearLayout.HORIZONTAL);
			layoutDiRiga.setGravity(Gravity.CENTER_HORIZONTAL);
			
			llBoxImmagine.addView(imgBandiere[i]);
			
			layoutDiRiga.addView(txvPosizione);
			layoutDiRiga.addView(llBoxImmagine);
			layoutDiRiga.addView(txvPunteggi[i]);
			
			areaClassifica.addView(layoutDiRiga);
		}
		
		// Creating this handler marks the ranking as shown, which stops any later show message
		// from rebuilding the screen.
		handlerColoriTesto = new HandlerColoriTesto();
		coloraScritte = new ColoraScritte(handlerColoriTesto);
		coloraScritte.start();
	}
	
	/**
	 * Replaces the whole content view with an inflated layout, so the ranking views built earlier
	 * leave the screen; the list is only stored.
	 */
	public void aggiornaListaPunteggi(ArrayList<Punteggio> punteggi){
		FrameLayout layoutLista = 
				(FrameLayout)LayoutInflater.from(this).inflate(R.layout.layoutvisualizzaclassifica, null);
		
		setContentView(layoutLista);
		
		super.onContentChanged();
		listaPunteggi = punteggi;   
	}
	
	@Override
	public void onResume(){
		try{
			// Before the ranking is shown, the pause has stopped the wait loop, so a new one is
			// started to wait for the download again.
			if(!primaPartenza){
				sfdwn.riparti();
		
				// the colouring thread exists only once the ranking has been shown
				if(handlerColoriTesto != null){
					coloraScritte = new ColoraScritte(handlerColoriTesto);
					coloraScritte.start();
				}
				// The pause ended the wait: a ranking not yet shown is waited for again.
				else{
					attesaDownload = new AttesaDownload(new HandlerAttesa(), new HandlerMostraClassifica());
					attesaDownload.start();
				}
			}
			
			primaPartenza = false;
			
		}
		catch(Exception e){
			Log.e("rob_resume",""+e.getMessage());
		}
		super.onResume();
	}
	
	@Override
	public void onPause(){
		// coloraScritte is null until the ranking is shown; calling ferma on it then throws, and
		// the empty catch ignores that.
		try{
			coloraScritte.ferma();
		}
		catch(Exception e){}
			
		try{
			sfdwn.ferma();
		}
		catch(Exception e){}
		
		try{
			// Pausing ends the wait loop, which then posts the show message. If the download is
			// unfinished, the error text is shown until onResume's new wait shows the ranking.
			attesaDownload.ferma();
		}
		catch(Exception e){}
		
		super.onPause();
	}
	
	
	/**
	 * Applies colours posted by ColoraScritte on the UI thread; the index check drops any index
	 * outside txvPunteggi, including every index when the list is empty.
	 */
	class HandlerColoriTesto extends Handler{
		int txv;
		int colore;
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			txv = bundle.getInt("txv");
			colore = bundle.getInt("colore");
			
			if(txvPunteggi != null && txv >= 0 && txv < txvPunteggi.length)
				txvPunteggi[txv].setTextColor(colore);
		}
	}
	
	/**
	 * Swaps the wait image to the frame id posted by AttesaDownload.
	 */
	class HandlerAttesa extends Handler{
		int idImg;
		
		@Override
		public void handleMessage(Message msg) {
			idImg = msg.getData().getInt("idImg");
			
			imgAtt.setImageDrawable(
					getResources().getDrawable(idImg));
		}
	}
	
	class HandlerMostraClassifica extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Only messages carrying the "mostrClass" key rebuild the screen, and only until the
			// ranking is shown.
			if(msg.getData().containsKey("mostrClass") && handlerColoriTesto == null){			
				mostraClassifica();
			}
		}		
	}
	
	/**
	 * Fades one colour channel at a time in steps of one and moves the colour across the score
	 * lines every 75 ms until ferma clears run.
	 */
	class ColoraScritte extends Thread{		
		private volatile boolean run = true;		
		int colore = 0xFF000000;
		int verso = 1 * -1;
		int cursoreColori = 0;
		int incrementoColori = 1;
		int indiceTextView = 0;
		long cicli = 0;		
		Handler handler;
				
		public ColoraScritte(Handler handler){
			this.handler = handler;
		}
		
		@Override
		public void run() {			
			if(primaPartenzaColoraScritte){
				colori[0][0] = 0x00;
				colori[0][1] = 0x01;
				colori[1][0] = 0x00;
				colori[1][1] = 0x01;
				colori[2][0] = 0x00;
				colori[2][1] = 0x01;
				
				primaPartenzaColoraScritte = false;
			}
			
			// A channel rises to 0xFF while its direction is +1 and falls to 0x00 while it is -1;
			// at a bound its direction flips and the cursor moves to the next channel, wrapping
			// after three.
			while(run){
				if(
						colori[cursoreColori][0] < 0xFF &&
						colori[cursoreColori][1] == 1){					
					colori[cursoreColori][0]++;
				}
				else{
					if(colori[cursoreColori][0] > 0x00 &&
							colori[cursoreColori][1] == -1){					
						colori[cursoreColori][0]--;
					}
					else{
						colori[cursoreColori][1] *= incrementoColori * -1;						
						cursoreColori++;
						cursoreColori = cursoreColori % 3;
					}
				}
				
				// Packs the channels into opaque ARGB: values 0x10, 0x20, 0x30 give 0xFF10, then
				// 0xFF1000, 0xFF1020, 0xFF102000 and finally 0xFF102030.
				colore = 0xFF00;
				colore = colore | colori[0][0];
				colore = colore << 8;
				colore = colore | colori[1][0];
				colore = colore << 8;
				colore = colore | colori[2][0];
								
				colora(indiceTextView,colore);
				
				try{
					sleep(75);
				}
				catch(Exception e){}
				
				cicli++;
				
				// verso starts at -1, so the first step at index 0 turns it to +1; with two or
				// more records the index sweeps from 0 to numeroRecord-1 and back.
				if(indiceTextView == numeroRecord-1 || indiceTextView == 0)
					verso = verso * -1;
				
				indiceTextView += verso;				
			}			
		}
		
		/**
		 * Posts the index and colour to the handler, because only the UI thread may change the
		 * TextView.
		 */
		private void colora(int txv, int colore){
			Message msg = handler.obtainMessage();			
			
			Bundle bundle = new Bundle();
			bundle.putInt("txv",txv);
			bundle.putInt("colore",colore);
			msg.setData(bundle);
			
			handler.sendMessage(msg);
		}
		
		public void ferma(){
			run = false;
		}
		
	}
	
	private AttesaDownload attesaDownload;
	
	private ScaricaClassificaMondiale scf;
	
	/**
	 * Fills a table with one row per response line; classificaOttenuta becomes true only if every
	 * line parses.
	 */
	class ScaricaClassificaMondiale extends Thread{
		private String[][] classificaMondiale;
		private boolean classificaOttenuta = false;
		
		public ScaricaClassificaMondiale(){}		
		
		@Override
		public void run() {		
			ArrayList<String> classificaMondialeCod;
			
			int[] dimensioni = new int[2];
			
			Connessione connessione = new Connessione();
			
			connessione.setUrl("http://www.game-scores.example/listaPunteggi.php");
			
			try {
				connessione.inviaGet();
				
				classificaMondialeCod = connessione.getRisposta();
				
				dimensioni[0] = classificaMondialeCod.size();  
				dimensioni[1] = 2; 
				
				classificaMondiale = new String[dimensioni[0]][2];
				
				int i=0;
				// Each line is split on "@": field 0 is hex appended to a fixed hex prefix and
				// decoded into a StringaSerializzabile; field 1 is leading text; field 2 is a date
				// as three dash-separated integers; field 3 is the flag drawable name.
				for(String riga : classificaMondialeCod){
					String[] tmp = riga.split("@");				
					
					ByteArrayInputStream byteInput =
							new ByteArrayInputStream(
									Cod8bit.stringExtoByte(
											"ACED000573720024696E6672612E72696673706565642E537472696E676153657269616C697A7A6162696C65CDA41C5DA8ADF6030200014C0007737472696E67617400124C6A6176612F6C616E672F537472696E"
										+	tmp[0])
					);
						
					// Deserialization resolves only StringaSerializzabile and String; any other
					// class or any proxy throws InvalidClassException, which ends the whole
					// download in the catch below.
					ObjectInputStream oggIn = new ObjectInputStream(byteInput){
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							String nome = desc.getName();
							if(!nome.equals(StringaSerializzabile.class.getName())
									&& !nome.equals(String.class.getName()))
								throw new InvalidClassException(nome, "classe non ammessa");
							return super.resolveClass(desc);
						}
						
						@Override
						protected Class<?> resolveProxyClass(String[] interfacce)
								throws IOException, ClassNotFoundException {
							throw new InvalidClassException("proxy", "classe non ammessa");
						}
					}; 
					
					StringaSerializzabile ssz = (StringaSerializzabile)oggIn.readObject();
					
					classificaMondiale[i][0] = tmp[3];
					
					// GregorianCalendar counts months from 0, so the middle date number is reduced
					// by one: 3 becomes 2.
					String[] partData =	tmp[2].split("-");
						
					GregorianCalendar dataG =
							new GregorianCalendar(
									Integer.parseInt(partData[0]),
									Integer.parseInt(partData[1])-1,
									Integer.parseInt(partData[2]));
					
					// Row text is "field1 - name (formatted date) ".
					classificaMondiale[i][1] =
							tmp[1]+" - "+
							ssz.stringa+" ("+
							GestioneData.formattaData(dataG)+") ";
					
					i++;
				}
				
				classificaOttenuta = true;
			}
			catch (Exception e) {
				// Any failure (network, a short line, a bad number or a rejected class) leaves
				// classificaOttenuta false and stops the wait loop early, which leads to the error
				// text.
				attesaDownload.ferma();
			}
		}
		
		public boolean getClassificaOttenuta(){
			return classificaOttenuta;
		}
		
		public String[][] getClassificaMondiale(){
			return classificaMondiale;
		}
		
	}
	
	private int numeroRecord;
	
	
	class AttesaDownload extends Thread{
		private volatile boolean run = true;		
		private Handler handlerAttesa;
		private Handler handlerMostraClassifica;
		
		public AttesaDownload(Handler handlerAttesa, Handler handlerMostraClassifica){
			this.handlerAttesa = handlerAttesa;
			this.handlerMostraClassifica = handlerMostraClassifica;
		}
		
		@Override
		public void run() {
			// At most 200 steps of 150 ms, about 30 seconds; the loop also ends once the ranking
			// is obtained or ferma is called.
			for(int i=0;i<200 && !scf.getClassificaOttenuta() && run;i++){
				richiediCambioImgAttesa(imgAttID[i%8]);
				
				try{
					sleep(150);
				}
				catch(Exception e){}				
			}
			// Always sent after the loop, so a timeout or a pause still reaches mostraClassifica,
			// which checks the download result itself.
			richiediMostraClassifica();
		}
		
		public void ferma(){
			run = false;
		}
		
		private void richiediCambioImgAttesa(int id){
			Message msg = handlerAttesa.obtainMessage();			
			
			Bundle bundle = new Bundle();
			bundle.putInt("idImg",id);
			msg.setData(bundle);
			
			handlerAttesa.sendMessage(msg);
		}
		
		private void richiediMostraClassifica(){
			Message msg = handlerMostraClassifica.obtainMessage();			
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("mostrClass",true);
			msg.setData(bundle);
			
			handlerMostraClassifica.sendMessage(msg);
		}
	}
	
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds the menu each time it opens, with a single item.
		menu.clear();
		menu.add(1,1,1,R.string.inviaPunteggio).setIcon(R.drawable.earth_up);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the score upload screen.
		Intent intent = 
				new Intent(this,LayoutInviaPunteggioSuServer.class);
		startActivity(intent);
		
		return true;
	}
}
