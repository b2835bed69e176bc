/*
 * Describes one playable level: its map and thumbnail asset paths, its wave count and its progress
 * flags. The paths are built from the one-based level number, with special levels using an "smap"
 * map prefix and an "s" thumbnail prefix. A level starts locked and not completed, and its
 * thumbnail texture is loaded only when loadThumbnail is called.
 */
package de.prilanor.swampdefense2;

import java.util.Vector;

public final class Level {
    String levelNumber;
    public boolean locked;
    Vector<CEnemyLevelFactor> waveSettings;
    public int highscore;
    public int maxWave;
    int index;
    SwampDefense2Activity activity;
    public PointerState[][] grid;
    public boolean completed;
    public Polyline path;
    public String mapPath;
    public int waveCount;
    private String thumbnailPath;
    com.b.sprite.Texture thumbnail = null;
    boolean hard = false;
    MapLoader map;
    public boolean bonus = false;

    public Level(SwampDefense2Activity activity, int index, boolean special) {
        this.index = index;
        this.activity = activity;
        // The displayed number is one-based: index 4 gives "5", so a special level maps to
        // "level/smap5" and "gfx/levelThumbs/s5".
        this.levelNumber = Integer.toString(this.index + 1);
        if (!special) {
            this.mapPath = "level/map";
        } else {
            this.mapPath = "level/smap";
        }
        this.mapPath = new StringBuilder(String.valueOf(this.mapPath)).append(this.levelNumber).toString();
        this.thumbnailPath = "gfx/levelThumbs/";
        if (!special) {
            this.thumbnailPath = new StringBuilder(String.valueOf(this.thumbnailPath)).append(this.levelNumber).toString();
        } else {
            this.thumbnailPath = new StringBuilder(String.valueOf(this.thumbnailPath)).append("s").append(this.levelNumber).toString();
        }
        // Uses the map property count found at the map path as the wave count.
        this.waveCount = MapLoader.countProperties(this.activity, this.mapPath);
        this.locked = true;
        this.completed = false;
        this.waveSettings = new Vector<>();
    }

    public final void loadThumbnail() {
        // Stays null until this runs; callers must load the thumbnail before drawing it.
        this.thumbnail = this.activity.textures.loadTexture(this.thumbnailPath);
    }
}
