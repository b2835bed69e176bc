/*
 * Game widget that hands its events to an EnemyRenderer listener and holds per-scene flags for
 * pausing and highlight drawing, plus a static timer shared by all instances.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.GameActivity;
import com.b.sprite.Stage;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;
import com.b.sprite.Widget;

public final class GameScene
        extends Widget {
    /**
     * updateMedia wraps the timer back to 0 once it goes past 2 seconds.
     */
    static float timer = 0.0f;
    boolean paused = false;
    Vector2 activeOffset = new Vector2(0.0f, 0.0f);
    Texture highlight = null;
    boolean additive = true;
    boolean pulsing = true;
    boolean centred = true;
    private Stage callbacks;
    SwampDefense2Activity activity;

    public GameScene(GameActivity content) {
        super(content);
        this.callbacks = new EnemyRenderer(this);
        this.setListener(this.callbacks);
        // The content must be a SwampDefense2Activity, or this cast throws ClassCastException.
        this.activity = (SwampDefense2Activity)content;
    }

    public static void updateMedia(float dt) {
        timer += dt;
        // Example: 1.95 + 0.1 = 2.05 is over 2, so the timer resets to 0 and the extra 0.05 is
        // lost; exactly 2.0 does not reset.
        if (timer > 2.0f) {
            timer = 0.0f;
        }
    }
}
