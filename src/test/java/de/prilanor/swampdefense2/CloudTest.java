package de.prilanor.swampdefense2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.games.internal.b_2;

import de.prilanor.swampdefence2ml.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Play Games through its stand-in: sign-in, achievements, leaderboard, cloud save and load. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest
{
	@Test
	public void aWinIsSavedToTheCloudAndRestoredOnANewDevice() throws Exception
	{
		GameStart g = new GameStart().start();
		g.run(3);
		g.account(); // the first start's sign-in: the account picker accepted
		b_2 cloud = g.game.googleApiClient.games;
		assertTrue(g.game.googleApiClient.d());
		// win level 1 with two gun towers at double speed
		g.tap(1024, 660);
		g.run(2);
		g.tap(248, 218);
		g.tap(1334, 1008);
		g.run(4);
		g.tap(704, 448);
		g.tap(96, 1490);
		g.tap(960, 448);
		g.tap(96, 1490);
		g.tap(1182, 54);
		// At most 30 steps of 5 s; the loop ends as soon as levelOver is set.
		for (int i = 0; i < 30 && !g.game.gameScreen.levelOver; i++)
			g.run(5);
		assertTrue(g.screen(true).contains("image gfx/en/textVictory centre 1024,398 size 700x140"));
		assertEquals(List.of(g.game.getString(R.string.achievement_map_2_unlocked)), cloud.achievements);
		assertEquals(Long.valueOf(g.game.levels[0].highscore), cloud.scores.get(g.game.getString(R.string.leaderboard)));
		// Waits up to 20 s for the continue button, which appears once the tally ends.
		for (int i = 0; i < 20 && !g.screen(true).contains("image gfx/en/buttonContinue centre 1027,1124 size 440x148"); i++)
			g.run(1); // the credits tally
		g.tap(1027, 1124); // continue
		g.run(5);
		g.tap(1024, 768); // closes the ad shown on leaving the level
		g.tap(190, 1446); // menu
		g.run(1);
		int coins = g.game.shopScreen.gamerScore;
		int killed = g.game.stats.killedEnemies;
		assertTrue(coins > 0 && killed > 0);

		g.tap(630, 174); // cloud save
		assertEquals(1, cloud.snapshots.size());
		// The snapshot holds three XML parts joined by |-|: the first carries gamerScore, the
		// third the statistics. split takes a regex, so the pipes are escaped.
		String[] parts = new String(cloud.snapshots.values().iterator().next().readFully()).split("\\|-\\|");
		assertEquals(3, parts.length);
		assertTrue(parts[0].contains("gamerScore=\"" + coins + "\""));
		assertTrue(parts[2].contains("killedEnemies=\"" + killed + "\""));
		// The upload dialog showed this message and is already closed by the time the toast
		// appears.
		assertEquals("Upload ...", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("GameState saved to G+", ShadowToast.getTextOfLatestToast());

		// a new device: no local files, nobody signed in, the same cloud
		g.tap(150, 174); // signs out
		g.controller.pause().stop().destroy();
		// Emptying the files dir makes the second GameStart behave like a fresh install.
		for (File f : g.game.getFilesDir().listFiles())
			f.delete();
		GameStart h = new GameStart().start();
		h.run(3);
		assertTrue(h.game.levels[1].locked); // locked
		h.account();
		h.tap(390, 174); // cloud load opens the picker
		// Request code 0 is the snapshot picker, unlike 9001 for sign-in and 5001 for the
		// leaderboard.
		assertEquals(0, shadowOf(h.game).getNextStartedActivityForResult().requestCode);
		h.pick();
		assertFalse(h.game.levels[1].locked);
		assertEquals(coins, h.game.shopScreen.gamerScore);
		assertEquals(killed, h.game.stats.killedEnemies);
		assertEquals(List.of(g.game.getString(R.string.achievement_map_2_unlocked)), h.game.googleApiClient.games.achievements);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The loaded state is also written back to the local files.
		assertTrue(new String(Files.readAllBytes(new File(h.game.getFilesDir(), "stlock.bin").toPath())).contains("gamerScore=\"" + coins + "\""));
		assertTrue(new String(Files.readAllBytes(new File(h.game.getFilesDir(), "AlienDefenseGameState").toPath())).contains("nextLevelUnlocked=\"true\""));
	}

	@Test
	public void theFirstStartSignsInThroughTheAccountPickerAndStaysSignedInUntilSignOut()
	{
		GameStart g = new GameStart().start();
		g.run(3);
		assertFalse(g.game.googleApiClient.d()); // nobody signed in: the failure's resolution starts the picker
		assertEquals(9001, shadowOf(g.game).getNextStartedActivityForResult().requestCode);
		g.account(); // accepted: the game's onActivityResult connects
		assertTrue(g.game.googleApiClient.d());
		g.tap(1254, 914); // highscore opens the leaderboard screen
		assertEquals(5001, shadowOf(g.game).getNextStartedActivityForResult().requestCode);

		// After a restart the sign-in persists without the picker.
		g.restart().run(4);
		assertTrue(g.game.googleApiClient.d());
		g.tap(150, 174); // connect signs out
		assertFalse(g.game.googleApiClient.d());
		g.tap(150, 174); // connect again: the picker
		assertEquals(9001, shadowOf(g.game).getNextStartedActivityForResult().requestCode);
		g.account();
		assertTrue(g.game.googleApiClient.d());

		g.tap(150, 174); // signed out, highscore shows the own statistics
		g.tap(1254, 914);
		assertEquals(GameMode.GMODE_STATISTICS, g.game.currentMode);
	}
}
