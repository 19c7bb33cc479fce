package com.dorrefen.bk.util.animation;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.HabitatAnimation;

/**
 * Habitat animation built from BkSnowAnimation data; it is drawn like a plain HabitatAnimation.
 */
public class BkSnowHabitatAnimation extends HabitatAnimation {

    public BkSnowHabitatAnimation(BkContext context, BkSnowAnimation animationData, float qualityFactor) {
        super(context, animationData, qualityFactor);
    }
}
