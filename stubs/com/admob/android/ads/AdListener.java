package com.admob.android.ads;

/**
 * Stand-in for the AdMob SDK's AdListener (com.admob.android.ads), which no package registry
 * serves: the four callbacks UI overrides. Nothing here contacts an ad service.
 */
public interface AdListener {

	void onFailedToReceiveAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);

	void onReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);
}
