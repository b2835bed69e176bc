/*
 * Stage that builds GameScene widgets and draws a scene's highlight texture while the scene is
 * paused. The highlight is placed at the scene position plus its offset, centred over the scene
 * sprite when requested, and can pulse in color. Additive blending is chosen by the scene passed
 * to the constructor, not by the widget being drawn.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.BlendMode;
import com.b.sprite.Color;
import com.b.sprite.GameActivity;
import com.b.sprite.Stage;
import com.b.sprite.Widget;

final class EnemyRenderer implements Stage {
    private GameScene scene;

    EnemyRenderer(GameScene scene) {
        this.scene = scene;
    }

    @Override
    public final Widget create(GameActivity game) {
        return new GameScene(game);
    }

    @Override
    public final void onLoaded(Widget widget) {
    }

    @Override
    public final void onDrawn(Widget widget, Color overlayColor) {
        // Only a paused scene with a pointer is drawn; a null widget or missing pointer draws
        // nothing.
        GameScene s = (GameScene) widget;
        if (s != null && s.paused && s.highlight != null) {
            if (s.pulsing) {
                // Triangle wave over the timer: 0.5 stays 0.5, while 1.5 maps to 1 - 0.5 = 0.5, so
                // the factor rises and then falls.
                float factor = GameScene.timer;
                if (factor > 1.0f) {
                    factor = 1.0f - (GameScene.timer - 1.0f);
                }
                Animation2.lerpColor(overlayColor, s.activity.drawColor, factor);
            }
            if (s.centred) {
                // Centring offsets by the difference of half-sizes so the highlight's centre lines
                // up with the sprite's centre.
                s.activity.drawPosition.x = s.x + s.positionX + (s.sprite.halfWidth - s.highlight.halfWidth);
                s.activity.drawPosition.y = s.y + s.positionY + (s.sprite.halfHeight - s.highlight.halfHeight);
            } else {
                s.activity.drawPosition.x = s.x + s.positionX;
                s.activity.drawPosition.y = s.y + s.positionY;
            }
            if (this.scene.additive) {
                s.activity.batch.setBlendMode(BlendMode.Additive);
            }
            s.activity.drawPosition.x += s.activeOffset.x;
            s.activity.drawPosition.y += s.activeOffset.y;
            s.activity.batch.draw(s.highlight, s.activity.drawPosition, s.pulsing ? s.activity.drawColor : overlayColor);
            // Restores the blend mode so later draws are not additive.
            if (this.scene.additive) {
                s.activity.batch.resetBlendMode();
            }
        }
    }
}
