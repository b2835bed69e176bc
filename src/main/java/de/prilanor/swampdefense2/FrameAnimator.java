/*
 * Draws the frame at frameIndex of its frame array at the origin with the given color, after
 * resetting the renderer's blend mode. frames must be assigned and frameIndex must lie within it
 * before draw is called.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Texture;

public final class FrameAnimator {
    Texture[] frames;
    int frameIndex;
    int frameStep;
    float frameTime;
    SwampDefense2Activity activity;
    private com.b.sprite.Renderer batch;
    com.b.sprite.SpriteCache textures;

    public FrameAnimator(SwampDefense2Activity activity) {
        this.activity = activity;
        this.batch = this.activity.batch;
        this.frameStep = 1;
        this.frameTime = 0.0f;
        this.frameIndex = 0;
    }

    public final void draw(com.b.sprite.Color overlayColor) {
        new com.b.sprite.Color(overlayColor.red, overlayColor.green, overlayColor.blue, overlayColor.alpha);
        this.batch.resetBlendMode();
        this.batch.draw(this.frames[this.frameIndex], com.b.sprite.Vector2.ZERO, overlayColor);
    }
}
