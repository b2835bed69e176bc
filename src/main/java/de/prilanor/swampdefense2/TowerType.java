/*
 * Holds the fixed figures of one kind of tower: how it picks targets, its damage, range and reload
 * values with their growth per level, its images, icons, projectiles and cooldown, and its cost
 * for each level. The constructor first sets constants for the fields its arguments don't cover,
 * then stores the arguments, and finally builds costs and laneScales with one entry per level.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;

public final class TowerType
{
    int muzzleDistance;
    float particleInterval;
    int damageRating;
    int rangeRating;
    int level;
    float particleLifeTime;
    int rangeRatingMax;
    int damageRatingMax;
    int speedRatingMax;
    float rangeFactor;
    float damageFactor;
    float speedFactor;
    Texture shadow;
    public float minRange;
    public int baseDamage;
    public int levelCount;
    public float damageGrowth;
    public float reloadDivisor;
    public float rangeGrowth;
    public float baseRange;
    public float reloadTime;
    public int speedRating;
    public Texture activeIcon;
    public Texture inactiveIcon;
    /**
     * Projectiles and the image arrays are stored as the arrays given, not copied.
     */
    public TowerConfig[] projectiles;
    public Cooldown cooldown;
    public Animation2[] frontImages;
    public Animation2[] backImages;
    /**
     * This is the same array the constructor was given, so later changes by the caller show here
     * but not in costs.
     */
    private int[] levelCosts;
    int[] costs;
    private float[] laneScales;
    public TargetMode targetMode;
    public float lifeTime;
    
    /**
     * levelCosts must hold at least levelCount entries, and frontImages must be non-empty.
     */
    public TowerType(final TargetMode targetMode, final int health, final int levelCount, final int baseDamage, final float reloadTime, final float damageGrowth, final float reloadDivisor, final float rangeGrowth, final Animation2[] frontImages, final Animation2[] backImages, final Cooldown cooldown, final float baseRange, final int[] levelCosts, final TowerConfig[] projectiles, final Texture activeIcon, final Texture inactiveIcon, final Texture shadow) {
        // These fields get no value from the arguments: the three factors start at 1, the three
        // rating maxima at 0, and particles at a 0.08 interval and a lifetime of 1.
        this.muzzleDistance = 0;
        this.minRange = 0.0f;
        this.particleInterval = 0.08f;
        this.particleLifeTime = 1.0f;
        this.rangeRatingMax = 0;
        this.damageRatingMax = 0;
        this.speedRatingMax = 0;
        this.rangeFactor = 1.0f;
        this.damageFactor = 1.0f;
        this.speedFactor = 1.0f;
        // This overwrites the 0 set above; muzzleDistance ends as 34.
        this.muzzleDistance = 34;
        this.levelCount = levelCount;
        this.shadow = null;
        this.baseDamage = baseDamage;
        this.damageGrowth = damageGrowth;
        this.reloadDivisor = reloadDivisor;
        this.rangeGrowth = rangeGrowth;
        this.cooldown = cooldown;
        this.reloadTime = reloadTime;
        this.frontImages = frontImages;
        this.backImages = backImages;
        this.baseRange = baseRange;
        final Vector2 vector2 = new Vector2(frontImages[0].getCurrentFrame().widthPx / 2, frontImages[0].getCurrentFrame().heightPx / 2);
        this.activeIcon = activeIcon;
        this.inactiveIcon = inactiveIcon;
        this.levelCosts = levelCosts;
        // Both arrays have levelCount entries. A levelCount of 0 gives empty arrays and skips the
        // loop, and a negative one throws NegativeArraySizeException here.
        this.costs = new int[levelCount];
        this.laneScales = new float[levelCount];
        // costs is a copy of the first levelCount level costs, so changing it leaves levelCosts
        // untouched; each lane scale starts at 1.
        for (int i = 0; i < levelCount; ++i) {
            this.costs[i] = this.levelCosts[i];
            this.laneScales[i] = 1.0f;
        }
        this.projectiles = projectiles;
        this.targetMode = targetMode;
        // lifeTime always starts at 0, whatever the tower type.
        this.lifeTime = 0.0f;
    }
}
