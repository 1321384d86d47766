package infra.rifspeed;

class Costanti {
	
	// Nomi dei livelli; l'indice e' quello di getLivelloAttuale (Livello1_1 e' 0, Livello4_4 e' 15).
	public static final String[] nomeLivelli = {
		"1.1", "1.2", "1.3", "1.4",
		"2.1", "2.2", "2.3", "2.4",
		"3.1", "3.2", "3.3", "3.4",
		"4.1", "4.2", "4.3", "4.4"
	};
}
