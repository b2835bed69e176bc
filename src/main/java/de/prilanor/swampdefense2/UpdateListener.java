package de.prilanor.swampdefense2;

import com.b.sprite.Color;

/**
 * Per-frame update plus a hit callback with a color.
 */
public interface UpdateListener {
    public void update(float delta);

    public void onHit(Color color);
}
