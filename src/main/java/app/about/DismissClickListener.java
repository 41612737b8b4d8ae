package app.about;

import android.view.View;

import f.b.k.g_2;

/**
 * Closes the given dialog on any click of the view it is attached to.
 */
public final class DismissClickListener implements View.OnClickListener{

        public final g_2 mDialog;

        public DismissClickListener(g_2 dialog) {
            mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
}
