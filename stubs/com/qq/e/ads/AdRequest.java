// Stand-in for GDT's AdRequest: the stand-in banner neither refreshes nor marks test ads.
package com.qq.e.ads;

public class AdRequest {
	public void setTestAd(boolean testAd) {
	}

	public void setRefresh(int seconds) {
	}
}
