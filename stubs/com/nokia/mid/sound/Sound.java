/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the speaker is a device, so
 * this makes no sound and decodes nothing; it keeps the state the game checks, playing from play
 * until stop.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        state = SOUND_STOPPED;
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    /**
     * The gain is ignored here, whereas Nokia's Sound sets the volume from it.
     */
    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }
}
