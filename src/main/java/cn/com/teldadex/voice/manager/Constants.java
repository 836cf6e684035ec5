package cn.com.teldadex.voice.manager;

/**
 * Declares a final class that has no members.
 */
public final class Constants {
}
