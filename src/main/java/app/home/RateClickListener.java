/*
 * Handles the rate button. It records choice 1 through MainActivity.saveShowRatingDialog, then
 * opens the rate_page string resource as a URI with ACTION_VIEW.
 */
package app.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.main.MainActivity;

public class RateClickListener
  implements DialogInterface.OnClickListener {

  public final Context context;
  public final MainActivity activity;

  public RateClickListener(
    MainActivity context,
    Context mContext
  ) {

    this.activity= context;
    this.context = mContext;
  }

  @Override public void onClick(
    DialogInterface dialog, int which
  ) {
    MainActivity.saveShowRatingDialog(
      activity, 1, context
    );
    final Intent intent =
      new Intent(Intent.ACTION_VIEW);
    intent.setData(
      Uri.parse(
        context
          .getResources()
          .getString(R.string.rate_page)

      )
    );
    // The dialog is dismissed before the launch, so it closes even when the launch fails.
    dialog.dismiss();

    // If no app handles the URI, the exception is only printed and nothing else happens.
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }
}
