/*
 * Takes the banner out of the root layout and then calls its a() method, but only when the banner
 * exists and still has a parent.
 */
package de.prilanor.swampdefense2;

final class RemoveAdRunnable
implements Runnable {
	private SwampDefense2Activity activity;

	RemoveAdRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (!(this.activity.adView == null || this.activity.adView.getParent() == null)) {
			this.activity.rootLayout.removeView(this.activity.adView);
			this.activity.adView.a();
		}
	}
}
