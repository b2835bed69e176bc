/*
 * Wraps the activity's restorePurchases() in a Runnable, so that it can be posted and run later.
 */
package de.prilanor.swampdefense2;

final class DeferredCallRunnable
implements Runnable {
	private SwampDefense2Activity activity;

	DeferredCallRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.restorePurchases();
	}
}
