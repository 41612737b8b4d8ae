/*
 * Holds the granted, rationale and denied names from one dispatch. The constructor copies each
 * non-null list into its own field, so later changes to the source lists do not show here. A null
 * list leaves its field empty, and the manager argument is not stored.
 */
package app.permission;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PermissionResult {
    public final List<String> granted = new ArrayList<>();
    public final List<String> rationale = new ArrayList<>();
    public final List<String> denied = new ArrayList<>();


    public PermissionResult(PermissionManager manager,
                     List<String> granted,
                     List<String> rationale,
                     List<String> denied) {
        if (granted != null)
            this.granted.addAll(granted);
        if (rationale != null)
            this.rationale.addAll(rationale);
        if (denied != null)
            this.denied.addAll(denied);
    }
}
