/*
 * SnapshotLoader posts this to the UI thread; it hides the activity's progress dialog and clears
 * busy.
 */
package de.prilanor.swampdefense2;

final class HideProgressRunnable
implements Runnable {
	private SnapshotLoader owner;

	HideProgressRunnable(SnapshotLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.activity.progressDialog.hide();
		this.owner.activity.busy = false;
	}
}
