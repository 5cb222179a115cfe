// Stand-in for GDT's interstitial: a load is received at once; show prints a line and uses it up.
package com.qq.e.ads;

import android.app.Activity;

public class InterstitialAd {
	private final String appId, posId;
	private InterstitialAdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String appId, String posId) {
		this.appId = appId;
		this.posId = posId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		ready = true;
		if (listener != null) {
			listener.onAdReceive();
		}
	}

	public void show() {
		if (ready) {
			ready = false;
			System.out.println("GDT interstitial shown: " + appId + " " + posId);
		}
	}
}
