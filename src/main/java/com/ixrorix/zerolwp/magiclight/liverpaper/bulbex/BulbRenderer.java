/*
 * Renders a live-wallpaper scene with OpenGL ES 2.0. The scene has a panning background, a bulb
 * that swings on a line under a per-frame spring model, masks that darken everything except lit
 * spots, and particles that stream from the bulb towards a touch. init builds every sprite from
 * BitmapCache on the calling thread and then sets mReady. The first onDrawFrame uploads shaders
 * and textures through loadTextures and sets mStart, and every later frame steps the physics and
 * then draws. onSurfaceChanged rebuilds sizes for portrait or landscape and uses the sprites
 * without null checks, so init must run first. Touch callbacks swap between lit and dark looks by
 * queuing frame and fade effects on the sprites.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.bulbex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.ixrorix.zerolwp.magiclight.R;
import com.ixrorix.zerolwp.magiclight.liverpaper.base.BaseSprite;
import com.ixrorix.zerolwp.magiclight.liverpaper.effect.Effect;
import com.ixrorix.zerolwp.magiclight.liverpaper.effect.EffectListener;
import com.ixrorix.zerolwp.magiclight.liverpaper.effect.FloatEffect;
import com.ixrorix.zerolwp.magiclight.liverpaper.effect.FrameEffect;
import com.ixrorix.zerolwp.magiclight.liverpaper.lifecycle.BitmapCache;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.MatrixStack;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.TextureLoader;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.TextureUploader;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.Vector3;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderFactory;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderProgram;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BulbRenderer implements GLSurfaceView.Renderer {

    /**
     * Source of resources; also passed to each sprite constructor and to shader loading.
     */
    private Context mContext;

    /**
     * Maps each bitmap to its GL texture handle. TextureLoader fills it, every sprite's
     * loadTexture reads it, and the touch handlers look up dark or lit handles in it to swap
     * textures instantly.
     */
    private Map<Bitmap, Integer> mBitmapMap;
    /**
     * Shader programs, filled by ShaderFactory.initPrograms in loadTextures and then handed to
     * each sprite's loadProgram.
     */
    private Map<Integer, ShaderProgram> mHandleCache;

    /**
     * Background quad, wider than the view, whose texture window pans with the home-screen offset.
     */
    private BitmapQuad mBackground;
    /* 灯线 */
    private GlowSprite mBulbLine;
    /**
     * The swinging bulb. updateBulb steps its pivot, velocity, force and angle every frame.
     */
    private BulbSprite mBulbSprite;
    /* 最上层的发光点 */
    private BulbLayer mBulbLayer;
    /**
     * Full-screen nine-patch mask. It is drawn first each frame with blending off, so its colour
     * and alpha seed the framebuffer.
     */
    private MaskSprite mLightMask;
    /**
     * Left light mask, made from the same bitmap as the right one. While no touch is held,
     * updateParticle keeps it centred on the bulb tip.
     */
    private MaskSprite mLightMaskLeft;
    /**
     * Right light mask, centred on the finger by the touch handlers.
     */
    private MaskSprite mLightMaskRight;
    /* 灯光效果 */
    private ParticleSystem mParticleSystem;

    /**
     * Size of the view in pixels. It comes from display metrics until onSurfaceChanged supplies
     * the surface size.
     */
    private float mViewWidth, mViewHeight;
    /**
     * Translation applied to the whole scene in onDrawFrame. onSurfaceChanged sets X so the
     * view-centred content lands in the middle of the wider viewport.
     */
    private float mOffsetX, mOffsetY, mOffsetZ;

    /**
     * Width of the panning area and of the GL viewport. It is twice the width in portrait and
     * twice the height in landscape; the height is the view height.
     */
    private int mRealWidth, mRealHeight;
    /**
     * Landscape flag, forwarded to the background in playForScreen.
     */
    private boolean mIsLand;

    /**
     * Set only at the end of init. It gates startEffect, stopEffect and all touch and pause
     * handlers.
     */
    private boolean mReady;
    /**
     * False until a frame has run loadTextures. stopEffect clears it, so the next frame reloads
     * programs and textures.
     */
    private boolean mStart;

    /**
     * True from touch down to touch up. While it is true, updateParticle stops moving the left
     * mask.
     */
    private boolean mIsUp;

    /**
     * Line length in pixels, 38% of the screen height.
     */
    private int mLineHeight;

    /**
     * Only x is read, in updateBulb, as a steady sideways force. It starts at zero, so the bulb
     * has no drift by default.
     */
    private Vector3 ratio = new Vector3(0, 0, 0);

    /**
     * 构造函数
     * @param context
     */
    public BulbRenderer(Context context) {
        // The constructor only sets flags and empty maps. This leaves every sprite null until
        // init, which the null checks in onDestroy rely on.
        mContext = context;

        mOffsetX = 0;
        mOffsetY = 0;
        mOffsetZ = 0;

        mStart = false;
        mBitmapMap = new HashMap<Bitmap, Integer>();
        mHandleCache = new HashMap<Integer, ShaderProgram>();
        mReady = false;
    }

    /**
     * 初始化渲染对象
     */
    public void init() {

        Resources res = mContext.getResources();

        // Full display size. The sprites are first built at this size and later rebuilt at the
        // real surface size in onSurfaceChanged.
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();

        int width = display.widthPixels;
        int height = display.heightPixels;

        mViewWidth = display.widthPixels;
        mViewHeight = display.heightPixels;

        // alignToPoint in createLightLines transforms through MatrixStack.
        MatrixStack.init();

        /////////// 缓存位图

        BitmapCache.preload(res, new int[] { R.drawable.background, R.drawable.bulb_dark,
                R.drawable.bulb_mid, R.drawable.bulb_lighten, R.drawable.lightdot,
                R.drawable.lightdot_big, R.drawable.light_mask });

        ///////////

        if (width < height) {
            // Portrait only when width is strictly less than height, so a square display is
            // treated as landscape.
            mIsLand = false;
            createPortraitSize(res, width, height);
        } else {
            mIsLand = true;
            createLandSize(res, width, height);
        }

        // The order of these calls matters. createBulbLine reads mLineHeight, which the size
        // methods just set. createLightLines needs mBulbLine. createLightLineAndBulb needs both
        // the bulb and the line length.
        createMask(res, width, height);

        createLightMaskLeft(res);
        createLightMaskRight(res);


        createBulbLine(res, display.density);

        createLightLines();

        createBulbSprite(res);

        createParticleSystem(res);

        createLightLineAndBulb();

        createLightDot(res);

        // Set last so touch events arriving during setup are ignored until every sprite exists.
        mReady = true;

    }

    public void setRatio(Vector3 ratio) {
        // Keeps the caller's object rather than a copy, so later changes to its x are felt by
        // updateBulb on the next frame.
        this.ratio = ratio;
    }
    /**
     * 开始提灯动画效果
     */
    private void beginPullUpEffect() {
        // Intro flicker for the bulb: dark and mid alternate, then the bulb settles on lit.
        Bitmap[] bulbs = new Bitmap[6];
        Bitmap dark = BitmapCache.getCachedBitmap(R.drawable.bulb_dark);
        Bitmap mid = BitmapCache.getCachedBitmap(R.drawable.bulb_mid);
        bulbs[0] = dark;
        bulbs[1] = mid;
        bulbs[2] = dark;
        bulbs[3] = mid;
        bulbs[4] = dark;
        bulbs[5] = BitmapCache.getCachedBitmap(R.drawable.bulb_lighten);

        // Frame windows are 0-300, 300-600, 600-850, 850-1100, 1100-1225 and 1225-1350 ms. They
        // shrink from 300 to 125 ms, so the flicker speeds up, and they end at the 1350 passed
        // below.
        long[] startTime = { 0, 300, 600, 850, 1100, 1225 };
        long[] endTime = { 300, 600, 850, 1100, 1225, 1350 };

        FrameEffect effect = new FrameEffect(0, 3000, 1350, 1, 0, bulbs, startTime,
                endTime, null, mBitmapMap);
        mBulbSprite.addEffect(effect);
    }

    private void beginLineEffect() {
        // Same six-step schedule as beginPullUpEffect, so the line flickers in step with the bulb.
        // The line bitmaps were created in createBulbLine and are read back through
        // getCachedBitmap.
        Bitmap[] lines = new Bitmap[6];
        Bitmap dark = BitmapCache.getCachedBitmap(R.drawable.line_dark);
        Bitmap light = BitmapCache.getCachedBitmap(R.drawable.line_lighten);
        lines[0] = dark;
        lines[1] = light;
        lines[2] = dark;
        lines[3] = light;
        lines[4] = dark;
        lines[5] = light;

        long[] startTime = { 0, 300, 600, 850, 1100, 1225 };
        long[] endTime = { 300, 600, 850, 1100, 1225, 1350 };

        FrameEffect effect = new FrameEffect(0, 3000, 1350, 1, 0, lines, startTime,
                endTime, null, mBitmapMap);
        mBulbLine.addEffect(effect);
    }

    private void beginMaskPullUpEffect() {
        // mLightMaskLeft 的淡入
        FloatEffect effect0 = new FloatEffect(0.0f, 0.5f, 0, 0, 600, 1, 0);
        mLightMaskLeft.addEffect(effect0);

        FloatEffect effect1 = new FloatEffect(0.0f, 0.5f, 600, 0, 500, 1, 0);
        mLightMaskLeft.addEffect(effect1);

        FloatEffect effect2 = new FloatEffect(0.0f, 1.0f, 1100, 0, 250, 1, 0);
        mLightMaskLeft.addEffect(effect2);
    }

    /**
     * 灯方向变亮
     */
    private void beginLineUpEffect() {
        // Two frames of 250 ms each, dark then lit, for 500 ms in total.
        Bitmap[] lines = new Bitmap[2];
        Bitmap dark = BitmapCache.getCachedBitmap(R.drawable.line_dark);
        Bitmap light = BitmapCache.getCachedBitmap(R.drawable.line_lighten);
        lines[0] = dark;
        lines[1] = light;

        long[] startTime = { 0, 250 };
        long[] endTime = { 250, 500 };

        FrameEffect effect = new FrameEffect(0, 0, 500, 1, 0, lines, startTime,
                endTime, null, mBitmapMap);

        mBulbLine.addEffect(effect);
    }

    /**
     * 灯方向变暗
     */
    private void beginLineDownEffect() {
        // The reverse of beginLineUpEffect, lit then dark over the same 500 ms.
        Bitmap[] lines = new Bitmap[2];
        Bitmap dark = BitmapCache.getCachedBitmap(R.drawable.line_dark);
        Bitmap light = BitmapCache.getCachedBitmap(R.drawable.line_lighten);
        lines[0] = light;
        lines[1] = dark;

        long[] startTime = { 0, 250 };
        long[] endTime = { 250, 500 };

        FrameEffect effect = new FrameEffect(0, 0, 500, 1, 0, lines, startTime,
                endTime, null, mBitmapMap);
        mBulbLine.addEffect(effect);
    }

    /**
     * 通知灯状态切换亮
     */
    private void beginMaskUpEffect() {
        // Fades the left mask from 1 to 0 and fades the right mask from 0 to 1, both over 500 ms.
        // Each listener sets its sprite's state when the effect applies.
        FloatEffect effect0 = new FloatEffect(1.0f, 0.0f, 0, 0, 500, 1, 0);
        effect0.setListener(new EffectListener() {

            @Override
            public void apply(Effect effect, BaseSprite sprite, float value) {
                sprite.setState(0);
            }
        });
        mLightMaskLeft.addEffect(effect0);
        FloatEffect effect1 = new FloatEffect(0.0f, 1.0f, 0, 0, 500, 1, 0);
        effect1.setListener(new EffectListener() {
            @Override
            public void apply(Effect effect, BaseSprite sprite, float value) {
                sprite.setState(1);
            }
        });
        // Alpha is zeroed and state 1 is set here, not only in the listener, so the right mask
        // starts transparent as it fades in.
        mLightMaskRight.setAlpha(0.0f);
        mLightMaskRight.addEffect(effect1);
        mLightMaskRight.setState(1);
    }

    /**
     * 通知灯状态切换暗
     */
    private void beginMaskDownEffect() {
        // Mirror of beginMaskUpEffect: the right mask fades out and the left mask fades back in.
        FloatEffect effect0 = new FloatEffect(1.0f, 0.0f, 0, 0, 500, 1, 0);
        effect0.setListener(new EffectListener() {

            @Override
            public void apply(Effect effect, BaseSprite sprite, float value) {
                sprite.setState(0);
            }
        });
        mLightMaskRight.addEffect(effect0);
        FloatEffect effect1 = new FloatEffect(0.0f, 1.0f, 0, 0, 500, 1, 0);
        effect1.setListener(new EffectListener() {
            @Override
            public void apply(Effect effect, BaseSprite sprite, float value) {
                sprite.setState(1);
            }
        });
        mLightMaskLeft.setAlpha(0.0f);
        mLightMaskLeft.addEffect(effect1);
        mLightMaskLeft.setState(1);
    }

    /**
     * 灯闪烁
     */
    private void beginBlinkEffect() {
        // Dark, mid, then lit, each for about a third of 500 ms: 166, 166 and 168 ms.
        Bitmap[] bulbPic = new Bitmap[3];
        Bitmap dark = BitmapCache.getCachedBitmap(R.drawable.bulb_dark);
        Bitmap mid = BitmapCache.getCachedBitmap(R.drawable.bulb_mid);
        Bitmap light = BitmapCache.getCachedBitmap(R.drawable.bulb_lighten);
        bulbPic[0] = dark;
        bulbPic[1] = mid;
        bulbPic[2] = light;

        long[] startTime = { 0, 166, 332 };
        long[] endTime = { 166, 332, 500 };

        FrameEffect effect = new FrameEffect(0, 0, 500, 1, 0, bulbPic, startTime,
                endTime, null, mBitmapMap);
        mBulbSprite.addEffect(effect);
    }

    /**
     * 灯闪烁 翻转
     */
    private void beginBlinkEffectInvert() {
        // Lit, mid, then dark, with 168, 166 and 166 ms slots.
        Bitmap[] bulbPic = new Bitmap[3];
        Bitmap dark = BitmapCache.getCachedBitmap(R.drawable.bulb_dark);
        Bitmap mid = BitmapCache.getCachedBitmap(R.drawable.bulb_mid);
        Bitmap light = BitmapCache.getCachedBitmap(R.drawable.bulb_lighten);
        bulbPic[0] = light;
        bulbPic[1] = mid;
        bulbPic[2] = dark;

        long[] startTime = { 0, 168, 334 };
        long[] endTime = { 168, 334, 500 };

        FrameEffect effect = new FrameEffect(0, 0, 500, 1, 0, bulbPic, startTime, endTime, null,
                mBitmapMap);
        mBulbSprite.addEffect(effect);
    }



    /**
     * Does nothing before init. Afterwards it queues the intro flicker on the bulb and line and
     * the left-mask fade-in.
     */
    public void startEffect() {
        if (mReady) {

            beginPullUpEffect();

            beginLineEffect();

            beginMaskPullUpEffect();


        }
    }

    /**
     * Forgets every texture handle and program. Clearing mStart makes the next onDrawFrame run
     * loadTextures again. The GL objects themselves are not deleted here.
     */
    public void stopEffect() {
        if (mReady) {

            mBitmapMap.clear();
            mHandleCache.clear();
            mStart = false;
        }
    }

    public void playForPreview(float dx, float dy) {

        // Adds a horizontal kick that updateBulb then damps. For example, dx 0.2 adds 3 pixels per
        // frame to the velocity.
        mBulbSprite.velocity.x += dx * 15;
    }

    /**
     * 背景随屏幕滑动
     * @param offsetX
     */
    public void playForScreen(float offsetX) {

        // The texture window starts at offsetX times the hidden width. With mRealWidth 2160 and
        // mViewWidth 1080, an offset of 0.5 starts it at 540.
        mBackground.setTexCoordRange(offsetX * (mRealWidth - mViewWidth), 0, mRealWidth, mIsLand);
    }

    /**
     * 灯光点亮
     * @param x
     * @param y
     */
    public void onPlayOnTouch(float x, float y) {

        if (!mReady) {
            return;
        }
        // The bulb tip lies half the bulb height from the pivot along the angle. At angle π/2,
        // hcos is 0 and hsin is half the height, so the tip is straight below the pivot in y-down
        // screen coordinates.
        float hcos = (float) (Math.cos(mBulbSprite.angle) * (mBulbSprite.bulbHeight * 0.5f));
        float hsin = (float) (Math.sin(mBulbSprite.angle) * (mBulbSprite.bulbHeight * 0.5f));

        float startX = mBulbSprite.pivot.x + hcos;
        float startY = mBulbSprite.pivot.y + hsin;
        Bitmap particle = BitmapCache.getBitmap(mContext.getResources(), R.drawable.lightdot);

        // Particles start at the bulb tip and head for the touch point (x, y).
        mParticleSystem.spawnParticles(startX, startY, particle, x, y, true);
        // State 1 is held while pressed. onUpOnTouch and onSurfaceChanged reset it to 0.
        mBulbLayer.setState(1);

        // Converts y-down screen pixels to centred y-up coordinates. On a 1080x1920 view, a touch
        // at (540, 0) becomes (0, 960).
        float worldX = x - mViewWidth * 0.5f;
        float worldY = mViewHeight * 0.5f - y;

        positionLightMaskXY(worldX, worldY);
        positionLightMaskRightXY(worldX, worldY);

        // Queues the line dimming, the bulb going from lit to dark, and the swap from the left
        // mask to the right mask.
        beginLineDownEffect();
        beginBlinkEffectInvert();
        beginMaskUpEffect();

        // Besides the queued effects, the dark textures are bound at once. When no handle has been
        // uploaded yet, -1 is passed instead.
        Integer darkBulb = mBitmapMap.get(BitmapCache.getCachedBitmap(R.drawable.bulb_dark));
        if (darkBulb != null) {
            mBulbSprite.setTexture(darkBulb);
        } else {
            mBulbSprite.setTexture(-1);
        }

        Integer darkLine = mBitmapMap.get(BitmapCache.getCachedBitmap(R.drawable.line_dark));
        if (darkLine != null) {
            mBulbLine.setTexture(darkLine);
        } else {
            mBulbLine.setTexture(-1);
        }

        mIsUp = true;
    }

    /**
     * Retargets the particles and keeps the glow layer and right mask under the finger, using the
     * same coordinate conversion as onPlayOnTouch.
     */
    public void onMoveOnTouch(float x, float y) {
        if (!mReady) {
            return;
        }
        mParticleSystem.moveTargets(x, y);

        float worldX = x - mViewWidth * 0.5f;
        float worldY = mViewHeight * 0.5f - y;

        positionLightMaskXY(worldX, worldY);
        positionLightMaskRightXY(worldX, worldY);
    }

    public void onUpOnTouch(float x, float y) {
        if (!mReady) {
            return;
        }
        // Reverses onPlayOnTouch: the glow state drops to 0, tracking stops, and the bulb, masks
        // and line run their dark-to-lit effects.
        mBulbLayer.setState(0);
        float worldX = x - mViewWidth * 0.5f;
        float worldY = mViewHeight * 0.5f - y;

        positionLightMaskXY(worldX, worldY);
        positionLightMaskRightXY(worldX, worldY);

        mParticleSystem.stopTracking();
        beginBlinkEffect();
        beginMaskDownEffect();
        beginLineUpEffect();
        mIsUp = false;

    }

    public void onPause() {
        if (!mReady) {
            return;
        }
        // Stops particle tracking as onUpOnTouch does, but queues no effects and leaves mIsUp
        // unchanged.
        mParticleSystem.stopTracking();
    }

    /**
     * 灯光移动跟随
     */
    private void positionLightMaskXY(float x, float y) {
        // Moves mBulbLayer, not a mask, so the glow dot is centred on the point; mLightMask is
        // left alone.
        float w = mBulbLayer.getWidth();
        float h = mBulbLayer.getHeight();

        // Centres the quad on (x, y) in y-up space. The names are swapped relative to
        // positionLightMaskRightXY but the values match: for w 200 and h 100 at (0, 0) both pass
        // -100, 100, 50, -50 in the same order.
        float left = x - w * 0.5f;
        float bottom = y + h * 0.5f;
        float right = left + w;
        float top = bottom - h;

        mBulbLayer.updateVertices(left, right, bottom, top);
        mBulbLayer.setBounds(left, right, bottom, top, 0);
    }

    /**
     * 灯光移动跟随
     */
    private void positionLightMaskRightXY(float x, float y) {
        float w = mLightMaskRight.getWidth();
        float h = mLightMaskRight.getHeight();

        // Centres the right mask on (x, y) in y-up space. For a 400x400 mask at (100, 200), this
        // gives left -100, right 300, top 400 and bottom 0.
        float left = x - w * 0.5f;
        float right = left + w;
        float top = y + h * 0.5f;
        float bottom = top - h;

        mLightMaskRight.setVertices(left, right, top, bottom);
        mLightMaskRight.setBounds(left, right, top, bottom, 0);
    }

    /**
     * 横屏
     * @param res
     * @param width
     * @param height
     */
    private void createLandSize(Resources res, int width, int height) {
        // In landscape the panning area is two screen heights wide. The line is 38% of the height,
        // truncated: for a height of 1080 that is 410.
        mRealWidth = height * 2;
        mRealHeight = height;

        mLineHeight = (int) (height * 0.38f);

        createBackgroundLand(res);
    }

    /**
     * 竖屏
     * @param res
     * @param width
     * @param height
     */
    private void createPortraitSize(Resources res, int width, int height) {
        // In portrait the panning area is two screen widths wide. The line is 38% of the height,
        // truncated: for 1920 that is 729.
        mRealWidth = width * 2;
        mRealHeight = height;

        mLineHeight = (int) (height * 0.38f);

        createBackgroundPortrait(res);
    }

    /**
     * 创建背景 横屏
     * @param res
     */
    private void createBackgroundLand(Resources res) {
        // The quad covers the view centred on the origin. Its horizontal texture range is the
        // view's slice of mRealWidth shifted by mOffsetX, which is still 0 during init.
        float left = -mViewWidth * 0.5f;
        float right = mViewWidth * 0.5f;
        float top = mViewHeight * 0.5f;
        float bottom = -mViewHeight * 0.5f;

        Bitmap bitmap = BitmapCache.getBitmap(res, R.drawable.background);
        BitmapQuad bgQuad = new BitmapQuad(bitmap);
        bgQuad.buildQuads(
                -mOffsetX / mRealWidth, (mViewWidth - mOffsetX) / mRealWidth, 0,
                mViewHeight / mViewWidth, 1);
        bgQuad.buildIndices(1);
        bgQuad.setSize(left, right, top, bottom, 0);
        Vector3[] vertices = new Vector3[4];
        // Corner order is right-top, left-top, left-bottom, right-bottom, the same order used by
        // every quad built in this class.
        vertices[0] = new Vector3(right, top, 0);
        vertices[1] = new Vector3(left, top, 0);
        vertices[2] = new Vector3(left, bottom, 0);
        vertices[3] = new Vector3(right, bottom, 0);
        bgQuad.loadVertices(vertices);
        mBackground = bgQuad;
    }

    /**
     * 创建最上层的发光点
     * @param res
     */
    private void createLightDot(Resources res) {
        float left = 0;
        float right;
        float top = 0;
        float bottom;
        Bitmap bitmap = BitmapCache.getBitmap(res, R.drawable.lightdot_big);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        mBulbLayer = new BulbLayer(mContext, bitmap);
        mBulbLayer.buildIndices(1);
        mBulbLayer.buildTexCoords(1);

        // Built with its top left at the origin; positionLightMaskXY moves it to the touch point.
        right = width;
        bottom = -height;

        Vector3[] vertices = new Vector3[4];
        vertices[0] = new Vector3(right, top, 0);
        vertices[1] = new Vector3(left, top, 0);
        vertices[2] = new Vector3(left, bottom, 0);
        vertices[3] = new Vector3(right, bottom, 0);

        mBulbLayer.loadVertices(vertices);
        mBulbLayer.setBounds(left, right, top, bottom, 0);
    }

    /**
     * 创建背景 竖屏
     * @param res
     */
    private void createBackgroundPortrait(Resources res) {
        // Same as createBackgroundLand except the fourth buildQuads argument is 1 instead of the
        // height-to-width ratio.
        float left = -mViewWidth * 0.5f;
        float right = mViewWidth * 0.5f;
        float top = mViewHeight * 0.5f;
        float bottom = -mViewHeight * 0.5f;

        Bitmap bitmap = BitmapCache.getBitmap(res, R.drawable.background);
        BitmapQuad bgQuad = new BitmapQuad(bitmap);
        bgQuad.buildQuads(
                -mOffsetX / mRealWidth, (mViewWidth - mOffsetX) / mRealWidth, 0, 1,
                1);
        bgQuad.buildIndices(1);
        bgQuad.setSize(left, right, top, bottom, 0);
        Vector3[] vertices = new Vector3[4];
        vertices[0] = new Vector3(right, top, 0);
        vertices[1] = new Vector3(left, top, 0);
        vertices[2] = new Vector3(left, bottom, 0);
        vertices[3] = new Vector3(right, bottom, 0);
        bgQuad.loadVertices(vertices);
        mBackground = bgQuad;
    }

    /**
     * 初始化灯的位置
     */
    private void createLightLineAndBulb() {
        // velocity is stepped in updateBulb. A random start in [-1, 1) sets the bulb swinging a
        // little on launch.
        mBulbSprite.velocity.x = (float) (Math.random() * 2 - 1);
        mBulbSprite.velocity.y = 0;
        // Hangs the bulb at the centre, one line length below the top. This matches the height
        // updateBulb pulls it towards at angle π/2.
        mBulbSprite.pivot.x = mViewWidth * 0.5f;
        mBulbSprite.pivot.y = mBulbLine.length;
        // The view's top-left corner in centred y-up space, (-w/2, h/2), is passed so the y-down
        // sprite coordinates can be placed. The same pair is used by alignToPoint and
        // applyBulbTransform.
        mBulbSprite.layoutBulb(-mViewWidth * 0.5f, mViewHeight * 0.5f);
    }

    /**
     * 更新灯线
     * @param res
     */
    private void updateLightLineAndBulb(Resources res) {
        // The old line textures must go before the nine-patches are rebuilt at the new height.
        // Each map entry is removed, the bitmap recycled, and the GL texture deleted. This is
        // skipped when no handle exists yet.
        Bitmap dark = BitmapCache.getCachedBitmap(R.drawable.line_dark);
        Integer handle = mBitmapMap.get(dark);
        if (handle != null) {
            mBitmapMap.remove(dark);
            BitmapCache.recycle(R.drawable.line_dark);
            TextureUploader.deleteTexture(handle);
        }

        Bitmap light = BitmapCache.getCachedBitmap(R.drawable.line_lighten);
        handle = mBitmapMap.get(light);
        if (handle != null) {
            mBitmapMap.remove(light);
            BitmapCache.recycle(R.drawable.line_lighten);
            TextureUploader.deleteTexture(handle);
        }

        // Line length becomes 38% of the new surface height. Length and lineHeight are kept equal,
        // so the spring target in updateBulb matches the hanging position.
        int height = (int) (mViewHeight * 0.38f);
        mLineHeight = height;
        mBulbLine.length = height;
        mBulbLine.lineHeight = height;
        // One handles array is shared by both uploads and by loadTexture below.
        int[] handles = new int[1];
        TextureLoader.loadCached(
                BitmapCache.getNinePatchBitmap(res, R.drawable.line_dark, (int) mBulbLine.lineWidth,
                        height), handles, mBitmapMap);
        TextureLoader.loadCached(
                BitmapCache.getNinePatchBitmap(res, R.drawable.line_lighten,
                        (int) mBulbLine.lineWidth, height), handles, mBitmapMap);
        // The line is left showing the lit bitmap after a resize.
        mBulbLine.bitmap = BitmapCache.getCachedBitmap(R.drawable.line_lighten);
        mBulbLine.loadTexture(mBitmapMap, handles, true);

        mBulbLine.position.x = mViewWidth * 0.5f;
        mBulbLine.position.y = mBulbLine.length;
        mBulbLine.offset.x = mViewWidth * 0.5f;
        mBulbLine.offset.y = 0;
        mBulbLine.alignToPoint(-mViewWidth * 0.5f, mViewHeight * 0.5f);
    }

    /**
     * 灯线移到灯下
     */
    private void updateLightLineAndBulbPosition() {
        // Copies the pivot that updateBulb just moved into the line's position. The line's offset
        // stays at the top-centre anchor.
        mBulbLine.position.x = mBulbSprite.pivot.x;
        mBulbLine.position.y = mBulbSprite.pivot.y;
    }

    /**
     * 更新阴影
     * @param res
     */
    private void updateMask(Resources res) {
        // Drops the old mask from the map and rebuilds its nine-patch at the new surface size,
        // then uploads it and refits the vertices to the full view.
        Bitmap bitmap = BitmapCache.getCachedBitmap(R.drawable.mask);
        mBitmapMap.remove(bitmap);
        BitmapCache.recycle(R.drawable.mask);
        bitmap = BitmapCache.getNinePatchBitmap(res, R.drawable.mask, (int) mViewWidth,
                (int) mViewHeight);
        mLightMask.setBitmap(bitmap);
        TextureUploader.deleteTexture(mLightMask.getTexture());
        int[] handle = new int[1];
        mLightMask.loadTexture(mBitmapMap, handle, true);

        float left = -mViewWidth * 0.5f;
        float right = mViewWidth * 0.5f;
        float top = mViewHeight * 0.5f;
        float bottom = -mViewHeight * 0.5f;

        mLightMask.setVertices(left, right, top, bottom);
        mLightMask.setBounds(left, right, top, bottom, 0);
    }

    /**
     * 重置灯的位置和纹理
     */
    private void resetBulbPosition() {
        // Same start as createLightLineAndBulb, plus the angle reset to hanging straight down. The
        // lit bulb texture is rebound, or loaded if no handle exists yet.
        mBulbSprite.velocity.x = (float) (Math.random() * 2 - 1);
        mBulbSprite.velocity.y = 0;
        mBulbSprite.pivot.x = mViewWidth * 0.5f;
        mBulbSprite.pivot.y = mBulbLine.length;
        // 初始角度 π/2
        mBulbSprite.angle = (float) (Math.PI / 2);
        Integer litBulb = mBitmapMap.get(BitmapCache.getCachedBitmap(R.drawable.bulb_lighten));
        if (litBulb == null) {
            int[] handles = new int[1];
            mBulbSprite.loadTexture(mBitmapMap, handles, true);
        } else {
            mBulbSprite.setTexture(litBulb);
        }
    }

    /**
     * 第二层灯
     * @param res
     * @param width
     * @param height
     */
    private void createMask(Resources res, int width, int height) {
        // The nine-patch is stretched to the full display size, so the mask covers the whole view.
        Bitmap bitmap = BitmapCache.getNinePatchBitmap(res, R.drawable.mask, width, height);
        mLightMask = new MaskSprite(mContext, bitmap);

        float left = -width * 0.5f;
        float right = width * 0.5f;
        float top = height * 0.5f;
        float bottom = -height * 0.5f;

        Vector3[] vertices = new Vector3[4];
        vertices[0] = new Vector3(right, top, 0);
        vertices[1] = new Vector3(left, top, 0);
        vertices[2] = new Vector3(left, bottom, 0);
        vertices[3] = new Vector3(right, bottom, 0);

        mLightMask.loadVertices(vertices);
        mLightMask.setBounds(left, right, top, bottom, 0);
        mLightMask.buildIndices(1);
        mLightMask.createTexCoords(1);
    }

    /**
     * 灯光遮罩
     * @param res
     */
    private void createLightMaskLeft(Resources res) {
        // Sized to the bitmap's own pixels and centred on the origin until updateParticle moves
        // it.
        Bitmap bitmap = BitmapCache.getBitmap(res, R.drawable.light_mask);
        mLightMaskLeft = new MaskSprite(mContext, bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float left = -width * 0.5f;
        float right = width * 0.5f;
        float top = height * 0.5f;
        float bottom = -height * 0.5f;

        Vector3[] vertices = new Vector3[4];
        vertices[0] = new Vector3(right, top, 0);
        vertices[1] = new Vector3(left, top, 0);
        vertices[2] = new Vector3(left, bottom, 0);
        vertices[3] = new Vector3(right, bottom, 0);

        mLightMaskLeft.loadVertices(vertices);
        mLightMaskLeft.setBounds(left, right, top, bottom, 0);
        mLightMaskLeft.buildIndices(1);
        mLightMaskLeft.createTexCoords(1);
    }

    /**
     * 灯光遮罩
     * @param res
     */
    private void createLightMaskRight(Resources res) {
        Bitmap bitmap = BitmapCache.getBitmap(res, R.drawable.light_mask);
        mLightMaskRight = new MaskSprite(mContext, bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float left = -width * 0.5f;
        float right = width * 0.5f;
        float top = height * 0.5f;
        float bottom = -height * 0.5f;

        Vector3[] vertices = new Vector3[4];
        vertices[0] = new Vector3(right, top, 0);
        vertices[1] = new Vector3(left, top, 0);
        vertices[2] = new Vector3(left, bottom, 0);
        vertices[3] = new Vector3(right, bottom, 0);

        mLightMaskRight.loadVertices(vertices);
        mLightMaskRight.setBounds(left, right, top, bottom, 0);
        mLightMaskRight.buildIndices(1);
        mLightMaskRight.createTexCoords(1);
        // Only the right mask starts in state 0. The left mask's state is left at whatever
        // MaskSprite sets by default.
        mLightMaskRight.setState(0);
    }

    private void createBulbLine(Resources res, float density) {
        mBulbLine = new GlowSprite();

        // A 22 dp line width divided by 1.5. At density 3.0 this is 44 pixels.
        mBulbLine.lineWidth = (22.0f * density) / 1.5f;

        mBulbLine.length = mLineHeight;
        mBulbLine.lineHeight = mLineHeight;
        mBulbLine.bitmap = BitmapCache.getNinePatchBitmap(res, R.drawable.line_dark,
                (int) mBulbLine.lineWidth, (int) mBulbLine.length);
        // The lit line is built at the same size, but the return value is not kept; later code
        // reads line_lighten back through getCachedBitmap.
        BitmapCache.getNinePatchBitmap(res, R.drawable.line_lighten, (int) mBulbLine.lineWidth,
                (int) mBulbLine.length);
        mBulbLine.buildIndices(1);
        mBulbLine.createTexCoords(1);
    }

    /**
     * 创建灯线
     */
    private void createLightLines() {
        // The anchor (offset) is at the top centre in y-down pixels. The position starts one line
        // length below it.
        mBulbLine.position.x = mViewWidth * 0.5f;
        mBulbLine.position.y = mBulbLine.length;
        mBulbLine.offset.x = mViewWidth * 0.5f;
        mBulbLine.offset.y = 0;
        mBulbLine.createVertices(-mViewWidth * 0.5f, mViewHeight * 0.5f);
        mBulbLine.alignToPoint(-mViewWidth * 0.5f, mViewHeight * 0.5f);
    }

    private void createBulbSprite(Resources res) {
        // The bulb's size comes from the dark bitmap. Its texture is not uploaded until
        // loadTextures.
        Bitmap bitmap = BitmapCache.getBitmap(res, R.drawable.bulb_dark);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        mBulbSprite = new BulbSprite();
        mBulbSprite.buildIndices(1);
        mBulbSprite.buildTexCoords(1);
        mBulbSprite.bulbWidth = width;
        mBulbSprite.bulbHeight = height;
        mBulbSprite.bitmap = bitmap;
    }

    /**
     * 创建灯光效果
     * @param res
     */
    private void createParticleSystem(Resources res) {
        Bitmap bitmap = BitmapCache.getBitmap(res, R.drawable.lightdot);
        mParticleSystem = new ParticleSystem(mViewWidth, mViewHeight, bitmap);
    }

    public void onDestroy() {
        // Each release is null-checked, so this also runs when init never completed. The maps are
        // cleared after the releases.
        if (mParticleSystem != null) {
            mParticleSystem.reset();
        }
        if (mBulbLayer != null) {
            mBulbLayer.release();
        }
        if (mLightMask != null) {
            mLightMask.release();
        }
        if (mLightMaskRight != null) {
            mLightMaskRight.release();
        }
        if (mLightMaskLeft != null) {
            mLightMaskLeft.release();
        }
        if (mBackground != null) {
            mBackground.release();
        }
        if (mBulbLine != null) {
            mBulbLine.release();
        }
        if (mBulbSprite != null) {
            mBulbSprite.release();
        }

        mHandleCache.clear();
        mBitmapMap.clear();
    }

    /**
     * 更新竖屏提灯对象的大小
     */
    private void updatePortrait() {
        Resources res = mContext.getResources();
        // The line is rebuilt before resetBulbPosition because that method reads mBulbLine.length.
        updateLightLineAndBulb(res);
        updateMask(res);
        resetBulbPosition();
        mParticleSystem.resize(mViewWidth, mViewHeight);

        float left = -mViewWidth * 0.5f;
        float right = mViewWidth * 0.5f;
        float top = mViewHeight * 0.5f;
        float bottom = -mViewHeight * 0.5f;
        // With mOffsetX at -w/2 and mRealWidth at 2w, the background samples u from 0.25 to 0.75,
        // the middle half of the image.
        float texCoord1 = -mOffsetX / mRealWidth;
        float texCoord2 = (mViewWidth - mOffsetX) / mRealWidth;
        mBackground.setSize(left, right, top, bottom, 0);
        mBackground.setTexCoordRect(texCoord1, texCoord2, 0, 1);
        mBackground.setVertexRect(left, right, top, bottom);
    }

    /**
     * 加载纹理
     */
    private void loadTextures() {
        // mBackground is non-null only after init, so before init this does nothing. Programs are
        // compiled first, then every cached bitmap is uploaded into mBitmapMap, then each sprite
        // binds its program and texture. One handles array is reused throughout.
        if (mBackground != null) {
            ShaderFactory.initPrograms(mHandleCache, mContext);
            TextureLoader.loadAll(BitmapCache.getAllBitmaps(), mBitmapMap);
            mBackground.loadProgram(mHandleCache, mContext);
            int[] handles = new int[1];
            mBackground.loadTexture(mBitmapMap, handles);
            mBulbLine.loadProgram(mHandleCache, mContext);
            mBulbLine.loadTexture(mBitmapMap, handles, true);
            mBulbSprite.loadProgram(mHandleCache, mContext);
            mBulbSprite.loadTexture(mBitmapMap, handles, true);
            mParticleSystem.loadShader(mHandleCache, mContext);
            mParticleSystem.loadTexture(mBitmapMap, handles, true);
            mBulbLayer.loadShader(mHandleCache, mContext);
            mBulbLayer.loadTexture(mBitmapMap, handles, true);
            mLightMask.loadProgram(mHandleCache, mContext);
            mLightMask.loadTexture(mBitmapMap, handles, true);
            mLightMaskLeft.loadProgram(mHandleCache, mContext);
            mLightMaskLeft.loadTexture(mBitmapMap, handles, true);
            mLightMaskRight.loadProgram(mHandleCache, mContext);
            mLightMaskRight.loadTexture(mBitmapMap, handles, true);
        }
    }

    /**
     * 提灯更新
     */
    private void updateBulb() {
        float dy = mBulbSprite.pivot.y - mBulbLine.offset.y;
        float dx = mBulbSprite.pivot.x - mBulbLine.offset.x;
        // Angle of the pivot as seen from the anchor. A pivot straight below the anchor (dx 0, dy
        // positive) gives π/2.
        float finalAngle = (float) Math.atan2(dy, dx);

        // 在重心基础上施力
        mBulbSprite.angle += (finalAngle - mBulbSprite.angle) * 0.1f;

        // Target height for the pivot is the line anchor plus lineHeight along the current angle.
        // At π/2 it is exactly one line length below the anchor.
        dy = (float) (mBulbLine.offset.y + Math.sin(mBulbSprite.angle) * mBulbLine.lineHeight);

        // force is this frame's push. It is 2% of the offset back towards the anchor horizontally
        // and 2% towards the target height vertically, plus ratio.x * 0.2 as a steady sideways
        // push set through setRatio.
        mBulbSprite.force.x = (mBulbLine.offset.x - mBulbSprite.pivot.x) * 0.02f + ratio.x * 0.2f;
        mBulbSprite.force.y = (dy - mBulbSprite.pivot.y) * 0.02f;

        mBulbSprite.velocity.x += mBulbSprite.force.x;
        mBulbSprite.velocity.y += mBulbSprite.force.y;
        // velocity gains the force, then loses 10% each frame. With no further force a push
        // decays to about 35% after ten frames (0.9^10 ≈ 0.349).
        mBulbSprite.velocity.x *= 0.9f;
        mBulbSprite.velocity.y *= 0.9f;
        // Each frame applies one step with no time delta, so the swing speed is tied to the frame
        // rate.
        mBulbSprite.pivot.x += mBulbSprite.velocity.x;
        mBulbSprite.pivot.y += mBulbSprite.velocity.y;
    }

    private void drawBulbLine(long currentTimeMillis) {
        // Push and pop keep the line's alignment transform from leaking into later draws.
        // drawBulbSprite does the same for the bulb.
        MatrixStack.push();
        mBulbLine.alignToPoint(-mViewWidth * 0.5f, mViewHeight * 0.5f);
        mBulbLine.draw(currentTimeMillis, 1.0f);
        MatrixStack.pop();
    }

    private void drawBulbSprite(long currentTimeMillis) {
        MatrixStack.push();
        mBulbSprite.applyBulbTransform(-mViewWidth * 0.5f, mViewHeight * 0.5f);
        mBulbSprite.draw(currentTimeMillis, 1.0f);
        MatrixStack.pop();
    }

    /**
     * 粒子跟随灯的位置，灯未按下时遮罩也跟随
     */
    private void updateParticle() {
        // Same bulb-tip point as in onPlayOnTouch, recomputed after this frame's physics step.
        float hsin = (float) (mBulbSprite.bulbHeight * 0.5f * Math.sin(mBulbSprite.angle));
        float hcos = (float) (mBulbSprite.bulbHeight * 0.5f * Math.cos(mBulbSprite.angle));
        float startX = mBulbSprite.pivot.x + hcos;
        float startY = mBulbSprite.pivot.y + hsin;

        // Idle particles follow the tip as the bulb swings.
        mParticleSystem.moveIdleTargets(startX, startY);

        // Only while not pressed; during a touch the left mask stays put as beginMaskUpEffect
        // fades it out. The bulb point is converted to centred y-up space and the left mask is
        // centred on it.
        if (!mIsUp && mLightMaskLeft.isVisible()) {
            float worldX = startX - mViewWidth * 0.5f;
            float worldY = mViewHeight * 0.5f - startY;

            float offsetX = mLightMaskLeft.getWidth() * 0.5f;
            float offsetY = mLightMaskLeft.getHeight() * 0.5f;

            mLightMaskLeft.setVertices(
                    worldX - offsetX,
                    worldX + offsetX,
                    worldY + offsetY,
                    worldY - offsetY);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Frames do not draw until a frame has loaded textures, so the first visible frame is the
        // second one after start or stopEffect.
        if (mStart) {

            long currentTimeMillis = System.currentTimeMillis();

            // Physics runs first, then the line copies the pivot, then the particles follow the
            // tip, so drawing uses this frame's positions.
            updateBulb();

            updateLightLineAndBulbPosition();

            updateParticle();

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            MatrixStack.push();
            // Moves view-centred content to the middle of the wider viewport set in
            // onSurfaceChanged.
            MatrixStack.translate(mOffsetX, mOffsetY, mOffsetZ);

            // Blending is off here, either by GL default or by the disable at the end of the
            // previous frame, so the mask writes its colour and alpha directly.
            mLightMask.draw(currentTimeMillis, 1.0f);

            GLES20.glEnable(GLES20.GL_BLEND);

            // The source colour is discarded and the framebuffer, alpha included, is scaled by one
            // minus the mask's alpha. A light mask with alpha 0.8 over alpha 1 leaves 0.2.
            GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            mLightMaskLeft.draw(currentTimeMillis, 1.0f);

            mLightMaskRight.draw(currentTimeMillis, 1.0f);

            // Background colour is scaled by one minus the remaining alpha and replaces the pixel.
            // Where alpha is still 1 the result is black; at 0.2 the background shows at 80%.
            GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ZERO);

            mBackground.draw();

            // Standard over-compositing for premultiplied colours, used for the line, the
            // particles, the bulb and the glow layer.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            drawBulbLine(currentTimeMillis);

            // Runs between the line and the bulb, so the bulb draws over whatever the particles
            // render.
            mParticleSystem.update();

            drawBulbSprite(currentTimeMillis);

            mBulbLayer.draw(currentTimeMillis, 1.0f);

            MatrixStack.pop();

            // Leaves blending off so the next frame's mLightMask draw is unblended.
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            loadTextures();

            // 加载纹理后，才开始图片的各种效果
            mStart = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Clears particles and the glow state before the size branch.
        mBulbSprite.startEffects();
        mBulbLine.startEffects();
        mParticleSystem.clearParticles();
        mBulbLayer.setState(0);
        if (width < height) {
            mIsLand = false;

            mViewWidth = width;
            mViewHeight = height;

            // The viewport is 2w wide and the ortho range is -w to w, a 1:1 scale. Shifting by
            // -w/2 puts centred content at the middle of the surface: for w 1080, world -540 maps
            // to pixel 540.
            mOffsetX = -0.5f * mViewWidth;
            mOffsetY = 0;
            mOffsetZ = 0;
            mRealWidth = width * 2;
            mRealHeight = height;

            GLES20.glViewport(0, 0, mRealWidth, mRealHeight);
            // The vertical range of -h/2 to h/2 over a viewport h high is also 1:1.
            MatrixStack.setOrtho(-width, width, -height * 0.5f, height * 0.5f, 10, 30);
            updatePortrait();
        } else {
            mIsLand = true;
            mViewWidth = width;
            mViewHeight = height;

            // For a 1920x1080 surface this is -120. The centred content lands at world -120, which
            // maps to pixel 960, the middle of the surface.
            mOffsetX = 0.5f * (width - height * 2);
            mOffsetY = 0;
            mOffsetZ = 0;
            mRealWidth = height * 2;
            mRealHeight = height;

            GLES20.glViewport(0, 0, mRealWidth, mRealHeight);
            MatrixStack.setOrtho(-mRealWidth * 0.5f, mRealWidth * 0.5f, -height * 0.5f,
                    height * 0.5f, 10, 30);
            updateLandscape();
        }
        // The camera sits at z 20 looking at the origin with y up. Sprites at z 0 are 20 away,
        // inside the 10-30 depth range.
        MatrixStack.setLookAt(0.0f, 0.0f, 20.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        MatrixStack.init();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Clearing alpha to 1 feeds the blend chain in onDrawFrame, where any pixel left at alpha
        // 1 hides the background.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * 更新横屏提灯对象的大小
     */
    private void updateLandscape() {
        Resources res = mContext.getResources();
        updateLightLineAndBulb(res);
        updateMask(res);
        resetBulbPosition();
        mParticleSystem.resize(mViewWidth, mViewHeight);

        float left = -mViewWidth * 0.5f;
        float right = mViewWidth * 0.5f;
        float top = mViewHeight * 0.5f;
        float bottom = -mViewHeight * 0.5f;
        // For 1920x1080, mOffsetX is -120, so u runs from about 0.056 (120/2160) to 0.944
        // (2040/2160). The factor is 0.5625.
        float texCoord1 = -mOffsetX / mRealWidth;
        float texCoord2 = (mViewWidth - mOffsetX) / mRealWidth;
        float factor = mViewHeight / mViewWidth;
        mBackground.setSize(left, right, top, bottom, 0);
        mBackground.setTexCoordRect(texCoord1, texCoord2, 0, factor);
        mBackground.setVertexRect(left, right, top, bottom);
    }
}
