package de.prilanor.swampdefense2;

/**
 * Holds the base stats, sprites and path that each spawned Enemy2 copies or scales.
 */
public final class EnemyType {
    public int health;
    public float growth;
    public float speed;
    public int reward;
    public TowerConfig[] resistances;
    public int livesCost;
    public com.b.sprite.Animation2 sprite;
    public com.b.sprite.Animation2 shadowSprite;
    public Polyline path;

    /**
     * The lives cost is always set to 1, and no path is set here, so it has to be given before an
     * enemy of this type spawns.
     */
    public EnemyType(int livesCost, int health2, float growth2, float speed2, com.b.sprite.Animation2 sprite2, com.b.sprite.Animation2 shadowSprite2, int reward2, TowerConfig[] effects2) {
        this.health = health2;
        this.growth = growth2;
        this.speed = speed2;
        this.sprite = sprite2;
        this.reward = reward2;
        this.shadowSprite = shadowSprite2;
        new com.b.sprite.Vector2(sprite2.getCurrentFrame().widthPx / 2, sprite2.getCurrentFrame().heightPx / 2);
        this.resistances = effects2;
        this.livesCost = 1;
    }
}
