/*
 * Plays the context's music list as an endless loop: each completed track stops the player and
 * loads the next one. A track starts on prepare only while music is enabled.
 */
package com.dorrefen.bk.ext.sound;

import android.media.MediaPlayer;

import com.dorrefen.bk.BkContext;

public class MusicMediaPlayer extends AbstractMediaPlayer {
    private MediaPlayerPlayerlist mMusicPlaylist = null;

    public MusicMediaPlayer(final BkContext pMContext) {
        super(pMContext);

        // add all music to be played
        mMusicPlaylist = new MediaPlayerPlayerlist(mContext.getSoundsMusic());
    }

    @Override
    public void onPrepared(final MediaPlayer pMp) {
        if (mContext.isMusicEnabled()) {
            pMp.start();
        }
    }

    @Override
    public void onCompletion(final MediaPlayer pMp) {
        if (mMusicPlaylist != null && !mMusicPlaylist.isEmpty()) {
            stopMedia();
            loadMediaFile(mMusicPlaylist.next());
        }
    }

    /* (non-Javadoc)
     * @see com.dorrefen.bk.ext.sound.AbstractMediaPlayer#onSettingsChanged()
     */
    @Override
    public void onSettingsChanged() {
        if (!mContext.isMusicEnabled()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    @Override
    public void playMedia() {
        if (mContext.session != null && mContext.isMusicEnabled()) {
            // Not playing with a position past 0 means paused mid-track, so it resumes in place;
            // otherwise, including the first call, the player is reset and the next track is
            // loaded.
            if (!super.isPlaying() && super.getCurrentPosition() > 0) {
                super.start();
            } else {
                stopMedia();
                loadMediaFile(mMusicPlaylist.next());
            }

        }
    }

}
