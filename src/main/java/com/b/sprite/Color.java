/*
 * Mutable RGBA color with one int per channel, copied whole by set and combined channel by channel
 * by takeMin.
 */
package com.b.sprite;

public final class Color
{
	public static final Color WHITE = new Color(255, 255, 255, 255);
	public int alpha, red, green, blue;
	
	static
	{
		new Color(0, 0, 0, 255);
	}
	
	public Color()
	{
		alpha = red = green = blue = 0;
	}
	
	public Color(int r, int g, int b, int a)
	{
		alpha = a;
		red = r;
		green = g;
		blue = b;
	}
	
	public Color(Color color)
	{
		alpha = color.alpha;
		red = color.red;
		green = color.green;
		blue = color.blue;
	}
	
	public final void set(Color color)
	{
		alpha = color.alpha;
		red = color.red;
		green = color.green;
		blue = color.blue;
	}
	
	/**
	 * Keeps the lower value of each channel: for example (255,200,100,255) against
	 * (128,128,128,255) gives (128,128,100,255).
	 */
	public final void takeMin(Color color)
	{
		if (alpha > color.alpha)
			alpha = color.alpha;
		if (red > color.red)
			red = color.red;
		if (green > color.green)
			green = color.green;
		if (blue > color.blue)
			blue = color.blue;
	}
}
