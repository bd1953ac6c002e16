package com.ixrorix.zerolwp.magiclight.liverpaper.effect;

import com.ixrorix.zerolwp.magiclight.liverpaper.base.BaseSprite;

/**
 * Told once, when its effect ends, with the effect's last value.
 */
public interface EffectListener {

    void apply(Effect effect, BaseSprite sprite, float value);
}
