package com.dorrefen.bk.util.animation;

import com.dorrefen.bk.model.habitat.BkFrameAnimation;

/**
 * Frame animation data for a snow animation, drawn by BkSnowHabitatAnimation.
 */
public class BkSnowAnimation extends BkFrameAnimation {

    public BkSnowAnimation(int resId, BkFrameAnimationOptions animationOptions, int soundRes) {
        super(resId, animationOptions, soundRes);
    }
}
