package com.b.sprite;

import android.view.View;

/**
 * Hides the navigation bar of the game surface, in sticky immersive mode.
 */
final class HideNavBarTask implements Runnable
{
	private GameActivity game;
	
	HideNavBarTask(GameActivity game)
	{
		this.game = game;
	}

	public void run()
	{
		game.surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
