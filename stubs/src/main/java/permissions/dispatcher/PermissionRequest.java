// Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionRequest: handed to an
// @OnShowRationale method; proceed() asks for the permission, cancel() gives up.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
