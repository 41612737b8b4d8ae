/*
 * Callback receiving the PermissionResult when a refusal can no longer be asked again.
 */
package app.permission.handler;

import app.permission.PermissionResult;

/**
 * Told when at least one permission was denied for good.
 */
public interface RationaleHandler {
    void onRationale(PermissionResult result);
}
