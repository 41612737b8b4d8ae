/*
 * Callback receiving the PermissionResult when a refused permission can still be requested.
 */
package app.permission.handler;

import app.permission.PermissionResult;

/**
 * Told when at least one permission was denied but may be asked again.
 */
public interface DeniedHandler {
    void onDenied(PermissionResult result);
}
