/*
 * Runs one runtime-permission request on behalf of a PermissionManager. The manager builds it with
 * newInstance, sets callback and adds it; onCreate copies the argument list into permissions,
 * onResume asks for them under request code 23, and onRequestPermissionsResult sorts the answers
 * into three lists and hands them to the owning manager. The fragment removes itself after
 * dispatching, or straight away in onResume when it has nothing to ask. The callback has to be a
 * PermissionManager.PermissionCallbackAdapter, because the result path casts it to reach the
 * manager.
 */
package app.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PermissionFragment extends Fragment {
    /**
     * Only the direct assignment in PermissionManager.ask supplies this, since it is not put in
     * the arguments; while it is null, results are ignored.
     */
    public Callback callback;
    public List<String> permissions = new ArrayList<>();

    /**
     * The names are copied into an ArrayList because Bundle.putStringArrayList takes that type, so
     * later changes to the caller's list do not reach the fragment.
     */
    public static PermissionFragment newInstance(List<String> list) {
        Bundle args = new Bundle();

        ArrayList<String> permissions = new ArrayList<>();
        permissions.addAll(list);

        args.putStringArrayList("LIST_PERMISSIONS", permissions);

        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface Callback {
    }

    /**
     * Retaining the instance keeps the callback field across configuration changes of the host
     * activity.
     */
    public PermissionFragment() {
        setRetainInstance(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so each resume before the fragment is removed asks for the
        // same list again.
        if (permissions.size() > 0) {
            String[] permissionAr = new String[permissions.size()];
            permissions.toArray(permissionAr);

            requestPermissions(permissionAr, 23);
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to the code used in onResume are handled; an empty permissions array skips
        // dispatch and removal.
        if (requestCode == 23 && permissions.length > 0) {

            if (callback != null) {

                ArrayList<String> granted = new ArrayList<>();
                ArrayList<String> rationale = new ArrayList<>();
                ArrayList<String> denied = new ArrayList<>();

                // grantResults is read at the same index as permissions, so the two arrays are
                // expected to have equal length.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permission);
                    } else {

                        // Is it the first time the user rejects this permission
                        // or have his decision permanent?  If it's not the first
                        // time, shouldShowRequestPermissionRationale will return true.
                        // We must handle this case.

                        boolean mayAskAgain;

                        // A true answer files the permission under denied and a false answer under
                        // rationale, and that is how the manager receives them.
                        mayAskAgain = shouldShowRequestPermissionRationale(permission);

                        if (mayAskAgain) {
                            denied.add(permission);
                        } else {
                            rationale.add(permission);
                        }
                    }
                }

                ((PermissionManager.PermissionCallbackAdapter)callback)
                        .manager.dispatchResult(granted, rationale, denied);

                // Removal happens only inside the callback check, so with a null callback the
                // fragment stays attached.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "LIST_PERMISSIONS" entry leaves the list empty, so onResume() removes the fragment.
        if (getArguments() != null) {
            ArrayList<String> permissions = getArguments().getStringArrayList("LIST_PERMISSIONS");
            if (permissions != null) {
                this.permissions.addAll(permissions);
            }
        }
    }
}
