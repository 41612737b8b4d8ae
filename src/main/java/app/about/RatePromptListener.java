/*
 * Dialog button listener that opens the app's store link only for the positive button. Every
 * button, positive or not, then dismisses the dialog.
 */
package app.about;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.veltenia.salatbn.R;

public final class RatePromptListener implements DialogInterface.OnClickListener{
        public final Context mContext;

        public RatePromptListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which carries a DialogInterface.BUTTON_ constant here, so negative and neutral
            // presses skip the launch.
            if(which == DialogInterface.BUTTON_POSITIVE) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mContext.getString(R.string.app_playstore_link))));
            }
            dialog.dismiss();
        }
}
