/*
 * Wraps a looping MediaPlayer built from a resource id on the music stream. playNote rewinds and
 * starts it, stopPlaying pauses it and rel releases it, each ignoring any exception. ctx is
 * static, so it holds the context of the last Note created.
 */
package com.dratebex.bodyweight;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class Note {
    public static Context ctx;
    int sound_id;
    MediaPlayer sound;

    public Note(int sound_id,Context context) {
        this.sound_id = sound_id;
        ctx = context;
        sound = MediaPlayer.create(ctx, this.sound_id);
        sound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        sound.setLooping(true);
    }

    public void rel() {
        try {
            sound.release();
        } catch (Exception e) {
        }
    }

    public void playNote() {
        try {
            sound.seekTo(0);
        } catch (Exception e) {
        }
        sound.start();
    }

    public void stopPlaying() {
        try {
            if (sound.isPlaying() == true) {
                sound.pause();
            }
        } catch (Exception e) {
        }
    }
}
