/*
 * Holds tile sizes, a texture, frame rects and a first id; the constructor sets nothing.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Rect;
import com.b.sprite.Texture;

final class FrameData 
{
	int tileWidth;
	int tileHeight;
	Texture texture;
	Rect [] frames;
	int firstGid;
	
	FrameData(MapLoader ml) {
	}
}
