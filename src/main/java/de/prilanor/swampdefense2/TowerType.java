package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;

public final class TowerType
{
    int width;
    float speed;
    int maxHealth;
    int health;
    int level;
    float scaleFactor;
    int rangeRatingMax;
    int damageRatingMax;
    int speedRatingMax;
    float damageMultiplier;
    float rangeMultiplier;
    float shieldMultiplier;
    Texture shadow;
    public float slowFactor;
    public int type;
    public int pathCount;
    public float centerX;
    public float centerY;
    public float radius;
    public float maxSpeed;
    public float armorValue;
    public int reward;
    public Texture activeIcon;
    public Texture inactiveIcon;
    public TowerConfig[] projectiles;
    public Cooldown cooldown;
    public Animation2[] frontImages;
    public Animation2[] backImages;
    private int[] laneIndex;
    int[] costs;
    private float[] laneScales;
    public TargetMode targetMode;
    public float timer;
    
    /**
     * laneIndex must hold at least pathCount entries, and frontImages must be non-empty.
     */
    public TowerType(final TargetMode towerDef, final int health, final int pathCount, final int type, final float armorValue, final float centerX, final float centerY, final float radius, final Animation2[] frontImages, final Animation2[] backImages, final Cooldown cooldown, final float maxSpeed, final int[] laneIndex, final TowerConfig[] projectiles, final Texture iconImage, final Texture deathImage, final Texture shadow) {
        this.width = 0;
        this.slowFactor = 0.0f;
        this.speed = 0.08f;
        this.scaleFactor = 1.0f;
        this.rangeRatingMax = 0;
        this.damageRatingMax = 0;
        this.speedRatingMax = 0;
        this.damageMultiplier = 1.0f;
        this.rangeMultiplier = 1.0f;
        this.shieldMultiplier = 1.0f;
        // This overwrites the 0 set above; width ends as 34.
        this.width = 34;
        this.pathCount = pathCount;
        // The shadow argument is ignored; shadow stays null.
        this.shadow = null;
        this.type = type;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.cooldown = cooldown;
        this.armorValue = armorValue;
        this.frontImages = frontImages;
        this.backImages = backImages;
        this.maxSpeed = maxSpeed;
        // This vector is computed but not stored.
        final Vector2 vector2 = new Vector2((float)(frontImages[0].getCurrentFrame().widthPx / 2), (float)(frontImages[0].getCurrentFrame().heightPx / 2));
        this.activeIcon = iconImage;
        this.inactiveIcon = deathImage;
        this.laneIndex = laneIndex;
        this.costs = new int[pathCount];
        this.laneScales = new float[pathCount];
        // lanes is a copy of the first pathCount lane indices, so changing it leaves laneIndex
        // untouched; each lane scale starts at 1.
        for (int i = 0; i < pathCount; ++i) {
            this.costs[i] = this.laneIndex[i];
            this.laneScales[i] = 1.0f;
        }
        this.projectiles = projectiles;
        this.targetMode = towerDef;
        this.timer = 0.0f;
    }
}
