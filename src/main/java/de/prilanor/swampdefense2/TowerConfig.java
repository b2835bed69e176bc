package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Vector2;

/**
 * Settings for one tower power: size, speed, turn rate, and a damage value used as a splash radius.
 */
public final class TowerConfig {
    int offsetX;
    public Vector2 origin = new Vector2();
    public Animation2 trail;
    PowerType type;
    public Animation2 body;
    int offsetY;
    public boolean tracking;
    public float hitFactor;
    public float speed;
    int width;
    int height;
    public float turnRate;
    public float damage;

    /**
     * gunHeavyMaxLevel and levelLimit are not stored; offsetX and offsetY start at 0.
     */
    public TowerConfig(PowerType type, int gunHeavyMaxLevel, int levelLimit, int width, int height, Animation2 body, float speed, boolean tracking, float turnRate, Animation2 trail, float damage) {
        this.speed = speed;
        this.body = body;
        this.turnRate = turnRate;
        this.trail = trail;
        this.tracking = tracking;
        this.damage = damage;
        // timer is the splash bonus added to the falloff factor; it starts at 0.
        this.hitFactor = 0.0f;
        this.type = type;
        this.width = width;
        this.height = height;
        this.offsetY = 0;
        this.offsetX = 0;
        // Without a body the origin stays at (0, 0).
        if (this.body != null) {
            this.origin.x = this.body.getCurrentFrame().halfWidth;
            this.origin.y = this.body.getCurrentFrame().halfHeight;
        }
    }
}
