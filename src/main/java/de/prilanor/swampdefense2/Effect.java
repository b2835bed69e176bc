/*
 * Holds a one-shot animation placed at a position with a scale and blend mode. The game screen
 * advances it through update; when the animation finishes, it queues itself on the screen's
 * finished list and drops its sprite, so a new sprite must be assigned before update runs again.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;

public final class Effect {
    public Animation2 sprite;
    public com.b.sprite.Vector2 origin;
    SwampDefense2Activity activity;
    public float scale;
    public boolean active = false;
    com.b.sprite.BlendMode blendMode = com.b.sprite.BlendMode.AlphaBlend;
    public com.b.sprite.Vector2 position;

    public Effect(SwampDefense2Activity activity) {
        this.activity = activity;
        this.active = false;
        this.origin = new com.b.sprite.Vector2();
        this.position = new com.b.sprite.Vector2();
        this.scale = 0.0f;
    }

    public final void release() {
        this.scale = 0.0f;
        this.active = false;
    }

    /**
     * Once finished, the sprite is set to null, so a further call before a new sprite is assigned
     * would throw a NullPointerException.
     */
    public final void update(float deltaTime) {
        this.sprite.advance(deltaTime);
        if (this.sprite.isFinished()) {
            this.activity.gameScreen.finishedEffects.add(this);
            this.sprite = null;
        }
    }
}
