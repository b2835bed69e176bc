package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Vector2;

/**
 * A particle that follows an animation and goes inactive once that animation ends.
 */
public final class ShotSprite
        extends Particle {
    int kind = 0;
    Animation2 target;

    /**
     * maxTtl and radius are ignored; the particle starts at the origin.
     */
    public ShotSprite(Animation2 target, float maxTtl, float radius) {
        super(0.0f, 0.0f);
        this.target = target;
    }

    @Override
    public final void update(float delta) {
        super.update(delta);
        // A null target keeps the shot alive until the base class ends it.
        if (this.target != null && this.target.isFinished()) {
            this.active = false;
        }
    }

    @Override
    public final void start(Vector2 pos, float angle, int ttl, int radius, float amt) {
        super.start(pos, angle, ttl, radius, amt);
        if (this.target != null) {
            // Each reuse replays the animation and resets the hit count, so pooled shots start
            // fresh.
            this.target.restart();
        }
        this.kind = 0;
    }
}
