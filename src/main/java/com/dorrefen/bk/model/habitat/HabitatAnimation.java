package com.dorrefen.bk.model.habitat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.sound.ISoundManager;

/**
 * A habitat animation.
 */
public class HabitatAnimation {

    /**
     * Sum of all frame durations in milliseconds, used as the loop period in getFrame. The
     * two-argument constructor leaves it at zero and the drawable null, so getFrame and play need
     * the full constructor.
     */
    private long duration = 0;

    /**
     * Keeps track of the sound state.
     */
    public enum SoundState {WAITING, PLAYING, AFTER_LAST_FRAME}
    
    
    // sound-state stuff.
    protected SoundState soundState = SoundState.WAITING;
    
    
    // variables for the Bitmap-anim stuff
    protected HabitatAnimation[] children;
    protected BkContext context;
    protected Bitmap[] bitmaps;
    protected float width, height;
    protected Matrix matrix;
    protected float qualityFactor;
    
    public int soundId;

    public BkFrameAnimation animationData;
    private AnimationDrawable drawable;
    
    /** Only stores the context and the quality factor. */
    public HabitatAnimation(BkContext context, float qualityFactor) {
        this.context = context;
        this.qualityFactor = qualityFactor;
    }
    
    /** 
     * Build the Animation from the animation data and its drawable resource.
     * Child animations are built with the subclass matching their data.
     * 
     * @param context the BkContext
     * @param animationData the animation data
     * @param qualityFactor the quality factor
     */
    public HabitatAnimation(BkContext context, BkFrameAnimation animationData, float qualityFactor) {
        this.animationData = animationData;
        soundId = animationData.soundRes;

        // make drawable from resources
        drawable = (AnimationDrawable)context.getResources().getDrawable(animationData.resId);

        // Every frame must be a BitmapDrawable, because each one is cast below to take its bitmap.
        bitmaps = new Bitmap[drawable.getNumberOfFrames()];
        //Save durations and Bitmaps
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            // Example: frames of 100, 100 and 200 ms give a total duration of 400 ms.
            duration += (long) drawable.getDuration(i);
            bitmaps[i] = ((BitmapDrawable) drawable.getFrame(i)).getBitmap();
        }

        
        // build children
        if (animationData.children == null) {
            children = null;
        } else {
            children = new HabitatAnimation[animationData.children.length];
            
            for (int i = 0; i < animationData.children.length; i++) {
                // The first matching branch wins: complex data first, then smoke, then the plain
                // animation. Each child gets the same quality factor and builds its own children.
                BkFrameAnimation subAnimation = animationData.children[i];
                
                // build the right children subclasses
                if (subAnimation instanceof BkComplexAnimation) children[i] = new HabitatComplexAnimation(context, (BkComplexAnimation)subAnimation, qualityFactor);
                else if (subAnimation instanceof BkSmokeAnimation) children[i] = new HabitatSmokeAnimation(context, subAnimation, qualityFactor);
                else children[i] = new HabitatAnimation(context, subAnimation, qualityFactor);
            }
        }

        //Get Transformation matrix
        matrix = new Matrix();
        // The scale is applied first, so the bitmap is drawn at 0,0 in scaled coordinates.
        matrix.preScale(animationData.options.scaleX, animationData.options.scaleY);

        // Size comes from frame 0, so at least one frame is required. Example: 50 px wide, quality
        // 2, scaleX 0.5 gives 50.
        this.width  = drawable.getFrame(0).getIntrinsicWidth() * qualityFactor * animationData.options.scaleX;
        this.height = drawable.getFrame(0).getIntrinsicHeight() * qualityFactor * animationData.options.scaleY;

        // Mirrors horizontally, then shifts right by the computed width so the mirrored image
        // lands back in the positive x range.
        if (animationData.options.isFlipped) {
            matrix.preScale(-1, 1);
            matrix.postTranslate(this.width, 0);
        }

        // offsets are scaled by factor 2
        matrix.postTranslate(animationData.options.x * 2 * qualityFactor, animationData.options.y * 2 * qualityFactor);
    }


    /**
     * Watch the global time and grab the correct frame out of the {@link AnimationDrawable}.
     * @param globalTime
     * @return the current {@link Bitmap} for the given time.
     */
    protected Bitmap getFrame(long globalTime) {
        // Stays null only if the loop below picks no frame.
        Bitmap drawableToReturn = null;
        // A single frame is preset here. The loop still runs and also picks frame 0.
        if (drawable.getNumberOfFrames() == 1) {
            drawableToReturn = bitmaps[0];
        }
        // For non-negative times this falls in [0, duration). Example: durations 100 and 200 at
        // globalTime 1250 give 50, and so frame 0.
        long relativeTime = globalTime % duration;

        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            relativeTime -= (long)drawable.getDuration(i);
            
            // The test is strictly greater than zero, so a time exactly at a frame's end still
            // maps to that frame. A relative time of 100 above shows frame 0.
            if (relativeTime > 0) continue;
            drawableToReturn = bitmaps[i];
            // Showing any frame after the first ends the PLAYING phase. While frame 0 is still
            // shown, the state stays PLAYING.
            if (soundState == SoundState.PLAYING && i > 0) {
                soundState = SoundState.AFTER_LAST_FRAME;
            }
            // Returning to frame 0 after a full pass re-arms the sound, so play starts it again
            // once per loop. The two checks cannot both fire in one pass.
            if (soundState == SoundState.AFTER_LAST_FRAME && i == 0) {
                soundState = SoundState.WAITING;
            }
            break;
        }

        // Not reached while frames exist, because relativeTime is below the sum that the loop
        // subtracts.
        if (drawableToReturn == null) throw new IllegalStateException("time to frame mapping did not work.");
        return drawableToReturn;
    }

    
    /**
     * Draw the Animation and its children.
     * 
     * @param canvas the {@link Canvas} to draw on 
     * @param soundManager the sound manager
     * @param maxWidth the maximum width
     * @param maxHeight the maximum height
     */
    public void play(Canvas canvas, ISoundManager soundManager, int maxWidth, int maxHeight) {
        
        // The sound starts only for a nonzero soundId and only from WAITING. It is switched to
        // PLAYING before the frame lookup, so frame 0 keeps it in PLAYING.
        if (soundId != 0 && soundState == SoundState.WAITING) {
            soundManager.playSfxSound(soundId);
            soundState = SoundState.PLAYING;
        }
        
        // Wall-clock time is the shared time base, so all animations and children loop in step
        // without keeping per-instance timers.
        Bitmap b = getFrame(System.currentTimeMillis());

        // Children are drawn inside save/restore, so their matrices compose onto this one.
        // Siblings and later drawing do not inherit it.
        canvas.save();
        canvas.concat(matrix); 
        canvas.drawBitmap(b, 0, 0, null);
        if (children != null) for (int i = 0; i < children.length; i++) children[i].play(canvas, soundManager, maxWidth, maxHeight); 
        canvas.restore();
    }

    /**
     * Stop the animation's sounds.
     */
    public void stop(ISoundManager soundManager) {
        // Goes through the sound manager only; soundState is left unchanged.
        soundManager.stopSfx();
    }
}
