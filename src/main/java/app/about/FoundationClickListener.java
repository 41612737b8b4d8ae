/*
 * Click listener that launches a fixed app package when it is installed, and otherwise opens that
 * package's store details page through a market URI.
 */
package app.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

public final class FoundationClickListener implements View.OnClickListener{
        public final Context mContext;

        public FoundationClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            final String appPackageName = "com.veltenia.greentechappsfoundation";
            final PackageManager packageManager = mContext.getPackageManager();
            Intent i = packageManager.getLaunchIntentForPackage(appPackageName);

            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity; that case falls back to the details link.
            if(i == null) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + appPackageName));
            }

            // NEW_TASK is added so the start also works when mContext is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
}
