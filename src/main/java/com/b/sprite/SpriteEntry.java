/*
 * Cache record pairing a shared texture with its name and reference count.
 */
package com.b.sprite;

final class SpriteEntry
{
	Texture sprite;
	String name;
	int refCount = 0;
	
	SpriteEntry(SpriteCache cache)
	{
	}
}
