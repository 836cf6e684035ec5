/*
 * Reacts to audio focus changes on behalf of the shared BookanVoicePlayer. Losing focus,
 * temporarily or permanently, pauses playback and records whether it had been playing. A duckable
 * loss halves the music stream volume. Regaining focus resumes playback if the loss paused it and
 * restores the volume if ducking lowered it. savedVolume and resumeOnFocus carry this state from
 * the loss cases to the gain case.
 */
package cn.com.teldadex.voice.player;

import android.media.AudioManager;

import cn.com.teldadex.voice.manager.AppUtils;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private int savedVolume;
    private boolean resumeOnFocus;
    /**
     * Read from AppUtils.context at construction time, so that context must be set before this
     * helper is created.
     */
    private AudioManager audioManager =
            (AudioManager)AppUtils.context.getSystemService(android.content.Context.AUDIO_SERVICE);

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if ((!isPlayerPlaying()) && resumeOnFocus) {
                    BookanVoicePlayer
                            .getInstance()
                            .start();
                }
                int gainVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Restores only if the volume is still exactly what ducking set: a saved 7 was
                // ducked to 3, so a gain that finds 3 restores 7, while any other level the user
                // chose is kept.
                if (this.savedVolume > 0 && gainVolume == (this.savedVolume >> 1)) {
                    //恢复降低前的音量
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            this.savedVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                this.savedVolume = 0;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlayerPlaying()) {
                    resumeOnFocus = true;
                    pausePlayer();
                } else {
                    resumeOnFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks only while playing and audible; a volume of 1 halves to 0, and a gain that
                // finds 0 restores 1.
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if ((isPlayerPlaying()) && currentVolume > 0) {
                    this.savedVolume = currentVolume;
                    //降低一半
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            this.savedVolume >> 1,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
        }
    }

    private void pausePlayer() {
        BookanVoicePlayer
                .getInstance()
                .pause();
    }

    private boolean isPlayerPlaying() {
        return BookanVoicePlayer
                .getInstance()
                .isPlayingState();
    }

    public void abandonFocus() {


        audioManager.abandonAudioFocus(this);
    }

    public boolean requestFocus() {
        // True only when the system grants focus immediately.
        int status = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
