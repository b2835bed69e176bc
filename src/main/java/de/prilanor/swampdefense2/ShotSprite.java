/*
 * Particle that plays an Animation2 and ends when that animation finishes; each start restarts the
 * animation and resets kind to 0.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Vector2;

public final class ShotSprite
        extends Particle {
    int kind = 0;
    Animation2 animation;

    /**
     * maxTtl and radius are accepted but not stored here.
     */
    public ShotSprite(Animation2 animation, float maxTtl, float radius) {
        super(0.0f, 0.0f);
        this.animation = animation;
    }

    @Override
    public final void update(float delta) {
        // The base update runs first, so either the base class or the finished animation can end
        // the shot.
        super.update(delta);
        // A null animation keeps the shot alive until the base class ends it.
        if (this.animation != null && this.animation.isFinished()) {
            this.active = false;
        }
    }

    @Override
    public final void start(Vector2 pos, float lifeTime, int width, int height, float scale) {
        super.start(pos, lifeTime, width, height, scale);
        if (this.animation != null) {
            this.animation.restart();
        }
        this.kind = 0;
    }
}
