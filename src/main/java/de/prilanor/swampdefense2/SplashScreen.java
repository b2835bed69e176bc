package de.prilanor.swampdefense2;

import com.b.sprite.Color;
import com.b.sprite.Rect;
import com.b.sprite.SpriteCache;
import com.b.sprite.Texture;

/**
 * The first screen: one texture over the whole screen. The activity counts the timer up and moves
 * on to the loading screen after a second; the texture is released from assets when the fade ends.
 */
public final class SplashScreen
{
	SwampDefense2Activity activity;
	SpriteCache assets;
	Texture texture;
	float timer = 0.0f;
	private Rect screenRect;

	public SplashScreen(SwampDefense2Activity activity) {
		this.activity = activity;
		// Built once from mapSize and truncated to whole pixels; a later change of mapSize does
		// not resize the drawn texture.
		this.screenRect = new Rect(0, 0, (int)activity.mapSize.x, (int)activity.mapSize.y);
	}

	public final void render(final Color color) {
		activity.batch.begin();
		activity.batch.draw(texture, screenRect, color);
	}
}
