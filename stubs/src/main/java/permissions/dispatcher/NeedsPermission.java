// Stand-in for PermissionsDispatcher's annotation permissions.dispatcher.NeedsPermission (the library and its
// annotation processor are not in the build; the matching dispatcher class is written by hand).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    /**
     * Unlike the library's annotation, this one has no maxSdkVersion element.
     */
    String[] value();
}
