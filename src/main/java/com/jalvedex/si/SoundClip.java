/*
 * Holds a pool sound id and playback values that nothing here changes after construction, because
 * the class has no setters.
 */
package com.jalvedex.si;

/**
 * A sound loaded into the engine's SoundPool, with the values it plays with when the script
 * gives none: once, full volume on both sides, priority 1, normal rate.
 */
public class SoundClip {
    private int soundID;
    /**
     * 0 means play once, as in SoundPool.play's loop argument.
     */
    private int loop = 0;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int priority = 1;
    private float rate = 1f;

    public SoundClip(int soundId) {
        this.soundID = soundId;
    }

    public int getSoundID() {
        return soundID;
    }

    public int getLoop() {
        return loop;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public float getRightVolume() {
        return rightVolume;
    }

    public int getPriority() {
        return priority;
    }

    public float getRate() {
        return rate;
    }
}
