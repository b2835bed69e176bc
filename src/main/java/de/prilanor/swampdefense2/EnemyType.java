/*
 * Holds the base stats for one kind of enemy. Enemy2.spawn copies these values and scales them by
 * wave and difficulty, jitters the path and builds animations from the two sprites, while
 * livesCost is charged when an enemy finishes the path.
 */
package de.prilanor.swampdefense2;

public final class EnemyType {
    public int health;
    /**
     * Fraction of base health added per wave after the first, before difficulty scaling.
     */
    public float growth;
    public float speed;
    public int reward;
    public TowerConfig[] resistances;
    public int livesCost;
    public com.b.sprite.Animation2 sprite;
    public com.b.sprite.Animation2 glueSprite;
    public Polyline path;

    public EnemyType(int livesCost, int health, float growth, float speed, com.b.sprite.Animation2 sprite, com.b.sprite.Animation2 glueSprite, int reward, TowerConfig[] resistances) {
        this.health = health;
        this.growth = growth;
        this.speed = speed;
        this.sprite = sprite;
        this.reward = reward;
        this.glueSprite = glueSprite;
        new com.b.sprite.Vector2(sprite.getCurrentFrame().widthPx / 2, sprite.getCurrentFrame().heightPx / 2);
        this.resistances = resistances;
        this.livesCost = 1;
    }
}
