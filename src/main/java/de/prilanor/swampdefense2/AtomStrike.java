package de.prilanor.swampdefense2;

import com.b.sprite.BlendMode;
import com.b.sprite.Color;
import com.b.sprite.Vector2;

/**
 * One atomic blast at the target: on its first update it plays the atom explosion sound, shows the
 * big explosion and hits every enemy in a wide area. A ring of smaller explosions follows, one
 * every RING_INTERVAL seconds, until its charges are used up; then the strike ends. It draws
 * nothing itself: the blast and the ring are GameWorld effects and particles.
 */
public final class AtomStrike implements SpecialAttack {
    private static final float BLAST_RADIUS = 450.0F;
    private static final float BLAST_DAMAGE = 2000.0F;
    private static final int RING_CHARGES = 8;
    private static final float RING_INTERVAL = 0.1F;
    private static final float RING_RADIUS = 250.0F;

    private final SwampDefense2Activity activity;
    private final Vector2 target;
    private final Vector2 ringPosition = new Vector2();
    private boolean detonated = false;
    private int ringCharges = RING_CHARGES;
    /**
     * Starting at RING_INTERVAL places the first ring explosion 0.1 s after the blast.
     */
    private float ringTimer = RING_INTERVAL;
    private boolean finished = false;

    /**
     * Copies target, so moving the shared placement marker later does not move this strike.
     */
    public AtomStrike(SwampDefense2Activity activity, Vector2 target) {
        this.activity = activity;
        this.target = new Vector2(target.x, target.y);
    }

    @Override
    public void update(float delta) {
        if (finished) {
            return;
        }
        GameWorld world = activity.gameScreen;
        if (!detonated) {
            detonated = true;
            world.atomExplosionSound.fire();
            world.addAnimatedEffect(target, BLAST_RADIUS, world.explosionAnimation4, BlendMode.Additive);
            SpecialAttack.damageArea(activity, target, BLAST_RADIUS, BLAST_DAMAGE);
            // The blast update does nothing else; the ring timer only starts counting on the next
            // update.
            return;
        }
        ringTimer -= delta;
        if (ringTimer <= 0.0F) {
            ringTimer = RING_INTERVAL;
            // The ring goes round once, a charge every eighth of a turn.
            float angle = (float) (2.0 * Math.PI * ringCharges / RING_CHARGES);
            ringPosition.x = target.x + (float) Math.cos(angle) * RING_RADIUS;
            // ringCharges counts 8 down to 1. Charge 8 lands right of the target, charge 2 (angle
            // pi/2) below it in y-down space.
            ringPosition.y = target.y + (float) Math.sin(angle) * RING_RADIUS;
            world.spawnExplosion((int) RING_RADIUS, ringPosition);
            ringCharges--;
            // Ends right after the eighth ring explosion, roughly 0.8 s after the blast.
            if (ringCharges == 0) {
                finished = true;
                world.finishedSpecialAttacks.add(this);
            }
        }
    }

    @Override
    public void draw(Color tint) {
    }
}
