package de.prilanor.swampdefense2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gamepad and D-pad navigation of the menu, the level chooser and the game. */
@RunWith(RobolectricTestRunner.class)
public class PadTest
{
	static final String HIGHLIGHT = "image gfx/buttonMenuActive centre ";

	/** The level the chooser's panel shows for the selected dot (A opens the panel, B closes it). */
	static String selected(GameStart g)
	{
		// A opens the panel of the selected dot and B closes it, so the chooser is left as it was.
		g.key("button_a");
		String title = null;
		for (String s : g.screen(false))
			if (s.startsWith("text \"Level "))
				title = s.substring(6, s.indexOf('"', 6));
		g.key("button_b");
		return title;
	}

	@Test
	public void aGamepadStartsTheNextLevelFromTheMenuAndQuitsItThroughThePauseMenu()
	{
		GameStart g = new GameStart().start();
		g.run(3);
		g.game.levels[1].locked = false; // level 2 is unlocked
		g.key("button_a"); // play, focused at the start
		g.run(2);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		g.key("dpad_right");
		g.key("button_a"); // the panel of level 2, play focused
		assertTrue(g.screen(false).contains("text \"Level 2\" at 484,458"));
		g.key("button_a");
		g.run(4);
		assertEquals(GameMode.GMODE_GAME, g.game.currentMode);
		assertSame(g.game.levels[1], g.game.currentLevel);
		g.key("button_b"); // pause
		assertTrue(g.game.gameScreen.paused);
		// One second for the pause menu's buttons to come in.
		g.run(1); // the menu's buttons are in
		assertTrue(g.screen(true).contains(HIGHLIGHT + "746,834 size 440x148")); // on quit
		g.key("dpad_right");
		List<String> screen = g.screen(true);
		assertTrue(screen.contains(HIGHLIGHT + "1300,834 size 440x148") && !screen.contains(HIGHLIGHT + "746,834 size 440x148"));
		g.key("dpad_left");
		assertTrue(g.screen(true).contains(HIGHLIGHT + "746,834 size 440x148"));
		g.key("button_a"); // quit, the first item
		g.run(3);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
	}

	@Test
	public void aHeldDirectionRepeatsAfterHalfASecondThenEveryTenth()
	{
		GameStart g = new GameStart().start();
		g.run(3);
		g.key("button_a");
		g.run(2);
		// 0.4 s is under the 0.5 s repeat delay, so only the press itself steps.
		g.hold("dpad_right", 0.4f); // one step
		assertEquals("Level 2", selected(g));
		// From level 2: 1 step on the press plus 5 repeats gives level 8.
		g.hold("dpad_right", 1.0f); // a step, and five more from 0.5 s on (45 frames a second: every fifth frame)
		assertEquals("Level 8", selected(g));
	}

	@Test
	public void theLeftStickMovesTheMenuFocus()
	{
		GameStart g = new GameStart().start();
		g.run(3);
		// Stick full right for 0.2 s, then back to the centre.
		stick(g, 1);
		g.run(0.2f);
		stick(g, 0);
		g.run(0.2f);
		assertTrue(g.screen(true).contains("image gfx/buttonMainMediumActive centre 794,914 size 400x148")); // shop focused
	}

	static void stick(GameStart g, float x)
	{
		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		long now = SystemClock.uptimeMillis();
		// One pointer from the joystick source of device PAD. x sets its X axis.
		MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { pointer },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, GameStart.PAD, 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(e).setDevice(InputDevice.getDevice(GameStart.PAD)); // the device that sent it, as on the device
		g.game.dispatchGenericMotionEvent(e);
	}
}
