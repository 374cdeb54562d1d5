/*
 * Bridges MobileCore interstitials into MoPub's custom-event interstitial flow. init must run
 * first: it starts MobileCore and registers one listener that forwards interstitial ready and
 * load-error events to the MoPub listener stored by the latest loadInterstitial. Loading reports
 * success at once when an ad is ready, or else refreshes offers and waits for that event. Showing
 * uses the Activity saved during loading.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.util.Map;

public class MCMoPubPlugin extends CustomEventInterstitial {


	/**
	 * Static so the event listener registered once in init can reach it; each loadInterstitial
	 * overwrites it, so only the newest instance receives ready or error events.
	 */
	private static CustomEventInterstitialListener mMoPubListener;
	private static boolean mForceShow;
	private Activity mActivity;
	private boolean mContextIsActivity;

	static {
		mForceShow = false;
	}
	
	public static void init(final Context context, final String devHash, final MobileCore.LOG_TYPE logType, 
			final MobileCore.AD_UNITS interstitialAdUnit) {

        try {
            MobileCore.init(context, devHash,
                    logType, interstitialAdUnit);

            MobileCore.setAdUnitEventListener(new AdUnitEventListener() {

                @Override
                public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, AdUnitEventListener.EVENT_TYPE event) {

                    // Events for other ad units, or arriving before any load has stored a
                    // listener, are dropped.
                    if (adUnit == MobileCore.AD_UNITS.INTERSTITIAL && mMoPubListener != null) {

                        if (event == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY) {
                            mMoPubListener.onInterstitialLoaded();
                        } else if (event == AdUnitEventListener.EVENT_TYPE.AD_UNIT_LOAD_ERROR) {
                            // Every load error is reported to MoPub as NO_FILL.
                            mMoPubListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
                        }
                    }

            }});


        }
        catch(Exception e){
            // init may run before any load request has set the listener
            if (mMoPubListener != null) {
                mMoPubListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }

            e.printStackTrace();
        }

	}
	
	@Override
	protected void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> serverExtras, Map<String, String> localExtras) {
		
		Log.d("mopub", "** mcmopub loading");
		
		mMoPubListener = customEventInterstitialListener;
		
		// An Activity is required because showInterstitial passes the saved Activity to
		// MobileCore.
		if (context instanceof Activity) {
			
			mActivity = (Activity) context;
			mContextIsActivity = true;

            // A ready ad is reported at once; otherwise refreshOffers starts a fetch whose result
            // arrives through the listener set in init.
            if (MobileCore.isInterstitialReady()) {
                mMoPubListener.onInterstitialLoaded();
            }
            else {
                MobileCore.refreshOffers();
            }
		}
		else {
			Log.e("MobileCore", "Can't load mobileCore on a non Activity context.");
			mMoPubListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			mContextIsActivity = false;
		}

	}

	@Override
	protected void showInterstitial() {
		
		if (mMoPubListener == null) {
			Log.e("MobileCore", "Error: MoPub Listener is not set properly.");
		} 
		else if (mActivity != null && mContextIsActivity) {
			
			try {

				MobileCore.showInterstitial(mActivity, new CallbackResponse() {
					@Override
					public void onConfirmation(final CallbackResponse.TYPE type) {
						
						// Dismiss MoPub Interstitial
						mMoPubListener.onInterstitialDismissed();
						
					}
				});

				// Shown is reported as soon as showInterstitial returns without throwing;
				// dismissal comes later through onConfirmation, whatever the response type.
				mMoPubListener.onInterstitialShown();

			}
			catch(Exception e) {
				Log.e("MobileCore", "err: " + e.getLocalizedMessage());
				mMoPubListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
			}
			
		} 
		else {
			Log.e("MobileCore", "Not showing interstitial, context is null or not an Activity.");
			// Reached when no load with an Activity context has succeeded on this instance.
			mMoPubListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
		}

	}

	@Override
	protected void onInvalidate() { 
	}

	public static void setForceShow(boolean force){
		mForceShow = force;
	}
}
