/*
 * Effect.run hands apply the time within the current play, and apply scans the frames in order and
 * binds the texture id that the textures map passed at construction holds for the first matching
 * frame. The frame index is returned as the effect's value, so the listener learns which frame
 * showed last.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.effect;

import android.graphics.Bitmap;

import com.ixrorix.zerolwp.magiclight.liverpaper.base.BaseSprite;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.TextureLoader;

import java.util.Arrays;
import java.util.Map;

/**
 * Shows frames in turn: frame i is the sprite's texture while the time within the play is in
 * [startTime[i], endTime[i]), and the last frame stays once its slot has begun.
 */
public class FrameEffect extends Effect {

    private Bitmap[] frames;
    private long[] startTime;
    private long[] endTime;
    private Map<Bitmap, Integer> textures;

    public FrameEffect(long start, long period, long duration, int count, int reverse,
            Bitmap[] frames, long[] startTime, long[] endTime, EffectListener listener,
            Map<Bitmap, Integer> textures) {
        super(start, period, duration, count, reverse);
        this.frames = frames;
        this.startTime = startTime;
        this.endTime = endTime;
        this.textures = textures;
        setListener(listener);
    }

    @Override
    protected float apply(BaseSprite sprite, long played) {
        int last = frames.length - 1;
        for (int i = 0; i <= last; i++) {
            // With startTime {0, 300} and endTime {300, 600}, a played time of 450 picks frame 1,
            // and so does 700 because frame 1 is last.
            if (startTime[i] <= played && (played < endTime[i] || i == last)) {
                Integer id = textures.get(frames[i]);
                // A frame with no uploaded texture leaves the sprite's texture as it was but still
                // counts as shown.
                if (id != null) {
                    sprite.setTexture(id);
                }
                return i;
            }
        }
        // Reached only when the played time is before every frame's start, or when there are no
        // frames.
        return -1;
    }

    @Override
    public boolean loadTexture(Map<Bitmap, Integer> textures, int[] ids) {
        // The ids array is not used; the upload goes through TextureLoader into the given map.
        return TextureLoader.loadAll(Arrays.asList(frames), textures);
    }
}
