package com.b.sprite;

import android.os.Vibrator;

/**
 * Key state of a d-pad device that is not a gamepad (remotes, d-pad keyboards). Index 0 is the
 * select key; a key is down while its value is above 0.
 */
public final class Sprite
{
	/**
	 * Key indices into values; 0 is the select key. These are not final, so assigning one changes
	 * it for every device.
	 */
	public static int UP = 1;
	public static int DOWN = 2;
	public static int LEFT = 3;
	public static int RIGHT = 4;
	public static int FIRE = 5;
	public static int MENU = 6;
	public static int START = 7;
	private static final int KEY_COUNT = 8;

	           Vibrator vibrator = null;
	public     int deviceId;
	public     boolean changed = false;
	public     float[] values = new float[KEY_COUNT];

	/**
	 * Copies changed, the key values, and the vibrator, as GamepadState.copyTo does.
	 */
	public final void copyTo(Sprite state)
	{
		state.changed = this.changed;
		// deviceId is not copied.
		for (int i=0; i<KEY_COUNT; i++)
			state.values[i] = this.values[i];
		state.vibrator = this.vibrator;
	}

	public final boolean isKeyDown(int key)
	{
		// A key outside 0..7 reads as up instead of throwing.
		return (key >= 0) && (key < KEY_COUNT) && (values[key] > 0.0f);
	}
}
