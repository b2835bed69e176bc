/*
 * Loads a TMX tile map from the app's assets and draws it. loadMap reads the file into one string
 * and hands the root element to parseNode, which walks the element tree depth-first and fills
 * tilesets, tile layers, object groups with their groups and polyline paths, and integer lists
 * from map properties. Parsing leans on shared cursor fields (current layer, tileset, wave, group
 * and tile index) and on element order, since a node's own branch runs before its children are
 * visited. draw then renders the collected layers in document order, split into two passes around
 * the object group named "Waypoints". countProperties works apart from this, scanning the raw file
 * text.
 */
package de.prilanor.swampdefense2;

import android.content.ContextWrapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.b.sprite.Animation2;
import com.b.sprite.Color;
import com.b.sprite.GameActivity;
import com.b.sprite.Rect;
import com.b.sprite.SpriteEffects;
import com.b.sprite.Vector2;

public final class MapLoader {
    /**
     * Directory prefix of the map path, including its trailing slash, set by loadMap and put
     * before external tileset and image sources.
     */
    String basePath;
    /**
     * Set by each objectgroup element; object elements add their groups to it.
     */
    private Wave currentWave;
    /**
     * Tilesets in document order; findTileset relies on their firstGid values rising along the
     * list.
     */
    private Vector<FrameData> tilesets = new Vector<>();
    /**
     * Tile layers and object groups in document order; each entry made here sets either layer or
     * wave.
     */
    Vector<LevelData> layers = new Vector<>();
    /**
     * Next free slot in the current layer's ground array, reset to 0 at each layer element.
     */
    private int tileIndex = 0;
    private Layer currentLayer;
    private FrameData currentTileset;
    private EnemyGroup currentEnemyGroup;
    /**
     * Scratch position reused for each drawn tile.
     */
    private Vector2 tilePosition = new Vector2();
    Vector2 direction;
    Rect cellRect = new Rect();

    int tileWidth;
    int tileHeight;
    /**
     * Position in layers of the object group named "Waypoints", or -1 if there is none.
     */
    private int waypointLayerIndex = -1;
    /**
     * One list of integers per map property, in file order.
     */
    Vector<Vector<Integer>> waves = new Vector<>();
    /**
     * True from the map element until the first tileset, layer or objectgroup, so only property
     * elements in that stretch are read.
     */
    private boolean readingMapProperties = false;
    /**
     * True while an external tileset file is parsed, so its root tileset element fills the current
     * tileset instead of starting a new one.
     */
    private boolean readingExternalTileset = false;

    /**
     * Destination rectangle refilled for every tile drawn rather than a new Rect being made.
     */
    Rect areaRect = new Rect();
    SwampDefense2Activity activity;

    public MapLoader(SwampDefense2Activity activity) {
        new Vector2();
        this.direction = new Vector2();
        this.activity = activity;
    }

    /**
     * Returns the last tileset whose firstGid is not above the tile id, which is the owning one
     * when firstGid rises along the list. With first gids 1 and 65, tile 70 maps to the second and
     * tile 12 to the first; a tile id below every firstGid, or an empty list, gives null.
     */
    private FrameData findTileset(Stats stats) {
        FrameData frameData = null;
        for (FrameData tileSheet : this.tilesets) {
            if (stats.tileId >= tileSheet.firstGid) {
                frameData = tileSheet;
            }
        }
        return frameData;
    }

