/*
 * Rate-limits a sound effect: fire plays it only once the countdown has run out and then restarts
 * the countdown, while update counts it down by frame time.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.GameActivity;
import com.b.sprite.SoundEffect;

public final class Cooldown
{
    float interval;
    private float timeLeft;
    SoundEffect sound;
    
    public Cooldown(SoundEffect sfx) {
        this.interval = 0.1f;
        this.sound = sfx;
        // One store type gets a slower interval of 0.5 instead of 0.1.
        if (((SwampDefense2Activity) GameActivity.scene).storeType == StoreType.EMARKET_BLACKBERRY) {
        	this.interval = 0.5f;
        }
    }
    
    final void fire() {
        if (this.timeLeft <= 0.0f) {
            this.sound.play();
            this.timeLeft = this.interval;
        }
    }
    
    /**
     * timeLeft can go below zero, which fire accepts; with 0.1 and 0.016 per frame, seven updates
     * pass before fire plays again.
     */
    final void update(final float delta) {
        if (this.timeLeft > 0.0f) {
            this.timeLeft -= delta;
        }
    }
}
