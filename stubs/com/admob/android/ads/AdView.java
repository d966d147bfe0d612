// Stand-in for the ad library's view: a plain placeholder box that fetches nothing and counts
// the fresh ads asked of it.
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public int fresh_ads = 0;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(250, 220, 120));
	}

	public void requestFreshAd() {
		fresh_ads++;
	}
}
