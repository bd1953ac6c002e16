/*
 * A stand-alone textured quad with its own vertex, index and texture-coordinate buffers, plus a
 * position, velocity and target point. The constructor builds all three buffers for one quad.
 * updateVertices then rewrites the corners from a position and two offsets, and draw renders with
 * a program and texture id supplied by the caller. The following flag decides which of setTarget
 * and setTargetIfIdle may change the target.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.bulbex;

import android.opengl.GLES20;

import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.MatrixStack;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.MatrixTextureProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Particle {
    /**
     * Heading offset in radians, read by the steering code in ParticleSystem. It is 0 until set.
     */
    public float angle;
    private float[] vertices;
    public float targetX;
    public float targetY;
    public float width;
    protected float alpha = 1.0f;
    protected ByteBuffer indexBuffer = null;
    protected FloatBuffer vertexBuffer = null;
    protected FloatBuffer texCoordBuffer = null;
    protected int indexCount = 0;
    /**
     * Set by ParticleSystem once the particle is within reach of its target.
     */
    public boolean arrived = false;
    /**
     * Package-private so ParticleSystem can move the particle directly.
     */
    float posX = 0.0f;
    float posY = 0.0f;
    float velX = 0.0f;
    float velY = 0.0f;
    /**
     * While true, only setTarget changes the target. While false, only setTargetIfIdle changes it.
     */
    public boolean following = false;
    public boolean visible = true;
    public float height;

    public Particle(float width, float height, boolean follows) {
        this.width = width;
        this.height = height;
        this.alpha = 1.0f;
        this.arrived = false;
        this.following = follows;
        this.angle = 0.0f;
        this.visible = true;
        // Twelve floats hold four corners of x, y and z. The zeros uploaded by createVertexBuffer
        // are replaced on the first updateVertices.
        this.vertices = new float[12];
        createVertexBuffer();
        // Builds one quad with indices 0,1,2 and 0,2,3. The texture pairs (1,0), (0,0), (0,1),
        // (1,1) line up with the right-top, left-top, left-bottom and right-bottom corners that
        // updateVertices writes.
        buildIndices(1);
        buildTexCoords(0.0f, 1.0f, 0.0f, 1.0f, 1);
    }

    /**
     * Only a following particle takes the new target; an idle one ignores it.
     */
    public void setTarget(float x, float y) {
        if (this.following) {
            this.targetX = x;
            this.targetY = y;
        }
    }

    /**
     * The reverse of setTarget: only a particle that is not following takes the new target.
     */
    public void setTargetIfIdle(float x, float y) {
        if (!this.following) {
            this.targetX = x;
            this.targetY = y;
        }
    }

    public void stopFollowing() {
        this.following = false;
    }

    public void setPosition(float px, float py) {
        this.posX = px;
        this.posY = py;
    }

    /**
     * x and y are the position, and tx and ty are offsets subtracted from it, with y flipped as ty
     * - y. The quad spans the width centred on x, and runs from half a height to one and a half
     * heights below the flipped y. For example, x 240, y 400, tx 240, ty 400, width 20 and height
     * 10 give ax -10, bx 10, ay -5 and by -15.
     */
    public void updateVertices(float x, float y, float tx, float ty) {
        float x1 = x - (this.width * 0.5f);
        float ax = x1 - tx;
        float y1 = ty - y;
        float ay = y1 - (this.height * 0.5f);
        float bx = ax + this.width;
        float by = ay - this.height;
        this.vertices[0] = bx;
        this.vertices[1] = ay;
        this.vertices[2] = 0.0f;
        this.vertices[3] = ax;
        this.vertices[4] = ay;
        this.vertices[5] = 0.0f;
        this.vertices[6] = ax;
        this.vertices[7] = by;
        this.vertices[8] = 0.0f;
        this.vertices[9] = bx;
        this.vertices[10] = by;
        this.vertices[11] = 0.0f;
        // clear moves the position back to 0, so the put overwrites all 12 floats. Rewinding
        // afterwards lets GL read from the start.
        this.vertexBuffer.clear();
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
    }

    protected void setIndices(byte[] indices) {
        // Bytes need no byte order. indexCount tells glDrawElements how many indices to read.
        this.indexBuffer = ByteBuffer.allocateDirect(indices.length);
        this.indexBuffer.put(indices);
        this.indexBuffer.position(0);
        this.indexCount = indices.length;
    }

    /**
     * Each quad adds six indices and advances the base by four. GL reads the bytes as unsigned, so
     * values up to 255 fit, which is 64 quads.
     */
    private byte[] buildIndices(int spriteCnt) {
        byte[] indices = new byte[spriteCnt * 6];
        int x = 0;
        int i = 0;
        for (int j = 0; j < spriteCnt; j++) {
            indices[x++] = (byte) i;
            indices[x++] = (byte) (i + 1);
            indices[x++] = (byte) (i + 2);
            indices[x++] = (byte) i;
            indices[x++] = (byte) (i + 2);
            indices[x++] = (byte) (i + 3);
            i += 4;
        }
        setIndices(indices);
        return indices;
    }

    private void createVertexBuffer() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(this.vertices.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = buffer.asFloatBuffer();
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
    }

    private float[] buildTexCoords(float left, float right, float top, float bottom, int spriteCnt) {
        float[] texCoords = new float[spriteCnt * 2 * 4];
        int x = 0;
        for (int i = 0; i < spriteCnt; i++) {
            texCoords[x++] = right;
            texCoords[x++] = top;
            texCoords[x++] = left;
            texCoords[x++] = top;
            texCoords[x++] = left;
            texCoords[x++] = bottom;
            texCoords[x++] = right;
            texCoords[x++] = bottom;
        }
        setTexCoords(texCoords);
        return texCoords;
    }

    /**
     * The final alpha is this particle's alpha, initialised to 1, times the argument. The program
     * and texture are not stored on the particle, so every call must pass them.
     */
    public void draw(float alpha, MatrixTextureProgram shader, int textureId) {
        GLES20.glUseProgram(shader.getProgram());
        GLES20.glUniformMatrix4fv(shader.getMvpLocation(), 1, false, MatrixStack.getMvpMatrix(), 0);
        GLES20.glUniform1f(shader.getAlphaLocation(), this.alpha * alpha);
        int mPositionHandle = shader.getPositionLocation();
        int mTextureCoordinateHandle = shader.getTexCoordLocation();
        // The stride is 3 floats of 4 bytes, or 2 floats for the texture coordinates.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_BYTE, this.indexBuffer);
    }

    /**
     * The buffer is direct and in native order as GL needs, and rewound so drawing starts at the
     * first pair.
     */
    protected void setTexCoords(float[] texCoords) {
        ByteBuffer texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        texCoordBuffer.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = texCoordBuffer.asFloatBuffer();
        this.texCoordBuffer.put(texCoords);
        this.texCoordBuffer.position(0);
    }

    /**
     * clear resets each buffer's position and limit without changing its contents.
     */
    public void releaseBuffers() {
        this.vertexBuffer.clear();
        this.indexBuffer.clear();
        this.texCoordBuffer.clear();
    }
}
