/* Stand-in for the mobileCore ad SDK's callback on a shown interstitial. */
package com.ironsource.mobilcore;

public interface CallbackResponse {

	enum TYPE {
		INTERSTITIAL_BACK
	}

	void onConfirmation(TYPE type);
}
