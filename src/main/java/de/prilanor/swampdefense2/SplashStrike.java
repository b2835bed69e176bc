package de.prilanor.swampdefense2;

import com.b.sprite.BlendMode;
import com.b.sprite.Color;
import com.b.sprite.Vector2;

/**
 * A rain of splashes on the target area: one splash every SPLASH_INTERVAL seconds at a random
 * point within AREA_RADIUS of the target, each hitting the enemies around it, until the charges
 * are used up; then the strike ends. It draws nothing itself: each splash is a GameWorld effect.
 */
public final class SplashStrike implements SpecialAttack {
    private static final int CHARGES = 12;
    private static final float SPLASH_INTERVAL = 0.15F;
    private static final int AREA_RADIUS = 200;
    private static final float SPLASH_RADIUS = 100.0F;
    private static final float SPLASH_DAMAGE = 150.0F;

    private final SwampDefense2Activity activity;
    private final Vector2 target;
    private final Vector2 splashPosition = new Vector2();
    private int charges = CHARGES;
    private float splashTimer = 0.0F;
    private boolean finished = false;

    /**
     * Copies target, so moving the shared placement marker later does not move this strike.
     */
    public SplashStrike(SwampDefense2Activity activity, Vector2 target) {
        this.activity = activity;
        this.target = new Vector2(target.x, target.y);
    }

    @Override
    public void update(float delta) {
        if (finished) {
            return;
        }
        splashTimer -= delta;
        // The timer starts at 0, so the first splash lands on the first update, then one every
        // SPLASH_INTERVAL. Time left over below zero is dropped, not carried over.
        if (splashTimer <= 0.0F) {
            splashTimer = SPLASH_INTERVAL;
            GameWorld world = activity.gameScreen;
            // Each axis gets its own offset, so splashes fall in a square of side 2 * AREA_RADIUS
            // around the target rather than a circle.
            splashPosition.x = target.x + activity.randomRange(-AREA_RADIUS, AREA_RADIUS);
            splashPosition.y = target.y + activity.randomRange(-AREA_RADIUS, AREA_RADIUS);
            world.addAnimatedEffect(splashPosition, SPLASH_RADIUS, world.hitSplashAnimation, BlendMode.AlphaBlend);
            SpecialAttack.damageArea(activity, splashPosition, SPLASH_RADIUS, SPLASH_DAMAGE);
            charges--;
            // 12 charges at 0.15 s put the last splash 1.65 s after the first. The finished flag
            // makes the strike report itself only once.
            if (charges == 0) {
                finished = true;
                world.finishedSpecialAttacks.add(this);
            }
        }
    }

    @Override
    public void draw(Color tint) {
    }
}
