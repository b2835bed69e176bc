/*
 * Empty final class with no fields, methods or behaviour of its own.
 */
package com.google.android.gms.games.internal.a;

public final class f
{
}
