/*
 * Holds the shared state and buffers of a sprite drawn with OpenGL ES. Vertex positions and
 * triangle indices live in direct buffers. Transform fields (translation, rotation about an
 * origin, scaling about a pivot, alpha) are pushed onto MatrixStack by applyTransform. Subclasses
 * fill the buffers through loadVertices or their own layout code and through buildIndices, then
 * draw. Effects are queued with addEffect, started with startEffects and stepped with runEffects
 * each frame.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.base;

import com.ixrorix.zerolwp.magiclight.liverpaper.effect.Effect;
import com.ixrorix.zerolwp.magiclight.liverpaper.effect.EffectChain;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.MatrixStack;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.Vector3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 所有动画精灵的基类，包含通用行为和资源，并提供盛载动画的容器
 **/
public abstract class BaseSprite {

    //精灵的状态，1 为可见
    protected int state = 1;

    /** 三角形索引数组 */
    protected ByteBuffer indexBuffer;

    /** 三角形索引数组长度 */
    protected int indexCount;

    /** 顶点XYZ数据 */
    protected FloatBuffer vertexBuffer;

    /**绘制时的z值**/
    protected float depth;
    /**顶点坐标*/
    protected float top, left;
    /**顶点宽度*/
    protected float width, height;

    /**渲染时的变换**/
    protected float alpha = 1;//透明度
    protected float rotation;//旋转角度

    protected float translateX;
    protected float translateY;

    protected float pivotX;//缩放中心点
    protected float pivotY;

    protected float originX;//转轴所在的位置
    protected float originY;

    protected float scaleX = 1f;//缩放比例
    protected float scaleY = 1f;

    //额外的渲染状态值
    protected float extra = 0;

    //上次渲染时的位置
    private float lastLeft;
    private float lastTop;

    /**
     * Created lazily by addEffect; while it is null, runEffects returns true without running
     * anything.
     */
    protected EffectChain effects;

    public void update(float deltaSecond) {
        //nothing
    }

    /**
     * 使用顶点坐标数据填充VBO，返回顶点数据
     **/
    public float[] loadVertices(Vector3[] vertices) {
        // Three floats per vertex, in x, y, z order; an empty array fails at the vertices[0] read
        // below.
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
        // GL reads the data through glVertexAttribPointer, so it needs a direct buffer in native
        // byte order with four bytes per float; position is reset after the put so reads start at
        // the first vertex.
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vf);
        vertexBuffer.position(0);

        return vf;
    }

    /**
     * 设置这个精灵作为一个四方形时，其四方范围
     *
     * @param leftpos 左边X坐标
     * @param rightpos
     * @param endTop 顶部Y坐标
     * @param endBottom
     * @param orderZ 绘制时的z值
     */
    public void setBounds(float leftpos, float rightpos, float endTop, float endBottom, float orderZ) {
        // Height is top minus bottom, so y grows upward: top 100 and bottom 40 give height 60;
        // left and top keep the upper-left corner.
        this.width = rightpos - leftpos;
        this.height = endTop - endBottom;
        this.left = leftpos;
        this.top = endTop;
        this.depth = orderZ;
    }

    /**
     * Builds two triangles per quad, with quad i using vertices 4i to 4i+3 as (0,1,2) and (0,2,3);
     * wraps 2 gives 0,1,2,0,2,3,4,5,6,4,6,7. The indices are cast to byte and read back as
     * unsigned bytes, so the highest usable index is 255, which is 64 quads.
     */
    public byte[] buildIndices(int wraps) {
        int iteration;
        int length = wraps * 6;
        int offset = 0;
        byte[] vi = new byte[length];
        int index = -1;
        for (int i = 0; i < wraps; i++) {
            iteration = i * 4 + offset;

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

    protected void setIndices(byte[] indices) {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(indices.length);
        byteBuf.put(indices);
        this.indexBuffer = byteBuf;
        indexBuffer.position(0);
        this.indexCount = indices.length;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void updateVertices(float[] vertices) {
        // Rewrites the buffer made by loadVertices in place; the array must fit that buffer's
        // capacity or put overflows.
        vertexBuffer.clear();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    /**获取渲染的宽度**/
    public float getWidth() {
        return this.width;
    }

    /**获取渲染的高度**/
    public float getHeight() {
        return this.height;
    }

    /**
     * 设置这个精灵的透明度
     *
     * @param alpha 透明度
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * 设置一个新的纹理
     *
     * @param texId
     */
    public void setTexture(int texId) {
    }

    /**
     * 添加一个效果到队列
     *
     * @return 返回自身
     */
    public BaseSprite addEffect(Effect effect) {
        if (effects == null) {
            effects = new EffectChain();
        }
        effects.add(effect);
        return this;
    }

    /**
     * @return 返回自身
     */
    public BaseSprite startEffects() {
        if (effects != null) {
            effects.start();
        }
        return this;
    }

    protected boolean runEffects(long pastTime) {
        // The boolean comes from the chain's run for this sprite, or is true when no chain exists.
        return effects != null ? effects.run(this, pastTime) : true;
    }

    /**
     * 查询这个渲染保存的精灵是否可视<br/>
     */
    public boolean isVisible() {
        return state == 1;
    }

    protected void applyTransform() {
        //记录上次位置
        this.lastLeft = this.left;
        this.lastTop = this.top;

        //平移
        MatrixStack.translate(this.translateX, this.translateY, 0);
        //转轴
        MatrixStack.translate(this.originX, this.originY, 0);
        // Translating to the origin, rotating about the -z axis and translating back makes the
        // rotation turn about (originX, originY); the scale below uses the same pattern around the
        // pivot.
        MatrixStack.rotate(this.rotation, 0, 0, -1);
        MatrixStack.translate(-this.originX, -this.originY, 0);
        //缩放
        MatrixStack.translate(this.pivotX, this.pivotY, 0);
        MatrixStack.scale(this.scaleX, this.scaleY, 1);
        MatrixStack.translate(-this.pivotX, -this.pivotY, 0);
    }

    /**
     * 释放缓冲区和效果资源
     **/
    public void release() {
        // clear only resets position and limit; both buffers must already exist, so loadVertices
        // and setIndices must have run.
        vertexBuffer.clear();
        indexBuffer.clear();

        if (effects != null) {
            this.effects.release();
        }
    }

}
