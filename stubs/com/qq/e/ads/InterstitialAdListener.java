// Stand-in for GDT's interstitial listener.
package com.qq.e.ads;

public interface InterstitialAdListener {
	void onFail();

	void onBack();

	void onAdReceive();
}
