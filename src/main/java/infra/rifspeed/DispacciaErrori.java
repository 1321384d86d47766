package infra.rifspeed;

/**
 * Segnali condivisi fra i thread dei click sui dischi, i thread dei livelli e il thread
 * dell'interfaccia. Ogni segnale e' un booleano: vale l'ultima scrittura.
 */
class DispacciaErrori {
	
	private static volatile boolean inPausa;
	private static volatile boolean inSegnalazione;
	private static volatile boolean inSegnalazioneCorretta;
	private static volatile boolean discoDaNonCliccareCliccato;
	private static volatile boolean discoGiustoColoreErrato;
	private static volatile boolean spentoPerClickErratoSuAltroDisco;
	private static volatile ImgViewDisco discoInAccensione;
	
	
	// All'inizio di ogni livello
	public static void inizializza() {
		inPausa = false;
		inSegnalazione = false;
		inSegnalazioneCorretta = false;
		discoDaNonCliccareCliccato = false;
		discoGiustoColoreErrato = false;
		spentoPerClickErratoSuAltroDisco = false;
		discoInAccensione = null;
	}
	
	
	public static void setInPausa(boolean b) { inPausa = b; }
	
	public static boolean getInPausa() { return inPausa; }
	
	/* Alla ripresa del gioco, prima che il livello avvii il suo thread: i click errati tornano
	 * a contare e il disco rimasto acceso alla pausa torna a riposo, perche' i livelli
	 * attendono che sia a riposo prima di accenderne un altro. */
	public static void riprendi() {
		inPausa = false;
		ImgViewDisco acceso = discoInAccensione;
		if(acceso != null)
			acceso.disattiva();
	}
	
	
	// Un errore e' in corso di segnalazione
	public static void setInSegnalazione() { inSegnalazione = true; }
	
	public static void unsetInSegnalazione() { inSegnalazione = false; }
	
	public static boolean getInSegnalazione() { return inSegnalazione; }
	
	/* Da un click errato: controlla e segna in un passo solo, cosi' di due click errati quasi
	 * insieme ne viene segnalato uno. Falso se un errore e' gia' in segnalazione o in pausa. */
	public static synchronized boolean avviaSegnalazione() {
		if(inSegnalazione || inPausa) return false;
		inSegnalazione = true;
		return true;
	}
	
	
	// Un click corretto e' in corso di segnalazione
	public static void setInSegnalazioneCorretta() { inSegnalazioneCorretta = true; }
	
	public static void unsetInSegnalazioneCorretta() { inSegnalazioneCorretta = false; }
	
	public static boolean getInSegnalazioneCorretta() { return inSegnalazioneCorretta; }
	
	
	// Click su un disco da non cliccare
	public static void setDiscoDaNonCliccareCliccatto() { discoDaNonCliccareCliccato = true; }
	
	public static void unsetDiscoDaNonCliccareCliccato() { discoDaNonCliccareCliccato = false; }
	
	public static boolean getDiscoDaNonCliccareCliccato() { return discoDaNonCliccareCliccato; }
	
	
	/* Disco giusto, colore errato (livelli 4_2 - 4_4): e' anche un errore in segnalazione,
	 * cosi' il livello smette di attendere il click e non segnala di nuovo il disco. */
	public static void setInSegnDiscoGiustColErr() {
		discoGiustoColoreErrato = true;
		inSegnalazione = true;
	}
	
	public static void unsetInSegnDiscoGiustColErr() {
		inSegnalazione = false;
		discoGiustoColoreErrato = false;
	}
	
	public static boolean getDiscoGiustoColoreErrato() { return discoGiustoColoreErrato; }
	
	
	// Dal thread dell'interfaccia, ogni volta che un disco si accende
	public static void setDiscoInAccensione(ImgViewDisco d) { discoInAccensione = d; }
	
	
	/* Click errato su un disco a riposo: il disco acceso torna a riposo, cosi' il livello
	 * non lo conta anche come mancato. */
	public static void spegniPerErrore(ImgViewDisco cliccato) {
		spentoPerClickErratoSuAltroDisco = true;
		ImgViewDisco acceso = discoInAccensione;
		if(acceso != null && acceso != cliccato)
			acceso.disattiva();
	}
	
	public static boolean getSpentoPerClickErratoSuAltroDisco() { return spentoPerClickErratoSuAltroDisco; }
	
	public static void unsetSpentoPerClickErratoSuAltroDisco() { spentoPerClickErratoSuAltroDisco = false; }
}
