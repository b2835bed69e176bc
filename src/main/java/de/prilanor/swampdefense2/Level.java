package de.prilanor.swampdefense2;

import java.util.Vector;

public final class Level {
    String levelNumber;
    public boolean visible;
    Vector<CEnemyLevelFactor> waveSettings;
    public int width;
    public int height;
    int index;
    SwampDefense2Activity activity;
    public PointerState[][] grid;
    public boolean completed;
    public Polyline path;
    public String mapPath;
    public int mapId;
    private String thumbnailPath;
    com.b.sprite.Texture thumbnail = null;
    boolean hard = false;
    MapLoader map;
    public boolean ready = false;

    /**
     * Level numbers start at 1 while the index starts at 0; special levels read maps with an
     * "smap" prefix and thumbnails with an "s" prefix.
     */
    public Level(SwampDefense2Activity a, int l, boolean special) {
        this.index = l;
        this.activity = a;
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
        // Uses the map property count found at the map path as the map id.
        this.mapId = MapLoader.countProperties(this.activity, this.mapPath);
        this.visible = true;
        this.completed = false;
        this.waveSettings = new Vector<>();
    }

    public final void loadThumbnail() {
        this.thumbnail = this.activity.textures.loadTexture(this.thumbnailPath);
    }
}
