/*
 * Builds a bitmap font from one of two sources: a 16x16 grid sheet whose character widths come
 * from a ".ini" text table, or an XML list of character rectangles read from path + ".xml". load
 * always calls loadCharSheet first and parses the XML only when no .ini can be opened. The sheet
 * path fills charUvs and one shared quadVertices, while the XML path builds a separate QuadMesh
 * per character key. Both paths fill charWidths and lineHeight, and measureString reads them to
 * compute the pixel size of a possibly multiline string.
 */
package com.b.sprite;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bitmap font loaded either from a 16x16 character sheet with an .ini width table
 * or from an XML description of the single glyphs.
 */
public final class BitmapFont
{
    /**
     * Sheet path: texture pixel height divided by 16. XML path: height of the tallest glyph.
     * measureString adds it once per line.
     */
    public int lineHeight = 0;
    Texture texture;
    public FloatBuffer quadVertices = null;
    /**
     * Per character code, eight floats giving the texture coordinates of the cell's four corners.
     * Only the sheet path fills entries.
     */
    public FloatBuffer[] charUvs = null;
    /**
     * Indexed by the character's "key" attribute; only the XML path fills it.
     */
    public QuadMesh[] glyphs = null;
    /**
     * Width in pixels indexed by character code. measureString stops at any character whose code
     * falls outside this array.
     */
    int[] charWidths;
    /**
     * Reused result of measureString, so each call overwrites the values a caller got from the
     * previous call.
     */
    private Vector2 textSize;
    int cellHeight;
    private GameActivity engine;

    private BitmapFont(GameActivity engine)
    {
        this.engine = engine;
        textSize = new Vector2();
    }

