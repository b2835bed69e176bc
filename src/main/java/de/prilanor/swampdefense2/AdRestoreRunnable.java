package de.prilanor.swampdefense2;

import com.b.sprite.GameActivity;

/**
 * Removes the banner and clears adShowing after the ad is closed.
 */
final class AdRestoreRunnable implements Runnable {
    AdRestoreRunnable(AdListenerAdapter owner) {
    }

    @Override
    public final void run() {
        ((SwampDefense2Activity) GameActivity.scene).removeAdView();
        ((SwampDefense2Activity) GameActivity.scene).adShowing = false;
    }
}
