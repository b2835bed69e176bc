/*
 * Moves one tower shot on each update call and applies its effect. Movement takes one of three
 * forms: homing (circling along angle while it searches for a target), tracking (steering toward
 * the target's position) or straight (along direction). After moving, the shot checks whether its
 * collider contains destination. Tracking shots then damage their target or a splash area.
 * Untracked shots act by config.type. All enemy access goes through the activity's shared
 * gameScreen enemy array, walked from enemyCount - 1 down to 0.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.BlendMode;
import com.b.sprite.GeometryUtil;
import com.b.sprite.Rect;
import com.b.sprite.Renderer;
import com.b.sprite.Vector2;

public final class Projectile {
    /**
     * Advanced on every active update, so it must be set before the first update.
     */
    Animation2 animation;
    public boolean active;
    /**
     * Chosen during homing; once homing ends, update reads its position on every tracking frame,
     * so it must not be null then.
     */
    public Enemy2 target;
    /**
     * Distance per second along the movement direction.
     */
    float speed;
    /**
     * Radians per second added to angle while homing; set to 1.0 when a target is found.
     */
    float turnSpeed;
    /**
     * Radians, kept in [0, 2π] by the movement code. Angle 0 moves toward -y and π/2 moves toward
     * +x.
     */
    float angle;
    /**
     * Spin rate in radians per second; at 0 or below, no spin is applied.
     */
    float turnRate;
    /**
     * Scratch for the per-frame step in straight flight and for destination minus position in
     * steering.
     */
    Vector2 velocity;
    Vector2 position;
    /**
     * Aim point, copied from target.position while tracking; otherwise it stays at whatever was
     * set before flight.
     */
    Vector2 destination;
    Vector2 origin;
    Vector2 drawPosition;
    Vector2 direction;
    /**
     * Hit box centred on position using config width and height. It is moved at the end of update,
     * so the hit test uses the previous frame's box.
     */
    Rect collider;
    /**
     * Homing searches for enemies within 2.25 times this value.
     */
    float range;
    SwampDefense2Activity activity;
    /**
     * Reused for each enemy's offset from the shot.
     */
    private Vector2 scratch;
    /**
     * Base effect value, passed through GameWorld.applyResistance for each enemy.
     */
    int power;
    /**
     * Read for its targetMode in the DAMAGE branch, so it must be set for those shots.
     */
    Tower tower;
    /**
     * Together with homing, this selects the movement mode and the hit handling.
     */
    boolean tracking;
    boolean homing;
    /**
     * Supplies type, damage (used as a splash radius), hitFactor and the hit box size; it must be
     * set before update.
     */
    TowerConfig config;
    Renderer renderer;

    /**
     * Takes its renderer from the activity's batch and allocates all vectors once. Animation,
     * config, tower and target stay null until the caller sets them.
     */
    public Projectile(SwampDefense2Activity activity) {
        this.activity = activity;
        this.renderer = activity.batch;
        this.velocity = new Vector2();
        this.scratch = new Vector2();
        this.position = new Vector2();
        this.origin = new Vector2();
        this.direction = new Vector2();
        this.collider = new Rect();
        this.destination = new Vector2();
        this.drawPosition = new Vector2();
    }

    public final void update(float dt) {
        int i;
        boolean hit = false;
        // An inactive shot does nothing, and its collider is not moved either.
        if (this.active) {
            this.animation.advance(dt);
            if (this.turnRate > 0.0f) {
                this.angle += this.turnRate * dt;
                // At 2π or above, the angle resets to 0 instead of wrapping. Example: 6.2 + 0.2 =
                // 6.4 resets to 0, losing the 0.117 past 2π.
                if (this.angle >= (float) Math.PI * 2) {
                    this.angle = 0.0f;
                }
            }
            if (this.tracking) {
                // Each homing frame searches for the farthest enemy but keeps a target it already
                // has. Once a target is known, homing ends and destination becomes the target's
                // position.
                if (this.homing) {
                    Enemy2 nextTarget = this.activity.gameScreen.findFarthestEnemy(this.position, this.range * 2.25f);
                    if (this.target == null) {
                        this.target = nextTarget;
                    }
                    if (this.target != null) {
                        this.homing = false;
                        this.turnSpeed = 1.0f;
                        this.destination.x = this.target.position.x;
                        this.destination.y = this.target.position.y;
                    }
                } else {
                    this.destination.x = this.target.position.x;
                    this.destination.y = this.target.position.y;
                }
            }
            float falloff = 0.0f;
            // While homing, the shot keeps moving along its angle and turning by turnSpeed, which
            // traces a circle; both loops wrap the angle into [0, 2π].
            if (this.homing) {
                // The step is (sin(-a - π), cos(-a - π)) times speed times dt. Example: a = 0
                // gives (0, -1), and a = π/2 gives (1, 0).
                this.position.x += (float) Math.sin(-this.angle - 3.1415927f) * this.speed * dt;
                this.position.y += (float) Math.cos(-this.angle - 3.1415927f) * this.speed * dt;
                this.angle += this.turnSpeed * dt;
                while (this.angle > (float) Math.PI * 2) {
                    this.angle -= (float) Math.PI * 2;
                }
                while (this.angle < 0.0f) {
                    this.angle += (float) Math.PI * 2;
                }
            } else if (this.tracking) {
                Vector2.subtract(this.destination, this.position, this.velocity);
                this.velocity.normalize();
                while (this.angle > (float) Math.PI * 2) {
                    this.angle -= (float) Math.PI * 2;
                }
                while (this.angle < 0.0f) {
                    this.angle += (float) Math.PI * 2;
                }
                // Adding π/2 matches the movement convention. Example: a destination straight
                // toward +x gives atan2 = 0, so the desired angle is π/2, which moves toward +x.
                float desiredAngle = (float) (Math.atan2(this.velocity.y, this.velocity.x) + 1.5707963705062866);
                while (desiredAngle < 0.0f) {
                    desiredAngle += (float) Math.PI * 2;
                }
                while (desiredAngle > (float) Math.PI * 2) {
                    desiredAngle -= (float) Math.PI * 2;
                }
                // turn towards the target along the shorter way round
                if (desiredAngle > this.angle) {
                    // The turn rate is fixed at 2 rad/s and ignores turnSpeed. Example: angle 0.5
                    // and desired 6.0 give a difference of 5.5 > π, so the angle decreases and
                    // passes through 0.
                    float diff = desiredAngle - this.angle;
                    if (diff > 3.1415927f) {
                        this.angle -= 2.0f * dt;
                    } else {
                        this.angle += 2.0f * dt;
                    }
                } else if (desiredAngle < this.angle) {
                    float diff = this.angle - desiredAngle;
                    if (diff > 3.1415927f) {
                        this.angle += 2.0f * dt;
                    } else {
                        this.angle -= 2.0f * dt;
                    }
                }
                // The shot snaps to the desired angle within 0.1 rad. The difference is not
                // wrapped, so 0.05 against 6.25 counts as far apart and does not snap.
                float angleDifference = Math.max(desiredAngle, this.angle) - Math.min(desiredAngle, this.angle);
                if (angleDifference < 0.1) {
                    this.angle = desiredAngle;
                }
                this.position.x += (float) Math.sin(-this.angle - 3.1415927f) * this.speed * dt;
                this.position.y += (float) Math.cos(-this.angle - 3.1415927f) * this.speed * dt;
            } else {
                // Speed is distance per second only if direction has length 1.
                Vector2.multiply(this.direction, this.speed * dt, this.velocity);
                this.position.add(this.velocity);
            }
            Vector2.subtract(this.destination, this.position, this.velocity);
            // Hit means the previous frame's box contains destination; a shot that is homing and
            // tracking at the same time gets no hit handling below.
            hit = this.collider.contains(this.destination);
            if (this.tracking && !this.homing) {
                if (hit) {
                    // A positive config.damage turns the hit into splash damage over that radius.
                    // Example: radius 100, distance 25 and hitFactor 0.1 give 0.75 + 0.1 = 0.85;
                    // with a resisted power of 40, the enemy takes (int)(0.85 * 40) = 34.
                    if (this.config.damage > 0.0f) {
                        i = this.activity.gameScreen.enemyCount - 1;
                        while (i >= 0) {
                            if (this.activity.gameScreen.enemies[i].alive) {
                                // Adding ZERO copies the enemy position into scratch without
                                // allocating.
                                Vector2.add(this.activity.gameScreen.enemies[i].position, Vector2.ZERO, this.scratch);
                                Vector2.subtract(this.scratch, this.position, this.scratch);
                                float dist = this.scratch.length();
                                if (dist <= this.config.damage) {
                                    float amp = (this.config.damage - dist) / this.config.damage;
                                    amp += this.config.hitFactor;
                                    falloff = GeometryUtil.clamp(amp, 0.0f, 1.0f);
                                    this.activity.gameScreen.enemies[i].takeDamage((int) (falloff * GameWorld.applyResistance(this.activity.gameScreen.enemies[i], this.config, this.power)));
                                }
                            }
                            --i;
                        }
                    } else {
                        // With no splash radius, only the target takes the resisted power.
                        this.target.takeDamage(GameWorld.applyResistance(this.target, this.config, this.power));
                    }
                    this.activity.gameScreen.spawnHitSplash(this.position);
                    this.active = false;
                }
            } else if (!this.tracking) {
                if (this.config.type == PowerType.DAMAGE) {
                    if (this.position.x > this.activity.mapSize.x + 1000.0f || this.position.y > this.activity.mapSize.y + 1000.0f || this.position.x < -1000.0f || this.position.y < -1000.0f) {
                        this.active = false;
                        return;
                    }
                    if (hit) {
                        i = this.activity.gameScreen.enemyCount - 1;
                        while (i >= 0) {
                            if (this.activity.gameScreen.enemies[i].alive) {
                                Vector2.add(this.activity.gameScreen.enemies[i].position, Vector2.ZERO, this.scratch);
                                Vector2.subtract(this.scratch, this.position, this.scratch);
                                float dist = this.scratch.length();
                                // Unlike tracking splash, the falloff here scales power before
                                // resistance. Example: falloff 0.5 and power 40 give 20, and
                                // resistance then applies to 20.
                                if (this.config.damage > 0.0f) {
                                    if (dist <= this.config.damage) {
                                        float amp = (this.config.damage - dist) / this.config.damage;
                                        amp += this.config.hitFactor;
                                        falloff = GeometryUtil.clamp(amp, 0.0f, 1.0f);
                                        int damage = (int) (falloff * this.power);
                                        this.activity.gameScreen.enemies[i].takeDamage(GameWorld.applyResistance(this.activity.gameScreen.enemies[i], this.config, damage));
                                        // Flamer target modes also set a poison timer equal to the
                                        // resisted full power, not the falloff-reduced damage.
                                        if (this.tower.type.targetMode == TargetMode.FAREST_TILLDEATH_FLAMER || this.tower.type.targetMode == TargetMode.FASTEST_TILLDEATH_FLAMER || this.tower.type.targetMode == TargetMode.NEAREST_TILLDEATH_FLAMER || this.tower.type.targetMode == TargetMode.SLOWEST_TILLDEATH_FLAMER || this.tower.type.targetMode == TargetMode.NEAREST_NOTFLAME_FLAMER) {
                                            int poisonTime = GameWorld.applyResistance(this.activity.gameScreen.enemies[i], this.config, this.power);
                                            this.activity.gameScreen.enemies[i].setPoisonTimer(poisonTime);
                                        }
                                    }
                                } else if (dist < this.activity.tileSize.x - 10.0f) {
                                    float damage = GameWorld.applyResistance(this.activity.gameScreen.enemies[i], this.config, this.power);
                                    this.activity.gameScreen.enemies[i].takeDamage(damage);
                                    if (this.tower.type.targetMode == TargetMode.FAREST_TILLDEATH_FLAMER || this.tower.type.targetMode == TargetMode.FASTEST_TILLDEATH_FLAMER || this.tower.type.targetMode == TargetMode.NEAREST_TILLDEATH_FLAMER || this.tower.type.targetMode == TargetMode.SLOWEST_TILLDEATH_FLAMER || this.tower.type.targetMode == TargetMode.NEAREST_NOTFLAME_FLAMER) {
                                        int poisonTime = GameWorld.applyResistance(this.activity.gameScreen.enemies[i], this.config, this.power);
                                        this.activity.gameScreen.enemies[i].setPoisonTimer(poisonTime);
                                    }
                                    this.active = false;
                                    break;
                                }
                            }
                            --i;
                        }
                        if (this.config.damage > 0.0f) {
                            this.activity.gameScreen.addAnimatedEffect(this.destination, this.config.damage, this.activity.gameScreen.hitSplashAnimation, BlendMode.Additive);
                        }
                        // Every hit in this branch deactivates the shot and spawns a hit splash,
                        // even when no enemy was in range.
                        this.active = false;
                        this.activity.gameScreen.spawnHitSplash(this.position);
                    }
                } else if (this.config.type == PowerType.ADHESIVEBOMB) {
                    if (this.position.x > this.activity.mapSize.x + 1000.0f || this.position.y > this.activity.mapSize.y + 1000.0f || this.position.x < -1000.0f || this.position.y < -1000.0f) {
                        this.active = false;
                        return;
                    }
                    // The adhesive bomb sticks to the nearest enemy within half a tile. With none
                    // nearby, it keeps flying.
                    Enemy2 nearest = this.activity.gameScreen.findNearestEnemy(this.position, 0.0f, this.activity.tileSize.x / 2.0f, this.position);
                    if (nearest != null) {
                        int damage = GameWorld.applyResistance(nearest, this.config, this.power);
                        // Only a stopped blast timer restarts at 3. A second bomb on the same
                        // enemy adds its damage without extending the timer.
                        if (nearest.blastTimer <= 0.0f) {
                            nearest.blastTimer = 3.0f;
                        }
                        nearest.blastDamage += damage;
                        this.active = false;
                    }
                } else if (this.config.type == PowerType.LEADING) {
                    if (this.position.x > this.activity.mapSize.x + 1000.0f || this.position.y > this.activity.mapSize.y + 1000.0f || this.position.x < -1000.0f || this.position.y < -1000.0f) {
                        this.active = false;
                        return;
                    }
                    // A leading shot is not used up on contact. Every enemy within tileSize.x - 20
                    // takes damage on each frame, scaled by dt * 50; at dt 0.02 the scale is 1.0.
                    i = this.activity.gameScreen.enemyCount - 1;
                    while (i >= 0) {
                        if (this.activity.gameScreen.enemies[i].alive) {
                            Vector2.add(this.activity.gameScreen.enemies[i].position, Vector2.ZERO, this.scratch);
                            Vector2.subtract(this.scratch, this.position, this.scratch);
                            if (this.scratch.length() < this.activity.tileSize.x - 20.0f) {
                                this.activity.gameScreen.enemies[i].takeDamage(GameWorld.applyResistance(this.activity.gameScreen.enemies[i], this.config, this.power) * dt * 50.0f);
                            }
                        }
                        --i;
                    }
                } else if (this.config.type == PowerType.SPEEDREDUCER) {
                    if (this.position.x > this.activity.mapSize.x + 1000.0f || this.position.y > this.activity.mapSize.y + 1000.0f || this.position.x < -1000.0f || this.position.y < -1000.0f) {
                        this.active = false;
                        return;
                    }
                    // All enemies in range during the same frame get the freeze timer and damage,
                    // because the loop continues after the shot is deactivated.
                    i = this.activity.gameScreen.enemyCount - 1;
                    while (i >= 0) {
                        if (this.activity.gameScreen.enemies[i].alive) {
                            Vector2.add(this.activity.gameScreen.enemies[i].position, Vector2.ZERO, this.scratch);
                            Vector2.subtract(this.scratch, this.position, this.scratch);
                            if (this.scratch.length() < this.activity.tileSize.x - 10.0f) {
                                int freezeTimer = GameWorld.applyResistance(this.activity.gameScreen.enemies[i], this.config, this.power);
                                this.activity.gameScreen.enemies[i].setFreezeTimer(freezeTimer);
                                this.activity.gameScreen.enemies[i].takeDamage(freezeTimer);
                                this.active = false;
                            }
                        }
                        --i;
                    }
                } else if (this.config.type == PowerType.SHIELDREDUCER) {
                    if (this.position.x > this.activity.mapSize.x + 1000.0f || this.position.y > this.activity.mapSize.y + 1000.0f || this.position.x < -1000.0f || this.position.y < -1000.0f) {
                        this.active = false;
                        return;
                    }
                    i = this.activity.gameScreen.enemyCount - 1;
                    while (i >= 0) {
                        if (this.activity.gameScreen.enemies[i].alive) {
                            Vector2.add(this.activity.gameScreen.enemies[i].position, Vector2.ZERO, this.scratch);
                            Vector2.subtract(this.scratch, this.position, this.scratch);
                            // Here config.damage is the radius. With 0, only an enemy at exactly
                            // the shot's position is affected.
                            if (this.scratch.length() <= this.config.damage) {
                                int reduction = GameWorld.applyResistance(this.activity.gameScreen.enemies[i], this.config, this.power);
                                Enemy2 enemy = this.activity.gameScreen.enemies[i];
                                // Lowers the shield by the resisted power but never below 0.
                                enemy.shield -= reduction;
                                if (enemy.shield < 0.0f) {
                                	enemy.shield = 0.0f;
                                }
                                this.active = false;
                            }

                        }
                        --i;
                    }
                }
            }
            // The box is offset by half the config size using integer division. Example: a width
            // of 15 offsets it by 7.
            this.collider.x = (int) this.position.x - this.config.width / 2;
            this.collider.y = (int) this.position.y - this.config.height / 2;
        }
    }
}
