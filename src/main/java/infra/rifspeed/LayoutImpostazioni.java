/*
 * Screen that edits the settings held by Impostazioni and clears saved scores. onCreate copies
 * Impostazioni's current values into the widgets, so the settings must already be loaded. onPause
 * copies the values back and calls salva, which writes only if something changed. The clear and
 * reset buttons each open a yes/no context menu, and the chosen item id decides whether
 * rifspeed.dat keeps only its first line or is rewritten with only the first of sixteen levels
 * unlocked.
 */
package infra.rifspeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import infra.rifspeed.GestioneData.FormatoData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class LayoutImpostazioni extends Activity {
	
	// Grafical User Interface References
	private ToggleButton toggleVibrazione;
	private ToggleButton toggleSuono;
	private Button btnVisualizzaPunteggi;
	private Button btnCancellaPunteggi;
	private Button btnResetTotale;
	private ImageView imgFrecciaIndietro;
	private EditText edtNomeDaSuggerire;
	private Spinner spinSelettoreData;
	
	
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layoutimpostazioni);
		super.onCreate(savedInstanceState);
		toggleVibrazione = (ToggleButton) findViewById(R.id.toggleVibrazione);
		toggleSuono = (ToggleButton) findViewById(R.id.toggleSuono);
		btnVisualizzaPunteggi = (Button) findViewById(R.id.btnVisualizzaPunteggi);
		btnCancellaPunteggi = (Button) findViewById(R.id.btnAzzeraPunteggi);
		btnResetTotale = (Button) findViewById(R.id.btnResetTotale);
		edtNomeDaSuggerire = (EditText) findViewById(R.id.edtNomeDaSuggerire);
		imgFrecciaIndietro = (ImageView) findViewById(R.id.imgFrecciaIndietro);
		spinSelettoreData = (Spinner) findViewById(R.id.selettoreData);
		
		// Setto ai vari bottoni il valore corrente delle impostazioni
		toggleSuono.setChecked(Impostazioni.getSuono());
		toggleVibrazione.setChecked(Impostazioni.getVibrazione());
		edtNomeDaSuggerire.setText(Impostazioni.getNomeDaSuggerire());
		
		// Row order must match the mapping in onPause: 0 is GGMMAAAA, 1 is MMGGAAAA and 2 is
		// AAAAMMGG.
		String[] array_spinner = {
			    getResources().getString(R.string.ggmmaaaa),
			    getResources().getString(R.string.mmggaaaa),
			    getResources().getString(R.string.aaaammgg)
			};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner);
		adapter.setDropDownViewResource(R.layout.textviewadapter);
		spinSelettoreData.setAdapter(adapter);
		// Selecting by ordinal lands on the right row only if FormatoData declares its constants
		// in that same order.
		spinSelettoreData.setSelection(Impostazioni.getFormatoData().ordinal());
		
		// Impostiamo un filtro per il campo del nome
		InputFilter[] inputFilter = { new InputFilter.LengthFilter(10) };
		edtNomeDaSuggerire.setFilters(inputFilter);
		
		// Impostiamo i listener
		btnVisualizzaPunteggi.setOnClickListener(onClick);
		btnCancellaPunteggi.setOnClickListener(onClick);
		// Registered buttons open their menu on a long press, and the click listener also opens it
		// on a plain tap.
		registerForContextMenu(btnCancellaPunteggi);
		registerForContextMenu(btnResetTotale);
		btnResetTotale.setOnClickListener(onClick);
		imgFrecciaIndietro.setOnClickListener(onClick);
	}
	
	public void onPause() {
		Impostazioni.setSuono(toggleSuono.isChecked());
		Impostazioni.setVibrazione(toggleVibrazione.isChecked());
		Impostazioni.setNomeDaSuggerire(edtNomeDaSuggerire.getText().toString());
		// Turns the spinner row back into a FormatoData, in the same order used to fill the
		// adapter.
		int dataSelezionata = spinSelettoreData.getSelectedItemPosition();
		FormatoData fFormatoData = null;
		switch(dataSelezionata) {
		case 0:
			fFormatoData = FormatoData.GGMMAAAA;
			break;
		case 1:
			fFormatoData = FormatoData.MMGGAAAA;
			break;
		case 2:
			fFormatoData = FormatoData.AAAAMMGG;
			break;
		}
		Impostazioni.setFormatoData(fFormatoData);
		// Settings are written only when a setter saw a change, so pausing without edits touches
		// no file.
		Impostazioni.salva();
		super.onPause();
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Finds which widget was clicked by comparing hash codes with each stored view; a
			// click on any other view does nothing.
			if(arg0.hashCode() == btnVisualizzaPunteggi.hashCode()) {
				Intent intent = new Intent(LayoutImpostazioni.this, LayoutVisualizzaClassifica.class);
				startActivity(intent);
			}
			else if(arg0.hashCode() == btnCancellaPunteggi.hashCode()) {
				btnCancellaPunteggi.showContextMenu();
			}
			else if(arg0.hashCode() == btnResetTotale.hashCode()) {
				btnResetTotale.showContextMenu();
			}
			else if(arg0.hashCode() == imgFrecciaIndietro.hashCode()) {
				finish();
			}
		}
	};
	
	/**
	 * Item ids carry the action to onContextItemSelected: 1 clears scores, 2 resets everything and
	 * 0 is the shared "no".
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) { 
	    if(v.hashCode() == btnCancellaPunteggi.hashCode()) {
		    TextView titolo = new TextView(v.getContext());
		    titolo.setGravity(Gravity.CENTER);
		    titolo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		    titolo.setText(R.string.richiestaConfermaCancellaPunteggi);
	        menu.setHeaderView(titolo);
	        menu.add(0, 1, 1, R.string.si);
	        menu.add(0, 0, 2, R.string.no);
	    }
	    else if(v.hashCode() == btnResetTotale.hashCode()) {
		    TextView titolo = new TextView(v.getContext());
		    titolo.setGravity(Gravity.CENTER);
		    titolo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		    titolo.setText(R.string.richiestaConfermaReset);
	        menu.setHeaderView(titolo);
	        menu.add(0, 2, 1, R.string.si);
	        menu.add(0, 0, 2, R.string.no);
	    }
	}
	
	public boolean onContextItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	    case 0:
	        break;
	    case 1:
	    	cancellaPunteggi();
	        break;
	    case 2:
	    	resettaTutto();
	        break;
	    }
	    // Every id, including 0, is reported as handled.
	    return true;
	}
	
	// Conserva solo la prima riga del file (i livelli sbloccati)
	private void cancellaPunteggi() {
		String livelli;
		
		// Reads only the first line, then reopens the file in private mode, which truncates it and
		// drops everything after that line. Any failure, such as a missing file, falls back to a
		// full reset.
		try {
			FileInputStream fIn = openFileInput("rifspeed.dat");
			BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
			livelli = br.readLine();
			br.close();
			fIn.close();
			FileOutputStream fOut = openFileOutput("rifspeed.dat", Context.MODE_PRIVATE);
			PrintWriter pw = new PrintWriter(fOut);
			pw.println(livelli);
			pw.close();
			fOut.close();
		} catch(Exception e) { resettaTutto(); }
	}
	
	private void resettaTutto() {
		try {
			// Private mode replaces the old content, so all scores and unlocked levels are lost.
			FileOutputStream fOut = openFileOutput("rifspeed.dat", Context.MODE_PRIVATE);
			PrintWriter pw = new PrintWriter(fOut);
			// Builds "1000000000000000": index 0 is set to '1' and indices 1 to 15 are set to '0'.
			char[] chLivelliSbloccati = new char[16];
			chLivelliSbloccati[0] = '1';
			for(int i=1; i<16; i++) chLivelliSbloccati[i] = '0';
			pw.println(new String(chLivelliSbloccati));
			pw.close();
			fOut.close();
		} catch(Exception e) { }
	}
	
}
