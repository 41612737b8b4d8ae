/*
 * Handles a choice from a share dialog. Item 0 shares plain text made of the app name and store
 * link, and item 1 shares the installed APK file through a FileProvider URI. Any other index does
 * nothing.
 */
package app.about;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import androidx.core.content.FileProvider;

import com.veltenia.salatbn.R;

import java.io.File;

import timber.log.Timber;

public final class ShareAppListener implements DialogInterface.OnClickListener{

        public final Context mContext;

        public ShareAppListener(Context context) {
            mContext=context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is a list item index here, not a BUTTON_ constant.
            if(which == 0) {
                Context context=mContext;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT,
                        context.getString(R.string.share_app_detail) + context.getString(R.string.app_playstore_link));
                context.startActivity(Intent.createChooser(share, context.getString(R.string.shareLink)));
            }else if(which == 1){
                Context context=mContext;
                try {
                    Timber.d("ShareApp Working");
                    // Looks up the running app's own ApplicationInfo; publicSourceDir is the path
                    // of its installed APK.
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    File file = new File(app.publicSourceDir);

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("application/vnd.android.package-archive");
                    // The authority must match a provider declared as packageName +
                    // ".fileprovider". A mismatch makes getUriForFile throw, and the catch below
                    // only logs it.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
                    // Gives the receiving app temporary read access to the content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    context.startActivity(Intent.createChooser(share,
                            context.getString(R.string.shareApk)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } catch (Exception e) {
                    // Any failure, such as a missing package entry or provider error, is only
                    // logged, and the user sees nothing.
                    Timber.e("ShareApp %s", e.getMessage());
                }
            }
        }
}
