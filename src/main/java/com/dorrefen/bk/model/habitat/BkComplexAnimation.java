/*
 * Describes a frame animation that also carries an ordered list of timed transform commands:
 * rotation, scale, alpha, and parallel groups of other commands. Each command records an offset
 * time, and all but the parallel group also record a duration and their start and end values (a
 * rate, for rotation). The classes only hold these values; nothing here plays them. The command
 * types are non-static inner classes, so each command instance must be created through an existing
 * BkComplexAnimation.
 */
package com.dorrefen.bk.model.habitat;

public class BkComplexAnimation extends BkFrameAnimation {
    /**
     * Common base for all commands; only the start offset is shared, and it is fixed at
     * construction.
     */
    public abstract class AnimationCommand {
        public final int mOffsetTime;

        public AnimationCommand(int offsetTime) {
            mOffsetTime = offsetTime;
        }
    }

    public class ParallelAnimationCommand extends AnimationCommand {
        /**
         * The varargs array is stored as passed, so a caller that hands in an existing array
         * shares it with this command.
         */
        public final AnimationCommand[] mCommands;


        public ParallelAnimationCommand(int offsetTime, AnimationCommand... commands) {
            super(offsetTime);
            mCommands = commands;
        }
    }

    public class RotationAnimationCommand extends AnimationCommand {
        public final int mDuration;
        /**
         * A rate rather than an end angle: the total turn is this rate multiplied by mDuration, in
         * whatever time unit mDuration uses.
         */
        public final float mDegreesPerSec;


        public RotationAnimationCommand(int offsetTime, float degreesPerSec, int duration) {
            super(offsetTime);
            mDuration = duration;
            mDegreesPerSec = degreesPerSec;
        }
    }

    public class ScaleAnimationCommand extends AnimationCommand {
        public final int mDuration;
        public final float mFromSize;
        public final float mToSize;

        public ScaleAnimationCommand(int offsetTime, float fromSize, float toSize, int duration) {
            super(offsetTime);
            mDuration = duration;
            mFromSize = fromSize;
            mToSize = toSize;
        }
    }

    public class AlphaAnimationCommand extends AnimationCommand {
        public final int mDuration;
        public final float mFromAlpha;
        public final float mToAlpha;

        public AlphaAnimationCommand(int offsetTime, float fromAlpha, float toAlpha, int duration) {
            super(offsetTime);
            mDuration = duration;
            mFromAlpha = fromAlpha;
            mToAlpha = toAlpha;
        }
    }

    /**
     * Stored in the order given to the constructor and shared by reference with any clone made by
     * cloneWithOptions.
     */
    final AnimationCommand[] mCommands;

    /**
     * Keeps resId, soundRes and the same command array, and copies only the options, so changing
     * the copy's placement never touches the original's options object. Children are dropped,
     * because the three-argument base constructor sets them to null.
     */
    public static BkComplexAnimation cloneWithOptions(BkComplexAnimation originalAnimation, BkFrameAnimationOptions options) {
        return new BkComplexAnimation(
                originalAnimation.resId,
                new BkFrameAnimationOptions(options),
                originalAnimation.soundRes,
                originalAnimation.mCommands);
    }

    public BkComplexAnimation(int resId, BkFrameAnimationOptions options, int soundRes, AnimationCommand... commands) {
        super(resId, options, soundRes);
        mCommands = commands;
    }
}
