package com.b.sprite;

/**
 * Applies the system UI visibility flags 0x1002 to the game surface.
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
		game.surfaceView.setSystemUiVisibility(0x1002);
	}
}
