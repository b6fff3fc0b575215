/*
 * Playback starts in the constructor itself, so creating one plays the sound at once on the given
 * pool.
 */
package com.jalvedex.si;

import android.media.SoundPool;

/**
 * One playing stream of a SoundClip: made by playing the sound on the pool, it keeps the stream
 * id that pause, resume and stop take.
 */
public class SoundPlayer {
    private int soundID;
    private int playID;

    public SoundPlayer(SoundPool pool, int soundID, float leftVolume, float rightVolume,
            int priority, int loop, float rate) {
        this.soundID = soundID;
        // SoundPool.play returns 0 when it fails, and that 0 is kept as the stream id.
        this.playID = pool.play(soundID, leftVolume, rightVolume, priority, loop, rate);
    }

    public int getPlayID() {
        return playID;
    }

    public int getSoundID() {
        return soundID;
    }
}
