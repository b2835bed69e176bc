package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level chooser (job 3), driven from the start as a player would. */
@RunWith(RobolectricTestRunner.class)
public class LevelChooserTest
{
	GameStart g;

	void chooser()
	{
		// From a fresh start: 2 s for the menu to come in, play, then 2 s for the chooser.
		g = new GameStart().start();
		g.run(2);
		g.tap(1024, 660); // main menu: play
		g.run(2);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
	}

	boolean shows(String part)
	{
		// Matches any part of any line, images included.
		return g.screen(true).stream().anyMatch(l -> l.contains(part));
	}

	@Test
	public void scrollPickLevelOneAndPlay()
	{
		chooser();
		// A drag left by 1200 stops at the right end, scrollX -1024. The drag back stops at 0.
		g.drag(1500, 800, 300, 800); // the map stops at its right end
		assertEquals(-1024, g.game.levelChooserScreen.scrollX, 0);
		g.drag(300, 800, 1800, 800);
		assertEquals(0, g.game.levelChooserScreen.scrollX, 0);

		g.tap(248, 218); // dot of level 1
		assertTrue(shows("text \"Level 1\""));
		assertTrue(shows("text \"0/5\"")); // best wave / waves of map1
		assertTrue(shows("gfx/levelThumbs/1"));
		assertTrue(shows("buttonHardLocked")); // hard only after a win
		g.tap(1334, 1008); // play
		g.run(2);
		assertEquals(GameMode.GMODE_GAME, g.game.currentMode);
		assertSame(g.game.levels[0], g.game.currentLevel);
		assertFalse(g.game.currentLevel.hard);
		assertTrue(shows("text \"300\" at 308,40")); // money
		assertTrue(shows("text \"1/5\"")); // wave
		assertTrue(shows("text \"10\" at 960,40")); // lives
	}

	@Test
	public void lockedLevelCannotBeStarted()
	{
		chooser();
		g.tap(582, 218); // dot of level 2, still locked
		assertTrue(shows("text \"Level 2\""));
		assertFalse(shows("buttonChooserPlay"));
		g.tap(1334, 1008); // where play would be: closes the panel
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		assertFalse(shows("text \"Level 2\""));

		g.tap(582, 218);
		g.key("back"); // closes the panel
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		assertFalse(shows("text \"Level 2\""));
		g.key("back"); // then leaves for the menu
		g.run(1);
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
		assertSame(g.game.levels[0], g.game.currentLevel);
	}

	@Test
	public void thePadGoesOnFromTheHighlightedDotAfterATapBesideTheDots()
	{
		chooser();
		g.tap(1024, 1000); // on the map, beside every dot: no panel
		assertFalse(shows("detailPanel"));
		g.key("dpad_right"); // from level 1 to level 2
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		assertTrue(shows("levelDotActive.png centre 582,218"));
	}

	@Test
	public void menuAndShopButtons()
	{
		chooser();
		g.tap(1858, 1446);
		g.run(1);
		assertEquals(GameMode.GMODE_SHOP, g.game.currentMode);
		g.key("back");
		g.run(2);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		g.tap(190, 1446);
		g.run(1);
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
	}

	@Test
	public void bonusGroupOpensWithLevelFourteen()
	{
		chooser();
		// The unlock is saved and the activity destroyed, so the next start reads it from the
		// app's files.
		g.game.levels[13].locked = false; // level 14 unlocked, as a win of level 13 leaves it
		g.game.saveGameState(); // the game state is written
		g.controller.pause().stop().destroy();
		// A new GameStart on the same app files.
		chooser();
		assertFalse(g.game.bonusLevels[0].locked);
		assertTrue(g.game.bonusLevels[3].locked);
		g.drag(1500, 800, 300, 800);
		// Dot B1 lies at x 1751 on the map, less the 1024 scrolled.
		g.tap(1751 - 1024, 548); // dot B1
		assertTrue(shows("text \"Bonus\""));
		g.tap(1334, 1008);
		g.run(2);
		assertEquals(GameMode.GMODE_GAME, g.game.currentMode);
		assertSame(g.game.bonusLevels[0], g.game.currentLevel);
		int towers = 0;
		// Only placed towers count.
		for (Tower t : g.game.gameScreen.towers)
			if (t.placed)
				towers++;
		assertEquals(2, towers); // bonus level 1 starts with a laser and a fire tower
	}
}
