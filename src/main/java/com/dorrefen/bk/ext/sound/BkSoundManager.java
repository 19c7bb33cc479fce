/*
 * Fans every sound call out to three players it owns: a looping music player, an atmosphere player
 * that picks a playlist by type, and a single-shot effects player. Preference changes are routed
 * by key. The constructor applies all of them once by passing null, so each player starts in line
 * with the current settings.
 */
package com.dorrefen.bk.ext.sound;

import com.dorrefen.bk.BkContext;

import java.util.List;

/**
 * The sound manager handles playback of music, sounds and atmosphere. It uses the preferences, to allow the user to influence the behaviour.
 */
public class BkSoundManager implements ISoundManager {
    public static final String KEY_MUSIC = "musicOn";
    public static final String KEY_EFFECTS = "soundOn";

    private final MusicMediaPlayer mMusicPlayer;
    private final AtmoMediaPlayer mAtmospherePlayer;
    private final SfxMediaPlayer mSfxSoundPlayer;
    private final BkContext mContext;

    public BkSoundManager(final BkContext pContext) {
        mContext = pContext;
        // load all content for the music player
        mMusicPlayer = new MusicMediaPlayer(mContext);
        mAtmospherePlayer = new AtmoMediaPlayer(mContext);
        mSfxSoundPlayer = new SfxMediaPlayer(mContext);
        onSettingsChanged(null);
    }

    @Override
    public void onPause() {
        mMusicPlayer.pauseMedia();
        mAtmospherePlayer.pauseMedia();
        mSfxSoundPlayer.pauseMedia();
    }

    @Override
    public void onResume() {
        // Resuming calls each player's playMedia, so the result depends on the player; the effects
        // player holds no sound id at this point and only stops.
        mMusicPlayer.resumeMedia();
        mAtmospherePlayer.resumeMedia();
        mSfxSoundPlayer.resumeMedia();
    }

    /*
     * (non-Javadoc)
     * @see com.dorrefen.bk.ext.sound.ISoundManager#playSfxSound(int)
     */
    @Override
    public void playSfxSound(final int soundId) {
        mSfxSoundPlayer.playSound(soundId);
    }

    /*
     * (non-Javadoc)
     * @see com.dorrefen.bk.ext.sound.ISoundManager#forcePlaySfxSound(int)
     */
    @Override
    public void forcePlaySfxSound(final int soundId) {
        // The force flag is set only around this one call, so only this sound ignores the sound
        // switch.
        mSfxSoundPlayer.setForce(true);
        mSfxSoundPlayer.playSound(soundId);
        mSfxSoundPlayer.setForce(false);
    }

    @Override
    public void onSettingsChanged(final String pPref) {
        // A null key means all preferences changed; the effects key governs both atmosphere and
        // effects, while the music key governs only music.
        if (pPref == null || KEY_MUSIC.equals(pPref)) {
            mMusicPlayer.onSettingsChanged();
        }

        if (pPref == null || KEY_EFFECTS.equals(pPref)) {
            mAtmospherePlayer.onSettingsChanged();
            mSfxSoundPlayer.onSettingsChanged();
        }
    }

    @Override
    public void registerAtmoSound(final int pType, final List<Integer> pSoundsAtmo) {
        mAtmospherePlayer.registerAtmoSound(pType, pSoundsAtmo);
    }

    @Override
    public void playAtmoSound(final int type) {
        mAtmospherePlayer.playMedia(type);
    }

    @Override
    public void pauseAtmoSound() {
        mAtmospherePlayer.pauseMedia();
    }

    @Override
    public void stopSfx() {
        mSfxSoundPlayer.stopMedia();
    }

}
