package de.prilanor.swampdefense2;

import com.b.sprite.Rect;
import com.b.sprite.Texture;

final class FrameData 
{
	int columns;
	int rows;
	Texture texture;
	Rect [] frames;
	int index;
	
	/**
	 * Fields stay at defaults; frames is null until assigned.
	 */
	FrameData(MapLoader ml) {
	}
}
