package de.prilanor.swampdefense2;

/**
 * Signs out when the client reports true from d(), otherwise calls a(); signInPending marks the
 * request.
 */
final class SignInToggleRunnable
implements Runnable {
	private SwampDefense2Activity activity;

	SignInToggleRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.gamesClient != null) {
			// Set before the call so callbacks that arrive at once see the pending state.
			this.activity.signInPending = true;
			if (this.activity.gamesClient.d()) {
				this.activity.gamesClient.c();
			} else {
				this.activity.gamesClient.a();
			}
		}
	}
}
