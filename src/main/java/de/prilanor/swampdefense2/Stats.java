package de.prilanor.swampdefense2;

final class Stats
{
	int width;
	int height;
	long time;	
	
	/**
	 * All fields keep Java defaults: zero sizes and zero time.
	 */
	Stats(MapLoader ml) {
	}
}
