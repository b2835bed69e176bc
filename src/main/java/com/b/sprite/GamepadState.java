/*
 * Snapshot of one gamepad: one float per input channel, indexed by the public channel numbers 0 to
 * 21, plus a changed flag and an optional vibrator. isActive and getValue accept any index and
 * treat an out-of-range one as zero.
 */
package com.b.sprite;

import android.os.Vibrator;

public final class GamepadState
{
	public static int BUTTON_A = 0;
	public static int AXIS_X = 1;
	public static int RIGHT_STICK_X = 2;
	public static int AXIS_Y = 3;
	public static int RIGHT_STICK_Y = 4;
	public static int BUTTON_L2 = 5;
	public static int BUTTON_R2 = 6;
	public static int DPAD_RIGHT = 7;
	public static int DPAD_LEFT = 8;
	public static int DPAD_UP = 9;
	public static int DPAD_DOWN = 10;
	public static int DPAD_CENTER = 11;
	public static int BUTTON_MENU = 12;
	public static int BUTTON_B = 13;
	public static int BUTTON_X = 14;
	public static int BUTTON_Y = 15;
	public static int BUTTON_L1 = 16;
	public static int BUTTON_R1 = 17;
	public static int THUMB_LEFT = 18;
	public static int THUMB_RIGHT = 19;
	public static int BUTTON_START = 20;
	public static int BUTTON_SELECT = 21;
	private static final int CHANNEL_COUNT = 22;

	           int vibrationLevel;
			   boolean enabled = true;
	           Vibrator vibrator = null;
	public     int deviceId;
	public     boolean changed = false;
	public     float[] values = new float[CHANNEL_COUNT];
	
	/**
	 * Copies the changed flag, all 22 channel values and the vibrator reference; deviceId, enabled
	 * and vibrationLevel in state are left as they were.
	 */
	public final void copyTo(GamepadState state)
	{
		state.changed = this.changed;
		for (int i=0; i<CHANNEL_COUNT; i++)
			state.values[i] = this.values[i];
		state.vibrator = this.vibrator;
	}

	public final boolean isActive(int channelId)
	{
		// Only positive values count, so an axis pushed to a negative value reads as inactive.
		return (channelId >= 0) && (channelId < GamepadState.CHANNEL_COUNT) && (values[channelId] > 0.0f);
	}

	public final float getValue(int channelId)
	{
		if ((channelId >= 0) && (channelId < CHANNEL_COUNT))
			return values[channelId];
		else
		    return 0.0f;
	}
}
