package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The statistics of a played level: counted, saved in their file and shown on the statistics screen. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest
{
	@Test
	public void aLostLevelIsCountedSavedAndShown() throws Exception
	{
		GameStart g = new GameStart().start();
		g.run(4);
		g.tap(1024, 660); // play
		g.run(3);
		g.tap(231, 186); // level 1
		g.tap(1334, 1008); // play it
		g.run(1);
		g.tap(960, 448); // a free cell: the build menu
		g.tap(96, 1443); // a gun tower, and no more: the level is lost
		// At most 300 seconds of game time; the loop stops as soon as the level is over.
		for (int i = 0; i < 300 && !g.game.gameScreen.levelOver; i++)
			g.run(1);
		StatsStore s = g.game.stats;
		assertEquals(1, s.gamesLost);
		assertTrue(s.killedEnemies > 0 && s.lostEnemies > 0 && s.moneySpent > 0 && s.wavesCompleted > 0);
		try (InputStream in = g.game.openFileInput("aliendefencestats"))
		{
			String saved = new String(in.readAllBytes());
			// contains needs these three attributes adjacent, with single spaces, in this order in
			// the saved file.
			assertTrue(saved, saved.contains("gamesLost=\"1\" killedEnemies=\"" + s.killedEnemies + "\" lostEnemies=\"" + s.lostEnemies + "\""));
		}

		g.tap(1027, 1124); // continue: the level chooser, under an ad
		g.run(3);
		g.key("back"); // closes the ad
		// The ad took the first back, so this one acts on the level chooser.
		g.key("back");
		g.run(1);
		g.tap(1254, 914); // nobody signed in to the games service: the highscore button shows the own statistics
		assertEquals(GameMode.GMODE_STATISTICS, g.game.currentMode);
		List<String> screen = g.screen(false);
		assertTrue(screen.contains("text \"Games lost: 1\" at 600,760"));
		assertTrue(screen.contains("text \"Enemies killed: " + s.killedEnemies + "\" at 600,880"));
		g.tap(1024, 768);
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
	}
}
