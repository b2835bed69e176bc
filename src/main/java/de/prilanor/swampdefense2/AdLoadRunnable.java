/*
 * Builds a new AdRequest and hands it to the activity's interstitial ad through a(...); when no
 * interstitial exists, the run does nothing.
 */
package de.prilanor.swampdefense2;

import com.google.android.gms.ads.AdRequest;

final class AdLoadRunnable implements Runnable {
    private SwampDefense2Activity activity;

    AdLoadRunnable(SwampDefense2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.interstitialAd != null) {
            AdRequest ar = new AdRequest.Builder().a(1).build();
            this.activity.interstitialAd.a(ar);
        }
    }
}
