package com.dorrefen.bk.util.animation;

import com.dorrefen.bk.model.habitat.BkFrameAnimation;

/**
 * Frame animation data for a translation animation, drawn by BkTranslationHabitatAnimation.
 */
public class BkTranslationAnimation extends BkFrameAnimation {

    public BkTranslationAnimation(int resId, BkFrameAnimationOptions animationOptions, int soundRes) {
        super(resId, animationOptions, soundRes);
    }
}
