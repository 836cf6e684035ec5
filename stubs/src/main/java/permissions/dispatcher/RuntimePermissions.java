// Stand-in for PermissionsDispatcher's annotation permissions.dispatcher.RuntimePermissions (the
// library and its annotation processor are not in the build; the dispatcher class is written by hand).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