    final void parseNode(Node node) {
        int length;
        String nodeName = node.getNodeName();
        if (nodeName.compareTo("tile") == 0 && this.currentLayer != null) {
            // Tile elements fill the layer's ground array in file order; tileIndex is reset when a
            // new layer starts and more tiles than width*height would overflow the array. Tile
            // elements of a tileset, before any layer, are not layer tiles.
            this.currentLayer.ground[this.tileIndex] = new Stats(this);
            try {
                // Long is needed because a flipped gid sets bit 31 and exceeds the int range.
                long gid = Long.parseLong(Animation2.getStringAttr(node, "gid"));

                // The full gid is kept so draw can test the diagonal-flip bit, which the tile id
                // below drops.
                this.currentLayer.ground[this.tileIndex].gid = gid;

                // The high bits of the gid carry the flip flags
                if ((gid & 0xffffffff80000000L) != 0) {
                    this.currentLayer.ground[this.tileIndex].flipFlags |= SpriteEffects.FLIP_HORIZONTALLY;
                }

                if ((gid & 0x40000000) != 0) {
                    this.currentLayer.ground[this.tileIndex].flipFlags |= SpriteEffects.FLIP_VERTICALLY;
                }

                // The mask keeps the low 29 bits; gid 2147483653 (0x80000005) gives the horizontal
                // flag and tile id 5.
                long tileId = gid & 0x1fffffff;
                this.currentLayer.ground[this.tileIndex].tileId = (int) tileId;
                // Only advanced after a successful parse; if parsing fails, the next tile is
                // written into the same slot, so later tiles shift back by one cell.
                this.tileIndex++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nodeName.compareTo("object") == 0) {
            // An object must sit inside an objectgroup, since currentWave is dereferenced here
            // outside the try.
            this.currentEnemyGroup = new EnemyGroup(this);
            this.currentWave.groups.add(this.currentEnemyGroup);
            try {
                String gidAttr = Animation2.getStringAttr(node, "gid");
                if (gidAttr.length() > 0) {
                    this.currentEnemyGroup.groundTile = new Stats(this);
                    long gid = Long.parseLong(gidAttr);

                    this.currentEnemyGroup.groundTile.flipFlags = 0;
                    // Flip bits are not split off here: the whole gid becomes the tile id, and the
                    // object is drawn with flipFlags 0.
                    this.currentEnemyGroup.groundTile.gid = this.currentEnemyGroup.groundTile.tileId = (int) gid;
                    // Tile objects are placed by their bottom edge; shift them up by one tile
                    this.currentEnemyGroup.position.y = Animation2.getIntAttr(node, "y") - this.tileHeight;
                } else {
                    this.currentEnemyGroup.position.y = Animation2.getIntAttr(node, "y");
                }
                // Width and height of the object are kept in the size field.
                this.currentEnemyGroup.size.x = Animation2.getIntAttr(node, "width");
                this.currentEnemyGroup.size.y = Animation2.getIntAttr(node, "height");
                this.currentEnemyGroup.position.x = Animation2.getIntAttr(node, "x");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nodeName.compareTo("polyline") == 0) {
            // Polyline points are relative to the enclosing object, whose position was set before
            // its children were visited.
            if (this.currentEnemyGroup != null) {
                String pointsAttr = Animation2.getStringAttr(node, "points");
                if (pointsAttr.length() > 0) {
                    String[] points = pointsAttr.split(" ");
                    for (String point : points) {
                        String[] coords = point.split(",");
                        if (coords.length >= 2) {
                            int pointX = Integer.parseInt(coords[0]);
                            int pointY = Integer.parseInt(coords[1]);
                            // With the object at (100, 50) and points "0,0 40,0", the path becomes
                            // (100, 50) then (140, 50); a tile object's y already includes the
                            // one-tile shift.
                            Vector2 waypoint = new Vector2(pointX + this.currentEnemyGroup.position.x, pointY + this.currentEnemyGroup.position.y);
                            // The path list is made on the first valid point, so a polyline
                            // without one leaves path null; a point with fewer than two
                            // coordinates is skipped.
                            if (this.currentEnemyGroup.path == null) {
                                this.currentEnemyGroup.path = new Vector<>();
                            }
                            this.currentEnemyGroup.path.add(waypoint);
                        }
                    }
                }
            }
        } else if (nodeName.compareTo("property") == 0) {
            if (this.readingMapProperties) {
                String valueAttr = Animation2.getStringAttr(node, "value");
                if (valueAttr.length() > 0) {
                    // A value "3,5,2" becomes the list [3, 5, 2]; Integer.parseInt throws on a
                    // part that is not an integer, and nothing in this branch catches it.
                    String[] values = valueAttr.split(",");
                    if (values.length > 0) {
                        Vector<Integer> vector = new Vector<>();
                        for (String value : values) {
                            vector.add(Integer.parseInt(value));
                        }
                        this.waves.add(vector);
                    }
                }
            }
        } else if (nodeName.compareTo("map") == 0) {
            this.readingMapProperties = true;
            Animation2.getIntAttr(node, "width");
            Animation2.getIntAttr(node, "height");
            // Grid cell size used for layer pixel sizes, row and column steps in draw, and the
            // object y shift.
            this.tileWidth = Animation2.getIntAttr(node, "tilewidth");
            this.tileHeight = Animation2.getIntAttr(node, "tileheight");
        } else if (nodeName.compareTo("tileset") == 0) {
            // Tilesets follow the map's properties, so later property elements are no longer read
            // as map properties.
            this.readingMapProperties = false;
            if (!this.readingExternalTileset) {
                this.currentTileset = new FrameData(this);
                this.currentTileset.firstGid = Animation2.getIntAttr(node, "firstgid");
                Animation2.getStringAttr(node, "name");
                String source = Animation2.getStringAttr(node, "source");
                // An empty source means an inline tileset, whose tile size and image child are in
                // this element.
                if (source.length() == 0) {
                    this.currentTileset.tileWidth = Animation2.getIntAttr(node, "tilewidth");
                    this.currentTileset.tileHeight = Animation2.getIntAttr(node, "tileheight");
                } else {
                    // External tileset: its file fills in the current tileset
                    this.readingExternalTileset = true;
                    // If the builder cannot be made it stays null, and the parse call below throws
                    // into the catch, leaving this tileset without texture or frames.
                    DocumentBuilder documentBuilder = null;
                    try {
                        documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    } catch (Exception e) {
                    }
                    try {
                        InputStream stream = this.activity.getAssets().open(String.valueOf(this.basePath) + source);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            sb.append(readLine);
                        }
                        stream.close();
                        Node documentElement = documentBuilder.parse(new InputSource(new StringReader(sb.toString()))).getDocumentElement();
                        // The external file's root is itself a tileset element, handled by the
                        // else branch below while readingExternalTileset is true; its image child
                        // then loads the texture.
                        parseNode(documentElement);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.readingExternalTileset = false;
                }
                // Added once, before this element's children are parsed; an inline image child
                // still reaches it through currentTileset.
                this.tilesets.add(this.currentTileset);
            } else {
                // Reached only for the root element of an external tileset file.
                this.currentTileset.tileWidth = Animation2.getIntAttr(node, "tilewidth");
                this.currentTileset.tileHeight = Animation2.getIntAttr(node, "tileheight");
            }
        } else if (nodeName.compareTo("image") == 0) {
            // Image elements are taken as the current tileset's sheet; one before any tileset is
            // ignored.
            if (this.currentTileset != null) {
                String source = Animation2.getStringAttr(node, "source");
                this.currentTileset.texture = this.activity.textures.loadTexture(String.valueOf(this.basePath) + source);
                if (this.currentTileset.texture != null) {
                    // Here tileWidth and tileHeight hold the tile size in pixels; zero would
                    // divide by zero.
                    int columnCount = this.currentTileset.texture.widthPx / this.currentTileset.tileWidth;
                    int rowCount = this.currentTileset.texture.heightPx / this.currentTileset.tileHeight;
                    // A 256x128 sheet of 32x32 tiles gives 8 columns and 4 rows, so 32 frames;
                    // pixels left over from the division are dropped. Frames are stored row by
                    // row, so frame k belongs to gid firstGid + k.
                    this.currentTileset.frames = new Rect[(columnCount * rowCount)];
                    int frameIndex = 0;
                    // Column 2, row 1 of 32x32 tiles gives the frame (65, 33, 30, 30); draw adds 2
                    // back to width and height.
                    for (int row = 0; row < rowCount; row++) {
                        for (int column = 0; column < columnCount; column++) {
                            // Frames leave out a one pixel border around each tile
                            this.currentTileset.frames[frameIndex] = new Rect((this.currentTileset.tileWidth * column) + 1, (this.currentTileset.tileHeight * row) + 1, this.currentTileset.tileWidth - 2, this.currentTileset.tileHeight - 2);
                            frameIndex++;
                        }
                    }
                }
            }
        } else if (nodeName.compareTo("layer") == 0) {
            this.readingMapProperties = false;
            // Each layer element becomes the target of following tile elements until the next
            // layer starts.
            this.currentLayer = new Layer(this);
            this.currentLayer.name = Animation2.getStringAttr(node, "name");
            this.currentLayer.height = Animation2.getIntAttr(node, "height");
            this.currentLayer.width = Animation2.getIntAttr(node, "width");
            this.currentLayer.pixelWidth = this.currentLayer.width * this.tileWidth;
            this.currentLayer.pixelHeight = this.currentLayer.height * this.tileHeight;
            this.tileIndex = 0;
            // One slot per cell in row order, which the tile elements are expected to fill
            // completely because draw reads every slot.
            this.currentLayer.ground = new Stats[(this.currentLayer.width * this.currentLayer.height)];
            LevelData levelData = new LevelData(this);
            levelData.layer = this.currentLayer;
            this.layers.add(levelData);
        } else if (nodeName.compareTo("objectgroup") == 0) {
            this.readingMapProperties = false;
            // Object elements that follow go into this wave until the next objectgroup.
            this.currentWave = new Wave(this);
            this.currentWave.name = Animation2.getStringAttr(node, "name");
            LevelData levelData = new LevelData(this);
            levelData.wave = this.currentWave;
            this.layers.add(levelData);
            // The name match is exact; with several such groups the last one wins.
            if (this.currentWave.name.compareTo("Waypoints") == 0) {
                this.waypointLayerIndex = this.layers.size() - 1;
            }
        }
        // Children are visited in order after the node's own branch, so a parent's state is ready
        // for them; text and other nodes match no branch and only recurse.
        if (node.hasChildNodes()) {
            Node firstChild = node.getFirstChild();
            NodeList childNodes = node.getChildNodes();
            length = childNodes.getLength();
            int childIndex = 0;
            while (firstChild != null) {
                parseNode(firstChild);
                childIndex++;
                // Stops once every child index has been visited.
                if (length <= childIndex) {
                    return;
                }
                try {
                    firstChild = childNodes.item(childIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the map path without extension; "maps/level1" gives basePath "maps/" and opens
     * "maps/level1.tmx", while a path without a slash gives an empty basePath. Fields are not
     * reset, so a second call appends to what the first loaded.
     */
    final void loadMap(String path) {
        int lastIndexOf = path.lastIndexOf("/");
        if (lastIndexOf != -1) {
            this.basePath = path.substring(0, lastIndexOf + 1);
        } else {
            this.basePath = "";
        }
        // Lines are joined without line breaks before parsing.
        String fileName = String.valueOf(path) + ".tmx";
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (Exception e) {
        }
        try {
            InputStream stream = this.activity.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            stream.close();
            Node documentElement = documentBuilder.parse(new InputSource(new StringReader(sb.toString()))).getDocumentElement();
            // Any exception in the recursive parse ends it here; what was parsed before stays in
            // the fields.
            parseNode(documentElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Counts the lines of the map file that mention a property
    static int countProperties(GameActivity gameActivity, String path) {
        // Returns 0 if the file cannot be opened or read.
        int count = 0;
        String fileName = String.valueOf(path) + ".tmx";
        try {
            // The assets come from the static GameActivity.scene cast to ContextWrapper.
            InputStream stream = ((ContextWrapper) GameActivity.scene).getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.contains("<property ")) {
                    count++;
                }
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Called with true for layers below the waypoint group and false for the rest. With
     * waypointLayerIndex 2 and five entries, the true pass draws entries 0 and 1 and returns at 2,
     * and the false pass counts before comparing, so entries 0 and 1 give 1 and 2 and are skipped
     * while 2, 3 and 4 are drawn. Without a waypoint group, the true pass draws everything and the
     * false pass nothing.
     */
    final void draw(Color color, boolean belowWaypoints) {
        int layerIndex = 0;
        for (LevelData levelData : this.layers) {
            // The waypoint layer splits the layers into those drawn below and above it
            if (belowWaypoints) {
                if (this.waypointLayerIndex != -1) {
                    if (layerIndex == this.waypointLayerIndex) {
                        return;
                    } else {
                        layerIndex++;
                    }
                }
            } else if (this.waypointLayerIndex == -1) {
                return;
            } else {
                layerIndex++;
                if (layerIndex <= this.waypointLayerIndex) {
                    continue;
                }
            }
            if (levelData.layer != null) {
                int nextIndex = 0;
                int index = 0;
                // Cells are walked in row order, matching the order tile elements filled ground; a
                // null slot would throw outside the try.
                for (int y = 0; y < levelData.layer.pixelHeight; y += this.tileHeight) {
                    for (int x = 0; x < levelData.layer.pixelWidth; x += this.tileWidth) {
                        nextIndex = index + 1;
                        Stats stats = levelData.layer.ground[index];
                        // Tile id 0 is an empty cell and is skipped.
                        if (stats.tileId > 0) {
                            this.tilePosition.x = x;
                            this.tilePosition.y = y;
                            FrameData tileset = findTileset(stats);
                            if (tileset != null) {
                                try {
                                    int tileId = stats.tileId;
                                    Rect rect = this.areaRect;

                                    rect.x = (int) (this.tilePosition.x + 0.0f);
                                    rect.y = (int) this.tilePosition.y;
                                    // Tiles taller than the grid reach upwards
                                    rect.y -= tileset.tileHeight - this.tileHeight;
                                    // Scrolling shifts the map vertically only.
                                    rect.y += (int) this.activity.gameScreen.scrollY;
                                    // Adds back the 2 pixels the frame inset removed, so a 30
                                    // pixel frame is drawn 32 wide.
                                    rect.width = tileset.frames[stats.tileId - tileset.firstGid].width + 2;
                                    rect.height = tileset.frames[stats.tileId - tileset.firstGid].height + 2;
                                    float rotation = 0.0f;
                                    // With the diagonal bit, the flags are rewritten to go with
                                    // the quarter turn: diagonal with both flips keeps horizontal,
                                    // diagonal with horizontal keeps no flip, diagonal with
                                    // vertical gets both, and diagonal alone gets vertical.
                                    int flipFlags = stats.flipFlags;

                                    if ((stats.gid & 0x20000000L) != 0) {   // Diagonal flip: drawn rotated by 90 degrees
                                        rotation = (float) (1 * Math.PI / 2.0f);

                                        //Mirror horizontal
                                        if ((flipFlags & SpriteEffects.FLIP_HORIZONTALLY) != 0) {
                                            // Rotation is about the rect origin Vector2.ZERO, so x
                                            // is moved right by one frame width; both branches do
                                            // the same.
                                            rect.x += tileset.frames[tileId - tileset.firstGid].width;
                                            if ((flipFlags & SpriteEffects.FLIP_VERTICALLY) != 0) {
                                                flipFlags &= ~SpriteEffects.FLIP_VERTICALLY;
                                            }
                                            else {
                                                flipFlags &= ~SpriteEffects.FLIP_HORIZONTALLY;
                                            }
                                        }
                                        else { //Mirror vertical
                                            rect.x += tileset.frames[tileId - tileset.firstGid].width;
                                            if ((flipFlags & SpriteEffects.FLIP_VERTICALLY) != 0) {
                                                flipFlags |= SpriteEffects.FLIP_HORIZONTALLY;
                                            }
                                            else {
                                                flipFlags |= SpriteEffects.FLIP_VERTICALLY;
                                            }
                                        }
                                    }

                                    this.activity.batch.draw(tileset.texture, rect, tileset.frames[tileId - tileset.firstGid], color, rotation, Vector2.ZERO, flipFlags);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        index = nextIndex;
                    }
                }
            } else if (levelData.wave != null) {
                // Object groups draw only tile objects, at their stored position with the scroll
                // added and no tall-tile adjustment.
                for (EnemyGroup enemyGroup : levelData.wave.groups) {
                    if (enemyGroup.groundTile != null) {
                        FrameData tileset = findTileset(enemyGroup.groundTile);
                        if (tileset != null) {
                            Rect rect = this.areaRect;
                            rect.x = (int) (enemyGroup.position.x + 0.0f);
                            rect.y = (int) enemyGroup.position.y;
                            rect.y += (int) this.activity.gameScreen.scrollY;
                            // As for layer tiles, the frame index is tile id minus firstGid, and
                            // the 2 inset pixels are added back.
                            rect.width = tileset.frames[enemyGroup.groundTile.tileId - tileset.firstGid].width + 2;
                            rect.height = tileset.frames[enemyGroup.groundTile.tileId - tileset.firstGid].height + 2;
                            this.activity.batch.draw(tileset.texture, rect, tileset.frames[enemyGroup.groundTile.tileId - tileset.firstGid], color, 0.0f, Vector2.ZERO, enemyGroup.groundTile.flipFlags);
                        }
                    }
                }
            }
        }
    }
}
