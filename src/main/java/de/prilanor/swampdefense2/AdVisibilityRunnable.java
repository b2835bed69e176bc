/*
 * Works from state shared with other classes: interstitialAd, adView and adLoaded on the activity,
 * where AdListenerAdapter.a() sets adLoaded, plus adShowing, currentMode and gameScreen on the
 * scene.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.GameActivity;

/**
 * Shows a ready interstitial first; otherwise shows a loaded banner or removes one not loaded.
 */
final class AdVisibilityRunnable
		implements Runnable {
	private SwampDefense2Activity activity;

	AdVisibilityRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.interstitialAd != null && this.activity.interstitialAd.a()) {
			this.activity.interstitialAd.b();
		} else if (this.activity.adView != null) {
			// Only a load that has finished shows the banner, and each load shows it only once,
			// because the flag is cleared below.
			if (this.activity.adLoaded) {
				this.activity.adView.setVisibility(0);
				this.activity.rootLayout.requestLayout();
				((SwampDefense2Activity)GameActivity.scene).adShowing = true;
				// The game is paused only in GMODE_GAME, so showing the banner in other modes
				// changes no game state.
				if (((SwampDefense2Activity)GameActivity.scene).currentMode == GameMode.GMODE_GAME) {
					((SwampDefense2Activity)GameActivity.scene).gameScreen.paused = true;
				}
				// Once cleared, a later run with the same adView removes the banner unless a new
				// load has set the flag again.
				this.activity.adLoaded = false;
			} else {
				this.activity.removeAdView();
			}
		}
	}
}
