/*
 * Builds a date tag for file names. Locale.US keeps the digits ASCII, and the default time zone
 * means the tag changes at local midnight.
 */
package cn.com.teldadex.voice.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File name parts.
 */
public class FileNameUtil {

    private FileNameUtil() {
    }

    /**
     * Today's date as yyyyMMdd: the files named with it on one day share the tag, so a package
     * downloaded earlier the same day is found again.
     */
    public static String getFileTag() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
