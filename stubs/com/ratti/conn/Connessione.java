/*
 * Stand-in for the maker's HTTP helper, which is not served here: a plain GET through
 * java.net's HttpURLConnection, so the JVM's http.proxyHost / http.proxyPort settings
 * can point it at a server on this machine.
 */
package com.ratti.conn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class Connessione {

	private String url;
	private ArrayList<String> risposta = new ArrayList<String>();

	public void setUrl(String url) {
		this.url = url;
	}

	/** Sends the GET and keeps the body's lines; throws on any failure or a status other than 200. */
	public void inviaGet() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ArrayList<String> righe = new ArrayList<String>();
			try (BufferedReader br = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
				String riga;
				while ((riga = br.readLine()) != null) {
					righe.add(riga);
				}
			}
			risposta = righe;
		} finally {
			conn.disconnect();
		}
	}

	/** The body's lines of the last GET that succeeded. */
	public ArrayList<String> getRisposta() {
		return risposta;
	}
}
