/*
 * A shared, stateless click listener whose onClick ignores every click.
 */
package app.salat.detail;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View v) {
    }
}
