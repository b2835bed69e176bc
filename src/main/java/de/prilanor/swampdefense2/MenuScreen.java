/*
 * Menu button widget that registers a MenuCallbacks listener when constructed; a static clock
 * shared by every button drives the highlight pulse.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.GameActivity;
import com.b.sprite.Stage;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;
import com.b.sprite.Widget;

public final class MenuScreen extends Widget
{
	SwampDefense2Activity activity;
	
	// cycles from 0 to 2 and drives the pulsing highlight alpha
	static float time = 0;
	boolean active = false;
	Vector2 activeOffset = new Vector2(0,0);
	Texture highlight = null;

	private Stage callbacks = new MenuCallbacks(this);
	
	public MenuScreen(GameActivity activity) {
		super(activity);
		setListener(callbacks);
		this.activity = (SwampDefense2Activity)activity;
	}
	
	/**
	 * Advances the shared clock and wraps it to 0 once it passes 2; for example, 1.99 plus 0.02
	 * becomes 0.
	 */
	public static void updateMedia(float dt) {
		time += dt;
		if (time > 2) time = 0;
	}
}
