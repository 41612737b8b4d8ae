/*
 * Splits a PermissionResult by outcome: onGranted gets the granted permissions, and onNotGranted
 * gets the refused ones sorted into two lists.
 */
package app.permission.handler;

import java.util.List;

import app.permission.PermissionResult;

/**
 * Gets exactly one of the two calls per result.
 */
public interface ResultHandler {
    void onGranted(PermissionResult result, List<String> granted);

    /**
     * rationale holds the permissions denied for good, denied those that may be asked again.
     */
    void onNotGranted(PermissionResult result, List<String> denied, List<String> rationale);
}
