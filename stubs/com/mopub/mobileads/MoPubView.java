/*
 * Stand-in for the MoPub SDK's banner view: an empty view of the size the layout gives it;
 * no ad server is reached, so it never shows an ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd() {
	}

	public void destroy() {
		removeAllViews();
	}
}
