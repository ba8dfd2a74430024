package com.zenrivo.unityadmobplugin;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class InterstitialActivity {
	
	private static final InterstitialActivity instance = new InterstitialActivity();
	private Activity activity;
	private String adId;
	
	private InterstitialAd interstitial;
	
	private static InterstitialActivity getInstance(){
		return instance;
	}
	
	public void showInterstitial(Activity ac, String adID){
		
		activity = ac;
		adId = adID;
		
		activity.runOnUiThread(_show);
		
	}
	
	private AdListener adListener = new AdListener() {
		
		@Override
		public void onReceiveAd(Ad ad) {
			Log.d("OK", "Received ad");
			if (ad == interstitial) {
				interstitial.show();
			}
			
		}
		
		@Override
		public void onPresentScreen(Ad ad) {
			
		}
		
		@Override
		public void onLeaveApplication(Ad ad) {
			
		}
		
		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			
		}
		
		@Override
		public void onDismissScreen(Ad ad) {
			
		}
	};


	private Runnable _show = new Runnable() {
		
		@Override
		public void run() {
			
			interstitial = new InterstitialAd(activity, adId);
			
			// Create ad request.
		    AdRequest adRequest = new AdRequest();
			
			// Begin loading your interstitial.
		    interstitial.loadAd(adRequest);
		    interstitial.setAdListener(adListener);
			
		}
	};
	
}
