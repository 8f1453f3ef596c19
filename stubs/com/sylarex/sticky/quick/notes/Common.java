package com.sylarex.sticky.quick.notes;

import android.app.Activity;

/**
 * Stand-in for the ad and analytics services, which are not rebuilt here: it shows no ad and
 * sends nothing. Editor calls it where the app loads its interstitial and banner ads and where it
 * reports a screen view.
 */
public class Common {

	public void cargarInterstitialOp(Activity activity) {
	}

	public void cargarBannerOp(Activity activity) {
	}

	public static void analytics(Activity activity) {
	}
}
