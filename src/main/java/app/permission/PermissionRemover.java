/*
 * When run, adds the given PermissionFragment to the host activity under a fixed tag; the manager
 * argument is accepted but not kept.
 */
package app.permission;

import androidx.fragment.app.FragmentActivity;

@SuppressWarnings("WeakerAccess")
public class PermissionRemover implements Runnable {
    public final FragmentActivity host;
    public final PermissionFragment fragment;

    public PermissionRemover(PermissionManager manager,
                             FragmentActivity activity,
                             PermissionFragment fragment1) {
        host = activity;
        fragment = fragment1;
    }

    @Override
    public void run() {
        // commitNowAllowingStateLoss runs the add immediately and does not throw if the host has
        // already saved its state.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "PERMISSION_FRAGMENT_WEEEEE").commitNowAllowingStateLoss();
    }
}
