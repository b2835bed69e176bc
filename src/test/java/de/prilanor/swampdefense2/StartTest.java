package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, loading screen, main menu; a second start reads back what the first saved. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void leavesTheSplashScreenForTheMainMenu()
	{
		GameStart g = new GameStart().start();
		// At 0.5 s the splash still shows, by 1.5 s the loading screen, by 4.5 s the main menu.
		g.run(0.5f);
		assertEquals(GameMode.GMODE_SPLASHSCREEN, g.game.currentMode);
		g.run(1);
		assertEquals(GameMode.GMODE_LOADINGSCREEN, g.game.currentMode);
		g.run(3);
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
		assertTrue(g.screen(true).contains("image gfx/en/buttonMainPlay.png centre 1024,660 size 520x200"));
	}

	@Test
	public void secondStartReadsBackStatisticsAndGameState()
	{
		GameStart g = new GameStart().start();
		g.run(4);
		g.tap(1024, 660); // play
		g.run(3);
		g.tap(231, 186); // level 1
		g.tap(1334, 1008); // play it
		g.run(5);
		g.key("back"); // pause
		g.tap(746, 834); // quit level: game state and statistics saved
		g.run(3);
		float playTime = g.game.stats.playTime;
		assertTrue(playTime > 0);
		g.restart();
		g.run(5);
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
		assertEquals(playTime, g.game.stats.playTime, 0.001f);
		// Level 1 was quit in its first wave, and the restart read back maxWave 1 for levels[0].
		assertEquals(1, g.game.levels[0].maxWave);
	}
}
