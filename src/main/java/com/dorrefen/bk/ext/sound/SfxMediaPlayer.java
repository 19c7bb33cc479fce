/*
 * Plays one sound effect at a time from a raw resource id, cutting off any effect still playing. A
 * force flag lets a single sound play while effects are switched off.
 */
package com.dorrefen.bk.ext.sound;

import android.media.MediaPlayer;

import com.dorrefen.bk.BkContext;

import java.util.concurrent.atomic.AtomicBoolean;

public class SfxMediaPlayer extends AbstractMediaPlayer {
    private AtomicBoolean mForcePlay = new AtomicBoolean();
    /**
     * Records whether the current load was forced, because the caller clears mForcePlay right
     * after playSound returns and onPrepared reads this flag as well.
     */
    private volatile boolean mLoadForced;
    private int soundId;

    public SfxMediaPlayer(final BkContext pMContext) {
        super(pMContext);
    }

    @Override
    public void onPrepared(final MediaPlayer pMp) {
        if (mLoadForced || mForcePlay.get() || mContext.isSoundEnabled()) {
            pMp.start();
        }
    }

    @Override
    public void onCompletion(final MediaPlayer pMp) {
    }

    @Override
    public void playMedia() {
        if (mForcePlay.get() || mContext.session != null) {
            stopMedia();

            if ((mForcePlay.get() || mContext.isSoundEnabled()) && soundId != NO_RESOURCE) {
                mLoadForced = mForcePlay.get();
                loadMediaFile(soundId);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dorrefen.bk.ext.sound.AbstractMediaPlayer#onSettingsChanged()
     */
    @Override
    public void onSettingsChanged() {
        if (!mContext.isSoundEnabled()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    /**
     * Play predefined sound
     * 
     * @param soundId resource id
     */
    public void playSound(final int soundId) {
        this.soundId = soundId;
        playMedia();
        // The id is cleared after the call, so a later resumeMedia reaches playMedia with
        // NO_RESOURCE and only stops the player.
        this.soundId = NO_RESOURCE;
    }

    /**
     * If true sound player will ignore global sound off / on switch 
     * @param pForce
     */
    public void setForce(boolean pForce) {
        mForcePlay.set(pForce);
    }

}
