/*
 * Implements com.google.android.gms.common.c with an a(...) callback that ignores its argument.
 */
package de.prilanor.swampdefense2;

final class ConnectionFailedHandler
implements com.google.android.gms.common.c {
	ConnectionFailedHandler(SwampDefense2Activity activity) {
	}

	@Override
	public final void a(com.google.android.gms.common.a result) {
	}
}
