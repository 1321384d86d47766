/*
 * Stand-in for the ad listener of Google's ad SDK, which is not served here.
 * No ad loads, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdOpened() { }

	public void onAdLeftApplication() { }
}
