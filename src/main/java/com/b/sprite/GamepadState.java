package com.b.sprite;

import android.os.Vibrator;

/**
 * Snapshot of 22 analog input channels. A channel is active while its value is above 0.
 */
public final class GamepadState
{
	public static int CHANNEL_0 = 0;
	public static int CHANNEL_1 = 1;
	public static int CHANNEL_2 = 2;
	public static int CHANNEL_3 = 3;
	public static int CHANNEL_4 = 4;
	public static int CHANNEL_5 = 5;
	public static int CHANNEL_6 = 6;
	public static int CHANNEL_7 = 7;
	public static int CHANNEL_8 = 8;
	public static int CHANNEL_9 = 9;
	public static int CHANNEL_10 = 10;
	public static int CHANNEL_11 = 11;
	public static int CHANNEL_12 = 12;
	public static int CHANNEL_13 = 13;
	public static int CHANNEL_14 = 14;
	public static int CHANNEL_15 = 15;
	public static int CHANNEL_16 = 16;
	public static int CHANNEL_17 = 17;
	public static int CHANNEL_18 = 18;
	public static int CHANNEL_19 = 19;
	public static int CHANNEL_20 = 20;
	public static int CHANNEL_21 = 21;
	private static final int CHANNEL_COUNT = 22;

	           int vibrationLevel;
			   boolean enabled = true;
	           Vibrator vibrator = null;
	public     boolean changed = false;
	public     float[] values = new float[CHANNEL_COUNT];
	
	/**
	 * Copies changed, the channel values, and the vibrator. vibrationLevel and enabled are not
	 * copied.
	 */
	public final void copyTo(GamepadState state)
	{
		state.changed = this.changed;
		for (int i=0; i<22; i++)
			state.values[i] = this.values[i];
		state.vibrator = this.vibrator;
	}

	/**
	 * Channel ids outside 0-21 are reported as inactive instead of throwing.
	 */
	public final boolean isActive(int channelId)
	{
		return (channelId >= 0) && (channelId < GamepadState.CHANNEL_COUNT) && (values[channelId] > 0.0f);
	}

	/**
	 * Channel ids outside 0-21 read as 0.
	 */
	public final float getValue(int channelId)
	{
		if ((channelId >= 0) && (channelId < CHANNEL_COUNT))
			return values[channelId];
		else
		    return 0.0f;
	}
}
