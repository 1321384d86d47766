package infra.rifspeed;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Scrive le date nel formato scelto nelle impostazioni.
 */
class GestioneData {
	
	// L'ordine deve restare quello delle voci ggmmaaaa, mmggaaaa, aaaammgg dello spinner.
	enum FormatoData { GGMMAAAA, MMGGAAAA, AAAAMMGG }
	
	/* I mesi del calendario partono da 0, quelli mostrati da 1. */
	public static String formattaData(GregorianCalendar d) {
		int giorno = d.get(Calendar.DAY_OF_MONTH);
		int mese = d.get(Calendar.MONTH) + 1;
		int anno = d.get(Calendar.YEAR);
		switch(Impostazioni.getFormatoData()) {
		case MMGGAAAA:
			return String.format("%02d/%02d/%04d", mese, giorno, anno);
		case AAAAMMGG:
			return String.format("%04d/%02d/%02d", anno, mese, giorno);
		default:
			return String.format("%02d/%02d/%04d", giorno, mese, anno);
		}
	}
}
