/*
 * Holds up to 1000 textures in fixed slots and hands them out either privately through loadTexture
 * or shared by file name through getTexture. A shared texture stays until releaseSprite has been
 * called once for each time getTexture returned it, while a private one is disposed on its first
 * release. activate and deactivate drop and restore a texture's data without freeing its slot, and
 * the font list is filled and counted by Widget.
 */
package com.b.sprite;

import java.util.Iterator;
import java.util.Vector;

/**
 * Shares textures and fonts by name using reference counts. A texture's slotIndex field holds the
 * index of its slot.
 */
public final class SpriteCache
{
	Vector<SpriteEntry> sprites;
	Vector<FontEntry> fonts;
	/**
	 * Fixed pool of 1000 slots; a slot is free while its slotSprite is null.
	 */
	CacheSlot[] slots = new CacheSlot[1000];
	GameActivity game;
	
	SpriteCache(GameActivity game)
	{
		sprites = new Vector<SpriteEntry>();
		fonts = new Vector<FontEntry>();
		for (int i=0; i<1000; i++)
			slots[i] = new CacheSlot(this);
		this.game=game;
	}
	
	/**
	 * Takes the first free slot; returns null if all 1000 are in use or if the file fails to load,
	 * and in that case the slot stays free.
	 */
	public final Texture loadTexture(String filename)
	{
		Texture result = null;
		int i;
		for (i = 0; i < 1000 && slots[i].slotSprite != null; ++i)
		{
		}
		if (i < 1000)
		{
			CacheSlot slot = slots[i];
			Texture texture = new Texture(game);
			if (!texture.load(filename))
			{
				texture = null;
			}
			else
			{
				texture.dirty = false;
			}
			slot.slotSprite = texture;
			if (slots[i].slotSprite != null)
			{
				slots[i].slotSprite.path = filename;
				slots[i].slotSprite.loaded = true;
				slots[i].slotSprite.slotIndex = i;
				result = slots[i].slotSprite;
			}
		}
		return result;
	}
	
	public final void releaseSprite(Texture sprite)
	{
		// Forget any cached render state before the texture goes away
		RenderState.currentTexture = null;
		RenderState.currentSource = null;
		game.boundTexture = -1;
		// For a shared slot, decrements the count of the entry with the same name, ignoring case,
		// and frees the slot once the count reaches zero; a private slot is disposed at once.
		if (slots[sprite.slotIndex].shared)
		{
			Iterator<SpriteEntry> item_it = sprites.iterator();
			while (item_it.hasNext())
			{
				SpriteEntry entry = item_it.next();
				if (entry.name.equalsIgnoreCase(sprite.path))
				{
					--entry.refCount;
					if (entry.refCount <= 0)
					{
						slots[sprite.slotIndex].shared = false;
						slots[sprite.slotIndex].slotSprite.dispose();
						slots[sprite.slotIndex].slotSprite = null;
						sprites.remove(entry);
						break;
					}
				}
			}
		}
		else
		{
			slots[sprite.slotIndex].slotSprite.dispose();
			slots[sprite.slotIndex].slotSprite = null;
		}
	}

	/**
	 * Example: two calls for a.png return the same texture with a count of 2, so it takes two
	 * releases to free it.
	 */
	public final Texture getTexture(String filename)
	{
		Texture sprite = null;
		Iterator<SpriteEntry> item_it = sprites.iterator();
		while (item_it.hasNext())
		{
			SpriteEntry entry = item_it.next();
			if (entry.name.equalsIgnoreCase(filename))
			{
				entry.refCount++;
				sprite = entry.sprite;
				break;
			}
		}
		
		if (sprite == null)
		{
			sprite = loadTexture(filename);
			if (sprite == null)
			{
				sprite = null;
			}
			else
			{
				SpriteEntry entry = new SpriteEntry(this);
				entry.sprite = sprite;
				entry.name = filename+"";
				entry.refCount = 1;
				sprites.add(entry);
				slots[sprite.slotIndex].shared = true;
			}
		}
		return sprite;
	}

	public final void activate(Texture sprite)
	{
		if (!slots[sprite.slotIndex].slotSprite.loaded)
		{
			slots[sprite.slotIndex].slotSprite.reload();
			slots[sprite.slotIndex].slotSprite.loaded = true;
		}
	}

	/**
	 * deleteTexture keeps both the object and its slot, so a later activate can reload it.
	 */
	public final void deactivate(Texture sprite)
	{
		if (slots[sprite.slotIndex].slotSprite.loaded)
		{
			slots[sprite.slotIndex].slotSprite.deleteTexture();
			slots[sprite.slotIndex].slotSprite.loaded = false;
		}
	}
}
