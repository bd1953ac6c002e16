package com.ixrorix.zerolwp.magiclight.liverpaper.effect;

import android.graphics.Bitmap;

import com.ixrorix.zerolwp.magiclight.liverpaper.base.BaseSprite;

import java.util.Map;

/**
 * An effect played on a sprite over time. Times are milliseconds; the effect's clock starts when
 * it first runs, so an effect added later plays from its own start.
 */
public abstract class Effect {

    /** Start within the effect's own clock. */
    protected long start;
    /** Time from one play's start to the next when the effect plays more than once. */
    protected long period;
    /** Length of one play. */
    protected long duration;
    /** How many times the effect plays. */
    protected int count;
    /** Non-zero plays the effect backwards, from its end to its start. */
    protected int reverse;

    private EffectListener listener;
    private long clockStart = -1;

    protected Effect(long start, long period, long duration, int count, int reverse) {
        this.start = start;
        this.period = period;
        this.duration = duration;
        this.count = count;
        this.reverse = reverse;
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    /** Plays the effect from its start again at its next run. */
    public void restart() {
        clockStart = -1;
    }

    /**
     * Applies the effect at the given time and returns true once it has ended; the listener is
     * told then, with the last value.
     */
    public boolean run(BaseSprite sprite, long time) {
        if (clockStart < 0) {
            clockStart = time;
        }
        long elapsed = time - clockStart - start;
        if (elapsed < 0) {
            return false;
        }
        long cycle = Math.max(period, duration);
        boolean ended = elapsed >= cycle * (count - 1) + duration;
        long played = ended ? duration : Math.min(elapsed % cycle, duration);
        float value = apply(sprite, reverse != 0 ? duration - played : played);
        if (ended && listener != null) {
            listener.apply(this, sprite, value);
        }
        return ended;
    }

    /** Shows the effect at the given time within one play and returns its value there. */
    protected abstract float apply(BaseSprite sprite, long played);

    /** Uploads the textures the effect shows; false if one could not be loaded. */
    public boolean loadTexture(Map<Bitmap, Integer> textures, int[] ids) {
        return true;
    }
}
