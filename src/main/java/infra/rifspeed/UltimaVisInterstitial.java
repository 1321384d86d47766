/*
 * Static interstitial ad, request and calendar shared process-wide; the calendar's zero-based
 * month 12 rolls over to January 2001.
 */
package infra.rifspeed;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.GregorianCalendar;

class UltimaVisInterstitial {
	public static GregorianCalendar ultimoInterstitial=new GregorianCalendar(2000,12,1);
	public static InterstitialAd  interstitial;
	public static AdRequest adRequest;
}
