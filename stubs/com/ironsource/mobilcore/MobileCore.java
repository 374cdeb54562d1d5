/*
 * Stand-in for the mobileCore ad SDK: no offers are ever fetched, so no interstitial is ever
 * ready; the listener is only kept, for a test to stand for the SDK's events.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;

public class MobileCore {

	public enum LOG_TYPE {
		DEBUG, PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public static void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static AdUnitEventListener adUnitEventListener;

	public static void setAdUnitEventListener(AdUnitEventListener listener) {
		adUnitEventListener = listener;
	}

	public static boolean isInterstitialReady() {
		return false;
	}

	public static void refreshOffers() {
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
	}
}
