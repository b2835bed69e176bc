package de.prilanor.swampdefense2;

import com.b.sprite.Color;
import com.b.sprite.Renderer;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;

/**
 * A plane flies straight up over the target and drops a carpet of bombs across it, one bomb every
 * BOMB_INTERVAL seconds once it is BOMB_SPREAD pixels short of the target, until its charges are
 * used up. Each bomb explodes in an area around the point under the plane. The strike ends when
 * the plane has flown off the far side.
 */
public final class AirStrike implements SpecialAttack {
    private static final int CHARGES = 6;
    private static final float SPEED = 1000.0F;
    private static final float BOMB_SPREAD = 200.0F;
    private static final float BOMB_INTERVAL = 0.08F;
    private static final float BOMB_RADIUS = 120.0F;
    private static final float BOMB_DAMAGE = 200.0F;
    private static final float FLIGHT_DISTANCE = 1200.0F;

    private final SwampDefense2Activity activity;
    private final Renderer renderer;
    private final Texture texture;
    private final Vector2 origin;
    private final Vector2 target;
    private final Vector2 position;
    private final Vector2 drawPosition = new Vector2();
    private int charges = CHARGES;
    /**
     * Starts at 0 so the first bomb drops on the first update in range.
     */
    private float bombTimer = 0.0F;
    private boolean finished = false;

    /**
     * Copies target, so moving the shared placement marker later does not move this strike.
     */
    public AirStrike(SwampDefense2Activity activity, Vector2 target, Texture texture) {
        this.activity = activity;
        this.renderer = activity.batch;
        this.texture = texture;
        this.origin = new Vector2(texture.halfWidth, texture.halfHeight);
        this.target = new Vector2(target.x, target.y);
        // In y-down space the plane starts FLIGHT_DISTANCE below the target and moves toward
        // smaller y.
        this.position = new Vector2(target.x, target.y + FLIGHT_DISTANCE);
    }

    @Override
    public void update(float delta) {
        if (finished) {
            return;
        }
        position.y -= SPEED * delta;
        // At 1000 units per second and 0.08 s per bomb, bombs land 80 apart. The six bombs fall at
        // about +200, +120, +40, -40, -120 and -200 from the target.
        if (charges > 0 && position.y <= target.y + BOMB_SPREAD) {
            bombTimer -= delta;
            if (bombTimer <= 0.0F) {
                bombTimer = BOMB_INTERVAL;
                charges--;
                GameWorld world = activity.gameScreen;
                world.spawnExplosion((int) (BOMB_RADIUS * 1.5F), position);
                // charges is already decremented, so the sounds cycle 2, 1, 0, 2, 1, 0.
                world.explosionSounds[charges % 3].fire();
                SpecialAttack.damageArea(activity, position, BOMB_RADIUS, BOMB_DAMAGE);
            }
        }
        // finished keeps the strike from adding itself to finishedSpecialAttacks twice.
        if (position.y < target.y - FLIGHT_DISTANCE) {
            finished = true;
            activity.gameScreen.finishedSpecialAttacks.add(this);
        }
    }

    @Override
    public void draw(Color tint) {
        drawPosition.x = position.x;
        // position is in world space; adding scrollY puts it on screen.
        drawPosition.y = position.y + activity.gameScreen.scrollY;
        renderer.draw(texture, drawPosition, null, tint, 0.0F, origin, 1.0F, 0);
    }
}
