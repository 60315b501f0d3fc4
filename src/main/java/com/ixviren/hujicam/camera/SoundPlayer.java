/*
 * Plays a shutter sound through a process-wide SoundPool with two streams and five samples loaded
 * at construction. playShutter starts the sound only after a sample has loaded, while nothing is
 * marked playing and silent mode is off; stopSound stops it and clears the playing flag. The
 * volume is fixed once, at construction, from the music stream level.
 */
package com.ixviren.hujicam.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.ixviren.hujicam.R;

public class SoundPlayer {
    private static SoundPlayer instance;

    private SoundPool soundPool;
    private AudioManager audioManager;
    private int flashSoundId;
    private int shutterSoundId;
    private final int loadFilmSoundId;
    private final int windSoundId;
    private final int windReadySoundId;
    private int shutterStreamId;
    private boolean loaded;
    private boolean playing;
    private boolean silent;
    private float maxVolume;
    private float currentVolume;
    private float volumeRatio;

    public static SoundPlayer getInstance(Context context) {
        if(instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    private SoundPlayer(Context context) {
        playing = false;
        loaded = false;
        audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Current over maximum music volume: 5 of 15 gives about 0.33. Later volume changes are
        // not picked up.
        volumeRatio = currentVolume / maxVolume;

        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set by the first completed load of any sample; the status is not checked.
                loaded = true;
            }
        });
        flashSoundId = soundPool.load(context, R.raw.flash_sound, 1);
        shutterSoundId = soundPool.load(context, R.raw.shutter_sound, 1);
        loadFilmSoundId = soundPool.load(context, R.raw.load_film, 1);
        windSoundId = soundPool.load(context, R.raw.wind, 1);
        windReadySoundId = soundPool.load(context, R.raw.wind_ready, 1);
    }

    public void stopSound() {
        if(playing) {
            soundPool.stop(shutterStreamId);
            playing = false;
        }
    }

    public void playShutter() {
        if(loaded && !playing) {
            if(canPlayShutter()) {
                shutterStreamId = soundPool.play(shutterSoundId, volumeRatio, volumeRatio, 2, 0, 1f);
                // Nothing clears this flag when the sound ends on its own, so further playShutter
                // calls do nothing until stopSound is called.
                playing = true;
            }
        }
    }

    public boolean canPlayShutter() {
        return !silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
