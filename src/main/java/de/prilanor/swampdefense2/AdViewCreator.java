/*
 * Sets up the banner when run: it creates an AdView, adds it to the activity's rootLayout hidden,
 * attaches an AdListenerAdapter and starts loading the ad. It works only through the activity's
 * adView, bannerAdUnit and rootLayout fields.
 */
package de.prilanor.swampdefense2;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.b.sprite.GameActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

final class AdViewCreator
implements Runnable {
	SwampDefense2Activity activity;

	AdViewCreator(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.adView = new AdView((Activity)GameActivity.scene);
		this.activity.adView.setAdUnitId(this.activity.bannerAdUnit);
		this.activity.adView.setAdSize(AdSize.e);
		// -2 is WRAP_CONTENT for both sides, and rules 14 and 15 centre the banner horizontally
		// and vertically in the RelativeLayout.
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(-2, -2);
		adParams.addRule(14);
		adParams.addRule(15);
		AdRequest ar = new AdRequest.Builder().a(1).build();
		this.activity.rootLayout.addView(this.activity.adView, adParams);
		// The banner stays invisible (4) until AdVisibilityRunnable finds adLoaded set and makes
		// it visible.
		this.activity.adView.setVisibility(4);
		this.activity.adView.setAdListener(new AdListenerAdapter(this));
		this.activity.adView.loadAd(ar);
	}
}
