/*
 * A frame animation subtype whose clone overloads return BkSmokeAnimation instead of the base
 * type. The options overload overrides the base method, so the base float overloads also produce
 * smoke animations when called on an instance of this class. As in the base class, clones are
 * built without children.
 */
package com.dorrefen.bk.model.habitat;

public class BkSmokeAnimation extends BkFrameAnimation {

    public BkSmokeAnimation(int resId, BkFrameAnimationOptions animationOptions, int soundRes, BkFrameAnimation... children) {
        super(resId, animationOptions, soundRes, children);
    }

    public BkSmokeAnimation(int resId, BkFrameAnimationOptions animationOptions, int soundRes) {
        super(resId, animationOptions, soundRes);
    }

    /**
     * Overrides the base clone(BkFrameAnimationOptions) with a covariant return. Dynamic dispatch
     * therefore routes every clone call on this class here, even through a BkFrameAnimation
     * reference.
     */
    public BkSmokeAnimation clone(BkFrameAnimationOptions pOptions) {
        return new BkSmokeAnimation(
                resId,
                new BkFrameAnimationOptions(pOptions),
                soundRes);
    }

    public BkSmokeAnimation clone(float pX, float pY) {
        return clone(
                new BkFrameAnimationOptions(pX, pY));
    }

    public BkSmokeAnimation clone(float pX, float pY, float pScale) {
        return clone(
                new BkFrameAnimationOptions(pX, pY, pScale, pScale));
    }

    public BkSmokeAnimation clone(float pX, float pY, float pScale, boolean pIsFlipped) {
        return clone(
                new BkFrameAnimationOptions(pX, pY, pScale, pScale, pIsFlipped));
    }
}
