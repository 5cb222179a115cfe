// Stand-in for the Chartboost SDK: caching makes an interstitial ready at once; show prints a
// line and uses it up.
package com.chartboost.sdk;

public final class Chartboost {
	private static final Chartboost shared = new Chartboost();
	private boolean cached;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public boolean hasCachedInterstitial() {
		return cached;
	}

	public void cacheInterstitial() {
		cached = true;
	}

	public void showInterstitial() {
		if (cached) {
			cached = false;
			System.out.println("Chartboost interstitial shown");
		}
	}
}
