// Stand-in for GDT's banner view: once fetched it shows as a solid green bar with a word on it.
package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		setText("GDT");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF1B6B2F);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		if (listener != null) {
			listener.onAdReceiv();
		}
	}
}
