/*
 * Holds one animated sprite slot's state in public fields. The constructor only clears the overlay
 * and allocates a new bounds rectangle, leaving other fields at defaults.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Rect;
import com.b.sprite.Texture;

public final class AnimatedSlot
{
    public float reveal;
    public boolean loop;
    public float speed;
    public Texture[] frames;
    public int frameCount;
    public float elapsed;
    public int frame;
    public float duration;
    public Texture overlay;
    public Rect bounds;
    public float scale;
    
    public AnimatedSlot() {
        super();
        this.overlay = null;
        this.bounds = new Rect();
    }
}
