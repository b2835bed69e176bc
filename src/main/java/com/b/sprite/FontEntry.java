/*
 * Cache record pairing a font with its case-insensitive name and reference count.
 */
package com.b.sprite;

final class FontEntry
{
	BitmapFont font;
	String name;
	int refCount = 0;
	
	FontEntry(SpriteCache cache)
	{
	}
}
