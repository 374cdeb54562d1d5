/*
 * Checks that MCMoPubPlugin passes mobileCore interstitial events on to MoPub's custom event
 * listener. After init and loadInterstitial, the test fires the SDK events itself, first a load
 * error and then a ready event, through the listener held in MobileCore.adUnitEventListener. It
 * expects the listener to be told "failed NO_FILL" and then "loaded".
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MCMoPubPluginTest {

	@Test
	public void aReadyInterstitialIsReportedLoaded_andALoadErrorFailed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> told = new ArrayList<>();
		MCMoPubPlugin.init(activity.getApplicationContext(), "hash", MobileCore.LOG_TYPE.PRODUCTION,
				MobileCore.AD_UNITS.INTERSTITIAL);
		new MCMoPubPlugin().loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
			public void onInterstitialLoaded() {
				told.add("loaded");
			}

			public void onInterstitialFailed(MoPubErrorCode errorCode) {
				told.add("failed " + errorCode);
			}

			public void onInterstitialShown() {
				told.add("shown");
			}

			public void onInterstitialDismissed() {
				told.add("dismissed");
			}
		}, null, null);

		MobileCore.adUnitEventListener.onAdUnitEvent(MobileCore.AD_UNITS.INTERSTITIAL,
				AdUnitEventListener.EVENT_TYPE.AD_UNIT_LOAD_ERROR);
		MobileCore.adUnitEventListener.onAdUnitEvent(MobileCore.AD_UNITS.INTERSTITIAL,
				AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY);
		// The order matters: the load error was fired first, so "failed NO_FILL" must come before
		// "loaded".
		assertEquals(List.of("failed NO_FILL", "loaded"), told);
	}
}
