/*
 * Builds the full HabitatAnimation (frames, children and matrix) from complex animation data, but
 * never draws it.
 */
package com.dorrefen.bk.model.habitat;

import android.graphics.Canvas;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.sound.ISoundManager;

/**
 * Complex animation; currently not drawn.
 */
public class HabitatComplexAnimation extends HabitatAnimation {
    
    public HabitatComplexAnimation(BkContext context, BkComplexAnimation animationData, float qualityFactor) {
        super(context, animationData, qualityFactor);
    }

    /**
     * Leaving out super.play also skips the sound start, the frame lookup and all children.
     */
    @Override
    public void play(Canvas canvas, ISoundManager soundManager, int maxWidth, int maxHeight) {
        // don't play anything.
    }
}
