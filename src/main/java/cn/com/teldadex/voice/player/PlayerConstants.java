/*
 * Shared player constants: repeat modes, a set of flag values, selectable playback speeds, timer
 * lengths in minutes, and the preference keys for speed, timer and audio mode.
 */
package cn.com.teldadex.voice.player;

public class PlayerConstants {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_LOOP = 2;


    //Flags

    public static final int FLAGS_196612 = 196612;
    public static final int FLAGS_262148 = 262148;
    public static final int FLAGS_327684 = 327684;
    public static final int FLAGS_393220 = 393220;
    public static final int FLAGS_458756 = 458756;
    public static final int FLAGS_524292 = 524292;
    public static final int FLAGS_786436 = 786436;

    /**
     * Multipliers of normal speed; 1.00 leaves playback unchanged.
     */
    public static final float SPEED_0_75 = 0.75f;
    public static final float SPEED_1_00 = 1.00f;
    public static final float SPEED_1_25 = 1.25f;
    public static final float SPEED_1_50 = 1.50f;
    public static final float SPEED_1_75 = 1.75f;
    public static final float SPEED_2_00 = 2.00f;
    public static final float SPEED_3_00 = 3.00f;
    public static final String SPEED_PREF_KEY = "player_speed";

    /**
     * CLOCK_OFF is 0 and each other value equals its minute count, for example CLOCK_30_MIN is 30.
     */
    public static final int CLOCK_OFF = 0;
    public static final int CLOCK_10_MIN = 10;
    public static final int CLOCK_30_MIN = 30;
    public static final int CLOCK_60_MIN = 60;
    public static final int CLOCK_90_MIN = 90;
    public static final int CLOCK_120_MIN = 120;
    public static final String CLOCK_PREF_KEY = "player_clock";

    public static final String AUDIO_MODE_PREF_KEY = "audio_mode";


}
