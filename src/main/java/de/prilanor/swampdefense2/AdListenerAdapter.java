/*
 * Ad listener for the banner made by AdViewCreator: d() posts an AdRestoreRunnable to the
 * activity's UI thread, and a() sets the activity's adLoaded flag, which AdVisibilityRunnable
 * reads; the other callbacks do nothing.
 */
package de.prilanor.swampdefense2;

import com.google.android.gms.ads.AdListener;

final class AdListenerAdapter
		extends AdListener {
	private AdViewCreator owner;

	AdListenerAdapter(AdViewCreator owner) {
		this.owner = owner;
	}

	@Override
	public final void d() {
		this.owner.activity.runOnUiThread(new AdRestoreRunnable(this));
	}

	@Override
	public final void b() {
	}

	@Override
	public final void c() {
	}

	@Override
	public final void a() {
		this.owner.activity.adLoaded = true;
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
	}
}
