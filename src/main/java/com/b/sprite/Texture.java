/*
 * Loads an image asset into an OpenGL ES texture and keeps its sizes and a quad covering it.
 * decodeAsset finds the file as path, path + ".jpg" or path + ".png" and shrinks it according to
 * engine.uiScale. load uploads the image, padding it to power-of-two sizes when needed, records
 * logical and GL quad sizes, and frees the bitmap. deleteTexture and dispose release the GL name,
 * and reload runs load again with the stored path.
 */
package com.b.sprite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class Texture
{
    /**
     * Logical size: the decoded bitmap size divided by engine.uiScale.
     */
    public int widthPx;
    public int heightPx;
    /**
     * Size of the quad in logical units. It exceeds the image size when padding was used, and
     * BitmapFont divides by it to get UVs.
     */
    public int glWidth;
    public int glHeight;
    public int halfWidth;
    public int halfHeight;
    public int slotIndex;
    FloatBuffer quadVertices;
    String path;
    private Bitmap bitmap;
    private GameActivity engine = null;
    /**
     * Cleared by dispose.
     */
    boolean loaded = false;
    boolean dirty = false;
    /**
     * -9999 marks that no GL texture name is held.
     */
    int textureId = -9999;

    public Texture(GameActivity engine)
    {
        this.engine = engine;
    }

    /**
     * Smallest power of two that is at least n, never below 4. For example, 3 gives 4, 64 gives 64
     * and 100 gives 128.
     */
    private static int nextPowerOfTwo(int n)
    {
        if (n < 4)
        {
            return 4;
        }
        int x = 4;
        for (; ; )
        {
            if (n == x)
            {
                return x;
            }
            if (n < x)
            {
                return x;
            }
            x <<= 1;
        }
    }

    private Bitmap decodeAsset(String assetPath, BitmapFactory.Options options)
    {
        InputStream in = null;
        Bitmap b = null;

        // Tries the exact name, then ".jpg", then ".png". If none opens, in stays null and null is
        // returned.
        try
        {
            in = engine.getAssets().open(assetPath);
        }
        catch (Exception e)
        {
            try
            {
                in = engine.getAssets().open(assetPath + ".jpg");
            }
            catch (Exception e1)
            {
                try
                {
                    in = engine.getAssets().open(assetPath + ".png");
                }
                catch (Exception e2e)
                {
                }
            }
        }

        if (in != null)
        {
            float scale = 1.0f / engine.uiScale;

            // A scale strictly between 1 and 2 (uiScale between 0.5 and 1) cannot be reached by
            // sampling, so the image is decoded at full size and resized with rounding up. For
            // example, uiScale 0.75 turns 100x60 into 75x45. Images of 4 pixels or fewer on a side
            // keep their size.
            if (scale > 1 && scale < 2.0f)
            {
                Bitmap b2;
                b2 = BitmapFactory.decodeStream(in, null, options);
                if (b2.getWidth() > 4 && b2.getHeight() > 4)
                {
                    int width = (int) Math.ceil(b2.getWidth() * engine.uiScale);
                    int height = (int) Math.ceil(b2.getHeight() * engine.uiScale);
                    b = Bitmap.createScaledBitmap(b2, width, height, true);
                    // createScaledBitmap may return the same object when the size is unchanged, so
                    // only a distinct source is recycled.
                    if (b != b2)
                    {
                        b2.recycle();
                    }
                    b2 = null;
                }
                else
                {
                    b = b2;
                }
            }
            else
            {
                // Integer sampling: uiScale 0.5 gives 2, which halves the image. Values of 1 or
                // less, as with uiScale at or above 1, decode at full size. The option is reset to
                // 1 because the options object is reused.
                options.inSampleSize = (int) (1.0f / engine.uiScale);
                b = BitmapFactory.decodeStream(in, null, options);
                options.inSampleSize = 1;
            }

            try
            {
                in.close();
                in = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return b;
    }

    public final void reload()
    {
        load(path);
    }

    public final boolean load(String path)
    {
        // The local flag becomes false only when an exception escapes the outer block. A missing
        // image is just logged and still returns true.
        boolean loaded = true;
        this.path = path;

        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            this.path = path;

            bitmap = decodeAsset(path, options);

            if (bitmap == null)
            {
                Log.e("Acme Graphics", path + " not found");
            }
            else
            {
                // For example, with uiScale 0.5 a 64-pixel bitmap gives heightPx 128.
                heightPx = (int) (bitmap.getHeight() / engine.uiScale);
                widthPx = (int) (bitmap.getWidth() / engine.uiScale);

                try
                {
                    int[] ids = new int[1];
                    engine.gl.glGenTextures(1, ids, 0);
                    textureId = ids[0];
                    engine.bindTexture(textureId);

                    // Linear filtering is used normally, and nearest filtering on the software
                    // renderer.
                    if (!engine.softwareRenderer)
                    {
                        engine.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                    }
                    else
                    {
                        // Software renderer
                        engine.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                    }

                    if (!engine.softwareRenderer)
                    {
                        engine.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                    }
                    else
                    {
                        // Software renderer
                        engine.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                    }

                    engine.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                    engine.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

                    int bw = bitmap.getWidth();
                    int bh = bitmap.getHeight();
                    int newBw = nextPowerOfTwo(bw);
                    int newBh = nextPowerOfTwo(bh);

                    // Tries a direct upload. On a GL error, nonPowerOfTwo is cleared for every
                    // later load and the image is uploaded again, padded.
                    if (engine.nonPowerOfTwo)
                    {
                        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

                        int error = engine.gl.glGetError();
                        if (error != 0)
                        {
                            engine.nonPowerOfTwo = false;

                            if (newBw == bitmap.getWidth() && newBh == bitmap.getHeight())
                            {
                                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                            }
                            else
                            {
                                Bitmap nextPow = Bitmap.createBitmap(newBw, newBh, Bitmap.Config.ARGB_8888);
                                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, nextPow, 0);
                                nextPow.recycle();
                                nextPow = null;
                                GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
                                newBw += 1;
                                newBh += 1;
                            }
                        }
                        else
                        {
                            // After a direct upload that succeeds, the quad uses the bitmap's own
                            // size.
                            newBw = bitmap.getWidth();
                            newBh = bitmap.getHeight();
                        }
                    }
                    else if (newBw == bw && newBh == bh)
                    {
                        // same size after power of two calculation, so no resizing is needed.
                        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                    }
                    else
                    {
                        // texture is not an exact power of two so allocate texture with next power of two
                        // then upload content of bitmap
                        Bitmap nextPow = Bitmap.createBitmap(newBw, newBh, Bitmap.Config.ARGB_8888);
                        // Allocates an empty power-of-two texture and copies the bitmap into its
                        // top-left corner, leaving the rest blank. For example, 100x60 becomes
                        // 128x64.
                        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, nextPow, 0);
                        nextPow.recycle();
                        nextPow = null;
                        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
                        newBw += 1;
                        newBh += 1;
                    }

                    halfHeight = heightPx / 2;
                    halfWidth = widthPx / 2;

                    float x1 = 0;
                    float y1 = 0;
                    float x2 = newBw;
                    float y2 = newBh;

                    // Convert the quad size back to logical units when the ui scale is not 1
                    if (engine.uiScale != 1.0f && heightPx > 4 && widthPx > 4)
                    {
                        x2 /= engine.uiScale;
                        y2 /= engine.uiScale;
                    }

                    glWidth = (int) x2;
                    glHeight = (int) y2;

                    // Quad covering the whole texture
                    float[] vertices = {x1, y1, 1,                 // top-left
                            x2, y1, 1,      // top-right
                            x2, y2, 1,          // bottom-right
                            x1, y2, 1};    // bottom-left vertex

                    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
                    byteBuffer.order(ByteOrder.nativeOrder());
                    quadVertices = byteBuffer.asFloatBuffer();

                    quadVertices.put(vertices);
                    quadVertices.position(0);

                    // The pixels now live in GL, so the bitmap is freed, and reload must decode
                    // the file again.
                    bitmap.recycle();
                    bitmap = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            loaded = false;
        }

        return loaded;
    }

    public final void deleteTexture()
    {
        if (textureId != -9999)
        {
            int[] ids = new int[1];
            ids[0] = textureId;
            engine.gl.glDeleteTextures(1, ids, 0);
            // Resetting the id makes later calls do nothing.
            textureId = -9999;
        }
    }

    /**
     * Returns null so a caller can clear its reference in one statement, as in tex =
     * tex.dispose().
     */
    public final Texture dispose()
    {
        deleteTexture();

        if (bitmap != null)
        {
            bitmap.recycle();
        }
        bitmap = null;

        loaded = false;
        quadVertices = null;

        return null;
    }
}
