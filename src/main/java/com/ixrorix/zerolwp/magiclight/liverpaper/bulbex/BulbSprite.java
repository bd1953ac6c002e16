/*
 * Draws a bulb as one textured quad that hangs from a point and swings around it. layoutBulb sizes
 * the quad from pivot, bulbWidth and bulbHeight and allocates its vertex buffer. buildIndices and
 * buildTexCoords fill the other buffers, and loadProgram and loadTexture resolve the shader and
 * texture through shared caches. Each frame, applyBulbTransform moves the quad for the current
 * angle and pushes a rotation onto MatrixStack; draw then applies the base transforms, steps the
 * effects and draws with alpha scaled by intensity.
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

public class BulbSprite extends BaseSprite {

    /** 灯泡的比率参数 */
    public float bulbRatio = 0.5f;
    /** 灯泡的实际大小 */
    protected float bulbWidth;
    protected float bulbHeight;

    /** 灯泡所在的位置 */
    public Vector3 pivot = new Vector3(0, 0);
    /** 灯泡摆动的速度 */
    public Vector3 velocity = new Vector3(0, 0);
    /** 每帧施加在灯泡上的力 */
    public Vector3 force = new Vector3(0, 0);

    /**
     * 用于确定灯头与转轴的连线与初始灯头指向的角度
     */
    public float angle = (float) (Math.PI / 2);

    protected float intensity = 1f;

    protected MatrixTextureProgram program;

    //设置顶点缓冲
    public void layoutBulb(float offsetx,float offsety) {

        // The quad is centred on offsetx + pivot.x; pivot.y is subtracted, so it counts downward
        // from offsety, and the top sits 10 above it. Offsets 0, pivot (100, 50) and size 40 by 60
        // give x from 80 to 120 and y from -40 to -100.
        float xStart = offsetx+pivot.x - bulbWidth * 0.5f;
        float xEnd = (xStart + bulbWidth);
        float yStart = offsety-pivot.y+10;
        float yEnd = yStart - bulbHeight;

        float[] vf = {
                xEnd, yStart, 0,
                xStart, yStart, 0,
                xStart, yEnd, 0,
                xEnd, yEnd, 0,
        };
        //使用本地字节序的直接缓冲区存储数据
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vf.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        // A new buffer is allocated here, and the array is cached because updateVertices writes
        // into it, so this must run before applyBulbTransform.
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vf);
        vertexBuffer.position(0);
        //缓存顶点数据
        vertices = vf;

        //覆盖自有的尺寸
        super.setBounds(xStart, xEnd, yStart, yEnd, 0);
    }

    //动态更新顶点坐标
    private void updateVertices(float offsetx,float offsety,float angleOriginX,float angleOriginY) {
        // Works like layoutBulb but shifted by the swing offset; at rest the offset is (0, 10),
        // which gives exactly layoutBulb's quad. This private overload is separate from the base
        // updateVertices(float[]).
        float xStart = offsetx+pivot.x - bulbWidth * 0.5f + angleOriginX;
        float xEnd = (xStart + bulbWidth);
        float yStart = offsety-pivot.y+angleOriginY;
        float yEnd = yStart -bulbHeight;

        float[] vf = vertices;

        //更新四个顶点
        vf[0] = xEnd; vf[1] = yStart; vf[2] = 0;
        vf[3] = xStart; vf[4] = yStart; vf[5] = 0;
        vf[6] = xStart; vf[7] = yEnd; vf[8] = 0;
        vf[9] = xEnd; vf[10] = yEnd; vf[11] = 0;

        vertexBuffer.clear();
        vertexBuffer.put(vf);
        vertexBuffer.position(0);
    }

    //重载创建VBO的索引数组
    @Override
    public byte[] buildIndices(int wraps){
        int iteration;
        int length = wraps * 6;
        int offset = 0;
        byte[] vi = new byte[length];
        int index = -1;
        for(int i = 0;i<wraps;i++){
            iteration = i * 4 + offset;

            //每个矩形由两个三角形组成
            vi[++index] = (byte) (iteration);
            vi[++index] = (byte) (iteration + 1);
            vi[++index] = (byte) (iteration + 2);

            vi[++index] = (byte) (iteration);
            vi[++index] = (byte) (iteration + 2);
            vi[++index] = (byte) (iteration + 3);
        }
        this.setIndices(vi);

        return vi;
    }

    @Override
    protected void setIndices(byte[] indices) {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(indices.length);
        byteBuf.put(indices);
        this.indexBuffer = byteBuf;
        indexBuffer.position(0);
        this.indexCount = indices.length;
    }

    /**
     * 创建纹理坐标并填充缓冲区
     *
     * @param strides 矩形的数量
     * @return 实际存储坐标容器
     */
    public float[] buildTexCoords(int strides) {
        // Each quad maps the whole texture as (1,0), (0,0), (0,1), (1,1), in the same corner order
        // as the vertices, so texture y 0 lands on the top edge.
        float[] tc = new float[strides * 2 * 4];
        int index = -1;

        for(int i = 0;i<strides;i++){
            //矩形边缘坐标数据
            tc[++index] = 1;
            tc[++index] = 0;
            tc[++index] = 0;
            tc[++index] = 0;
            tc[++index] = 0;
            tc[++index] = 1;
            tc[++index] = 1;
            tc[++index] = 1;
        }

        this.allocTexCoords(tc);
        return tc;
    }

    protected void allocTexCoords(float[] tc) {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(tc.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuf.asFloatBuffer();
        texCoordBuffer.put(tc);
        texCoordBuffer.position(0);
    }


    /**
     * 初始化或渲染开始前的转轴旋转
     *
     * @param offsetx X方向偏移
     * @param offsety Y方向偏移
     */
    public void applyBulbTransform(float offsetx,float offsety) {
        // The anchor moves on a circle of radius 10 by angle minus π/2. Angle π/2 + π/6 gives a
        // shift of (5, 8.66) and a 30 degree rotation; angle π/2 gives (0, 10) and no rotation.
        float angleOffset = (float)(angle-Math.PI/2);
        float angleOriginX = (float) (Math.sin(angleOffset)*10);
        float angleOriginY = (float) (Math.cos(angleOffset)*10);

        this.updateVertices(offsetx, offsety, angleOriginX, angleOriginY);

        // This point is the quad's top-centre after updateVertices, so the quad turns about where
        // it hangs; pivot.z only sets the rotation point's depth.
        float originx = pivot.x + offsetx + (angleOriginX);
        float originy = offsety-pivot.y + (angleOriginY);
        float _angle = (float) Math.toDegrees(angle)-90;
        //转轴
        MatrixStack.translate(originx, originy, pivot.z);
        MatrixStack.rotate(_angle, 0, 0, -1);
        MatrixStack.translate(-originx, -originy, -pivot.z);
    }

    @Override
    public void setTexture(int texId) {
        this.textureId = texId;
    }

    protected Bitmap bitmap;
    protected FloatBuffer texCoordBuffer;
    protected int textureId;
    private float[] vertices;

    public boolean loadTexture(Map<Bitmap, Integer> map, int[] textures, boolean need_effects) {
        Integer i = map.get(bitmap);
        if (i == null) {
            textureId = TextureLoader.loadCached(bitmap, textures, map);
        }else{
            textureId = i;
        }
        if(effects!=null){
            effects.loadTexture(map, textures, need_effects);
        }
        // Always returns false; the effects receive the same caches after the bulb's own texture
        // is resolved.
        return false;
    }

    public boolean loadProgram(Map<Integer, ShaderProgram> map, Context context) {
        ShaderProgram one = map.get(ShaderProgram.PROGRAM_TEXTURE);
        if(one == null) {
            one = ShaderFactory.getProgram(ShaderProgram.PROGRAM_TEXTURE, "vertex.sh", "frag.sh", map, context);
        }
        if(one != null) {
            program = (MatrixTextureProgram)one;
        }
        // Always returns false.
        return false;
    }

    public void draw(long pastTime,float alpha) {

        // The base transforms go onto MatrixStack before the effects run and before the MVP matrix
        // is read below; the result of runEffects is not used.
        this.applyTransform();
        runEffects(pastTime);

        GLES20.glUseProgram(program.getProgram());
        GLES20.glUniformMatrix4fv(program.getMvpLocation(),1,false,MatrixStack.getMvpMatrix(),0);
        // The final alpha is intensity times the argument: 0.8 and 0.5 give 0.4.
        GLES20.glUniform1f(program.getAlphaLocation(), intensity*alpha);

        int positionLoc = program.getPositionLocation();
        int texCoordLoc = this.program.getTexCoordLocation();

        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_BYTE, indexBuffer);
    }

    @Override
    public void release() {
        // texCoordBuffer must exist, so buildTexCoords must have run before release.
        super.release();
        texCoordBuffer.clear();
    }

}
