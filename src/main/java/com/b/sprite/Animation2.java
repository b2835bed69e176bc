/*
 * Plays a timed sequence of frame textures and provides static helpers for reading and writing
 * XML. Frames come from setFrames or from loadFrames, which finds textures in an asset directory
 * through the host's texture store. advance moves elapsed time through the passes, and
 * getCurrentFrame maps that time to a texture. XML is read with loadXml or parseXml, then
 * getRootElement and the attribute getters, then closeXml. It is written with createXmlWriter,
 * startTag, addAttribute and endTag, then saveFile. Each XML helper catches its exceptions and
 * returns a default value instead of throwing.
 */
package com.b.sprite;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Animation2
{

    /**
     * Supplies the asset manager and texture store that loadFrames and the copy constructor's
     * reference counting use.
     */
    private GameActivity host;
    private boolean finished;
    /**
     * Number of passes to play; with 0, advance does nothing.
     */
    private int loopCount;
    /**
     * Counts completed passes for advance, not the frame on screen, which getCurrentFrame derives
     * from elapsed.
     */
    private int frameIndex;
    /**
     * Time into the current pass, running from 0 up to totalDuration.
     */
    private float elapsed;
    /**
     * Length of one pass: frameDuration times frameCount.
     */
    private float totalDuration;
    private int frameCount;
    private Texture frames[];
    private double frameDuration;
    public boolean hasBlendMode;
    public BlendMode blendMode;
    private float matrixCache[][];

    /**
     * Shares the source's frame textures and increments the ref count of every sprite entry that
     * matches by name when its slot is shared.
     */
    public Animation2(Animation2 other, GameActivity activity)
    {
        matrixCache = null;
        // Playback state is not copied, so elapsed and frameIndex start at zero and finished stays
        // true until the first advance.
        finished = true;
        frames = new Texture[other.frameCount];
        for (int i = 0; i < other.frameCount; i++)
        {
            // The Texture objects are shared with the source, not duplicated.
            frames[i] = other.frames[i];
            if (activity.textures.slots[frames[i].slotIndex].shared)
            {
                Iterator<SpriteEntry> iterator = activity.textures.sprites.iterator();
                while (iterator.hasNext()) 
                {
                    SpriteEntry spriteentry = iterator.next();
                    // Names match regardless of case, and each matching entry is incremented, so
                    // duplicate names each gain one reference.
                    if (spriteentry.name.equalsIgnoreCase(frames[i].path))
                    {
                        spriteentry.refCount++;
                    }
                }
            }
        }

        frameCount = other.frameCount;
        frameDuration = other.frameDuration;
        totalDuration = other.totalDuration;
        loopCount = other.loopCount;
        blendMode = other.blendMode;
        hasBlendMode = other.hasBlendMode;
        host = activity;
    }

    public Animation2(GameActivity activity)
    {
        matrixCache = null;
        finished = true;
        host = activity;
    }

    /**
     * Element.getAttribute returns an empty string for a missing attribute, so a missing, empty or
     * unparsable value gives 0.
     */
    public static float getFloat(Element element, String name)
    {
        float f;
        f = 0.0F;
        String value;

        try
        {
            value = element.getAttribute(name);
            if (value.length() > 0)
            {
                f = Float.parseFloat(value);
            }
            return f;
        } catch (Exception exception)
        {
            return 0.0F;
        }
    }

    /**
     * Returns 0 when the map is null, the attribute is missing or empty, or the text is not an
     * integer; for example "12" gives 12 but "1.5" gives 0.
     */
    public static int getIntAttr(NamedNodeMap attributes, String name)
    {
        int i;
        i = 0;
        try
        {
            Node node = attributes.getNamedItem(name);
            if (node != null)
            {
                String value = node.getNodeValue();
                if (value.length() > 0)
                {
                    i = Integer.parseInt(value);
                }
            }
            return i;
        } catch (Exception exception)
        {
            return 0;
        }
    }

    /**
     * A node without attributes has a null map, and the inner overload's catch turns that into 0.
     */
    public static int getIntAttr(Node node, String name)
    {
        int i;
        i = 0;
        try
        {
            i = getIntAttr(node.getAttributes(), name);
            return i;
        } catch (Exception exception)
        {
            return 0;
        }
    }

    /**
     * The result holds no streams, so closeXml only clears its source. On a parse error the result
     * is null, and callers must check for that before calling getRootElement.
     */
    public static XmlDocument parseXml(StringReader reader)
    {
        XmlDocument xmldocument = new XmlDocument();
        try
        {
            xmldocument.assetStream = null;
            xmldocument.fileStream = null;
            xmldocument.source = new InputSource(reader);
            xmldocument.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmldocument.source);
        } catch (Exception exception)
        {
            exception.printStackTrace();
            xmldocument = null;
        }
        return xmldocument;
    }

    /**
     * Opens the document and the root tag together, so the same rootTag must later be passed to
     * saveFile to close it. If an error occurs, the writer is still returned.
     */
    public static XmlWriter createXmlWriter(String rootTag)
    {
        XmlWriter writer = new XmlWriter();
        try
        {
            writer.serializer.setOutput(writer.output);
            writer.serializer.startDocument("UTF-8", Boolean.valueOf(true));
            writer.serializer.startTag("", rootTag);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return writer;
    }

    /**
     * A missing attribute and a null map both give an empty string, never null.
     */
    public static String getStringAttr(NamedNodeMap attributes, String name)
    {
        try
        {
            Node node = attributes.getNamedItem(name);
            if (node != null)
            {
                return node.getNodeValue();
            }
        } catch (Exception exception)
        {
            return "";
        }
        return "";
    }

    /**
     * Needs a non-null document, and parseXml and loadXml return null on failure.
     */
    public static Element getRootElement(XmlDocument xmldocument)
    {
        return xmldocument.document.getDocumentElement();
    }

    public static void startTag(XmlWriter writer, String tag)
    {
        try
        {
            // Errors are printed and swallowed, so the caller gets no sign that the tag was not
            // written.
            writer.serializer.startTag("", tag);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Closes rootTag, which must be the tag given to createXmlWriter, then writes all the buffered
     * text to an app-private file. Mode 0 is Context.MODE_PRIVATE, which replaces any existing
     * file of that name.
     */
    public static void saveFile(XmlWriter writer, String fileName, String rootTag)
    {
        try
        {
            writer.serializer.endTag("", rootTag);
            writer.serializer.endDocument();
            FileOutputStream stream = ((GameActivity)GameActivity.scene).openFileOutput(fileName, 0);
            try
            {
                stream.write(writer.output.toString().getBytes());
            } finally
            {
                // Closed in finally so the file handle is released even when the write fails.
                stream.close();
            }
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Sets alpha to f scaled to 0..255 and capped at limit.alpha, then copies that alpha into red,
     * green and blue. For example, f 0.5 gives 127, or 100 if limit.alpha is 100; only limit.alpha
     * is read from limit.
     */
    public static void lerpColor(Color limit, Color color, float f)
    {
        color.alpha = (int)(255F * f);
        if (color.alpha > limit.alpha)
        {
            color.alpha = limit.alpha;
        }
        color.red = color.alpha;
        color.green = color.alpha;
        color.blue = color.alpha;
    }

    public static int getIntAttr(Element element, String name)
    {
        int i;
        i = 0;
        try
        {
            String value = element.getAttribute(name);
            if (value.length() > 0)
            {
                i = Integer.parseInt(value);
            }
            return i;
        } catch (Exception exception)
        {
            return 0;
        }
    }

    /**
     * Opens an app-private file through the current scene and hands a second stream on it to the
     * parser. On any failure it closes whatever was opened and returns null; on success the caller
     * passes the result to closeXml when done.
     */
    public static XmlDocument loadXml(String fileName)
    {
        XmlDocument xmldocument = new XmlDocument();
        try
        {
            xmldocument.assetStream = ((GameActivity)GameActivity.scene).openFileInput(fileName);
            // Both streams read through the same file descriptor.
            xmldocument.fileStream = new FileInputStream(xmldocument.assetStream.getFD());
            xmldocument.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmldocument.fileStream);
        } catch (Exception exception)
        {
            exception.printStackTrace();
            closeXml(xmldocument);
            xmldocument = null;
        }
        return xmldocument;
    }

    /**
     * Returns null only when node itself is null; a missing attribute still gives an empty string
     * from the inner overload.
     */
    public static String getStringAttr(Node node, String name)
    {
        String value;
        value = null;
        try
        {
            value = getStringAttr(node.getAttributes(), name);
            return value;
        } catch (Exception exception)
        {
            return null;
        }
    }

    /**
     * Null streams are skipped, so this accepts documents from parseXml as well as half-opened
     * ones from loadXml's failure path; a null argument is caught and printed.
     */
    public static void closeXml(XmlDocument xmldocument)
    {
        try
        {
            if (xmldocument.fileStream != null)
            {
                xmldocument.fileStream.close();
                xmldocument.fileStream = null;
            }
            if (xmldocument.assetStream != null)
            {
                xmldocument.assetStream.close();
                xmldocument.assetStream = null;
            }
            xmldocument.source = null;
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * XmlSerializer requires tag to name the most recently opened element that is still open.
     */
    public static void endTag(XmlWriter writer, String tag)
    {
        try
        {
            writer.serializer.endTag("", tag);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Must follow startTag before any text or child element is written, because XmlSerializer only
     * accepts attributes at that point.
     */
    public static void addAttribute(XmlWriter writer, String name, String value)
    {
        try
        {
            writer.serializer.attribute("", name, value);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Same rules as getFloat, but reads from a map: a missing, empty or unparsable value, or a
     * null map, gives 0.
     */
    public static float getFloatAttribute(NamedNodeMap attributes, String name)
    {
        float f;
        f = 0.0F;
        try
        {
            Node node = attributes.getNamedItem(name);
            if (node != null)
            {
                String value = node.getNodeValue();
                if (value.length() > 0)
                {
                    f = Float.parseFloat(value);
                }
                return f;
            }
        } catch (Exception exception)
        {
            return 0.0F;
        }
        return 0.0F;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; anything else,
     * including a missing attribute, gives false.
     */
    public static boolean getBoolAttr(Element element, String name)
    {
        boolean flag;
        flag = false;
        try
        {
            String value = element.getAttribute(name);
            if (value.length() > 0)
            {
                flag = Boolean.parseBoolean(value);
            }
            return flag;
        } catch (Exception exception)
        {
            return false;
        }
    }

    /**
     * Same as the Element overload but reads from a map; a missing attribute or a null map gives
     * false.
     */
    public static boolean getBoolAttr(NamedNodeMap attributes, String name)
    {
        boolean flag;
        flag = false;
        try
        {
            Node node = attributes.getNamedItem(name);
            if (node != null)
            {
                String value = node.getNodeValue();
                if (value.length() > 0)
                {
                    flag = Boolean.parseBoolean(value);
                }
                return flag;
            }
        } catch (Exception exception)
        {
            return false;
        }
        return false;
    }

    /**
     * After this, loopCount is 0, so advance makes no progress until setFrames or playOnce sets a
     * new count.
     */
    public final void restart()
    {
        reset();
        frameIndex = 0;
        loopCount = 0;
    }

    /**
     * Adds delta to elapsed while passes remain. When a pass ends and the count is finite, the
     * pass is recorded in frameIndex. elapsed then wraps to 0, or after the last pass is pinned at
     * totalDuration so getCurrentFrame keeps showing the final frame. Example with loopCount 2 and
     * totalDuration 0.5: after 0.5, frameIndex is 1 and elapsed 0; after another 0.5, frameIndex
     * is 2, elapsed 0.5 and finished true. From then on, calls change nothing.
     */
    public final void advance(float delta)
    {
        // a negative loop count repeats forever
        if (loopCount < 0 || frameIndex < loopCount)
        {
            finished = false;
            elapsed += delta;
            if (elapsed >= totalDuration)
            {
                if (loopCount >= 0)
                {
                    frameIndex++;
                    if (frameIndex >= loopCount)
                    {
                        elapsed = totalDuration;
                        finished = true;
                        return;
                    }
                }
                // Wrapping to zero drops the overshoot, so elapsed 0.55 at the end of a 0.5 pass
                // starts the next pass at 0, not 0.05.
                elapsed = 0.0F;
            }
        }
    }

    /**
     * Restarts from the beginning with a single pass, so advance reports finished once
     * totalDuration has elapsed.
     */
    public final void playOnce(int i)
    {
        reset();
        loopCount = 1;
    }

    /**
     * Reads the frame names from directory/files.txt, one per line, in file order. If that file
     * cannot be opened, each asset the AssetManager lists in the directory becomes a frame, in
     * listing order. Each name becomes a texture through the host's texture store, and the result
     * goes to setFrames with the given rate and loop count. If listing the directory also fails,
     * the error is printed and the previous frames stay.
     */
    public final void loadFrames(String directory, int framesPerSecond, int loops)
    {
        AssetManager assetmanager = host.getAssets();
        try
        {
            InputStream stream = assetmanager.open((new StringBuilder()).append(directory).append("/files.txt").toString());
            if (stream != null)
            {
                // The listing is decoded as US-ASCII, so frame names should use only ASCII
                // characters.
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("US-ASCII")));
                List<String> list = new LinkedList<>();
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    // the listing may name itself, which is not a frame
                    if (line.compareTo("files.txt") != 0)
                    {
                        list.add(line);
                    }
                }
                reader.close();
                int count = list.size();
                Texture frameTextures[] = new Texture[count];
                Iterator<String> iterator = list.iterator();
                int index = 0;
                while (iterator.hasNext())
                {
                    String name = iterator.next();
                    frameTextures[index] = host.textures.getTexture((new StringBuilder()).append(directory).append("/").append(name).toString());
                    index++;
                }
                setFrames(frameTextures, count, framesPerSecond, loops);
                return;
            }
            // Used when open yields null: a single frame named 1.png.
            setFrames(new Texture[] {
                host.textures.getTexture((new StringBuilder()).append(directory).append("/1.png").toString())
            }, 1, framesPerSecond, loops);
        } catch (IOException ioexception)
        {
            // without a listing file every asset of the directory is a frame
            try
            {
                String names[] = assetmanager.list(directory);
                int count = names.length;
                Texture frameTextures[] = new Texture[count];
                int index = 0;
                for (int k = 0; k < names.length; k++)
                {
                    String name = names[k];
                    // The array keeps names.length slots, but skipped names do not advance index,
                    // so exactly the first count slots are filled; for example [1.png, files.txt,
                    // 2.png] fills two slots and setFrames copies two.
                    if (name.compareTo("files.txt") == 0)
                    {
                        count--;
                    } else
                    {
                        frameTextures[index] = host.textures.getTexture((new StringBuilder()).append(directory).append("/").append(name).toString());
                        index++;
                    }
                }

                setFrames(frameTextures, count, framesPerSecond, loops);
            }
            catch (IOException ioexception1)
            {
                ioexception1.printStackTrace();
            }
        }
    }

    /**
     * Copies the first count textures, so textures needs at least count entries. It resets
     * frameIndex but leaves elapsed and finished as they were.
     */
    public final void setFrames(Texture textures[], int count, int framesPerSecond, int loops)
    {
        frames = new Texture[count];
        for (int l = 0; l < count; l++)
        {
            frames[l] = textures[l];
        }

        frameCount = count;
        // For example, 10 frames per second and 5 frames give frameDuration 0.1 and totalDuration
        // 0.5. With at least one frame, a rate of 0 makes both infinite in double arithmetic, so
        // getCurrentFrame stays on frame 0.
        frameDuration = (float)(1.0D / framesPerSecond);
        totalDuration = (float)(frameDuration * frameCount);
        loopCount = loops;
        frameIndex = 0;
    }

    /**
     * loopCount is kept, so the same number of passes plays again from the start.
     */
    public final void reset()
    {
        elapsed = 0.0F;
        frameIndex = 0;
        finished = false;
    }

    public final void rewind()
    {
        reset();
    }

    /**
     * Maps elapsed time to a frame index and clamps it into range. For example, elapsed 0.25 with
     * frameDuration 0.1 gives frame 2, while elapsed pinned at 0.5 with 5 frames gives 5, clamped
     * to 4, the last frame. Needs at least one frame.
     */
    public final Texture getCurrentFrame()
    {
        int i = (int)(elapsed / frameDuration);
        if (i < 0)
        {
            i = 0;
        } else
        if (i > frameCount - 1)
        {
            i = frameCount - 1;
        }
        return frames[i];
    }

    /**
     * Also true before the first advance of a newly constructed or copied animation.
     */
    public final boolean isFinished()
    {
        return finished;
    }
}
