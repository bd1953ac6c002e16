/*
 * Draws one bitmap as textured quads through a shared texture shader program. After construction
 * the caller loads the program and texture, each first looked up in a cache map, then fills
 * positions with loadVertices, texture coordinates with buildQuads and indices with buildIndices.
 * draw binds all three buffers and issues one indexed draw. setVertexRect, setTexCoordRect and
 * setTexCoordRange rewrite the first quad in the existing buffers.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.bulbex;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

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

public class BitmapQuad {
    public BitmapQuad(Bitmap bmp) {
        bitmap = bmp;
    }

    public void loadProgram(Map<Integer, ShaderProgram> map, Context context) {
        ShaderProgram one = map.get(ShaderProgram.PROGRAM_TEXTURE);
        // A cached program is reused; only when none is cached is one built from vertex.sh and
        // frag.sh, and if that is null too the field keeps its previous value.
        if(one == null) {
            one = ShaderFactory.getProgram(ShaderProgram.PROGRAM_TEXTURE, "vertex.sh", "frag.sh", map, context);
        }
        if(one != null) {
            program = (MatrixTextureProgram)one;
        }
    }

    public void loadTexture(Map<Bitmap, Integer> map, int[] textures) {
        Integer i = map.get(bitmap);
        // A bitmap already in the map reuses its texture id; otherwise TextureLoader.loadCached
        // loads it, given the textures array and the map.
        if (i == null) {
            textureId = TextureLoader.loadCached(bitmap, textures, map);
        }else{
            textureId = i;
        }
    }

    private float[] texCoords;
    /**
     * Eight floats per quad, with corners in the order (xEnd,yStart), (xStart,yStart),
     * (xStart,yEnd), (xEnd,yEnd), matching setVertexRect's right-top, left-top, left-bottom,
     * right-bottom; buildQuads(0,1,0,1,1) gives 1,0,0,0,0,1,1,1. The array is kept so the setters
     * can edit it.
     */
    public float[] buildQuads(final float xStart,final float xEnd,final float yStart,final float yEnd, int wraps) {
        //存储指定矩形边缘的数组，每四个坐标配对确定一个矩形
        float[] tc = new float[wraps * 2 * 4];
        int index = -1;
        for (int i = 0; i < wraps; i++) {
            tc[++index] = xEnd;tc[++index] = yStart;

            tc[++index] = xStart;tc[++index] = yStart;
            tc[++index] = xStart;tc[++index] = yEnd;
            tc[++index] = xEnd;tc[++index] = yEnd;
        }

        allocTexCoords(tc);
        texCoords = tc;
        return tc;
    }

    protected void allocTexCoords(float[] tc) {
        // A direct, native-order buffer with four bytes per float, rewound so GL reads from the
        // first coordinate.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(tc.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuf.asFloatBuffer();
        texCoordBuffer.put(tc);
        texCoordBuffer.position(0);
    }

    public byte[] buildIndices(int wraps) {
        int iteration;
        int length = wraps * 6;
        int offset = 0;
        byte[] vi = new byte[length];
        int index = -1;
        for (int i = 0; i < wraps; i++) {
            iteration = i * 4 + offset;

            //每个矩形由两个三角形组成
            vi[++index] = (byte) (iteration);
            vi[++index] = (byte) (iteration + 1);
            vi[++index] = (byte) (iteration + 2);

            vi[++index] = (byte) (iteration);
            vi[++index] = (byte) (iteration + 2);
            vi[++index] = (byte) (iteration + 3);
        }
        this.allocIndices(vi);

        return vi;
    }

    protected void allocIndices(byte[] indices) {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(indices.length);
        byteBuf.put(indices);
        this.indexBuffer = byteBuf;
        indexBuffer.position(0);
        this.indexCount = indices.length;
    }

    public void setTexCoordRange(float startx,float starty,float scale,boolean reverse) {
        float edgeStartXLeft,edgeStartXRight,edgeEndYBottom;
        // Maps the quad's width onto texture x from startx/scale to (width+startx)/scale, and y
        // from 0 to height/width when reverse is set, else to 1. With width 200, height 100,
        // startx 50, scale 400 and reverse, x runs 0.125 to 0.625 and y runs to 0.5. A zero width
        // with reverse gives a non-finite y.
        edgeStartXLeft = startx/scale;
        edgeStartXRight = (this.width+startx)/scale;
        edgeEndYBottom = reverse?(this.height/this.width):1;


        // Only the first quad's eight floats change; buildQuads must have run so that texCoords
        // exists.
        float[] tc = texCoords;

        tc[0]=edgeStartXRight;tc[1]=0;
        tc[2]=edgeStartXLeft;tc[3]=0;
        tc[4]=edgeStartXLeft;tc[5]=edgeEndYBottom;
        tc[6]=edgeStartXRight;tc[7]=edgeEndYBottom;

        updateTexCoords(tc);
    }

    private void updateTexCoords(float[] tc) {
        texCoordBuffer.clear();
        texCoordBuffer.put(tc);
        texCoordBuffer.position(0);
    }

    public void setTexCoordRect(float xStart,float xEnd,float yStart,float yEnd) {
        float[] tc = texCoords;

        tc[0]=xEnd;tc[1]=yStart;
        tc[2]=xStart;tc[3]=yStart;
        tc[4]=xStart;tc[5]=yEnd;
        tc[6]=xEnd;tc[7]=yEnd;

        updateTexCoords(tc);
    }

    public void setVertexRect(float leftEdge,float rightEdge,float topEdge,float bottomEdge) {
        // Writes the first four vertices, with z 0, into the array kept by loadVertices, which
        // must have run; the whole array is then copied back into the buffer.
        float[] v = vertices;
        int i = 0;
        v[i++] = rightEdge;
        v[i++] = topEdge;
        v[i++] = 0;
        v[i++] = leftEdge;
        v[i++] = topEdge;
        v[i++] = 0;

        v[i++] = leftEdge;
        v[i++] = bottomEdge;
        v[i++] = 0;
        v[i++] = rightEdge;
        v[i++] = bottomEdge;
        v[i++] = 0;

        vertexBuffer.clear();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    public void setSize(float xStart,float xEnd,float yStart,float yEnd,float z) {
        width = xEnd - xStart;
        // Height is yStart minus yEnd, so yStart is the top edge; width and height feed
        // setTexCoordRange.
        height = yStart - yEnd;
    }

    /**
     * 使用顶点坐标数据填充VBO
     *
     * @param vertices 顶点坐标数组
     * @return 实际存储坐标容器
     */
    public float[] loadVertices(Vector3[] vertices) {
        float[] vf = new float[vertices.length * 3];
        Vector3 point = vertices[0];

        int index = -1;
        for (int i = 0, len = vertices.length; i < len; i++) {
            point = vertices[i];
            vf[++index] = point.x;
            vf[++index] = point.y;
            vf[++index] = point.z;
        }

        //使用本地字节序的直接缓冲区存储数据
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vf.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vf);
        vertexBuffer.position(0);

        // Kept so setVertexRect can edit positions without reallocating.
        this.vertices = vf;
        return vf;
    }

    public void draw() {
        GLES20.glUseProgram(program.getProgram());
        GLES20.glUniformMatrix4fv(program.getMvpLocation(), 1, false, MatrixStack.getMvpMatrix(), 0);
        // The alpha uniform is fixed at 1 for this quad.
        GLES20.glUniform1f(program.getAlphaLocation(), 1f);

        int positionLoc = program.getPositionLocation();
        int texCoordLoc = this.program.getTexCoordLocation();

        // Strides are in bytes: 12 for three position floats and 8 for two texture floats.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Draws indexCount unsigned-byte indices as triangles with the texture on unit 0; the
        // program, texture, all three buffers and the indices must be set up first.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_BYTE, indexBuffer);
    }

    public void release() {
        indexBuffer.clear();
        vertexBuffer.clear();
        texCoordBuffer.clear();
    }

    protected Bitmap bitmap;
    protected ByteBuffer indexBuffer;
    protected int indexCount;
    protected FloatBuffer texCoordBuffer;
    protected int textureId;
    protected MatrixTextureProgram program;
    protected float width;
    protected float height;
    private float[] vertices;
    protected FloatBuffer vertexBuffer;
}
