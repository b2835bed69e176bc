/*
 * Holds one tile layer's name, size in cells and pixels, and per-cell tiles.
 */
package de.prilanor.swampdefense2;

final class Layer {
    int pixelWidth = 0;
    int height;
    int pixelHeight = 0;
    String name;
    Stats[] ground;
    int width;

    Layer(MapLoader mapLoader) {
    }
}
