package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Vector2;

/**
 * Settings for one tower power: size, speed, range, and a damage value used as a splash radius.
 */
public final class TowerConfig {
    int count;
    public Vector2 position = new Vector2();
    public Animation2 shape;
    PowerType type;
    public Animation2 body;
    int level;
    public boolean fixed;
    public float hitFactor;
    public float speed;
    int width;
    int height;
    public float range;
    public float damage;

    /**
     * gunHeavyMaxLevel and levelLimit are not stored; level and count start at 0.
     */
    public TowerConfig(PowerType type, int gunHeavyMaxLevel, int levelLimit, int width, int height, Animation2 body, float speed, boolean fixed, float range, Animation2 shape, float damage) {
        this.speed = speed;
        this.body = body;
        this.range = range;
        this.shape = shape;
        this.fixed = fixed;
        this.damage = damage;
        // timer is the splash bonus added to the falloff factor; it starts at 0.
        this.hitFactor = 0.0f;
        this.type = type;
        this.width = width;
        this.height = height;
        this.level = 0;
        this.count = 0;
        // Without a body the position stays at the origin.
        if (this.body != null) {
            this.position.x = this.body.getCurrentFrame().halfWidth;
            this.position.y = this.body.getCurrentFrame().halfHeight;
        }
    }
}
