/*
 * Draws one textured quad whose vertices come from the base class's loadVertices and can later be
 * moved with setVertices, with a per-sprite alpha that update and setAlpha keep in drawAlpha.
 * loadProgram and loadTexture fetch the shared texture program and the bitmap's texture,
 * loadTexture also loading textures for any attached effects. draw binds them with the vertex,
 * texture-coordinate and index buffers, applying the transform and effects every frame but
 * stopping before any GL call when the sprite is not visible.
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
 * Textured quad whose drawAlpha also drives visibility through state.
 */
public class MaskSprite extends BaseSprite {
    protected MatrixTextureProgram program;
    protected int textureId;
    protected FloatBuffer texCoordBuffer;
    protected float drawAlpha= 1.0f;

    protected Bitmap bitmap;
    public MaskSprite(Context context,Bitmap bitmap){
        super();
        this.bitmap=bitmap;
    }

    @Override
    public float[] loadVertices(Vector3[] offsets) {
        // Keeps the array the base class returns so setVertices can edit it in place.
        vertices = super.loadVertices(offsets);
        return vertices;
    }

    public int getTexture() {
        return textureId;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void setTexture(int texture) {
        this.textureId= texture;
    }

    /**
     * Per quad the (u,v) pairs are (1,0), (0,0), (0,1), (1,1), two floats for each of four
     * corners.
     */
    public float[] createTexCoords(int quantity) {
        int count= 4 * 2 * quantity;
        float[] coords= new float[count];
        int i= -1;
        for (int ii= 0; ii < quantity; ii++) {
            coords[++i]= 1.0f;
            coords[++i]= 0.0f;
            coords[++i]= 0.0f;
            coords[++i]= 0.0f;
            coords[++i]= 0.0f;
            coords[++i]= 1.0f;
            coords[++i]= 1.0f;
            coords[++i]= 1.0f;
        }

        setTexCoords(coords);
        return coords;
    }

    protected void setTexCoords(float[] texCoords) {
        ByteBuffer bb= ByteBuffer.allocateDirect(texCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer= bb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    @Override
    public void update(float alpha)
    {
        // An alpha of exactly 0 sets state to 0; anything else, negative values included, sets it
        // to 1.
        this.drawAlpha=alpha;
        if(drawAlpha==0.0f){
            state= 0;
        }
        else{
            state= 1;
        }
    }

    @Override
    public void setAlpha(float alpha){
        // Copies the value the base class stored, so drawAlpha matches the base alpha after this
        // call.
        super.setAlpha(alpha);
        this.drawAlpha= this.alpha;
    }

    private float[] vertices;
    /**
     * Needs loadVertices to have run first, since it writes into that array. Corners are written
     * bottom-left, bottom-right, top-right, top-left, while the parameters come in right, left,
     * bottom, top order.
     */
    public void setVertices(float right,float left,float bottom,float top){
        vertices[0]= left;
        vertices[1]= bottom;
        vertices[2]= 0.0f;
        vertices[3]= right;
        vertices[4]= bottom;
        vertices[5]= 0.0f;
        vertices[6]= right;
        vertices[7]= top;
        vertices[8]= 0.0f;
        vertices[9]= left;
        vertices[10]= top;
        vertices[11]= 0.0f;
        updateVertices(vertices);
    }

    public void draw(long time,float alpha) {
         // Transform and effects run even for an invisible sprite; only the GL calls are skipped.
         applyTransform();
         runEffects(time);
        if(!isVisible()) {
            return;
        }

        GLES20.glUseProgram(program.getProgram());
        GLES20.glUniformMatrix4fv(program.getMvpLocation(), 1, false,
                MatrixStack.getMvpMatrix(), 0);
        // Example: a caller alpha of 0.5 with drawAlpha of 0.8 gives 0.4.
        GLES20.glUniform1f(program.getAlphaLocation(), alpha * drawAlpha);
        int aPosition = program.getPositionLocation();
        int aTexCoord = program.getTexCoordLocation();

        // Strides are 12 and 8 bytes: three and two floats per vertex.
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aTexCoord);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_BYTE, indexBuffer);
    }

    @Override
    public void release() {
        super.release();
        texCoordBuffer.clear();
    }

    public boolean loadProgram(Map<Integer, ShaderProgram> programs, Context context) {
        // Returns true only when a program was found in the map or built.
        boolean ret= false;
        ShaderProgram p= programs.get(ShaderProgram.PROGRAM_TEXTURE);
        if (p == null) {
            p= ShaderFactory.getProgram(ShaderProgram.PROGRAM_TEXTURE, "vertex.sh", "frag.sh", programs, context);
        }

        if (p != null) {
            program= (MatrixTextureProgram) p;
            ret= true;
        }

        return ret;
    }

    public boolean loadTexture(Map<Bitmap, Integer> textures, int[] bitmapIds, boolean isLoading) {
        Integer id= textures.get(bitmap);
        if (id == null) {
            textureId= TextureLoader.loadCached(bitmap, bitmapIds, textures);
            // A -1 texture id turns the returned flag false; a cache hit leaves the flag as passed
            // in.
            isLoading&= (textureId != -1);
        } else {
            textureId= id.intValue();
        }

        if (effects != null) {
            // Effects get the flag after this sprite's own result is folded in.
            effects.loadTexture(textures, bitmapIds, isLoading);
        }

        return isLoading;
    }
}
