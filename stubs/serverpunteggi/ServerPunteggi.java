/*
 * Stand-in for the game's world-ranking server, which can't be had here (a game's server is not
 * rebuilt): a small HTTP server on the JDK's com.sun.net.httpserver, bound to a loopback port,
 * keeping in memory the scores it is sent, best first, at most 100.
 *
 *   GET /listaPunteggi.php   one line a score: name@score@YYYY-M-D@nation
 *   GET /inviaPunteggio.php?nome=...&punteggio=...&data=YYYY-M-D&nazione=...
 *                            stores the score and answers OK, or INSUFFICIENTE when 100 are
 *                            kept and this score does not beat the last
 *
 * The app's URLs stay as they are: the JVM's -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 * send them here, and the path names the script.
 * Start: java -cp target/classes serverpunteggi.ServerPunteggi [PORT]   (8089 by default)
 */
package serverpunteggi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerPunteggi {

	static final int MASSIMO = 100;

	private final HttpServer server;
	// {nome, punteggio, data, nazione}, best first
	private final List<String[]> punteggi = new ArrayList<String[]>();

	public ServerPunteggi(int porta) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/listaPunteggi.php", this::lista);
		server.createContext("/inviaPunteggio.php", this::invia);
	}

	public void avvia() {
		server.start();
	}

	public void ferma() {
		server.stop(0);
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	private synchronized String elenco() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : punteggi) {
			sb.append(String.join("@", p)).append('\n');
		}
		return sb.toString();
	}

	/** Keeps the score in its place, after those equal to it; OK or INSUFFICIENTE. */
	synchronized String memorizza(String nome, long punteggio, String data, String nazione) {
		if (punteggi.size() >= MASSIMO && punteggio <= Long.parseLong(punteggi.get(MASSIMO - 1)[1])) {
			return "INSUFFICIENTE";
		}
		int i = 0;
		while (i < punteggi.size() && Long.parseLong(punteggi.get(i)[1]) >= punteggio) {
			i++;
		}
		punteggi.add(i, new String[] { nome, Long.toString(punteggio), data, nazione });
		if (punteggi.size() > MASSIMO) {
			punteggi.remove(MASSIMO);
		}
		return "OK";
	}

	private void lista(HttpExchange e) throws IOException {
		rispondi(e, 200, elenco());
	}

	private void invia(HttpExchange e) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = e.getRequestURI().getRawQuery();
		for (String coppia : query == null ? new String[0] : query.split("&")) {
			int uguale = coppia.indexOf('=');
			if (uguale > 0) {
				p.put(coppia.substring(0, uguale),
						URLDecoder.decode(coppia.substring(uguale + 1), StandardCharsets.UTF_8));
			}
		}
		long punteggio;
		try {
			punteggio = Long.parseLong(p.get("punteggio"));
		} catch (NumberFormatException ex) {
			rispondi(e, 400, "ERRORE\n");
			return;
		}
		if (p.get("nome") == null || p.get("data") == null || p.get("nazione") == null) {
			rispondi(e, 400, "ERRORE\n");
			return;
		}
		rispondi(e, 200, memorizza(p.get("nome"), punteggio, p.get("data"), p.get("nazione")) + "\n");
	}

	private static void rispondi(HttpExchange e, int stato, String corpo) throws IOException {
		byte[] b = corpo.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		e.sendResponseHeaders(stato, b.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(b);
		}
	}

	public static void main(String[] args) throws IOException {
		ServerPunteggi s = new ServerPunteggi(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		s.avvia();
		System.out.println("ServerPunteggi in ascolto su 127.0.0.1:" + s.getPorta());
	}
}
