/*
 * The four blend modes an Animation2 can carry in blendMode.
 */
package com.b.sprite;

public enum BlendMode
{
    Additive, AlphaBlend, NonPremultiplied, Opaque;
}
