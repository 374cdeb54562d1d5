/*
 * Stand-in for the MoPub SDK's custom event base class: no ad network runs here, so MoPub
 * itself never drives a custom event; it only gives MCMoPubPlugin its type and listener.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

	public interface CustomEventInterstitialListener {
		void onInterstitialLoaded();

		void onInterstitialFailed(MoPubErrorCode errorCode);

		void onInterstitialShown();

		void onInterstitialDismissed();
	}

	protected abstract void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> serverExtras, Map<String, String> localExtras);

	protected abstract void showInterstitial();

	protected abstract void onInvalidate();
}
