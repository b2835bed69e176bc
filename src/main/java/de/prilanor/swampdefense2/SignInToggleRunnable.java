/*
 * Toggles the Google API client: when d() is true it calls c() and clears connected, otherwise it
 * calls a(). signInRequested is set either way, as long as a client exists.
 */
package de.prilanor.swampdefense2;

final class SignInToggleRunnable
implements Runnable {
	private SwampDefense2Activity activity;

	SignInToggleRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.googleApiClient != null) {
			this.activity.signInRequested = true;
			if (this.activity.googleApiClient.d()) {
				this.activity.googleApiClient.c();
				this.activity.connected = false;
			} else {
				this.activity.googleApiClient.a();
			}
		}
	}
}
