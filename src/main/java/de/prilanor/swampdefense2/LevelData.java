/*
 * Pairs one layer with one wave; both start null until assigned.
 */
package de.prilanor.swampdefense2;

final class LevelData
{
	Layer layer;
	Wave wave;
	
	LevelData(MapLoader ml) {
		this.layer = null;
		this.wave = null;
	}
}
