package com.b.sprite;

/**
 * Applies the system UI visibility flag 0x1 to the game surface.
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
		game.surfaceView.setSystemUiVisibility(0x1);
	}
}
