package com.b.sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads back what the batch drew in one frame: before the frame every queued entry slot is marked
 * empty, after it the slots the frame filled are read in drawing order.
 */
public final class ScreenReader
{
	public static void clear(Renderer batch)
	{
		for (Renderer.Entry e : batch.layers[0])
		{
			e.texture = null;
			e.text = null;
		}
	}

	/** The texts drawn, and with images also each image by its asset name and position. */
	public static List<String> read(Renderer batch, boolean images)
	{
		List<String> lines = new ArrayList<>();
		for (Renderer.Entry e : batch.layers[0])
		{
			// A null texture marks the first slot that clear() emptied and this frame did not
			// refill, so reading stops there.
			if (e.texture == null)
				break;
			if (e.text != null)
				lines.add(String.format("text \"%s\" at %d,%d", e.text.replace("\n", "\\n"), (int) e.x, (int) e.y));
			else if (images)
			{
				float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
				// The first eight floats hold the four corners as x,y pairs. Their bounding box
				// gives the centre and the size.
				for (int i = 0; i < 8; i += 2)
				{
					minX = Math.min(minX, e.vertices.get(i));
					maxX = Math.max(maxX, e.vertices.get(i));
					minY = Math.min(minY, e.vertices.get(i + 1));
					maxY = Math.max(maxY, e.vertices.get(i + 1));
				}
				lines.add(String.format("image %s centre %d,%d size %dx%d", e.texture.path, Math.round((minX + maxX) / 2),
						Math.round((minY + maxY) / 2), Math.round(maxX - minX), Math.round(maxY - minY)));
			}
		}
		return lines;
	}
}
