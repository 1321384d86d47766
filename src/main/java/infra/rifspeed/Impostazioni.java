/*
 * Keeps the app's settings (sound, vibration, a suggested name and a date format) in static
 * fields, which are read from and written to the private file rifspeed.conf. caricaImpostazioni
 * must run first, because it stores the Context that salva and creaFileNuovo use to open the file.
 * The setters raise a shared changed flag only when a value really differs, and salva writes the
 * file only while that flag is set. The file holds two lines: the flags and the format code, as in
 * "1;0;en", then the name.
 */
package infra.rifspeed;

import android.content.Context;

import infra.rifspeed.GestioneData.FormatoData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

class Impostazioni {
	
	// Oggetti interni
	private static Context contestoRif;
	
	
	// Impostazioni
	private static boolean suono;
	private static boolean vibrazione;
	private static String nomeDaSuggerire;
	private static FormatoData formatoData;
	
	
	// Ulteriori funzioni interne
	private static boolean variato;
	
	
	/* Cerca il file delle impostazioni e le carica tutte.
	 * Se il file non esiste, lo crea da zero con i valori
	 * predefiniti, e poi li carica da quelli. */
	public static void caricaImpostazioni(Context c) {
		contestoRif = c;
		variato = false;
		try {
			FileInputStream fIn = contestoRif.openFileInput("rifspeed.conf");
			BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
			try {
				// Malformed content ends in the catch below, which rewrites the file with
				// defaults: an empty file makes readLine return null, and fewer than three fields
				// overruns the array. For example, "1;0;o" gives sound on, vibration off and
				// AAAAMMGG.
				String[] valori = br.readLine().split(";");
				if(valori[0].compareTo("1") == 0)
					suono = true;
				else suono = false;
				if(valori[1].compareTo("1") == 0)
					vibrazione = true;
				else vibrazione = false;
				if(valori[2].compareTo("it") == 0)
					formatoData = FormatoData.GGMMAAAA;
				else if(valori[2].compareTo("en") == 0)
					formatoData = FormatoData.MMGGAAAA;
				else if(valori[2].compareTo("o") == 0)
					formatoData = FormatoData.AAAAMMGG;
				// Valore sconosciuto: si usa il formato predefinito
				else formatoData = FormatoData.GGMMAAAA;
				// A missing second line yields null here, which also falls through to the
				// defaults.
				nomeDaSuggerire = br.readLine().trim();
				br.close();
				fIn.close();
			} catch(Exception e) {
				try {
					br.close();
					fIn.close();
					creaFileNuovo();
				} catch(Exception e1) { }
			}
			
		} catch(FileNotFoundException e) {
			try {
				creaFileNuovo();
			} catch(IOException e1) { }
		}
	}
	
	
	public static void setSuono(boolean b) {
		if(b!=suono) {
			suono = b;
			variato = true;
		}
	}
	
	
	public static boolean getSuono() { return suono; }
	
	
	public static void setVibrazione(boolean b) {
		if(b!=vibrazione) {
			vibrazione = b;
			variato = true;
		}
	}
	
	
	public static boolean getVibrazione() { return vibrazione; }
	
	
	public static String getNomeDaSuggerire() { return nomeDaSuggerire; }
	
	
	public static void setNomeDaSuggerire(String nome) {
		// Compares and stores the trimmed text, so " Ann " after "Ann" marks no change; a null
		// name throws.
		if(nome.trim().compareTo(nomeDaSuggerire) != 0){
			nomeDaSuggerire = nome.trim();
			variato = true;
		}
	}
	
	
	public static FormatoData getFormatoData() { return formatoData; }
	
	
	public static void setFormatoData(FormatoData f) {
		if(formatoData != f) variato = true;
		formatoData = f;
	}
	
	
	/* Scrive le impostazioni sul file solo se
	 * almeno una di esse è variata dall'ultimo salvataggio. */
	public static void salva() {
		String s, v, fData=null;
		if(variato) {
			if(suono) s = "1";
			else s = "0";
			if(vibrazione) v = "1";
			else v = "0";
			// Maps each format back to the code that caricaImpostazioni reads.
			switch(formatoData) {
			case GGMMAAAA:
				fData = "it";
				break;
			case MMGGAAAA:
				fData = "en";
				break;
			case AAAAMMGG:
				fData="o";
				break;
			}
			try {
				FileOutputStream fOut = contestoRif.openFileOutput(
						"rifspeed.conf", Context.MODE_PRIVATE);
				PrintWriter pw = new PrintWriter(fOut);
				pw.println(s+";"+v+";"+fData);
				pw.println(nomeDaSuggerire.trim());
				pw.close();
				fOut.close();
			} catch(Exception e) { }
			variato = false;
		}
	}
	
	private static void creaFileNuovo() throws IOException {
		FileOutputStream fOut = contestoRif.openFileOutput(
				"rifspeed.conf", Context.MODE_PRIVATE);
		PrintWriter pw = new PrintWriter(fOut);
		pw.println("1;1;it");
		pw.println("");
		pw.close();
		fOut.close();
		// The fields now match what was just written, so variato can stay false.
		suono=true;
		vibrazione=true;
		nomeDaSuggerire="";
		formatoData = FormatoData.GGMMAAAA;
	}
}
