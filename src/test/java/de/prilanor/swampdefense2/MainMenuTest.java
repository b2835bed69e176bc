/*
 * Drives the main menu through GameStart under Robolectric: each test builds a fresh activity,
 * runs it until the menu shows, then taps design coordinates or sends gamepad keys. It checks the
 * resulting mode, the image lines drawn, the music player's shadow state, the view intents started
 * and the saved game-state file. The sound test also restarts the activity to show the setting
 * outlives it.
 */
package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The main menu's buttons, as a user taps them (design units; see the layout mainMenu.xml). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
	/**
	 * Image lines exactly as GameStart.screen(true) prints them; all three share the sound
	 * button's place, and the sound cycle is told apart by which of them are drawn together.
	 */
	static final String SOUND_ON = "image gfx/en/buttonMainMusicOn.png centre 1898,1440 size 220x108";
	static final String MUSIC_OFF = "image gfx/en/buttonMainMusicOff.png centre 1898,1440 size 220x108";
	static final String SOUND_OFF = "image gfx/en/buttonMainSoundOff.png centre 1898,1440 size 220x108";

	/**
	 * Four game seconds are 180 frames at 45 a second, enough for the menu to be shown before any
	 * tap lands.
	 */
	static GameStart menu()
	{
		GameStart g = new GameStart().start();
		g.run(4);
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
		return g;
	}

	@Test
	public void playShopAndHelpOpenTheirScreens()
	{
		GameStart g = menu();
		g.tap(1024, 660);
		g.run(2);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		g.key("back");
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
		g.run(1);
		assertFalse(g.game.isFinishing()); // the chooser's back press does not reach the menu too
		g.tap(794, 914);
		assertEquals(GameMode.GMODE_SHOP, g.game.currentMode);
		g.tap(150, 74); // the shop's menu button
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
		g.run(1);
		g.tap(150, 1440);
		assertTrue(g.screen(true).contains("image gfx/en/howToPlay centre 1024,768 size 2048x1536"));
		g.tap(1024, 768);
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
		g.run(1);
		g.tap(150, 1440);
		g.key("back");
		assertEquals(GameMode.GMODE_MENU, g.game.currentMode);
	}

	@Test
	public void soundCyclesThroughItsThreeStatesAndIsKeptAcrossARestart()
	{
		// First state: music on and the player really playing.
		GameStart g = menu();
		assertTrue(g.screen(true).contains(SOUND_ON));
		assertTrue(playing(g));
		// The first tap sets muted without musicInterrupted, and the player stops.
		g.tap(1898, 1440);
		assertTrue(g.screen(true).contains(MUSIC_OFF));
		assertTrue(g.game.muted && !g.game.musicInterrupted);
		assertFalse(playing(g));
		// The second tap draws the music-on and sound-off images together and sets
		// musicInterrupted.
		g.tap(1898, 1440);
		List<String> screen = g.screen(true);
		assertTrue(screen.contains(SOUND_ON) && screen.contains(SOUND_OFF));
		assertTrue(g.game.musicInterrupted);
		// The old player is kept so that, after the restart, its shadow can be checked for the END
		// state, meaning it was released.
		MediaPlayer old = ReflectionHelpers.getField(g.game, "musicPlayer");
		g.restart().run(4);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		screen = g.screen(true);
		assertTrue(screen.contains(SOUND_ON) && screen.contains(SOUND_OFF));
		assertTrue(g.game.musicInterrupted);
		// The third tap returns to the first state: both flags cleared and music playing again.
		g.tap(1898, 1440);
		screen = g.screen(true);
		assertTrue(screen.contains(SOUND_ON) && !screen.contains(SOUND_OFF));
		assertFalse(g.game.muted || g.game.musicInterrupted);
		assertTrue(playing(g));
	}

	/** The music player plays a source it was given. */
	static boolean playing(GameStart g)
	{
		MediaPlayer music = ReflectionHelpers.getField(g.game, "musicPlayer");
		// Both must hold: a player with no data source is not counted as playing.
		return shadowOf(music).getDataSource() != null && shadowOf(music).isReallyPlaying();
	}

	@Test
	public void addressButtonsOpenTheirPagesAndRateIsSaved() throws Exception
	{
		GameStart g = menu();
		// Drops intents started during startup, so viewed() sees only those of the taps below.
		shadowOf(g.game).clearNextStartedActivities();
		g.tap(630, 1440);
		assertEquals("market://search?q=pub:ExampleGames", viewed(g));
		g.tap(870, 1440);
		assertEquals("http://www.facebook.com/SampleStudio", viewed(g));
		g.tap(390, 1440);
		assertEquals("market://details?id=" + g.game.getPackageName(), viewed(g));
		// The rate tap also writes bAllreadyRated into the game-state file, read back here.
		try (InputStream in = g.game.openFileInput("AlienDefenseGameState"))
		{
			assertTrue(new String(in.readAllBytes()).contains("bAllreadyRated=\"true\""));
		}
	}

	static String viewed(GameStart g)
	{
		// Each call takes the next started intent in order, so it pairs with the tap just before
		// it.
		Intent intent = shadowOf(g.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void focusGlowFollowsThePadAndBackClosesTheGame()
	{
		GameStart g = menu();
		assertTrue(g.screen(true).contains("image gfx/buttonMainPlayActive centre 1024,660 size 520x200"));
		// Focus moves from play to the medium button at 794,914, the one the shop tap above uses.
		g.key("dpad_right");
		assertTrue(g.screen(true).contains("image gfx/buttonMainMediumActive centre 794,914 size 400x148"));
		g.key("back");
		assertTrue(g.game.isFinishing());
	}
}
