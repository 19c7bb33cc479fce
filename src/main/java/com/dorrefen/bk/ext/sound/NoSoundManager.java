/*
 * Implements each ISoundManager method with an empty body, so every call returns at once without
 * loading, playing or storing anything, including registered atmosphere lists.
 */
package com.dorrefen.bk.ext.sound;

import java.util.List;

public class NoSoundManager implements ISoundManager {

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void playSfxSound(int resId) {
    }

    @Override
    public void forcePlaySfxSound(int resId) {
    }

    @Override
    public void onSettingsChanged(final String pPref) {
    }

    @Override
    public void registerAtmoSound(final int pType, final List<Integer> pSoundsAtmo) {
    }

    @Override
    public void playAtmoSound(final int type) {
    }

    @Override
    public void pauseAtmoSound() {
    }

    @Override
    public void stopSfx() {
    }
}
