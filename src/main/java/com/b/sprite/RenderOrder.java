/*
 * Five named drawing orders; no behavior is attached.
 */
package com.b.sprite;

public enum RenderOrder
{
    BackToFront,

    Deferred,

    FrontToBack,

    Immediate,

    Texture
}
