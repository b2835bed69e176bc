/*
 * Holds direct, native-order buffers for a unit square split into two triangles; texCoords starts
 * null.
 */
package com.b.sprite;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class QuadMesh
{

    FloatBuffer texCoords = null;
    FloatBuffer vertices;
    ShortBuffer indices;

    // Builds direct buffers for a unit quad drawn as two triangles.
    public final void createBuffers()
    {
        // Triangles 0-1-3 and 1-2-3 share the diagonal from vertex 1 to vertex 3.
        short indexData[] = {
            0, 1, 3, 1, 2, 3
        };
        float vertexData[] = {
            0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F
        };
        // The shift converts the element count to bytes: 6 shorts at 2 bytes each give 12, and the
        // float buffer below uses 4 bytes each, so 8 floats give 32.
        ByteBuffer indexBytes = ByteBuffer.allocateDirect(indexData.length << 1);
        indexBytes.order(ByteOrder.nativeOrder());
        indices = indexBytes.asShortBuffer();
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertexData.length << 2);
        vertexBytes.order(ByteOrder.nativeOrder());
        vertices = vertexBytes.asFloatBuffer();
        indices.put(indexData);
        vertices.put(vertexData);
        ((Buffer)indices).position(0);
        ((Buffer)vertices).position(0);
    }
}
