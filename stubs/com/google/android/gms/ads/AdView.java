package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view (Google Mobile Ads, which no registry here serves): a
 * plain grey "Ad" banner that shows once a request is loaded, hides while paused and goes away when
 * destroyed. It fetches nothing.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
		setVisibility(VISIBLE);
	}

	/**
	 * This stub hides the banner, whereas the Mobile Ads AdView's pause only pauses ad activity
	 * and leaves visibility alone.
	 */
	public void pause() {
		setVisibility(INVISIBLE);
	}

	public void resume() {
		setVisibility(VISIBLE);
	}

	public void destroy() {
		setVisibility(GONE);
	}
}
