/*
 * Runnable tied to a game activity; its run method never uses it.
 */
package com.b.sprite;

final class ActivityTask implements Runnable
{
	private GameActivity game;

	ActivityTask(GameActivity activity)
	{
		this.game = activity;
	}

	public final void run()
	{
		// Does nothing
	}
}
