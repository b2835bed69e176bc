package de.prilanor.swampdefense2;

import com.b.sprite.Color;
import com.b.sprite.Vector2;

/**
 * A special strike in a level. GameWorld updates and draws each running strike every frame; a
 * strike ends by adding itself to GameWorld.finishedSpecialAttacks.
 */
public interface SpecialAttack {
    public void update(float delta);

    public void draw(Color color);

    /**
     * Deals damage to every living enemy whose centre lies within radius of center, scaled like a
     * damage trap by the level's difficulty.
     */
    static void damageArea(SwampDefense2Activity activity, Vector2 center, float radius, float damage) {
        // Only the first enemyCount slots are scanned; slots holding dead enemies are skipped.
        GameWorld world = activity.gameScreen;
        for (int i = 0; i < world.enemyCount; i++) {
            Enemy2 enemy = world.enemies[i];
            if (enemy.alive) {
                float dx = enemy.position.x - center.x;
                float dy = enemy.position.y - center.y;
                // Squared distances avoid a square root. The edge counts as inside, so an enemy
                // exactly radius away is hit.
                if (dx * dx + dy * dy <= radius * radius) {
                    enemy.takeDamage(damage * world.difficulty);
                }
            }
        }
    }
}
