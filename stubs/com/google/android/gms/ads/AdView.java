/*
 * Stand-in for the banner view of Google's ad SDK, which is not served here.
 * It is an empty View: no ad ever loads or shows.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) { }

	public void setAdUnitId(String id) { }

	public void setAdListener(AdListener listener) { }

	public void loadAd(AdRequest request) { }

	public void destroy() { }
}
