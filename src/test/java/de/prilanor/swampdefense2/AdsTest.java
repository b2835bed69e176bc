package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads through their stand-in (job 11): shown on leaving a level, closed by a tap or back. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * Enters level 1, checks that the level is running, then quits it. Each run() wait lets a
	 * screen change finish before the next tap.
	 */
	static void playAndQuitLevel1(GameStart g)
	{
		g.tap(1024, 660);
		g.run(3);
		g.tap(248, 218);
		g.run(1);
		g.tap(1334, 1008);
		g.run(4);
		assertEquals(GameMode.GMODE_GAME, g.game.currentMode);
		g.tap(114, 74); // pause menu: quit
		g.run(2);
		g.tap(746, 834);
		g.run(3);
	}

	@Test
	public void leavingALevelShowsTheInterstitialAndBackOrATapClosesIt()
	{
		GameStart g = new GameStart().start();
		g.run(3);
		playAndQuitLevel1(g);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		ViewGroup content = g.game.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount()); // the ad lies over the game
		g.key("back");
		// Back removes the ad view, leaving only the game's own content.
		assertEquals(1, content.getChildCount());
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode); // back went to the ad only
		g.tap(150, 1446); // the chooser's menu button
		g.run(1);
		playAndQuitLevel1(g);
		assertEquals(2, content.getChildCount());
		g.tap(1024, 768);
		assertEquals(1, content.getChildCount());
		g.tap(248, 218); // the chooser answers again
		assertTrue(g.screen(false).contains("text \"Level 1\" at 484,458"));
	}

	@Test
	public void withoutAnInterstitialTheBannerScreenShowsAndBackClosesIt()
	{
		GameStart g = new GameStart().start();
		g.game.interstitialAd = null; // a device with little memory gets no interstitial
		g.run(3);
		playAndQuitLevel1(g);
		assertTrue(g.game.adShowing);
		assertEquals(View.VISIBLE, g.game.adView.getVisibility());
		assertTrue(g.screen(true).stream().anyMatch(s -> s.startsWith("image gfx/AdExit ")));
		g.run(2); // the game waits under the ad
		assertTrue(g.game.adShowing);
		g.key("back");
		assertFalse(g.game.adShowing);
		// Closed means detached: the banner view no longer has a parent.
		assertEquals(null, g.game.adView.getParent());
		g.run(3); // and goes on to the level chooser
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
	}
}
