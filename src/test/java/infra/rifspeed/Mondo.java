package infra.rifspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ratti.conn.Connessione;

import java.io.IOException;
import java.net.ServerSocket;

import serverpunteggi.ServerPunteggi;

/** The stand-in world-ranking server on a loopback port, with the app's URLs pointed at it. */
class Mondo {

	static ServerPunteggi server;

	static void avvia() throws IOException {
		server = new ServerPunteggi(0);
		server.avvia();
		punta(server.getPorta());
	}

	/** Points the JVM's HTTP proxy at this port of the loopback address. */
	static void punta(int porta) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(porta));
	}

	/** A loopback port where nothing listens. */
	static void puntaNelVuoto() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			punta(s.getLocalPort());
		}
	}

	static void ferma() {
		if (server != null) server.ferma();
		server = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Sends a score as the app does, its name already in the list's form. */
	static String invia(String nome, long punteggio, String data, String nazione) throws Exception {
		Connessione c = new Connessione();
		c.setUrl("http://www.game-scores.example/inviaPunteggio.php?nome=" + LayoutInviaPunteggioSuServer.codificaNome(nome)
				+ "&punteggio=" + punteggio + "&data=" + data + "&nazione=" + nazione);
		c.inviaGet();
		return c.getRisposta().get(0);
	}

	/** Lets the activity's worker threads run until the condition holds. */
	static void attendi(Activity a, java.util.function.BooleanSupplier condizione) throws InterruptedException {
		long fine = System.currentTimeMillis() + 10000;
		while (!condizione.getAsBoolean() && System.currentTimeMillis() < fine) {
			Thread.sleep(20);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}
}
