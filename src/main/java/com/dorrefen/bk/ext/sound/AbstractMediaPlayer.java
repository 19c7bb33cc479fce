/*
 * Base class for the sound players: each player is itself a MediaPlayer that listens to its own
 * prepare and completion events and loads raw resources by id. Subclasses supply playMedia and
 * onSettingsChanged. resumeMedia just calls playMedia, so each subclass decides whether resuming
 * restarts in place or reloads.
 */
package com.dorrefen.bk.ext.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.util.BkLog;

public abstract class AbstractMediaPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    protected final BkContext mContext;
    protected static final int NO_RESOURCE = 0;

    public AbstractMediaPlayer(BkContext pMContext) {
        super();
        mContext = pMContext;


        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
    }

    protected void loadMediaFile(int resId) {
        AssetFileDescriptor afd = null;
        try {
            afd = mContext.getResources().openRawResourceFd(resId);
            super.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed and nulled before prepare, so the catch closes it only if
            // setDataSource had not got that far; any failure is logged and swallowed, leaving the
            // player unprepared.
            afd.close();
            afd = null;
            super.prepare();
        } catch (Exception ex) {
            BkLog.d(BkContext.class.getName(), "create failed:", ex);
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void stopMedia() {
        // reset() after stop() returns the player to the idle state, which loadMediaFile needs
        // before it can set a new data source.
        stop();
        reset();
    }

    /**
     * Pause playing media
     */
    public void pauseMedia() {
        if (super.isPlaying()) {
            super.pause();
        }
    }

    /**
     * Resumes playing media
     */
    public void resumeMedia() {
        playMedia();
    }

    /**
     * Play predefined sound
     */
    public abstract void playMedia();

    public abstract void onSettingsChanged();
}
