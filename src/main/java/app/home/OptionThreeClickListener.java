/*
 * Handles a dialog button by recording choice 3 through MainActivity.saveShowRatingDialog, with
 * the stored activity and context, and then dismissing the dialog.
 */
package app.home;

import android.content.Context;
import android.content.DialogInterface;

import com.veltenia.salatbn.main.MainActivity;

public class OptionThreeClickListener
  implements DialogInterface.OnClickListener {

  public final Context context;
  public final MainActivity activity;

  public OptionThreeClickListener(
    MainActivity context,
    Context mContext
  ) {

    // The parameter named context becomes the activity field, and mContext becomes the context
    // field.
    this.activity= context;
    this.context = mContext;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    MainActivity.saveShowRatingDialog(
      activity, 3, context
    );
    dialog.dismiss();
  }
}
