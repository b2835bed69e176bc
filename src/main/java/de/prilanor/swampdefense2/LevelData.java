package de.prilanor.swampdefense2;

final class LevelData
{
	Layer level;
	Wave currentWave;
	
	/**
	 * The loader is not used; both fields start null.
	 */
	LevelData(MapLoader ml) {
		this.level = null;
		this.currentWave = null;
	}
}
