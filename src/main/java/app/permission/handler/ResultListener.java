/*
 * Callback for any PermissionResult, whatever its outcome.
 */
package app.permission.handler;

import app.permission.PermissionResult;

/**
 * Told of every result, after all handlers.
 */
public interface ResultListener {
    void onResult(PermissionResult result);
}
