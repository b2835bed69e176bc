/*
 * Opens the leaderboard screen, but only when the activity has a Google API client and its
 * connected flag is set.
 */
package de.prilanor.swampdefense2;

import com.google.android.gms.games.Games;

final class LeaderboardRunnable
implements Runnable {
	private SwampDefense2Activity activity;

	LeaderboardRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.googleApiClient != null) {
			if (this.activity.connected) {
				// 5001 is the request code that comes back with the result to the activity.
				this.activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(this.activity.googleApiClient, this.activity.getString(de.prilanor.swampdefence2ml.R.string.leaderboard)), 5001);
			}
		}
	}
}
