/*
 * Callback receiving the PermissionResult once no requested permission is refused.
 */
package app.permission.handler;

import app.permission.PermissionResult;

/**
 * Told when every requested permission is granted.
 */
public interface PreRequestHandler {
    void onAllGranted(PermissionResult result);
}
