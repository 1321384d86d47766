package infra.rifspeed;

import java.util.Random;

/**
 * Sequenze dei livelli di memoria: ogni riga e' {disco 0..8, colore}.
 */
class GeneraSequenze {
	
	private int[] colori;
	private Random random = new Random();
	
	// Tutte le righe hanno questo colore
	public GeneraSequenze(int colore) {
		colori = new int[] { colore };
	}
	
	// Il colore di ogni riga e' estratto fra questi valori
	public GeneraSequenze(int[] colori) {
		this.colori = colori;
	}
	
	/* n righe; un disco puo' ripetersi, anche di seguito. */
	public int[][] generaSequenza(int n) {
		int[][] sequenza = new int[n][2];
		for(int i=0; i<n; i++) {
			sequenza[i][0] = random.nextInt(9);
			sequenza[i][1] = colori[random.nextInt(colori.length)];
		}
		return sequenza;
	}
}
