/*
 * View click listener that dismisses the AlertDialog handed to its constructor; it keeps that
 * dialog for as long as the listener lives.
 */
package app.about;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener{

        public final AlertDialog mDialog;

        public DismissClickListener(AlertDialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
}
