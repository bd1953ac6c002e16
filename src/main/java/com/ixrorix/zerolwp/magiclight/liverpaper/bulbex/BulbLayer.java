/*
 * Draws one textured quad with the shared texture program, scaling its alpha by a per-layer
 * drawAlpha. Setup calls loadVertices and buildTexCoords to fill the buffers, then loadShader and
 * loadTexture to take a program and texture id from the shared caches. draw then binds these
 * together with the current MatrixStack MVP matrix. updateVertices rewrites the stored vertex
 * array in place, so loadVertices must run before it.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.bulbex;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ixrorix.zerolwp.magiclight.liverpaper.base.BaseSprite;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.MatrixStack;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.TextureLoader;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.Vector3;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.MatrixTextureProgram;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderFactory;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

/**
 * A sprite that draws one textured quad. Its own drawAlpha multiplies the alpha passed to draw.
 */
public class BulbLayer extends BaseSprite {
    /**
     * Factor multiplied into the alpha passed to draw. It starts at 1 and is replaced by update,
     * setAlpha or applyTransform.
     */
    protected float drawAlpha;
    protected FloatBuffer texCoordBuffer;
    /**
     * Holds the array returned by the base loadVertices, so updateVertices can rewrite it in
     * place. It is null until loadVertices runs.
     */
    private float[] vertices;
    protected Bitmap bitmap;
    protected MatrixTextureProgram shader;
    protected int textureId;

    public BulbLayer(Context context, Bitmap img) {
        this.drawAlpha = 1.0f;
        this.bitmap = img;
    }

    @Override
    public float[] loadVertices(Vector3[] vertex) {
        this.vertices = super.loadVertices(vertex);
        return this.vertices;
    }

    /**
     * Writes four (u, v) pairs per layer in the order (1,0), (0,0), (0,1), (1,1), so a layerCnt of
     * 1 gives 8 floats. Vertex k of a quad takes pair k. The pairs are also uploaded through
     * setTexCoords.
     */
    public float[] buildTexCoords(int layerCnt) {
        float[] texCoords = new float[layerCnt * 2 * 4];
        int x = 0;
        for (int i = 0; i < layerCnt; i++) {
            texCoords[x++] = 1.0f;
            texCoords[x++] = 0.0f;
            texCoords[x++] = 0.0f;
            texCoords[x++] = 0.0f;
            texCoords[x++] = 0.0f;
            texCoords[x++] = 1.0f;
            texCoords[x++] = 1.0f;
            texCoords[x++] = 1.0f;
        }
        setTexCoords(texCoords);
        return texCoords;
    }

    protected void setTexCoords(float[] inTexCoordsArray) {
        // glVertexAttribPointer reads from a direct buffer in native byte order, at 4 bytes per
        // float. The position is rewound after the put so GL reads from the first pair.
        ByteBuffer texCoordBuffer = ByteBuffer.allocateDirect(inTexCoordsArray.length * 4);
        texCoordBuffer.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = texCoordBuffer.asFloatBuffer();
        this.texCoordBuffer.put(inTexCoordsArray);
        this.texCoordBuffer.position(0);
    }

    @Override
    public void setTexture(int id) {
        this.textureId = id;
    }

    @Override
    public void update(float drawAlpha) {
        // Sets drawAlpha directly. setAlpha and applyTransform overwrite it with the base alpha, so
        // whichever runs last wins.
        this.drawAlpha = drawAlpha;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        this.drawAlpha = this.alpha;
    }

    /**
     * The arguments come right first, then left. Corners are written as left-top, right-top,
     * right-bottom, left-bottom at z 0, and the array is then passed to the base updateVertices.
     */
    public void updateVertices(float right, float left, float top, float bottom) {
        this.vertices[0] = left;
        this.vertices[1] = top;
        this.vertices[2] = 0.0f;
        this.vertices[3] = right;
        this.vertices[4] = top;
        this.vertices[5] = 0.0f;
        this.vertices[6] = right;
        this.vertices[7] = bottom;
        this.vertices[8] = 0.0f;
        this.vertices[9] = left;
        this.vertices[10] = bottom;
        this.vertices[11] = 0.0f;
        updateVertices(this.vertices);
    }

    @Override
    protected void applyTransform() {
        super.applyTransform();
        this.drawAlpha = this.alpha;
    }

    public void draw(long newDraw, float alpha) {
        // Draws only when visible. The shader and textureId must already be set by loadShader and
        // loadTexture.
        if (isVisible()) {
            GLES20.glUseProgram(this.shader.getProgram());
            GLES20.glUniformMatrix4fv(this.shader.getMvpLocation(), 1, false, MatrixStack.getMvpMatrix(), 0);
            // The uniform is the product of both alphas. For example, a drawAlpha of 0.5 and an
            // alpha of 0.8 give 0.4.
            GLES20.glUniform1f(this.shader.getAlphaLocation(), this.drawAlpha * alpha);
            int mPositionHandle = this.shader.getPositionLocation();
            int mTextureCoordinateHandle = this.shader.getTexCoordLocation();
            // Strides of 12 and 8 bytes are three and two 4-byte floats per vertex. vertexBuffer,
            // indexBuffer and indexCount come from the base sprite.
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_BYTE, this.indexBuffer);
        }
    }

    @Override
    public void release() {
        super.release();
        // clear resets the buffer's position and limit.
        this.texCoordBuffer.clear();
    }

    /**
     * Looks the bitmap up in the shared cache. On a miss, TextureLoader.loadCached loads it, and a
     * result of -1 turns loaded to false. A false passed in stays false, so one flag can be
     * chained across layers. Any effects load through the same map and texId.
     */
    public boolean loadTexture(Map<Bitmap, Integer> bitmaps, int[] texId, boolean loaded) {
        Integer id = bitmaps.get(this.bitmap);
        if (id == null) {
            this.textureId = TextureLoader.loadCached(this.bitmap, texId, bitmaps);
            loaded &= this.textureId != -1;
        } else {
            this.textureId = id.intValue();
        }
        if (this.effects != null) {
            this.effects.loadTexture(bitmaps, texId, loaded);
        }
        return loaded;
    }

    /**
     * Reuses the PROGRAM_TEXTURE program from the map, or builds one from vertex.sh and frag.sh
     * through ShaderFactory. It returns false and leaves shader as it was when neither yields a
     * program.
     */
    public boolean loadShader(Map<Integer, ShaderProgram> shaders, Context context) {
        ShaderProgram shader = shaders.get(ShaderProgram.PROGRAM_TEXTURE);
        if (shader == null) {
            shader = ShaderFactory.getProgram(ShaderProgram.PROGRAM_TEXTURE, "vertex.sh", "frag.sh", shaders, context);
        }
        if (shader != null) {
            this.shader = (MatrixTextureProgram) shader;
            return true;
        }
        return false;
    }
}
