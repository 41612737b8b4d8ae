/*
 * Collects permission names, asks for them, and spreads the outcome to registered handlers.
 * request gathers names; ask adds a ResultHandler and either dispatches at once when all are held
 * or posts a PermissionFragment through PermissionRemover, whose answer comes back to
 * dispatchResult through the callback adapter. dispatchResult wraps the lists in a
 * PermissionResult and calls the handler lists in a fixed order. Nothing here fills listeners,
 * preHandlers, rationaleHandlers or deniedHandlers; callers add to them directly.
 */
package app.permission;

import app.permission.handler.DeniedHandler;
import app.permission.handler.PreRequestHandler;
import app.permission.handler.RationaleHandler;
import app.permission.handler.ResultHandler;
import app.permission.handler.ResultListener;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PermissionManager {
    /**
     * Held weakly, so once the activity has been collected ask returns without asking.
     */
    public final Reference<FragmentActivity> activityRef; //weak

    /**
     * Duplicates are kept and the order is passed unchanged to the fragment.
     */
    public final List<String> permissionNames = new ArrayList<>();

    public final List<ResultListener> listeners = new ArrayList<>();
    public final List<PreRequestHandler> preHandlers = new ArrayList<>();
    public final List<RationaleHandler> rationaleHandlers = new ArrayList<>();
    public final List<DeniedHandler> deniedHandlers = new ArrayList<>();
    public final List<ResultHandler> resultHandlers = new ArrayList<>();

    /**
     * This per-manager adapter is the only link from the fragment back to this manager.
     */
    public final PermissionFragment.Callback callback = new PermissionCallbackAdapter(this);

    public PermissionManager(FragmentActivity activity) {
        if (activity != null)
            activityRef = new WeakReference<>(activity);
        else
            activityRef = new WeakReference<>(null);
    }

    public static PermissionManager askPermission(FragmentActivity activity) {
        return new PermissionManager(activity);
    }

    /**
     * Appends each name and returns this for chaining, as in askPermission(a).request(x,
     * y).ask(h).
     */
    public PermissionManager request(String... permissions) {
        for (String permission : permissions)
            permissionNames.add(permission);
        return this;
    }

    /**
     * Registers handler, then asks. When every permission is held already the result is dispatched
     * at once; otherwise a PermissionFragment carrying this manager's callback is added on the next
     * main-loop turn (a fragment transaction may be running now) and makes the request. Without an
     * activity nothing is asked.
     */
    public void ask(ResultHandler handler) {
        // The handler is added before the activity check, and each call adds one more, so a second
        // ask also notifies the first handler again.
        resultHandlers.add(handler);

        FragmentActivity activity = activityRef.get();
        if (activity == null)
            return;

        // An empty name list counts as all granted and dispatches an empty granted list.
        boolean allGranted = true;
        for (String permission : permissionNames) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }
        if (allGranted) {
            dispatchResult(permissionNames, null, null);
        } else {
            PermissionFragment fragment = PermissionFragment.newInstance(permissionNames);
            fragment.callback = callback;
            new Handler(Looper.getMainLooper()).post(new PermissionRemover(this, activity, fragment));
        }
    }

    /**
     * Null lists count as empty. When both rationale and denied are empty, pre-handlers get
     * onAllGranted and result handlers get onGranted. Otherwise denied handlers, then rationale
     * handlers, then onNotGranted with denied before rationale. Listeners always run last. For
     * example, granted [A] and denied [B] reach the denied handlers, then onNotGranted(result,
     * [B], []), then the listeners.
     */
    public final void dispatchResult(List<String> granted,
                               List<String> rationale,
                               List<String> denied) {

        // Prepare result object
        PermissionResult result = new PermissionResult(
                this,
                granted,
                rationale,
                denied);

        boolean allGranted =
                result.rationale.isEmpty() &&
                        result.denied.isEmpty();

        if (allGranted) {
            for (PreRequestHandler callback : preHandlers)
                callback.onAllGranted(result);
            for (ResultHandler handler : resultHandlers)
                handler.onGranted(result, result.granted);
        }
        if (!result.denied.isEmpty()) {
            for (DeniedHandler callback1 : deniedHandlers)
                callback1.onDenied(result);
        }
        if (!result.rationale.isEmpty()) {
            for (RationaleHandler callback11 : rationaleHandlers)
                callback11.onRationale(result);
        }
        if (!result.rationale.isEmpty() || !result.denied.isEmpty()) {
            for (ResultHandler handler : resultHandlers)
                handler.onNotGranted(result, result.denied, result.rationale);
        }
        for (ResultListener listener : listeners) {
            listener.onResult(result);
        }
    }

    // lets the permission fragment reach the manager that owns this callback
    static class PermissionCallbackAdapter implements PermissionFragment.Callback {
        final PermissionManager manager;

        PermissionCallbackAdapter(PermissionManager manager) {
            this.manager = manager;
        }
    }
}
