package com.dorrefen.bk.ext.sound;

import android.media.MediaPlayer;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;

import java.util.List;

/**
 * Plays a cycling list of ambient sounds per registered type. Type 0 means none and only pauses.
 */
public class AtmoMediaPlayer extends AbstractMediaPlayer {
    public static final int ATMO_HABITAT = 1;
    public static final int ATMO_MAP = 2;

    private MediaPlayerPlayerlist mAtmoPlayList = null;
    private final SparseArray<MediaPlayerPlayerlist> mAtmoPlayListArray = new SparseArray<MediaPlayerPlayerlist>();
    private int type;

    public AtmoMediaPlayer(BkContext pMContext) {
        super(pMContext);
    }

    @Override
    public void onPrepared(final MediaPlayer pMp) {
        if (mContext.isSoundEnabled()) {
            pMp.start();
        }
    }

    /**
     * When a track ends, the next one in the current type's list starts, wrapping around.
     */
    @Override
    public void onCompletion(final MediaPlayer pMp) {
        if (mAtmoPlayList != null && !mAtmoPlayList.isEmpty()) {
            stopMedia();
            loadMediaFile(mAtmoPlayList.next());
        }
    }

    /**
     * Register a new atmmo type with playable sounds
     * 
     * @param pSoundsAtmo
     *            list of resource id's
     */
    public void registerAtmoSound(final int pType, final List<Integer> pSoundsAtmo) {
        // Registering a type again replaces its list. The tracks are copied, so later changes to
        // pSoundsAtmo are not seen.
        mAtmoPlayListArray.put(pType, new MediaPlayerPlayerlist(pSoundsAtmo));
    }

    /**
     * Play or pause habitat or map atmo sound
     * 
     * @param type
     *            atmo type
     */
    public void playMedia(final int type) {
        this.type = type;
        playMedia();
    }

    @Override
    public void playMedia() {
        if (type == 0) {
            pauseMedia();
        } else if (mContext.session != null && mContext.isSoundEnabled()) {
            final MediaPlayerPlayerlist previousPlayList = mAtmoPlayList;
            mAtmoPlayList = mAtmoPlayListArray.get(type);
            // A track of the same list paused mid-way resumes in place. Otherwise the current track
            // is stopped and the next one in the list is loaded.
            if (previousPlayList == mAtmoPlayList && !super.isPlaying() && super.getCurrentPosition() > 0) {
                super.start();
            } else {
                stopMedia();
                if (mAtmoPlayList != null && !mAtmoPlayList.isEmpty()) {
                    loadMediaFile(mAtmoPlayList.next());
                }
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

}
