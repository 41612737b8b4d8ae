package app.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import f.k.a.k_2;
import f.k.a.t;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PermissionFragment extends Fragment {
    public Callback callback;
    public List<String> permissions = new ArrayList<>();

    public static PermissionFragment newInstance(List<String> list) {
        Bundle args = new Bundle();

        // This is copied into an ArrayList because putStringArrayList takes that type.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.addAll(list);

        args.putStringArrayList("LIST_PERMISSIONS", permissions);

        PermissionFragment fragment = new PermissionFragment();
        fragment.e(args);
        return fragment;
    }

    public interface Callback {
    }

    public PermissionFragment() {
        E = true;
        if (v != null) {
            if (!v.m()) {
                v.I.b.add(this);
            }
        } else
            F = true;
    }


    @Override
    public void C() {
        super.C();

        // An empty list leaves nothing to ask, so the fragment removes itself at once.
        if (permissions.size() > 0) {
            String[] permissionAr = new String[permissions.size()];
            permissions.toArray(permissionAr);

            if (w != null) {
                f.k.a.e_2 activity = ((f.k.a.e_2.a)w).this$0;

                f.k.a.e_2.b(23);
                try {
                    activity.o = true;
                    // The request code puts activity.a(this) + 1 in the upper 16 bits and 23 in
                    // the lower bits. For example, 0 gives 65536 + 23 = 65559.
                    f.h.e.a.a(
                            activity,
                            permissionAr,
                            ((activity.a(this) + 1) << 16) + 23);
                } finally {
                    // Reset in finally so a throwing request cannot leave activity.o true.
                    activity.o = false;
                }
            } else {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
        } else {
            k_2 fragmentManager = v;
            t transaction = new f.k.a.a(fragmentManager);
            transaction.a(this);
            transaction.b();
        }
    }

    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        // Only requests coded 23 with at least one permission are handled. An empty array, as
        // Android sends for an interrupted request, is ignored.
        if (requestCode == 23 && permissions.length > 0) {

            // Without a callback the fragment stays in place. The callback must be a
            // PermissionCallbackAdapter, or the cast below throws.
            if (callback != null) {

                ArrayList<String> granted = new ArrayList<>();
                ArrayList<String> rationale = new ArrayList<>();
                ArrayList<String> denied = new ArrayList<>();

                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permission);
                    } else {

                        // Is it the first time the user rejects this permission
                        // or have his decision permanent?  If it's not the first
                        // time, shouldShowRequestPermissionRationale will return true.
                        // We must handle this case.

                        boolean userDoesNotWantToSeeAgain;

                        // With no host, the permission goes into rationale.
                        if (w != null) {
                            f.k.a.e_2 activity = ((f.k.a.e_2.a) w).this$0;
                            userDoesNotWantToSeeAgain = f.h.e.a.a(
                                    activity,
                                    permission);
                        } else
                            userDoesNotWantToSeeAgain = false;

                        if (userDoesNotWantToSeeAgain) {
                            denied.add(permission);
                        } else {
                            rationale.add(permission);
                        }
                    }
                }

                ((PermissionManager.PermissionCallbackAdapter)callback)
                        .manager.dispatchResult(granted, rationale, denied);

                k_2 fragmentManager = v;
                t transaction = new f.k.a.a(fragmentManager);
                transaction.a(this);
                transaction.b();
            }
        }
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        // A missing "LIST_PERMISSIONS" entry leaves the list empty, so C() removes the fragment.
        if (j != null) {
            ArrayList<String> permissions = j.getStringArrayList("LIST_PERMISSIONS");
            if (permissions != null) {
                this.permissions.addAll(permissions);
            }
        }
    }
}
