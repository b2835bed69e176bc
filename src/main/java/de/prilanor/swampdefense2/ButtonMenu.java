/*
 * Runs a row of tappable button slots that fade in one after another and play a short press
 * animation. update takes a new touch, or a pad confirm on the slot selected with the pad, and
 * marks that slot in activeSlot. It advances the shared reveal offset and each slot's press
 * animation. draw reads the same per-slot state to fade slots in, show the outgoing frame growing,
 * and pulse the pad highlight. placeSlot must fill a slot before update or draw reaches it, since
 * both read its frames and bounds.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.BlendMode;
import com.b.sprite.Color;
import com.b.sprite.GeometryUtil;
import com.b.sprite.Position;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;

public final class ButtonMenu
{
    private SwampDefense2Activity activity;
    private AnimatedSlot[] slots;
    /**
     * Drives the staggered fade-in, kept in 0..slotCount; slot i's reveal is offset minus 0.1 per
     * index, so with offset 0.5 slot 0 is at 0.5 and slot 3 at 0.2.
     */
    private float offset;
    private boolean pressed;
    /**
     * Set false by update while any slot's press animation is still running.
     */
    public boolean isIdle;
    /**
     * Index of the slot last pressed; -1 until a press, and reset by reset() but never by update.
     */
    public int activeSlot;
    private Vector2 tempPosition;
    private Color tint;
    /**
     * Cycles from 0 to 2 seconds and wraps, timing the highlight pulse.
     */
    private float elapsed;
    private int selectedIndex;
    private int slotCount;
    
    public ButtonMenu(final SwampDefense2Activity activity, final int slots) {
        super();
        this.tempPosition = new Vector2();
        this.tint = new Color();
        this.elapsed = 0.0f;
        this.slotCount = slots;
        this.activity = activity;
        this.slots = new AnimatedSlot[slots];
        this.selectedIndex = 0;
        for (int i = 0; i < slots; ++i) {
            this.slots[i] = new AnimatedSlot();
            this.slots[i].reveal = 0.0f;
        }
        this.offset = 0.0f;
        this.activeSlot = -1;
    }
    
    public final void reset() {
        this.pressed = false;
        this.offset = 0.0f;
        for (int i = 0; i < this.slotCount; ++i) {
            this.slots[i].reveal = 0.0f;
            // Setting elapsed to duration marks the press animation as finished, so the slot can
            // be pressed again at once.
            this.slots[i].elapsed = this.slots[i].duration;
        }
        this.activeSlot = -1;
    }
    
    public final void update(final float delta, final Position gamepad) {
        // Cleared later in this call if any slot is still animating.
        this.isIdle = true;
        this.elapsed += delta;
        if (this.elapsed > 2.0f) {
            this.elapsed = 0.0f;
        }
        // a new touch selects the slot under the finger
        if (this.activity.touchState.isPressed() && !this.activity.previousTouchState.isPressed()) {
            final int touchX = (int)this.activity.touchState.getPosition(0).x;
            final int touchY = (int)this.activity.touchState.getPosition(0).y;
            // A touch reported at x -1 selects nothing.
            if (touchX != -1) {
                for (int i = 0; i < this.slotCount; ++i) {
                    // Edges count as inside; a slot still animating cannot be pressed again.
                    if (touchX >= this.slots[i].bounds.x && touchY >= this.slots[i].bounds.y && touchX <= this.slots[i].bounds.x + this.slots[i].bounds.width && touchY <= this.slots[i].bounds.y + this.slots[i].bounds.height && !(this.slots[i].elapsed < this.slots[i].duration)) {
                        this.activeSlot = i;
                        ++this.slots[i].frame;
                        this.slots[i].frame = ((this.slots[i].frame > this.slots[i].frameCount - 1) ? 0 : this.slots[i].frame);
                        // Starting elapsed at 1.0 restarts the animation, which runs until elapsed
                        // reaches duration.
                        this.slots[i].elapsed = 1.0f;
                        break;
                    }
                }
            }
        }
        if (this.activity.padInUse && gamepad != null) {
            if (gamepad.confirm) {
                final int i = this.selectedIndex;
                if (!(this.slots[i].elapsed < this.slots[i].duration)) {
                    this.activeSlot = i;
                    ++this.slots[i].frame;
                    this.slots[i].frame = ((this.slots[i].frame > this.slots[i].frameCount - 1) ? 0 : this.slots[i].frame);
                    this.slots[i].elapsed = 1.0f;
                }
            }
            // Any positive or negative x moves one slot per update and wraps, so a held stick
            // keeps stepping every frame.
            if (gamepad.x > 0.0f) {
                ++this.selectedIndex;
                if (this.selectedIndex < this.slotCount) {
                }
                else {
                    this.selectedIndex = 0;
                }
            }
            else if (gamepad.x < 0.0f) {
                --this.selectedIndex;
                if (this.selectedIndex >= 0) {
                }
                else {
                    this.selectedIndex = this.slotCount - 1;
                }
            }
        }
        for (int i = 0; i < this.slotCount; ++i) {
            if (this.slots[i].reveal < 1.0f) {
                // Once a slot reaches 1 it stops following offset and stays fully revealed.
                this.slots[i].reveal = this.offset - i * 0.1f;
            }
            // Advances inside the loop, so offset grows by slotCount times delta per update; with
            // 4 slots and delta 0.05 it gains 0.2.
            this.offset += delta;
            this.offset = GeometryUtil.clamp(this.offset, 0.0f, this.slotCount);
            this.slots[i].reveal = GeometryUtil.clamp(this.slots[i].reveal, 0.0f, 1.0f);
            if (this.slots[i].elapsed < this.slots[i].duration) {
                this.isIdle = false;
                this.slots[i].elapsed += this.slots[i].speed * delta;
            }
        }
    }
    
    /**
     * Only one frame is stored and frameCount is 1, so a press wraps frame back to 0 and the
     * previous frame drawn is that same texture.
     */
    public final void placeSlot(final int index, final Vector2 position, final Texture frames, final float speed, final Texture overlay) {
        this.slots[index].frames = new Texture[] { frames };
        this.slots[index].frameCount = 1;
        this.slots[index].duration = 1.7f;
        // elapsed equal to duration means the slot starts idle; with speed 1.7 a press from 1.0 to
        // 1.7 lasts 0.7 / 1.7, about 0.41 seconds.
        this.slots[index].elapsed = 1.7f;
        this.slots[index].loop = false;
        this.slots[index].bounds.x = (int)position.x;
        this.slots[index].bounds.y = (int)position.y;
        this.slots[index].bounds.width = this.slots[index].frames[0].widthPx;
        this.slots[index].bounds.height = this.slots[index].frames[0].heightPx;
        this.slots[index].speed = 1.7f;
        this.slots[index].scale = 1.0f;
        this.slots[index].overlay = overlay;
    }
    
    public final void draw(final Color color) {
        for (int i = 0; i < this.slotCount; ++i) {
            final Color temp = new Color(color.red, color.green, color.blue, color.alpha);
            if (this.slots[i].reveal > 0.0f) {
                // All four channels become alpha times reveal, matching the batch's default
                // premultiplied blend; alpha 255 at reveal 0.5 gives 127.
                final int alpha = (int)(temp.alpha * this.slots[i].reveal);
                temp.alpha = alpha;
                temp.blue = alpha;
                temp.green = alpha;
                temp.red = alpha;
                this.activity.batch.draw(this.slots[i].frames[this.slots[i].frame], this.slots[i].bounds, temp);
                // while animating, the previous frame is drawn growing and fading out
                if (this.slots[i].elapsed < this.slots[i].duration) {
                    // Falls linearly from the revealed alpha at elapsed 1.0 to zero at duration;
                    // with duration 1.7 and elapsed 1.35 it is half.
                    final int fade = (int)(temp.alpha - temp.alpha * (1.0f / (this.slots[i].duration - 1.0f)) * (this.slots[i].elapsed - 1.0f));
                    temp.alpha = fade;
                    temp.blue = fade;
                    temp.green = fade;
                    temp.red = fade;
                    final int oldFrame = this.slots[i].frame - 1;
                    final int frame = (oldFrame < 0) ? (this.slots[i].frameCount - 1) : oldFrame;
                    // The growth factor runs from scale to scale + 0.7, and half the extra size is
                    // subtracted, so the copy stays centred on the slot's bounds.
                    float dx = (this.slots[i].bounds.width * (this.slots[i].elapsed + this.slots[i].scale - 1.0f) - this.slots[i].bounds.width) / 2.0f;
                    float dy = (this.slots[i].bounds.height * (this.slots[i].elapsed + this.slots[i].scale - 1.0f) - this.slots[i].bounds.height) / 2.0f;
                    this.tempPosition.x = this.slots[i].bounds.x - dx;
                    this.tempPosition.y = this.slots[i].bounds.y - dy;
                    this.activity.batch.draw(this.slots[i].frames[frame], this.tempPosition, null, temp, 0.0f, Vector2.ZERO, this.slots[i].elapsed + this.slots[i].scale - 1.0f, 0);
                }
                // pulsing highlight on the gamepad-selected slot
                if (this.activity.padInUse && this.slots[i].reveal == 1.0f && i == this.selectedIndex && this.slots[i].overlay != null) {
                    this.activity.batch.begin(BlendMode.Additive);
                    this.tempPosition.x = this.slots[i].bounds.x + (this.slots[i].frames[this.slots[i].frame].halfWidth - this.slots[i].overlay.halfWidth);
                    this.tempPosition.y = this.slots[i].bounds.y + (this.slots[i].frames[this.slots[i].frame].halfHeight - this.slots[i].overlay.halfHeight);
                    // Rises 0 to 1 over the first second and falls back to 0 over the second,
                    // giving Animation2.lerpColor a triangle wave.
                    float tVal = this.elapsed;
                    if (tVal > 1.0f) {
                        tVal = 1.0f - (this.elapsed - 1.0f);
                    }
                    Animation2.lerpColor(color, this.tint, tVal);
                    this.activity.batch.draw(this.slots[i].overlay, this.tempPosition, this.tint);
                    // Returns the batch to the default blend so later draws are not additive.
                    this.activity.batch.begin();
                }
            }
        }
    }
}
