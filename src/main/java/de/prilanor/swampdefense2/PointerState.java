/*
 * Holds an occupied flag, an angle and a type, with no behaviour.
 */
package de.prilanor.swampdefense2;

public final class PointerState {
	boolean occupied = false;
	float angle = 0;
	int type;
}
