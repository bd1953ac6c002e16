package com.ixrorix.zerolwp.magiclight.liverpaper.effect;

import com.ixrorix.zerolwp.magiclight.liverpaper.base.BaseSprite;

/**
 * Moves a value from one float to another over the effect's duration and hands each value to the
 * sprite's update.
 */
public class FloatEffect extends Effect {

    private float from;
    private float to;

    public FloatEffect(float from, float to, long start, long period, long duration, int count,
            int reverse) {
        super(start, period, duration, count, reverse);
        this.from = from;
        this.to = to;
    }

    @Override
    protected float apply(BaseSprite sprite, long played) {
        float value = from + (to - from) * played / duration;
        sprite.update(value);
        return value;
    }
}
