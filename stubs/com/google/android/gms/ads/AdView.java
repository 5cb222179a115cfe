// Stand-in for AdMob's banner view: once loaded it shows as a solid blue bar with a word on it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdView extends TextView {
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignores the unit id, which AdMob's AdView keeps for loading.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		setText("AdMob");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF1A3C8C);
		setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
	}
}
