package de.prilanor.swampdefense2;

/**
 * State of one touch pointer: pressed, pressure, and its pointer index.
 */
public final class PointerState {
	boolean pressed = false;
	float pressure = 0;
	int pointerIndex;
}