    /**
     * Tries the .ini character sheet first and reads path + ".xml" only when no .ini is found.
     * Returns null when neither source can be read.
     */
    public static BitmapFont load(GameActivity engine, SpriteCache cache, String path)
    {
        // loadCharSheet returns false only when the .ini opens neither from assets nor from
        // external storage.
        BitmapFont font = new BitmapFont(engine);
        if (!font.loadCharSheet(engine, path))
        {
            final String filename = path + ".xml";
            Document doc = null;
            ByteArrayInputStream bis = null;
            {
                DocumentBuilder db = null;
                try
                {
                    // If the factory fails, db stays null, the parse below throws inside its try,
                    // doc stays null and load returns null.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    db = dbf.newDocumentBuilder();
                }
                catch (Exception e2)
                {

                }
                try
                {
                    InputStream is = engine.getAssets().open(filename);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder out = new StringBuilder();
                    String line;
                    // readLine drops the line breaks, so the lines are joined with no separator.
                    while ((line = reader.readLine()) != null)
                    {
                        out.append(line);
                    }

                    bis = new ByteArrayInputStream(out.toString().getBytes("UTF8"));
                    is.close();
                    doc = db.parse(bis);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Any read or parse failure ends here with a null font.
                if (doc == null)
                {
                    return null;
                }

                XmlDocument xmlDoc = new XmlDocument();

                xmlDoc.document = doc;

                Node node = Animation2.getRootElement(xmlDoc);
                String file = Animation2.getStringAttr(node, "file");
                // With an empty "file" attribute no texture or glyphs are built and the font is
                // returned without them.
                if (file.length() > 0)
                {
                    // uiScale is set to 1 only for the texture lookup and is restored right after,
                    // so the scaled value stays in effect everywhere else.
                    float scale = engine.uiScale;
                    engine.uiScale = 1;
                    font.texture = engine.textures.getTexture(file);
                    engine.uiScale = scale;

                    Element element = (Element) node;
                    NodeList chars = element.getElementsByTagName("character");

                    // The arrays are sized from the key of the last character element, so every
                    // key must be at most that key. For example, a last key of 126 gives 127
                    // slots.
                    Node last = chars.item(chars.getLength() - 1);
                    int lastKey = Animation2.getIntAttr(last.getAttributes(), "key");
                    font.charWidths = new int[lastKey + 1];
                    font.charUvs = new FloatBuffer[lastKey + 1];
                    font.glyphs = new QuadMesh[lastKey + 1];

                    // These values are declared outside the loop, so a character with a missing
                    // property keeps the previous character's value.
                    int x = 0;
                    int y = 0;
                    int width = 0;
                    int height = 0;

                    for (int i = 0; i < chars.getLength(); i++)
                    {
                        Node charNode = chars.item(i);
                        int key = Animation2.getIntAttr(charNode.getAttributes(), "key");

                        Node property = charNode.getFirstChild();
                        // Child nodes are compared by name, so whitespace text nodes and unknown
                        // elements are skipped.
                        while (property != null)
                        {
                            if (property.getNodeName().equalsIgnoreCase("x"))
                            {
                                x = Integer.parseInt(property.getFirstChild().getNodeValue());
                            }

                            if (property.getNodeName().equalsIgnoreCase("y"))
                            {
                                y = Integer.parseInt(property.getFirstChild().getNodeValue());
                            }

                            if (property.getNodeName().equalsIgnoreCase("width"))
                            {
                                width = Integer.parseInt(property.getFirstChild().getNodeValue());
                            }

                            if (property.getNodeName().equalsIgnoreCase("height"))
                            {
                                height = Integer.parseInt(property.getFirstChild().getNodeValue());
                            }

                            property = property.getNextSibling();
                        }

                        // These are UV values, divided by the GL quad size rather than the pixel
                        // size. x2 and y2 hold the glyph's extent, not its far edge. For example,
                        // x 32, width 16 and glWidth 256 give x1 0.125 and x2 0.0625, so the right
                        // edge is at 0.1875.
                        float x1 = ((float) x / font.texture.glWidth);
                        float y1 = ((float) y / font.texture.glHeight);
                        float x2 = ((float) width / font.texture.glWidth);
                        float y2 = ((float) height / font.texture.glHeight);

                        if (font.lineHeight < height)
                        {
                            font.lineHeight = height;
                        }

                        font.glyphs[key] = new QuadMesh();
                        // The corners are numbered top-left, top-right, bottom-right, bottom-left,
                        // so 0-1-3 and 1-2-3 cover the quad.
                        short indices[] = {0, 1, 3, 1, 2, 3}; // 2 triangles making a quad
                        float[] uvData = new float[]{x1, y1,      // tex coords for top-left point
                                x1 + x2, y1,                   // top-right
                                x2 + x1, y1 + y2,              // bottom-right
                                x1, y2 + y1};                  // bottom-left

                        // Quad with the glyph's size in pixels
                        float[] vertices = {
                                0, 0, 1,                 // top-left
                                width, 0, 1,  // top-right
                                width, height, 1,   // bottom-right
                                0, height, 1};    // bottom-left vertex

                        // Direct buffers in native byte order at 4 bytes per float, as GL needs.
                        // Rewinding with position(0) after put lets reads start at the first
                        // value.
                        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
                        byteBuffer.order(ByteOrder.nativeOrder());
                        font.glyphs[key].vertices = byteBuffer.asFloatBuffer();
                        font.glyphs[key].vertices.put(vertices);
                        font.glyphs[key].vertices.position(0);

                        byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
                        byteBuffer.order(ByteOrder.nativeOrder());
                        font.glyphs[key].indices = byteBuffer.asShortBuffer();

                        byteBuffer = ByteBuffer.allocateDirect(uvData.length * 4);
                        byteBuffer.order(ByteOrder.nativeOrder());
                        font.glyphs[key].texCoords = byteBuffer.asFloatBuffer();

                        font.glyphs[key].indices.put(indices);
                        font.glyphs[key].texCoords.put(uvData);

                        font.glyphs[key].indices.position(0);
                        font.glyphs[key].texCoords.position(0);

                        // The advance is exactly the glyph width, with no added spacing.
                        font.charWidths[key] = width;
                    }
                }

                try
                {
                    // bis is non-null here, because reaching this point requires a parsed doc.
                    bis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return font;
    }

    private boolean loadCharSheet(GameActivity engine, String path)
    {
        boolean found = false;
        // Tables of 256 entries are created only when none exist yet.
        if (charWidths == null)
        {
            charWidths = new int[256];
        }
        if (charUvs == null)
        {
            charUvs = new FloatBuffer[256];
        }

        InputStream in = null;
        try
        {
            in = engine.getAssets().open(path + ".ini");
        }
        catch (Exception e)
        {
            // Fallback: storageFolder + path + ".ini" under external storage. If that also fails,
            // the method returns false and no texture is loaded.
            String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            try
            {

                in = new FileInputStream(storagePath + "/" + GameActivity.storageFolder + path + ".ini");
            }
            catch (Exception e2)
            {
                return found;
            }
        }

        if (in != null)
        {
            found = true;
            float scale = engine.uiScale;
            engine.uiScale = 1;
            // The texture is requested by the bare path, without the .ini extension.
            texture = engine.textures.getTexture(path);
            engine.uiScale = scale;

            // Each of the 16x16 cells is one sixteenth of the texture. For example, a 512x256
            // texture gives cellWidth 32 and lineHeight 16.
            lineHeight = texture.heightPx / 16;
            cellHeight = lineHeight;
            int cellWidth = texture.widthPx / 16;

            // Only the bytes from a single read call are parsed, at most 4096. The unfilled rest
            // stays zero.
            byte[] bytes = new byte[4096];

            try
            {
                in.read(bytes);
                String sheetDef = new String(bytes, "ASCII");

                int offset = 0;
                int charcount = 0;
                // Without the header, charWidths keeps its earlier contents, which are zeros in a
                // fresh table.
                if (sheetDef.indexOf("[Char Widths]") != -1)
                {
                    // Reads entries 0 to 254. Entry 255 is never read from the file.
                    while (charcount < 255)
                    {
                        String charnum = "" + charcount + "=";
                        // Each search starts after the previous entry, so the entries must appear
                        // in order 0, 1, 2 and so on. The value ends one character before "\n",
                        // which drops the '\r' of a CRLF line. For example, "65=12\r\n" yields 12.
                        int i = sheetDef.indexOf(charnum, offset);
                        int idx2 = sheetDef.indexOf("\n", i) - 1;
                        offset = i + charnum.length();
                        char[] chars = new char[idx2 - offset];
                        sheetDef.getChars(offset, idx2, chars, 0);
                        int value = Integer.parseInt(String.copyValueOf(chars));
                        charWidths[charcount] = value;

                        charcount++;
                    }
                }
                // The stream is closed only when reading succeeds.
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // One quad shared by all characters of the sheet, each cell is cellWidth by lineHeight.
            float[] vertices = {0, 0, 1,                 // top-left
                    cellWidth, 0, 1,      // top-right
                    cellWidth, lineHeight, 1,          // bottom-right
                    0, lineHeight, 1};    // bottom-left vertex

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            quadVertices = byteBuffer.asFloatBuffer();

            quadVertices.put(vertices);
            quadVertices.position(0);

            // i is the row and j the column, so character code 65 maps to row 4, column 1. Here
            // UVs divide by the pixel size. For example, cellWidth 32 and widthPx 512 put column 1
            // at 0.0625 to 0.125.
            for (int i = 0; i < 16; i++)
            {
                for (int j = 0; j < 16; j++)
                {
                    int idx = (i * 16) + j;
                    float x = j * cellWidth;
                    float y = lineHeight * i;
                    float y2 = lineHeight * i + lineHeight;
                    float x1 = x / texture.widthPx;
                    float y1 = y / texture.heightPx;
                    float x2 = (x + cellWidth) / texture.widthPx;
                    float y2a = y2 / texture.heightPx;
                    float[] vertices2 = new float[]{x1, y1,      // tex coords for top-left point
                            x2, y1,                   // top-right
                            x2, y2a,              // bottom-right
                            x1, y2a};                  // bottom-left


                    byteBuffer = ByteBuffer.allocateDirect(vertices2.length * 4);
                    byteBuffer.order(ByteOrder.nativeOrder());
                    charUvs[idx] = byteBuffer.asFloatBuffer();
                    charUvs[idx].put(vertices2);
                    charUvs[idx].position(0);
                }
            }
        }

        return found;
    }

    /**
     * Width is the largest sum of charWidths over the lines, and height is lineHeight times the
     * number of lines. For example, "ab\ncd" gives the wider of the two pairs and 2 * lineHeight.
     * Empty text returns the shared Vector2.ZERO instead of textSize.
     */
    public final Vector2 measureString(String text)
    {
        textSize.x = 0;
        textSize.y = 0;

        int count = text.length();

        if (count > 0)
        {
            float width = 0;
            float height = 0;
            int i = 0;
            while (i < count)
            {
                int letterWidth = -1;
                try
                {
                    // A code beyond charWidths throws, the catch leaves -1, and measuring stops
                    // there, ignoring the rest of the text.
                    letterWidth = charWidths[text.charAt(i)];
                }
                catch (Exception e)
                {

                }
                if (letterWidth == -1)
                {
                    break;
                }
                width += letterWidth;
                i++;

                if (i == count)
                {
                    break;
                }

                // The newline is looked at after a character is added. It closes the line and is
                // skipped with i++, so its own width is never added.
                if (text.charAt(i) == '\n')
                {
                    if (textSize.x < width)
                    {
                        textSize.x = width;
                    }
                    height += lineHeight;

                    if (text.charAt(i) == '\n')
                    {
                        i++;
                        width = 0;
                    }
                    else
                    {
                        width = 0;
                    }
                }
            }

            if (textSize.x < width)
            {
                textSize.x = width;
            }

            // The final line, which has no trailing newline, adds one more lineHeight.
            textSize.y = height + lineHeight;
        }
        else
        {
            return Vector2.ZERO;
        }

        return textSize;
    }
}
