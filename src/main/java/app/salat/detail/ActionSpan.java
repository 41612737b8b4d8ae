/*
 * Makes a clickable span in the sura detail text whose click action depends on the fragment's
 * suraNumber. onClick subtracts one and branches on the result: values 0, 4, 6, 7, 8, 10 and 11
 * pass a fixed pair of integers and the host activity to ActionDispatcher.dispatch, 5 opens
 * ViewerActivity, and any other value does nothing. updateDrawState tints the span with
 * primaryColorDark. Both methods reach the fragment through the parent adapter, so they need it
 * attached to an activity; otherwise throw null raises a NullPointerException.
 */
package app.salat.detail;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.viewerpage.ViewerActivity;

import app.ui.ActionDispatcher;

public final class ActionSpan extends ClickableSpan {
    public final SingleSalatFragment.SalatDetailAdapter parent;

    public ActionSpan(SingleSalatFragment.SalatDetailAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View widget) {
        // A null widget, or a null activity in any branch below, ends in a NullPointerException
        // from throw null.
        if (widget == null) {
            throw null;
        } else if (this.parent.fragment.suraNumber - 1 != 0) {
            int i;
            FragmentActivity activity;
            // Indexes 10 and 11 are tested before the switch and go to the two outer else
            // branches, which dispatch 51 and 52 with 2.
            if (this.parent.fragment.suraNumber - 1 != 10) {
                if (this.parent.fragment.suraNumber - 1 != 11) {
                    // For example, suraNumber 7 gives index 6 and dispatches 31 with 2. An index
                    // with no case, such as 2, makes the click do nothing.
                    switch (this.parent.fragment.suraNumber - 1) {
                    case 4:
                        activity = this.parent.fragment.getActivity();
                        if (activity == null) {
                            throw null;
                        }

                        ActionDispatcher.dispatch(24, 1, activity);
                        break;
                    case 5:
                        // Opens the page viewer at its first page
                        Intent intent = new Intent(
                                this.parent.fragment.getActivity(),
                                ViewerActivity.class
                        );
                        // ViewerActivity receives idnum 0 and page 1. This path starts the intent
                        // through the fragment instead of going through ActionDispatcher.
                        intent.putExtra("idnum", 0);
                        intent.putExtra("page", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.parent.fragment.startActivity(intent);
                        break;
                    case 6:
                        i = 31;
                        activity = this.parent.fragment.getActivity();
                        if (activity == null) {
                            throw null;
                        }

                        ActionDispatcher.dispatch(i, 2, activity);
                        break;
                    case 7:
                        i = 36;
                        activity = this.parent.fragment.getActivity();
                        if (activity == null) {
                            throw null;
                        }

                        ActionDispatcher.dispatch(i, 2, activity);
                        break;
                    // Case 8 is the last in the switch, so it needs no break.
                    case 8:
                        i = 39;
                        activity = this.parent.fragment.getActivity();
                        if (activity == null) {
                            throw null;
                        }

                        ActionDispatcher.dispatch(i, 2, activity);
                    }
                } else {
                    i = 52;
                    activity = this.parent.fragment.getActivity();
                    if (activity == null) {
                        throw null;
                    }

                    ActionDispatcher.dispatch(i, 2, activity);
                }
            } else {
                i = 51;
                activity = this.parent.fragment.getActivity();
                if (activity == null) {
                    throw null;
                }

                ActionDispatcher.dispatch(i, 2, activity);
            }
        } else {
            FragmentActivity activity = this.parent.fragment.getActivity();
            if (activity == null) {
                throw null;
            }

            ActionDispatcher.dispatch(23, 1, activity);
        }

    }

    /**
     * Calling super first keeps ClickableSpan's default link styling. The colour set after it
     * replaces the link colour with primaryColorDark, resolved against the fragment's activity.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        if (paint == null) {
            throw null;
        } else {
            super.updateDrawState(paint);
            FragmentActivity activity = this.parent.fragment.getActivity();
            if (activity == null) {
                throw null;
            }

            paint.setColor(ContextCompat.getColor(activity, R.color.primaryColorDark));
        }
    }
}
