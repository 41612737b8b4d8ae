/*
 * On any dialog click, opens the system settings screen where Do Not Disturb access is granted,
 * using the context stored at construction.
 */
package app.silentmode.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class PolicyAccessListener implements DialogInterface.OnClickListener {
    public final Context context;

    public PolicyAccessListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        // The stored context may not be an activity, and starting an activity from such a context
        // needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
