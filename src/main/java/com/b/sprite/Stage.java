package com.b.sprite;

/**
 * Creates, colours and disposes Widgets on behalf of a GameActivity.
 */
public interface Stage
{

    public abstract Widget create(GameActivity activity);

    public abstract void dispose(Widget widget);

    public abstract void apply(Widget widget, Color color);
}
