/*
 * Millisecond durations, each built from the one before, plus a source-only annotation type.
 */
package app.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TimeUnits {
    /**
     * Kept only in source, so it is absent from class files and invisible to reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {
    }

    public static final int ONE           = 1;
    public static final int MS_PER_SECOND = 1000;
    public static final int MS_PER_MINUTE = 60 * MS_PER_SECOND;//60s
    public static final int MS_PER_HOUR   = 60 * MS_PER_MINUTE;//1h
    /**
     * This is 86,400,000 ms. Multiplying it by 25 or more exceeds int range, so widen to long
     * first.
     */
    public static final int MS_PER_DAY    = 24 * MS_PER_HOUR;//24h
}
