/*
 * Models one enemy walking a jittered copy of its type's waypoint path, turning smoothly toward
 * each new segment's heading. spawn resets every per-life value from an EnemyType and the current
 * wave, level and difficulty, and must run before update. Each update then moves the enemy, tracks
 * the distance left and applies the freeze, delayed blast and poison timers. takeDamage is the
 * single place health drops, and it reports deaths to the game screen. Reaching the last waypoint
 * also reports removal and costs lives.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Color;
import com.b.sprite.GeometryUtil;
import com.b.sprite.Rect;
import com.b.sprite.Renderer;
import com.b.sprite.Vector2;

public final class Enemy2 {
    public Rect bounds;
    /**
     * Set to 1 on every hit and counted down to 0 in update.
     */
    public float flashTimer;
    /**
     * When true, update skips movement for exactly one call and then clears the flag.
     */
    boolean paused = false;
    Rect healthBarScreenRect = new Rect();
    public int reward;
    public int spawnIndex;
    public Vector2 position;
    public float angle;
    public float targetAngle;
    /**
     * Index of the waypoint currently being walked toward; starts at 1 so that segment minus 1 is
     * the previous waypoint.
     */
    public int segment;
    public float health;
    int maxHealth;
    float speed;
    float shield;
    /**
     * Speed rolled at spawn; the freeze effect scales down from it and restores it when the freeze
     * ends.
     */
    float spawnSpeed;
    public EnemyType type;
    private Polyline path;
    private Vector2 tempVector;
    Vector2 direction;
    Animation2 sprite;
    Animation2 glueEffect;
    Animation2 poisonEffect;
    Rect healthBarRect;
    SwampDefense2Activity activity;
    Renderer renderer;
    public boolean alive;
    public com.b.sprite.Color color;
    public float freezeTimer;
    public float poisonTimer;
    public float blastTimer;
    public float blastDamage;
    /**
     * Path length still to walk, recomputed on every unpaused update.
     */
    public float remainingDistance;
    public Vector2 halfSize;
    public Vector2 glueHalfSize;
    public Vector2 poisonHalfSize;
    public Vector2 drawPosition;

    public Enemy2(SwampDefense2Activity activity) {
        this.activity = activity;
        this.renderer = this.activity.batch;
        this.alive = false;
        this.direction = new Vector2();
        this.tempVector = new Vector2();
        this.drawPosition = new Vector2();
        this.flashTimer = 0.0f;
        this.color = new Color(Color.WHITE);
    }

    /**
     * Ignored for dead enemies. The health bar width is the health fraction times 64 px: 50 of 200
     * health gives 16 px. Death is reported before alive is cleared.
     */
    public final void takeDamage(float amount) {
        if (this.alive) {
            this.health -= amount;
            if (this.health <= 0.0f) {
                this.health = 0.0f;
                this.activity.gameScreen.onEnemyRemoved(this, false);
                this.alive = false;
            }
            this.healthBarRect.width = (int) ((this.health / this.maxHealth) * 64.0f);
            this.flashTimer = 1.0f;
        }
    }

    public final void spawn(EnemyType type, int spawnIndex) {
        this.paused = false;
        this.spawnIndex = spawnIndex;
        this.flashTimer = 0.0f;
        // Each enemy walks its own copy of the type's path, shifted by randomRange(0, 30) minus 15
        // on each axis, so enemies of one type do not overlap exactly.
        this.path = type.path.translated(this.activity.randomRange(0, 30) - 15, this.activity.randomRange(0, 30) - 15);
        this.sprite = new Animation2(type.sprite, this.activity);
        // A draw of 500 gives a factor of 0.95 + 0.05 = 1.0, which then multiplies the type's base
        // speed.
        this.speed = (this.activity.nextRandom(1000) / 10000.0f) + 0.95f;
        this.speed *= type.speed;
        this.spawnSpeed = this.speed;
        // Health grows linearly with the wave: base 100, growth 0.1, wave 5, difficulty 1.5 gives
        // 100 + (int)(100 * 0.1 * 4 * 1.5) = 160.
        this.maxHealth = type.health + ((int) (type.health * type.growth * (this.activity.gameScreen.wave - 1) * this.activity.gameScreen.difficulty));
        if (type == this.activity.gameScreen.bossType1 || type == this.activity.gameScreen.bossType2 || type == this.activity.gameScreen.bossType3) {
            if (this.activity.currentLevel.index >= 29) {
                // For bosses from level index 29 on, difficulty is applied squared; the same
                // numbers give 100 + (int)(100 * 0.1 * 4 * 2.25) = 190.
                this.maxHealth = type.health + ((int) (type.health * type.growth * (this.activity.gameScreen.wave - 1) * this.activity.gameScreen.difficulty * this.activity.gameScreen.difficulty));
            }
        }
        this.maxHealth = (int) (this.maxHealth * this.activity.gameScreen.waveMultiplier);
        this.health = this.maxHealth;
        this.alive = true;
        this.reward = type.reward;
        this.type = type;
        this.position = new Vector2();
        this.position.x = this.path.pointAt(0).x;
        this.position.y = this.path.pointAt(0).y;
        this.segment = 1;
        Vector2.subtract(this.path.pointAt(this.segment), this.path.pointAt(this.segment - 1), this.direction);
        this.direction.normalize();
        // Heading in radians from the first segment: direction (1, 0) gives atan2(1, 0) minus pi/2
        // = 0, and (0, 1) gives minus pi/2, which the check below wraps to 3pi/2.
        this.angle = (float) (Math.atan2(this.direction.x, this.direction.y) - 1.5707963267948966d);
        if (this.angle < 0.0f) {
            this.angle += 6.2831855f;
        }
        if (this.angle > 6.2831855f) {
            this.angle -= 6.2831855f;
        }
        this.targetAngle = this.angle;
        this.halfSize = new Vector2();
        this.halfSize.x = this.sprite.getCurrentFrame().widthPx / 2.0f;
        this.halfSize.y = this.sprite.getCurrentFrame().heightPx / 2.0f;
        this.bounds = new Rect((int) (this.position.x - this.halfSize.x), (int) (this.position.y - this.halfSize.y), this.sprite.getCurrentFrame().widthPx, this.sprite.getCurrentFrame().heightPx);
        this.glueHalfSize = new Vector2();
        this.glueHalfSize.x = type.glueSprite.getCurrentFrame().widthPx / 2.0f;
        this.glueHalfSize.y = type.glueSprite.getCurrentFrame().heightPx / 2.0f;
        this.poisonHalfSize = new Vector2();
        this.poisonHalfSize.x = this.activity.gameScreen.explosionAnimation5.getCurrentFrame().widthPx / 2.0f;
        this.poisonHalfSize.y = this.activity.gameScreen.explosionAnimation5.getCurrentFrame().heightPx / 2.0f;
        this.poisonEffect = new Animation2(this.activity.gameScreen.explosionAnimation5, this.activity);
        // Placed at spawn so the 64 px bar is centred over the sprite width; update later
        // repositions it relative to halfSize.
        this.healthBarRect = new Rect((int) this.position.x + ((this.sprite.getCurrentFrame().widthPx - 64) / 2), (int) this.position.y, 64, 4);
        this.freezeTimer = 0.0f;
        this.poisonTimer = 0.0f;
        this.blastTimer = 0.0f;
        this.blastDamage = 0.0f;
        this.glueEffect = new Animation2(type.glueSprite, this.activity);
    }

    public final void setFreezeTimer(int time) {
        if (time > this.freezeTimer) {
            this.freezeTimer = time;
        }
    }

    public final void update(float deltaTime) {
        if (this.alive) {
            if (this.flashTimer > 0.0f) {
                this.flashTimer -= deltaTime;
                if (this.flashTimer < 0.0f) {
                    this.flashTimer = 0.0f;
                }
            }
            if (!this.paused) {
                // The direction is rebuilt from the path each update because the movement step
                // below scales and then overwrites it.
                Vector2.subtract(this.path.pointAt(this.segment), this.path.pointAt(this.segment - 1), this.direction);
                this.direction.normalize();
                // Turns at 8 rad/s toward the target the short way round. When the gap exceeds pi,
                // the smaller value is lifted by 2pi first: angle 0.1 and target 6.0 makes angle
                // 6.383, which then decreases toward 6.0.
                if (this.targetAngle != this.angle) {
                    if (this.targetAngle > this.angle) {
                        if (this.targetAngle - this.angle > 3.1415927f) {
                            if (this.targetAngle > 3.1415927f) {
                                this.angle += 6.2831855f;
                            }
                            this.angle -= deltaTime * 8.0f;
                        } else {
                            this.angle += deltaTime * 8.0f;
                        }
                    } else if (this.targetAngle < this.angle) {
                        if (this.angle - this.targetAngle > 3.1415927f) {
                            if (this.angle > 3.1415927f) {
                                this.targetAngle += 6.2831855f;
                            }
                            this.angle += deltaTime * 8.0f;
                        } else {
                            this.angle -= deltaTime * 8.0f;
                        }
                    }
                    // Snaps once within 0.2 rad, so turning ends instead of overshooting back and
                    // forth.
                    if (Math.max(this.angle, this.targetAngle) - Math.min(this.angle, this.targetAngle) < 0.2d) {
                        this.angle = this.targetAngle;
                    }
                }
                Vector2.subtract(this.position, this.path.pointAt(this.segment), this.tempVector);
                // Overshoot test: if the distance to the waypoint grows after the step, the enemy
                // has passed it and is snapped onto it.
                float distanceBefore = this.tempVector.length();
                this.direction.scale(this.speed * deltaTime);
                this.position.add(this.direction);
                this.bounds.x = (int) (this.position.x - this.halfSize.x);
                this.bounds.y = (int) (this.position.y - this.halfSize.y);
                Vector2.subtract(this.position, this.path.pointAt(this.segment), this.direction);
                if (distanceBefore < this.direction.length()) {
                    this.position.x = this.path.pointAt(this.segment).x;
                    this.position.y = this.path.pointAt(this.segment).y;
                    this.segment++;
                    // Reaching the point count means the path is complete; otherwise the next
                    // segment's heading becomes the new turn target, wrapped into 0 to 2pi.
                    if (this.segment != this.path.count) {
                        Vector2.subtract(this.path.pointAt(this.segment), this.path.pointAt(this.segment - 1), this.direction);
                        this.direction.normalize();
                        this.targetAngle = (float) (Math.atan2(this.direction.x, this.direction.y) - 1.5707963267948966d);
                        while (this.targetAngle < 0.0f) {
                            this.targetAngle += 6.2831855f;
                        }
                        while (this.targetAngle > 6.2831855f) {
                            this.targetAngle -= 6.2831855f;
                        }
                    } else {
                        this.activity.gameScreen.onEnemyRemoved(this, true);
                        this.alive = false;
                        // Lives drop by livesCost only while some remain, so a value of exactly 0
                        // is never reduced further, though it can go below 0 when livesCost
                        // exceeds the lives left.
                        if (this.activity.gameScreen.lives > 0) {
                            this.activity.gameScreen.lives -= this.type.livesCost;
                        }
                    }
                }
                this.healthBarRect.x = (int) (this.position.x - (this.halfSize.x / 2.0f));
                this.healthBarRect.y = (int) (this.position.y - this.halfSize.y);
                // Distance still to walk: to the next waypoint, then along the remaining segments.
                Vector2.subtract(this.path.pointAt(this.segment), this.position, this.tempVector);
                this.remainingDistance = this.tempVector.length();
                for (int k = this.segment + 1; k < this.path.count; k++) {
                    Vector2.subtract(this.path.pointAt(k), this.path.pointAt(k - 1), this.tempVector);
                    this.remainingDistance += this.tempVector.length();
                }
            } else {
                this.paused = false;
            }
            this.sprite.advance(deltaTime);
            if (this.freezeTimer > 0.0f) {
                // Slowdown scales with the timer's current value: a timer of 10 gives half the
                // spawn speed, and 20 or more stops the enemy. Speed is recomputed before the
                // timer is reduced.
                this.speed = this.spawnSpeed - (this.spawnSpeed * (this.freezeTimer / 20.0f));
                if (this.speed < 0.0f) {
                    this.speed = 0.0f;
                }
                this.freezeTimer -= deltaTime;
                if (this.freezeTimer < 0.0f) {
                    this.freezeTimer = 0.0f;
                    this.speed = this.spawnSpeed;
                }
                // The glue overlay animates only while the freeze lasts.
                this.glueEffect.advance(deltaTime);
            }
            if (this.blastTimer > 0.0f) {
                this.blastTimer -= deltaTime;
                if (this.blastTimer <= 0.0f) {
                    // The blast uses the splash radius of the first bomb tower level and deals more damage
                    // near the center, falling to none at the edge.
                    float explosionRadius = this.activity.gameScreen.bombTower.projectiles[0].damage;
                    this.activity.gameScreen.spawnExplosion((int) explosionRadius, this.position);
                    // Walks all enemies backwards, including this one, which sits at distance 0
                    // and takes the full blast. Each hit goes through takeDamage and may report
                    // deaths during the loop.
                    int j = this.activity.gameScreen.enemyCount - 1;
                    while (j >= 0) {
                        if (this.activity.gameScreen.enemies[j].alive) {
                            // Adding ZERO copies the other enemy's position into tempVector so the
                            // subtraction below does not change that enemy.
                            Vector2.add(this.activity.gameScreen.enemies[j].position, Vector2.ZERO, this.tempVector);
                            Vector2.subtract(this.tempVector, this.position, this.tempVector);
                            float distance = this.tempVector.length();
                            if (distance <= explosionRadius) {
                                // Radius 100 and distance 25 give falloff 0.75, so a blastDamage
                                // of 40 deals 30.
                                float falloff = GeometryUtil.clamp(((explosionRadius - distance) / explosionRadius) * 1.0f, 0.0f, 1.0f);
                                this.activity.gameScreen.enemies[j].takeDamage((int) (this.blastDamage * falloff));
                            }
                        }
                        j--;
                    }
                    this.activity.gameScreen.mineExplosionSound.fire();
                    // Both values are reset so the blast fires once per arming.
                    this.blastTimer = 0.0f;
                    this.blastDamage = 0.0f;
                }
            }
            if (this.poisonTimer > 0.0f) {
                // Damage is per update call, not scaled by deltaTime: a timer of 10 deals 0.5 each
                // update, shrinking as the timer runs down.
                takeDamage(this.poisonTimer / 20.0f);
                this.poisonTimer -= deltaTime;
                if (this.poisonTimer < 0.0f) {
                    this.poisonTimer = 0.0f;
                }
                this.poisonEffect.advance(deltaTime);
            }
        }
    }

    /**
     * Like setFreezeTimer, only ever lengthens an active effect and never shortens it.
     */
    public final void setPoisonTimer(int time) {
        if (time > this.poisonTimer) {
            this.poisonTimer = time;
        }
    }
}
