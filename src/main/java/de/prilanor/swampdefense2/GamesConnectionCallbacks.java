package de.prilanor.swampdefense2;

/**
 * Implements com.google.android.gms.common.b with empty b() and c_() callbacks, so these events
 * have no effect.
 */
final class GamesConnectionCallbacks implements com.google.android.gms.common.b {
    GamesConnectionCallbacks(SwampDefense2Activity activity) {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c_() {
    }
}
