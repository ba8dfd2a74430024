// Stand-in for the AdMob SDK, which no registry serves: it loads no ad, and show() logs the ad unit.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

	private final String adUnitId;
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		Log.i("InterstitialAd", "Showing interstitial for ad unit " + adUnitId);
	}
}
