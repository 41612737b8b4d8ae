/*
 * Counts down for a SalatTimesFragment. Each tick writes the remaining time, formatted by
 * TextBitmapUtils.formatTimeLeft, into the fragment's timeRemainingView. When the count ends, it
 * reloads settings on the prayer time fragment's PrayerTimes and refreshes the displayed times.
 */
package app.home;

import android.os.CountDownTimer;

import app.prayer.core.PrayerTimes;

import com.veltenia.salatbn.prayersegment.PrayerTimeFragment;

import util.text.TextBitmapUtils;

public final class PrayerCountdownTimer
  extends CountDownTimer {
  public final SalatTimesFragment fragment;

  public PrayerCountdownTimer(
    SalatTimesFragment fragment,
    PrayerTimes mPrayerTimes,
    long millisFuture,
    long countDownInterval
  ) {
    super(millisFuture, countDownInterval);
    this.fragment = fragment;
  }

  @Override
  public void onTick(
    long millisUntilFinished
  ) {
    // The view can be null when the fragment has no view, so ticks are ignored then.
    if (fragment.timeRemainingView != null) {
      fragment.timeRemainingView.setText(
        TextBitmapUtils.formatTimeLeft(
          millisUntilFinished
        )
      );
    }
  }

  @Override
  public void onFinish() {
     PrayerTimeFragment frag =
     fragment.prayerTimeFragment;
    // Nothing is refreshed unless both the child fragment and its PrayerTimes exist.
    if (frag != null
        && frag.prayerTimes != null) {
      frag.prayerTimes.loadSettings();
      frag.updatePrayerTimes();
    }
  }
}
