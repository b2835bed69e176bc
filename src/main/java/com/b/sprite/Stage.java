package com.b.sprite;

/**
 * Creates the widgets of a layout for a GameActivity, and hears when each is loaded and drawn.
 */
public interface Stage
{

    public abstract Widget create(GameActivity activity);

    public abstract void onLoaded(Widget widget);

    public abstract void onDrawn(Widget widget, Color color);
}
