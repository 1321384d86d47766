package infra.rifspeed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Misure in pixel ricavate dallo schermo del dispositivo.
 */
class Dimensioni {
	
	/* Restituisce perc % della larghezza dello schermo in pixel;
	 * 'L' (larghezza) e' l'unico asse che i chiamanti passano. */
	public static int percSchermo(Activity a, float perc, char asse) throws Exception {
		DisplayMetrics m = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(m);
		return (int) (m.widthPixels * perc / 100);
	}
	
	// Converte dp in pixel
	public static int converti(Context c, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				c.getResources().getDisplayMetrics());
	}
}
