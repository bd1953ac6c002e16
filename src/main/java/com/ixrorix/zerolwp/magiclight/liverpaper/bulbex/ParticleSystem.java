/*
 * Runs two groups of particles that share one bitmap's texture and one texture program. Twenty
 * ambient particles drift by a random walk and wrap around past the screen edges. Flyers are
 * spawned eight at a time and step each frame along a curved path toward a target. Once a flyer is
 * within 5 units and no longer following, it moves to finished, is taken out of flyers and has its
 * buffers cleared. update both moves and draws every particle, so loadShader and loadTexture must
 * succeed before the first update.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.bulbex;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.TextureLoader;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.MatrixTextureProgram;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderFactory;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderProgram;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParticleSystem {
    /**
     * Half the bitmap size. Spawn points and targets are shifted left and up by these amounts so
     * the given point is the bitmap's centre; for example, a 64-wide bitmap and an x of 100 give
     * 68.
     */
    private float halfBitmapWidth;
    private Bitmap bitmap;
    private List<Particle> flyers;
    /**
     * Flyers that arrived during the current update. They are removed from flyers after the loop,
     * so the list is not changed while it is being iterated.
     */
    private List<Particle> finished;
    private Particle[] particles;
    public MatrixTextureProgram shader;
    public int textureId;
    /**
     * Screen size used for wrapping and for the half-screen offsets. The constructor replaces
     * these defaults.
     */
    private float width = 480.0f;
    private float height = 800.0f;
    private float halfBitmapHeight;
    /**
     * False after a spawn. It stays false while any flyer is still travelling; while it is true,
     * update skips the flyer pass.
     */
    private boolean settled = false;

    public ParticleSystem(float width, float height, Bitmap bitmap) {
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.halfBitmapWidth = this.bitmap.getWidth() * 0.5f;
        this.halfBitmapHeight = this.bitmap.getHeight() * 0.5f;
        this.flyers = new ArrayList<Particle>();
        this.finished = new ArrayList<Particle>();
        this.settled = true;
        initParticles();
    }

    /**
     * Only ambient particles change here: each one swaps its velX and velY. Positions are left
     * alone, and any particle now outside the new size is wrapped by keepOnScreen on the next
     * update. Flyers keep their state.
     */
    public void resize(float width, float height) {
        this.width = width;
        this.height = height;
        int count = this.particles.length;
        for (int i = 0; i < count; i++) {
            Particle particle = this.particles[i];
            float f = particle.velX;
            particle.velX = particle.velY;
            particle.velY = f;
        }
    }

    /**
     * Drops all flyers, including those waiting in finished, and clears their buffers. The ambient
     * particles stay.
     */
    public void clearParticles() {
        for (Particle particle : this.flyers) {
            particle.releaseBuffers();
        }
        for (Particle particle2 : this.finished) {
            particle2.releaseBuffers();
        }
        this.flyers.clear();
        this.finished.clear();
    }

    /**
     * Creates twenty ambient particles at 0.2 to 0.3 of the bitmap size, spread uniformly over the
     * screen. velX lies in [-1, 1) and velY in (-3, -1], so posY keeps falling; updateVertices,
     * which draws ty - y, turns this into a growing drawn y.
     */
    public void initParticles() {
        int m = 20;
        this.particles = new Particle[m];
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        for (int i = 0; i < m; i++) {
            float scale = (float) (0.2f + (Math.random() * 0.1f));
            Particle p = new Particle(width * scale, scale * height, false);
            p.velX = (float) ((Math.random() * 2.0d) - 1.0d);
            p.velY = (float) (-(1.0d + (Math.random() * 2.0d)));
            p.posX = (float) (Math.random() * this.width);
            p.posY = (float) (Math.random() * this.height);
            this.particles[i] = p;
        }
    }

    /**
     * Uses the same cache lookup as BulbLayer.loadTexture, without effects. A result of -1 from
     * TextureLoader clears loaded.
     */
    public boolean loadTexture(Map<Bitmap, Integer> bitmaps, int[] texId, boolean loaded) {
        Integer id = bitmaps.get(this.bitmap);
        if (id == null) {
            this.textureId = TextureLoader.loadCached(this.bitmap, texId, bitmaps);
            loaded &= this.textureId != -1;
        } else {
            this.textureId = id.intValue();
        }
        return loaded;
    }

    public boolean loadShader(Map<Integer, ShaderProgram> shaders, Context context) {
        ShaderProgram shader = shaders.get(ShaderProgram.PROGRAM_TEXTURE);
        if (shader == null) {
            shader = ShaderFactory.getProgram(ShaderProgram.PROGRAM_TEXTURE, "vertex.sh", "frag.sh", shaders, context);
        }
        if (shader != null) {
            // Throws ClassCastException if the shader stored under PROGRAM_TEXTURE is not a
            // MatrixTextureProgram.
            this.shader = (MatrixTextureProgram) shader;
            return true;
        }
        return false;
    }

    /**
     * Adds eight flyers at the same start point, each 0.3 to 1.0 of the bitmap size. velX equals
     * velY and sets the fraction of the way to the steering point covered per step; the bands run
     * from 0.04 to 0.18, each 0.02 wide. The angles are four positive and four negative values of
     * equal size, so the flyers bend out to both sides.
     */
    public void spawnParticles(float startX, float startY, Bitmap out, float targetX, float targetY, boolean follows) {
        this.settled = false;
        float left = startX - this.halfBitmapWidth;
        float top = startY - this.halfBitmapHeight;
        float targetLeft = targetX - this.halfBitmapWidth;
        float targetTop = targetY - this.halfBitmapHeight;
        float halfWidth = this.width * 0.5f;
        float halfHeight = this.height * 0.5f;
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        float scale = (float) (0.3f + (Math.random() * 0.7f));
        Particle p0 = new Particle(width * scale, scale * height, follows);
        p0.setPosition(left, top);
        // Vertices are set now, so a new flyer already has a proper quad before its first step.
        p0.updateVertices(left, top, halfWidth, halfHeight);
        p0.arrived = false;
        // setTarget stores the target only when follows is true. Otherwise the target stays at 0,
        // 0 until moveIdleTargets sets it.
        p0.setTarget(targetLeft, targetTop);
        p0.velX = (float) (0.1f + (Math.random() * 0.02f));
        p0.velY = p0.velX;
        p0.angle = 0.21991149f;
        this.flyers.add(p0);
        float scale2 = (float) (0.3f + (Math.random() * 0.7f));
        Particle p1 = new Particle(width * scale2, scale2 * height, follows);
        p1.setPosition(left, top);
        p1.updateVertices(left, top, halfWidth, halfHeight);
        p1.arrived = false;
        p1.setTarget(targetLeft, targetTop);
        p1.velX = (float) (0.04f + (Math.random() * 0.02f));
        p1.velY = p1.velX;
        p1.angle = 0.40840703f;
        this.flyers.add(p1);
        float scale3 = (float) (0.3f + (Math.random() * 0.7f));
        Particle p2 = new Particle(width * scale3, scale3 * height, follows);
        p2.setPosition(left, top);
        p2.updateVertices(left, top, halfWidth, halfHeight);
        p2.arrived = false;
        p2.setTarget(targetLeft, targetTop);
        p2.velX = (float) (0.12f + (Math.random() * 0.02f));
        p2.velY = p2.velX;
        p2.angle = 0.5969026f;
        this.flyers.add(p2);
        float scale4 = (float) (0.3f + (Math.random() * 0.7f));
        Particle p3 = new Particle(width * scale4, scale4 * height, follows);
        p3.setPosition(left, top);
        p3.updateVertices(left, top, halfWidth, halfHeight);
        p3.arrived = false;
        p3.setTarget(targetLeft, targetTop);
        p3.velX = (float) (0.18f + (Math.random() * 0.02f));
        p3.velY = p3.velX;
        p3.angle = 0.7853982f;
        this.flyers.add(p3);
        float scale5 = (float) (0.3f + (Math.random() * 0.7f));
        Particle p4 = new Particle(width * scale5, scale5 * height, follows);
        p4.setPosition(left, top);
        p4.updateVertices(left, top, halfWidth, halfHeight);
        p4.arrived = false;
        p4.setTarget(targetLeft, targetTop);
        p4.velX = (float) (0.16f + (Math.random() * 0.02f));
        p4.velY = p4.velX;
        p4.angle = -0.7853982f;
        this.flyers.add(p4);
        float scale6 = (float) (0.3f + (Math.random() * 0.7f));
        Particle p5 = new Particle(width * scale6, scale6 * height, follows);
        p5.setPosition(left, top);
        p5.updateVertices(left, top, halfWidth, halfHeight);
        p5.arrived = false;
        p5.setTarget(targetLeft, targetTop);
        p5.velX = (float) (0.06f + (Math.random() * 0.02f));
        p5.velY = p5.velX;
        p5.angle = -0.5969026f;
        this.flyers.add(p5);
        float scale7 = (float) (0.3f + (Math.random() * 0.7f));
        Particle p6 = new Particle(width * scale7, scale7 * height, follows);
        p6.setPosition(left, top);
        p6.updateVertices(left, top, halfWidth, halfHeight);
        p6.arrived = false;
        p6.setTarget(targetLeft, targetTop);
        p6.velX = (float) (0.08f + (Math.random() * 0.02f));
        p6.velY = p6.velX;
        p6.angle = -0.40840703f;
        this.flyers.add(p6);
        float scale8 = (float) (0.3f + (Math.random() * 0.7f));
        Particle p7 = new Particle(width * scale8, height * scale8, follows);
        p7.setPosition(left, top);
        p7.updateVertices(left, top, halfWidth, halfHeight);
        p7.arrived = false;
        p7.setTarget(targetLeft, targetTop);
        p7.velX = (float) (0.14f + (Math.random() * 0.02f));
        p7.velY = p7.velX;
        p7.angle = -0.21991149f;
        this.flyers.add(p7);
    }

    /**
     * Retargets only following flyers; idle ones keep their target.
     */
    public void moveTargets(float x, float y) {
        for (Particle p : this.flyers) {
            p.setTarget(x - this.halfBitmapWidth, y - this.halfBitmapHeight);
        }
    }

    /**
     * Retargets only flyers that are not following.
     */
    public void moveIdleTargets(float x, float y) {
        for (Particle p : this.flyers) {
            p.setTargetIfIdle(x - this.halfBitmapWidth, y - this.halfBitmapHeight);
        }
    }

    /**
     * After this call, flyers can be marked arrived, because steerToTarget never finishes a
     * following one.
     */
    public void stopTracking() {
        for (Particle p : this.flyers) {
            p.stopFollowing();
        }
    }

    /**
     * Each ambient particle's velocity gets a random nudge in [-0.1, 0.1) per axis every frame,
     * followed by the position step, wrapping, vertices and drawing. The flyer pass first sets
     * settled to true, and steerToTarget clears it again for each flyer still travelling.
     */
    public void update() {
        int count = this.particles.length;
        for (int i = 0; i < count; i++) {
            Particle p = this.particles[i];
            p.velX = (float) (p.velX + ((Math.random() * 0.2f) - 0.1f));
            p.velY = (float) (p.velY + ((Math.random() * 0.2f) - 0.1f));
            p.posX += p.velX;
            p.posY += p.velY;
            keepOnScreen(p);
            p.updateVertices(p.posX, p.posY, this.width * 0.5f, this.height * 0.5f);
            p.draw(1.0f, this.shader, this.textureId);
        }
        if (!this.settled) {
            this.settled = true;
            for (Particle p2 : this.flyers) {
                if (!p2.arrived) {
                    steerToTarget(p2);
                }
            }
            // Arrived flyers are removed after the loop, because removing them inside the for-each
            // would throw ConcurrentModificationException.
            if (this.finished.size() > 0) {
                this.flyers.removeAll(this.finished);
                for (Particle p3 : this.finished) {
                    p3.releaseBuffers();
                }
                this.finished.clear();
            }
        }
    }

    /**
     * Works like clearParticles and also clears the ambient particles' buffers. The particles
     * array itself is kept.
     */
    public void reset() {
        for (Particle particle : this.flyers) {
            particle.releaseBuffers();
        }
        for (Particle particle2 : this.finished) {
            particle2.releaseBuffers();
        }
        this.flyers.clear();
        this.finished.clear();
        int count = this.particles.length;
        for (int i = 0; i < count; i++) {
            this.particles[i].releaseBuffers();
        }
    }

    /**
     * Wraps with a 20-unit margin and gives the particle a fresh speed back across the screen. For
     * example, with width 480 and a particle width of 20, a posX of 501 is past 500, so posX
     * becomes -40 and velX falls in [1, 2). Dropping below -20 in posY restarts it beyond height
     * with velY in (-3, -1]. Passing height plus its own height plus 20 restarts it above 0 with
     * velY in [1, 3).
     */
    private void keepOnScreen(Particle p) {
        if (p.posX - 20.0f > this.width) {
            p.posX = -20.0f - p.width;
            p.velX = (float) (1.0d + (Math.random() * 1.0d));
        } else if ((p.posX + 20.0f) + p.width < 0.0f) {
            p.posX = this.width + 20.0f;
            p.velX = (float) (-(1.0d + (Math.random() * 1.0d)));
        }
        if (p.posY + 20.0f < 0.0f) {
            p.posY = 20.0f + this.height;
            p.velY = (float) (-(1.0d + (Math.random() * 2.0d)));
        } else if ((p.posY - p.height) - 20.0f > this.height) {
            p.posY = -20.0f - p.height;
            p.velY = (float) (1.0d + (Math.random() * 2.0d));
        }
    }

    /**
     * Finds the heading theta from position to target and turns it by minus and plus angle. alphaC
     * and betaC are the intercepts of a line through the target at theta - angle and a line
     * through the position at theta + angle. base is where the two lines cross, relative to the
     * position. The particle moves velX and velY of the way there and is redrawn at once.
     */
    private void steerToTarget(Particle p) {
        float theta = (float) Math.atan2(p.targetY - p.posY, p.targetX - p.posX);
        float alpha = theta - p.angle;
        float beta = theta + p.angle;
        float alphaTan = (float) Math.tan(alpha);
        float betaTan = (float) Math.tan(beta);
        float alphaC = p.targetY - (p.targetX * alphaTan);
        float betaC = p.posY - (p.posX * betaTan);
        // For example, position 0,0, target 100,0, angle 0.7853982 and speed 0.18 give tangents of
        // -1 and 1, alphaC 100 and betaC 0. That makes base 50,50 and the new position 9,9, off
        // the straight line, which produces the curve.
        float baseX = ((alphaC - betaC) / (betaTan - alphaTan)) - p.posX;
        float baseY = (((alphaC * betaTan) - (betaC * alphaTan)) / (betaTan - alphaTan)) - p.posY;
        float finalX = (p.velX * baseX) + p.posX;
        float finalY = (p.velY * baseY) + p.posY;
        p.posX = finalX;
        p.posY = finalY;
        p.updateVertices(finalX, finalY, this.width * 0.5f, this.height * 0.5f);
        p.draw(1.0f, this.shader, this.textureId);
        // Arrival needs both axes within 5 units and following turned off. Any other flyer clears
        // settled, so the flyer pass runs again on the next update.
        if (Math.abs(finalX - p.targetX) < 5.0f && Math.abs(finalY - p.targetY) < 5.0f && !p.following) {
            p.arrived = true;
            this.finished.add(p);
        } else {
            this.settled &= false;
        }
    }
}
