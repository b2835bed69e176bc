package de.prilanor.swampdefense2;

import com.b.sprite.Color;
import com.b.sprite.Vector2;

/**
 * A short-lived sprite: placed by start, then each update grows its scale by growth and turns it
 * by spin per second and fades its colour out over its life time. It ends (active = false) when
 * the life time has run out; a negative life time never runs out and does not fade.
 */
public class Particle {
    public boolean active = false;
    public Vector2 position = new Vector2();
    public Color color = new Color(Color.WHITE);
    public float rotation;
    public Vector2 origin = new Vector2();
    public float scale = 1.0f;
    public float baseScale = 1.0f;
    public float lifeTime;
    public float timeLeft;
    private float growth;
    private float spin;

    /**
     * growth is the scale added per second, spin the rotation (radians) added per second.
     */
    public Particle(float growth, float spin) {
        this.growth = growth;
        this.spin = spin;
    }

    /**
     * Places the particle at pos with full colour, no rotation and the given scale; the origin is
     * the centre of a width x height frame.
     */
    public void start(Vector2 pos, float lifeTime, int width, int height, float scale) {
        this.position.x = pos.x;
        this.position.y = pos.y;
        this.origin.x = width / 2.0f;
        this.origin.y = height / 2.0f;
        this.lifeTime = lifeTime;
        this.timeLeft = lifeTime;
        this.baseScale = scale;
        this.scale = scale;
        this.rotation = 0.0f;
        // All channels at 255, the premultiplied form of opaque white.
        this.color.red = this.color.green = this.color.blue = this.color.alpha = 255;
        this.active = true;
    }

    public void update(float delta) {
        if (!this.active) {
            return;
        }
        // Scale and rotation keep changing even for particles that never expire.
        this.scale += this.growth * delta;
        this.rotation += this.spin * delta;
        // A life time of 0 also never runs out, and this guard keeps the division below from
        // dividing by zero.
        if (this.lifeTime > 0.0f) {
            this.timeLeft -= delta;
            if (this.timeLeft <= 0.0f) {
                // Clamped so the last fade below comes out exactly 0 instead of negative.
                this.timeLeft = 0.0f;
                this.active = false;
            }
            // A linear fade: 0.25 s left of 1 s gives 63. All channels fade together, so the
            // colour stays premultiplied.
            int fade = (int) (255 * (this.timeLeft / this.lifeTime));
            this.color.red = this.color.green = this.color.blue = this.color.alpha = fade;
        }
    }
}
