package app.permission;

import f.k.a.e_2;
import f.k.a.k_2;
import f.k.a.t;

/**
 * Runs one transaction on host's fragment manager, passing fragment with the tag
 * "PERMISSION_FRAGMENT_WEEEEE". The manager argument is not kept.
 */
@SuppressWarnings("WeakerAccess")
public class PermissionRemover implements Runnable {
    public final e_2 host;
    public final PermissionFragment fragment;

    public PermissionRemover(PermissionManager manager,
                             e_2 activity,
                             PermissionFragment fragment1) {
        host = activity;
        fragment = fragment1;
    }

    @Override
    public void run() {
        // The cast throws if host.f() is not a k_2.
        k_2 fragmentManager = (k_2) host.f();
        t transaction = new f.k.a.a(fragmentManager);
        transaction.a(fragment, "PERMISSION_FRAGMENT_WEEEEE");
        transaction.c();
    }
}
