package com.dorrefen.bk.util.animation;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.HabitatAnimation;

/**
 * Habitat animation built from BkTranslationAnimation data; it is drawn like a plain HabitatAnimation.
 */
public class BkTranslationHabitatAnimation extends HabitatAnimation {

    public BkTranslationHabitatAnimation(BkContext context, BkTranslationAnimation animationData, float qualityFactor) {
        super(context, animationData, qualityFactor);
    }
}
