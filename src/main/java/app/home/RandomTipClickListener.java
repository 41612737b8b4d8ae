/*
 * Replaces the text in the fragment's ayatView with a randomly chosen entry from fragment.ayats on
 * each click.
 */
package app.home;

import android.view.View;

import java.util.Random;

public final class RandomTipClickListener
  implements View.OnClickListener {
  public final SalatTimesFragment fragment;
  public final Random random;
  @Override public final void onClick(View v) {
    // nextInt(19) gives an index from 0 to 18, so ayats must hold at least 19 entries.
    int ran = random.nextInt(19);
    if (fragment.ayatView != null) {
      fragment.ayatView.setText(
        fragment.ayats[ran]
      );
    }
  }

  public RandomTipClickListener(
    SalatTimesFragment fragment,
    Random random
  ) {
    this.fragment = fragment;
    this.random = random;
  }
}
