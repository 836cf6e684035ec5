package cn.com.teldadex.voice.player;

/**
 * Holds no members; final, so no subclass is possible.
 */
public final class PlayerTypes {
}
