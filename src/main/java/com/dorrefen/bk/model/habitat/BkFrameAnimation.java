/*
 * Describes a drawable animation by resource id, sound resource id, placement options and optional
 * child animations. Every clone overload builds an options object and funnels into
 * clone(BkFrameAnimationOptions), which copies those options into a fresh instance with the same
 * resource and sound. Clones never keep children, and a subclass that does not override
 * clone(BkFrameAnimationOptions) comes back as a plain BkFrameAnimation. For example, a
 * BkComplexAnimation cloned this way loses its commands.
 */
package com.dorrefen.bk.model.habitat;

public class BkFrameAnimation {
    /**
     * Immutable placement settings. The shorter constructors default to scale 1 on both axes and
     * no flip.
     */
    public static class BkFrameAnimationOptions {
        public final float x;
        public final float y;
        public final float scaleX;
        public final float scaleY;
        public final boolean isFlipped;

        public BkFrameAnimationOptions(float pX, float pY) {
            x = pX;
            y = pY;
            scaleX = 1.0f;
            scaleY = 1.0f;
            isFlipped = false;
        }

        public BkFrameAnimationOptions(float pX, float pY, float pScaleX, float pScaleY) {
            x = pX;
            y = pY;
            scaleX = pScaleX;
            scaleY = pScaleY;
            isFlipped = false;
        }

        public BkFrameAnimationOptions(float pX, float pY, float pScaleX, float pScaleY, boolean pIsFlipped) {
            x = pX;
            y = pY;
            scaleX = pScaleX;
            scaleY = pScaleY;
            isFlipped = pIsFlipped;
        }

        /**
         * Field-by-field copy, used by every clone so that no two animations share one options
         * object.
         */
        public BkFrameAnimationOptions(BkFrameAnimationOptions pAnimationOptions) {
            x = pAnimationOptions.x;
            y = pAnimationOptions.y;
            scaleX = pAnimationOptions.scaleX;
            scaleY = pAnimationOptions.scaleY;
            isFlipped = pAnimationOptions.isFlipped;
        }
    }

    public final BkFrameAnimationOptions options;
    public final int resId;
    public final int soundRes;
    public final BkFrameAnimation[] children;

    public BkFrameAnimation clone(float pX, float pY) {
        return clone(
                new BkFrameAnimationOptions(pX, pY));
    }

    /**
     * One scale value is applied to both axes, so these overloads can't produce non-uniform
     * scaling.
     */
    public BkFrameAnimation clone(float pX, float pY, float pScale) {
        return clone(
                new BkFrameAnimationOptions(pX, pY, pScale, pScale));
    }

    public BkFrameAnimation clone(float pX, float pY, float pScale, boolean pIsFlipped) {
        return clone(
                new BkFrameAnimationOptions(pX, pY, pScale, pScale, pIsFlipped));
    }

    /**
     * Builds the result with the three-argument constructor, so children become null whatever this
     * instance holds.
     */
    public BkFrameAnimation clone(BkFrameAnimationOptions pOptions) {
        return new BkFrameAnimation(
                resId,
                new BkFrameAnimationOptions(pOptions),
                soundRes);
    }

    public BkFrameAnimation(int resId, BkFrameAnimationOptions animationOptions, int soundRes) {
        // Stored without copying. Only the clone paths copy the options object.
        options = animationOptions;
        this.resId = resId;
        this.soundRes = soundRes;
        this.children = null;
    }

    /**
     * Called with no trailing arguments, children becomes an empty array, not null as with the
     * three-argument constructor.
     */
    public BkFrameAnimation(int resId, BkFrameAnimationOptions animationOptions, int soundRes,
                            BkFrameAnimation... children) {
        options = animationOptions;
        this.resId = resId;
        this.soundRes = soundRes;
        this.children = children;
    }
}
