package infra.rifspeed;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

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
}
