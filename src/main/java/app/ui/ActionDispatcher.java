/*
 * Hands a dua request to another app through the custom action "hisnulmuslim.intent.action.Dua",
 * with idnum and page extras. If no app answers that action, it shows a Bengali dialog whose
 * positive button opens the first entry of urls. The negative button just dismisses the dialog.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;


import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;

import androidx.appcompat.app.AlertDialog;

public class ActionDispatcher {
  public static final String[] urls;

  static {
    App
      .instance
      .getResources()
      .getStringArray(R.array.appsName);
    // Loaded once when the class first loads, which requires App.instance to be set by then;
    // urls[0] is used later as the download link.
    urls =
      App.instance.getResources().getStringArray(R.array.urls);
  }
  /**
   * idNum and page are passed through unchanged as the "idnum" and "page" extras.
   */
  public static void dispatch(int idNum, int page, final Context context) {
    final Intent intent =
      new Intent("hisnulmuslim.intent.action.Dua");
    intent.putExtra("idnum", idNum);
    intent.putExtra("page", page);

    try {
      // NEW_TASK lets the start work when the context passed in is not an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      // Hisnul Muslim could not be opened, so offer to download it
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // title
      builder.setTitle("এর জন্য হিসনুল মুসলিম ১.৬ অ্যাপ ডাউনলোড করতে হবে");
      // message
      builder.setMessage("ডাউনলোড করবেন?");
      // positive button
      builder.setPositiveButton("হ্যাঁ",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(
            DialogInterface dialogInterface, int i
          ) {
            // Requires the urls array to have at least one entry.
            final Uri uri =
              Uri.parse(urls[0]);
            final Intent goToMarket = new Intent(
              Intent.ACTION_VIEW, uri
            );
            context.startActivity(goToMarket);
          }
        });
      // negative button
      builder.setNegativeButton("না",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(
            DialogInterface dialog,
            int which) {
            dialog.dismiss();
          }
        });
      builder.show();
    }
  }
}
