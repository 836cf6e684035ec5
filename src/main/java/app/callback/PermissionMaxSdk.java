/*
 * Method annotation that lists permission strings with an optional maxSdkVersion, which defaults
 * to 0; it is kept in class files only, not at runtime.
 */
package app.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface PermissionMaxSdk {
    String[] value();

    int maxSdkVersion() default 0;
}
