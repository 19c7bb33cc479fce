package com.dorrefen.bk.ext.sound;

import java.util.List;

/**
 * Sound facade used by the game. NoSoundManager is the silent implementation.
 */
public interface ISoundManager {
    /**
     * Resource id 0 marks "no sound". The playlist also returns it when it is empty.
     */
    public static final int NO_RESOURCE = 0;

    void onPause();

    void onResume();

    /**
     * Play predefined sound effect if sound is enabled.
     * 
     * @param soundId Must be valid resource id from raw resources
     */
    void playSfxSound(int soundId);
    
    /**
     * Force the player to play the sound. 
     * @param soundId playable sound resource
     */
    void forcePlaySfxSound(int soundId);

    /**
     * We use the preferences
     * @param pPref if null all preferences changed
     */
    void onSettingsChanged(final String pPref);

    /**
     * Register a new atmo type with playable sounds
     * 
     * @param pSoundsAtmo list of resource id's
     */
    void registerAtmoSound(final int pType, final List<Integer> pSoundsAtmo);

    /**
     * Play atmo sound
     * 
     * @param type atmo type
     */
    void playAtmoSound(final int type);
    
    /**
     * Pause atmo sound
     */
    void pauseAtmoSound();

    /**
     * Stop all sound effects 
     */
    void stopSfx();
}
