package de.prilanor.swampdefense2;

/**
 * The screens the activity switches between. The saved game state stores ordinal(), and
 * loadGameState maps 0..8 back, so the order of the constants must not change.
 */
public enum GameMode
{
	GMODE_MENU,
	GMODE_GAME,
	GMODE_LEVELCHOOSER,
	GMODE_STATISTICS,
	GMODE_SHOP,
	GMODE_START,
	GMODE_GAMEOVER,
	GMODE_HOWTOPLAY,
	GMODE_SPLASHSCREEN,
	/**
	 * New constants go at the end so saved ordinals keep their meaning.
	 */
	GMODE_LOADINGSCREEN
}
