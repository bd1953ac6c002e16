package com.ixrorix.zerolwp.magiclight.liverpaper.effect;

import android.graphics.Bitmap;

import com.ixrorix.zerolwp.magiclight.liverpaper.base.BaseSprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The effects playing on one sprite. An effect that has ended leaves the chain.
 */
public class EffectChain {

    private List<Effect> effects = new ArrayList<Effect>();

    public void add(Effect effect) {
        effects.add(effect);
    }

    /** Plays the effects still in the chain from their start again. */
    public void start() {
        for (Effect effect : effects) {
            effect.restart();
        }
    }

    /** Runs every effect at the given time; returns true when none is left playing. */
    public boolean run(BaseSprite sprite, long time) {
        Iterator<Effect> it = effects.iterator();
        while (it.hasNext()) {
            if (it.next().run(sprite, time)) {
                it.remove();
            }
        }
        return effects.isEmpty();
    }

    public void release() {
        effects.clear();
    }

    /** Uploads the effects' textures into the map; false if the caller passed false or one failed. */
    public boolean loadTexture(Map<Bitmap, Integer> textures, int[] ids, boolean loading) {
        for (Effect effect : effects) {
            loading &= effect.loadTexture(textures, ids);
        }
        return loading;
    }
}
