package infra.rifspeed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Il file "rifspeed.dat": la prima riga dice quali dei 16 livelli sono sbloccati,
 * le seguenti sono i punteggi.
 */
class Filerifspeed {
	
	// Un file nuovo ha solo il primo livello sbloccato e nessun punteggio.
	public static void creaFileNuovo(Context c) throws IOException {
		FileOutputStream fOut = c.openFileOutput("rifspeed.dat", Context.MODE_PRIVATE);
		PrintWriter pw = new PrintWriter(fOut);
		pw.println("1000000000000000");
		pw.close();
		fOut.close();
	}
	
	// Tutte le righe del file
	public static ArrayList<String> leggiRighe(Context c) throws IOException {
		ArrayList<String> righe = new ArrayList<String>();
		FileInputStream fIn = c.openFileInput("rifspeed.dat");
		BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
		String riga;
		while ((riga = br.readLine()) != null)
			righe.add(riga);
		br.close();
		fIn.close();
		return righe;
	}
	
	// Riscrive il file con queste righe
	public static void scriviRighe(Context c, ArrayList<String> righe) throws IOException {
		FileOutputStream fOut = c.openFileOutput("rifspeed.dat", Context.MODE_PRIVATE);
		PrintWriter pw = new PrintWriter(fOut);
		for (String r : righe)
			pw.println(r);
		pw.close();
		fOut.close();
	}
}
