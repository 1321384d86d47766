/*
 * Stand-in for the full-screen ad of Google's ad SDK, which is not served here.
 * No ad ever loads: isLoaded() answers false, so a level's end goes straight on.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) { }

	public void setAdUnitId(String id) { }

	public void loadAd(AdRequest request) { }

	public boolean isLoaded() {
		return false;
	}

	public void show() { }
}
