package de.prilanor.swampdefense2;

final class Stats
{
	int tileId;
	int flipFlags;
	long gid;	
	
	/**
	 * All fields keep Java defaults: zero id, flags and gid.
	 */
	Stats(MapLoader ml) {
	}
}
