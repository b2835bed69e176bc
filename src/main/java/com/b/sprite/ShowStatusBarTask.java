package com.b.sprite;

import android.view.View;

/**
 * Puts the system bars of the game surface in low-profile mode.
 */
final class ShowStatusBarTask implements Runnable
{
	private GameActivity game;
	
	ShowStatusBarTask(GameActivity game)
	{
		this.game = game;
	}

	public void run()
	{
		game.surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
