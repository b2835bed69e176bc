/*
 * Animated button panel opened at a map position. open lays out one rect per icon, either in a
 * grid beside the anchor or, in popup mode, as a row above the bottom of the view. update then
 * moves progress between 0 and 1 toward the visible state and resizes grid rects to match, while
 * draw renders icons and labels scaled or slid by progress. getButtonAt maps a point to a button
 * index. close only clears visible; closed turns true once update has shrunk progress to 0, and
 * until then update and draw keep running.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Color;
import com.b.sprite.Rect;
import com.b.sprite.Renderer;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;

public final class OptionPanel
{
    public Texture[] icons;
    public Vector2 position;
    private Rect[] rects;
    private String[] labels;
    private Vector2[] labelPositions;
    /**
     * Open fraction from 0 to 1: it scales grid rects and labels and sets the popup slide offset.
     */
    private float progress;
    private int count;
    /**
     * Target state that update animates toward; closed is the state after the hide animation
     * finishes.
     */
    public boolean visible;
    int cellType;
    float rotation;
    private Texture icon;
    private Texture hoverIcon;
    private Rect hoverRect;
    private boolean popupMode;
    /**
     * True before the first open and after a finished hide; update and draw return at once while
     * it is set.
     */
    boolean closed;
    /**
     * Shared hit box whose x and y are overwritten for every button tested, so only its width and
     * height persist between calls.
     */
    private Rect hitRect;
    private SwampDefense2Activity activity;
    private Renderer renderer;
    /**
     * Origin handed to the renderer for grid icons; open sets it from the first sprite.
     */
    private Vector2 iconOffset;
    /**
     * Scratch rect and points reused on every draw call.
     */
    private Rect tmpRect;
    private Vector2 tmpPoint;
    private Vector2 tmpOffset;
    
    /**
     * The grid panel uses a 128x128 hit box centred on each rect; width and height are unused.
     */
    public OptionPanel(final SwampDefense2Activity activity, final int width, final int height) {
        this.icon = null;
        this.hoverIcon = null;
        this.popupMode = false;
        this.closed = true;
        this.activity = activity;
        this.renderer = this.activity.batch;
        this.iconOffset = new Vector2();
        this.tmpRect = new Rect();
        this.tmpPoint = new Vector2();
        this.tmpOffset = new Vector2();
        this.hitRect = new Rect(0, 0, 128, 128);
    }
    
    /**
     * Popup variant: the hit box is 128 by 300, anchored at each rect's corner rather than
     * centred, and the given icon is drawn at position on each draw.
     */
    public OptionPanel(final SwampDefense2Activity activity, final int width, final int height, final Texture icon, final Texture hoverIcon, final boolean popupMode) {
        this.icon = null;
        this.hoverIcon = null;
        this.popupMode = false;
        this.closed = true;
        this.popupMode = true;
        this.activity = activity;
        this.renderer = this.activity.batch;
        this.icon = icon;
        this.iconOffset = new Vector2();
        this.hoverIcon = null;
        this.tmpRect = new Rect();
        this.tmpPoint = new Vector2();
        this.tmpOffset = new Vector2();
        this.hitRect = new Rect(0, 0, 128, 300);
    }
    
    /**
     * Returns the lowest index whose hit box contains the point, or -1 when none does or no
     * buttons are open.
     */
    public final int getButtonAt(final Vector2 point) {
        for (int i = 0; i < this.count; ++i) {
            // Grid rects hold centre points, so the 128-wide box spans 64 on each side; a rect at
            // (300, 200) tests x from 236 to 364 and y from 136 to 264.
            if (!this.popupMode) {
                this.hitRect.x = this.rects[i].x - this.hitRect.width / 2;
                this.hitRect.y = this.rects[i].y - this.hitRect.height / 2;
            }
            else {
                this.hitRect.x = this.rects[i].x;
                this.hitRect.y = this.rects[i].y;
            }
            if (this.hitRect.contains(point)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Starts the hide animation only; rects stay usable until update finishes shrinking them.
     */
    public final void close() {
        this.visible = false;
    }
    
    /**
     * Grid mode changes progress at 10 per second and popup mode at 3 per second; at 0.016 per
     * frame, a grid panel opens from 0.1 in six updates and a popup panel in nineteen.
     */
    public final void update(final float delta) {
        if (this.closed) {
            return;
        }
        // Popup rects keep their full size throughout; only grid rects follow progress.
        if (this.visible) {
            if (this.progress < 1.0f) {
                if (this.popupMode) {
                    this.progress += delta * 3.0f;
                }
                else {
                    this.progress += delta * 10.0f;
                }
                // Clamp to exactly 1 and snap grid rects to their full icon size, so that integer
                // truncation leaves no shortfall.
                if (this.progress > 1.0f) {
                    this.progress = 1.0f;
                    for (int i = 0; i < this.count; ++i) {
                        if (!this.popupMode) {
                            this.rects[i].height = this.icons[i].heightPx;
                            this.rects[i].width = this.icons[i].widthPx;
                        }
                    }
                    return;
                }
                for (int j = 0; j < this.count; ++j) {
                    if (!this.popupMode) {
                        this.rects[j].height = (int)(this.icons[j].heightPx * this.progress);
                        this.rects[j].width = (int)(this.icons[j].widthPx * this.progress);
                    }
                }
                return;
            }
        }
        else {
            if (this.progress > 0.0f) {
                if (this.popupMode) {
                    this.progress -= delta * 3.0f;
                }
                else {
                    this.progress -= delta * 10.0f;
                }
                // Hitting zero empties the grid rects; the next update then finds progress at 0
                // and sets closed.
                if (this.progress < 0.0f) {
                    this.progress = 0.0f;
                    for (int k = 0; k < this.count; ++k) {
                        if (!this.popupMode) {
                            this.rects[k].height = 0;
                            this.rects[k].width = 0;
                        }
                    }
                    return;
                }
                for (int l = 0; l < this.count; ++l) {
                    if (!this.popupMode) {
                        this.rects[l].height = (int)(this.icons[l].heightPx * this.progress);
                        this.rects[l].width = (int)(this.icons[l].widthPx * this.progress);
                    }
                }
                return;
            }
            // Reached only when hidden and progress is already 0, so closing takes one update
            // after the shrink ends.
            this.closed = true;
        }
    }
    
    /**
     * Only x is moved, by a fixed 20 px, for indices from first upward; offsetX and offsetY are unused.
     */
    final void setButtonOffset(final int first, final float offsetX, final float offsetY) {
        int i = first;
        while (i < this.count) {
            this.rects[i].x += 20;
            this.rects[i].y += 0;
            ++i;
        }
    }
    
    /**
     * Requires open to have run and index to be below count. The label is centred horizontally on
     * the rect's x; for example, a 60 px label over x 300 starts at 270.
     */
    public final void setLabel(final int index, final String label) {
        this.labels[index] = label;
        if (label != null) {
            final int halfWidth = (int)(this.activity.font.measureString(label).x / 2.0f);
            this.labelPositions[index].x = this.rects[index].x - halfWidth;
            // With more than two buttons the label sits 12 above the rect's y; otherwise it sits
            // 20 below.
            if (this.count > 2) {
                this.labelPositions[index].y = this.rects[index].y - 12.0f;
                return;
            }
            this.labelPositions[index].y = this.rects[index].y + 20;
        }
    }
    
    /**
     * Resets every per-open array and marks the panel visible and not closed. sprites must hold at
     * least one entry even when count is 0, because sprites[0] is read.
     */
    public final void open(final int cellType, final Texture[] sprites, final int count, final int x, final int y, final float rotation) {
        this.cellType = cellType;
        this.visible = true;
        this.closed = false;
        this.icons = sprites;
        this.count = count;
        this.rotation = rotation;
        this.labels = new String[count];
        this.labelPositions = new Vector2[count];
        for (int i = 0; i < count; ++i) {
            this.labelPositions[i] = new Vector2();
        }
        this.position = new Vector2(x, y);
        // Grid icons therefore start at a tenth of their size.
        this.progress = 0.1f;
        this.rects = new Rect[count];
        // baseX is one tile to the left of the anchor and is the base for the grid layout.
        final int baseX = x - (int)this.activity.tileSize.x;
        this.iconOffset.x = sprites[0].halfWidth;
        this.iconOffset.y = sprites[0].halfHeight;
        if (this.popupMode) {
            // bottomY lies 35 px above mapSize.y minus viewRect.y, and each rect is raised by its
            // sprite's height so that all bottoms line up there.
            final int bottomY = (int)(this.activity.mapSize.y - this.activity.viewRect.y) - 35;
            int popupX = -108;
            for (int j = 0; j < count; ++j) {
                this.rects[j] = new Rect();
                this.labels[j] = null;
                // Each step adds hit width plus 12, which is 140, so buttons land at x 32, 172,
                // 312 and so on.
                popupX += this.hitRect.width + 12;
                this.rects[j].x = popupX;
                this.rects[j].y = bottomY - sprites[j].heightPx;
                this.rects[j].height = sprites[j].heightPx;
                this.rects[j].width = sprites[j].widthPx;
            }
            return;
        }
        int startX = 0;
        int rowY = 0;
        // For example, with 64 px tiles and x of 500, baseX is 436; one button or three or more
        // start at 244, and two start 64 further left at 180. Rows sit half a tile above y.
        switch (count) {
            case 1:
                startX = baseX - this.hitRect.width - (int)this.activity.tileSize.x;
                rowY = y - (int)this.activity.tileSize.y / 2;
                break;
            case 2:
                startX = baseX - this.hitRect.width - (int)this.activity.tileSize.x - this.hitRect.width / 2;
                rowY = y - (int)this.activity.tileSize.y / 2;
                break;
            default:
                startX = baseX - this.hitRect.width - (int)this.activity.tileSize.x;
                rowY = y - (int)(this.activity.tileSize.y - this.activity.tileSize.y / 2.0f);
                break;
        }
        // Keeps the row from starting above the top of the view.
        if (rowY < this.activity.viewRect.y) {
            rowY = (int)this.activity.viewRect.y;
        }
        // Each button steps by hit width plus one tile, which is 192 with 64 px tiles; one button
        // at x 500 lands at 441 before the half-tile shift.
        int gridX = startX + 5;
        for (int k = 0; k < count; ++k) {
            this.rects[k] = new Rect();
            this.labels[k] = null;
            gridX += this.hitRect.width + (int)this.activity.tileSize.x;
            // The slot at baseX plus 5 is skipped when the row lies at the anchor's own y, which
            // only happens after clamping to viewRect.y.
            if (gridX == baseX + 5 && rowY == y) {
                gridX += this.hitRect.width + (int)this.activity.tileSize.x;
            }
            this.rects[k].x = gridX;
            this.rects[k].y = rowY;
            this.rects[k].height = (int)(sprites[k].heightPx * this.progress);
            this.rects[k].width = (int)(sprites[k].widthPx * this.progress);
            // A half-tile shift turns the corner into the centre point that getButtonAt and the
            // iconOffset origin expect.
            this.rects[k].x += (int)(this.activity.tileSize.x / 2.0f);
            this.rects[k].y += (int)(this.activity.tileSize.y / 2.0f);
        }
    }
    
    public final void draw(final Color color) {
        if (this.closed) {
            return;
        }
        // While animating, content slides up from 200 px below; fully open, the offset is 0.
        this.tmpOffset.x = 0.0f;
        this.tmpOffset.y = 200.0f - 200.0f * this.progress;
        if (this.hoverIcon != null) {
            if (this.progress != 1.0f) {
                this.tmpPoint.x = this.hoverRect.x + this.tmpOffset.x;
                this.tmpPoint.y = this.hoverRect.y + this.tmpOffset.y;
                this.renderer.draw(this.hoverIcon, this.tmpPoint, color);
            }
            else {
                this.renderer.draw(this.hoverIcon, this.hoverRect, color);
            }
        }
        for (int i = 0; i < this.count; ++i) {
            if (this.icon != null && this.visible) {
                this.tmpPoint.x = 0.0f + this.position.x;
                this.tmpPoint.y = this.position.y + this.activity.gameScreen.scrollY;
                this.renderer.draw(this.icon, this.tmpPoint, color);
            }
            // Popup icons stay full size and slide by tmpOffset; grid icons scale with their rect
            // and are shifted down by the game screen's scrollY.
            if (this.popupMode) {
                this.tmpPoint.x = this.tmpOffset.x + this.rects[i].x;
                this.tmpPoint.y = this.tmpOffset.y + this.rects[i].y;
                this.renderer.draw(this.icons[i], this.tmpPoint, (Rect)null, color, 0.0f, Vector2.ZERO, 1.0f, 0);
            }
            else {
                this.tmpRect.x = this.rects[i].x + 0;
                this.tmpRect.y = (int)(this.rects[i].y + this.activity.gameScreen.scrollY);
                this.tmpRect.width = this.rects[i].width;
                this.tmpRect.height = this.rects[i].height;
                this.renderer.draw(this.icons[i], this.tmpRect, (Rect)null, color, 0.0f, this.iconOffset, 0);
            }
            if (this.labels[i] != null) {
                // While a popup animates, its labels slide at scale 1; otherwise labels are drawn
                // at scale progress.
                if (this.popupMode && this.progress != 1.0f) {
                    this.tmpPoint.x = this.labelPositions[i].x + this.tmpOffset.x + 0;
                    this.tmpPoint.y = this.labelPositions[i].y + this.tmpOffset.y + this.activity.gameScreen.scrollY;
                    this.renderer.drawString(this.activity.font, this.labels[i], this.tmpPoint, color, 0, Vector2.ZERO, 1.0f, 0);
                }
                else {
                    this.tmpPoint.x = this.labelPositions[i].x + 0;
                    this.tmpPoint.y = this.labelPositions[i].y + this.activity.gameScreen.scrollY;
                    this.renderer.drawString(this.activity.font, this.labels[i], this.tmpPoint, color, 0, Vector2.ZERO, this.progress, 0);
                }
            }
        }
    }
}
