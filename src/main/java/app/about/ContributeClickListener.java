/*
 * Click listener that opens the contribute_link string resource through ACTION_VIEW, using the
 * context it was given. The about dialog attaches it to its contribute button.
 */
package app.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.veltenia.salatbn.R;

public final class ContributeClickListener implements View.OnClickListener{

        public final Context mContext;

        public ContributeClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.contribute_link))));
        }
}
