/*
 * One sprite cache slot: its texture and whether it is reference counted.
 */
package com.b.sprite;

final class CacheSlot
{
	boolean shared = false;
	Texture slotSprite = null;
	
	CacheSlot(SpriteCache cache)
	{
	}
}
