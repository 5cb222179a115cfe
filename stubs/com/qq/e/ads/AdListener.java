// Stand-in for GDT's banner listener.
package com.qq.e.ads;

public interface AdListener {
	void onNoAd();

	void onAdReceiv();

	void onAdExposure();

	void onBannerClosed();
}
