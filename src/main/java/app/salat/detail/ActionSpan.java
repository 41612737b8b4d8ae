package app.salat.detail;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.viewerpage.ViewerActivity;

import app.ActionDispatcher;
import f.k.a.e_2;
import h.p.c.g_2;

/**
 * Clickable text whose action depends on the owning fragment's suraNumber - 1.
 */
public final class ActionSpan extends ClickableSpan {
    public final InfoFragment.ReaderScreen parent;

    public ActionSpan(InfoFragment.ReaderScreen parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View widget) {
        // A null widget, or a null activity in any branch that checks it, ends in an exception.
        if (widget == null) {
            g_2.a("widget");
            throw null;
        } else if (this.parent.fragment.suraNumber - 1 != 0) {
            int i;
            e_2 activity;
            if (this.parent.fragment.suraNumber - 1 != 10) {
                if (this.parent.fragment.suraNumber - 1 != 11) {
                    // Indexes with no case here fall through and do nothing.
                    switch (this.parent.fragment.suraNumber - 1) {
                    case 4:
                        activity = this.parent.fragment.h();
                        if (activity == null) {
                            g_2.a();
                            throw null;
                        }

                        ActionDispatcher.dispatch(24, 1, activity);
                        break;
                    case 5:
                        // Opens the page viewer at its first page
                        Intent intent = new Intent(
                                this.parent.fragment.h(),
                                ViewerActivity.class
                        );
                        intent.putExtra("idnum", 0);
                        intent.putExtra("page", 1);
                        intent.setFlags(268435456);
                        // Started through the fragment, not through the activity as the dispatch
                        // branches do.
                        this.parent.fragment.a(intent);
                        break;
                    case 6:
                        i = 31;
                        activity = this.parent.fragment.h();
                        if (activity == null) {
                            g_2.a();
                            throw null;
                        }

                        ActionDispatcher.dispatch(i, 2, activity);
                        break;
                    case 7:
                        i = 36;
                        activity = this.parent.fragment.h();
                        if (activity == null) {
                            g_2.a();
                            throw null;
                        }

                        ActionDispatcher.dispatch(i, 2, activity);
                        break;
                    case 8:
                        i = 39;
                        activity = this.parent.fragment.h();
                        if (activity == null) {
                            g_2.a();
                            throw null;
                        }

                        // This is the last case, so falling out of the switch ends it.
                        ActionDispatcher.dispatch(i, 2, activity);
                    }
                } else {
                    i = 52;
                    activity = this.parent.fragment.h();
                    if (activity == null) {
                        g_2.a();
                        throw null;
                    }

                    ActionDispatcher.dispatch(i, 2, activity);
                }
            } else {
                i = 51;
                activity = this.parent.fragment.h();
                if (activity == null) {
                    g_2.a();
                    throw null;
                }

                ActionDispatcher.dispatch(i, 2, activity);
            }
        } else {
            e_2 activity = this.parent.fragment.h();
            if (activity == null) {
                g_2.a();
                throw null;
            }

            ActionDispatcher.dispatch(23, 1, activity);
        }

    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The superclass keeps the default link styling, and only the color is replaced with
        // primaryColorDark.
        if (paint == null) {
            g_2.a("ds");
            throw null;
        } else {
            super.updateDrawState(paint);
            e_2 activity = this.parent.fragment.h();
            if (activity == null) {
                g_2.a();
                throw null;
            }

            paint.setColor(f.h.f.a.a(activity, R.color.primaryColorDark));
        }
    }
}
