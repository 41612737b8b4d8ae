/*
 * Turns QuranDownloadService's local progress broadcasts into DownloadCallback calls: onReceive
 * records each intent and then delivers it, and deliver maps the intent's state extra to one
 * callback. The latest in-progress broadcast sits in a static field shared by every receiver, so a
 * receiver made after a download began can call refresh, once its listener is set, to catch up.
 * Broadcasts that arrive while listener is null are recorded but not passed on.
 */
package app.util.counter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.audio.QuranDownloadService;

/**
 * Receives QuranDownloadService's progress broadcasts and hands them to the listener.
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * What the listener hears about a download. progress is a percentage.
     */
    public interface DownloadCallback {
        void onDownloadProgress(int progress, long downloadedSoFar, long totalSize);

        void onExtractingStarted(int progress, int currentFile, int numberOfFiles);

        void showMessage(int messageId);

        void showIndeterminateMessage(int messageId);

        /** The download finished: play what was asked for. */
        void retryPlayback();

        /** The download was cancelled: back to stopped. */
        void stopPlayback();
    }

    /** The last broadcast of a download that is still running, for a receiver that comes later. */
    private static Intent lastRunningUpdate;

    public final Context context;
    public DownloadCallback listener;

    public DownloadReceiver(Context context) {
        this.context = context;
    }

    /** Hands the state of a download that is still running to the listener. */
    public void refresh() {
        // Read into a local once, so the null check and the delivery see the same intent.
        final Intent update = lastRunningUpdate;
        if (update != null) {
            deliver(update);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing state reads as 0, which matches no state constant and also clears the stored
        // update.
        final int state = intent.getIntExtra(QuranDownloadService.PROGRESS_STATE, 0);
        // Only running states are kept; success, error and cancel clear the field, so refresh
        // never replays a finished download.
        if (state == QuranDownloadService.STATE_DOWNLOADING || state == QuranDownloadService.STATE_PROCESSING) {
            lastRunningUpdate = intent;
        } else {
            lastRunningUpdate = null;
        }
        deliver(intent);
    }

    public void deliver(Intent intent) {
        if (listener == null) {
            return;
        }
        // -1 when the broadcast carries no percentage; QuranDownloadService also sends -1 itself
        // while it unpacks, fails or cancels.
        final int progress = intent.getIntExtra(QuranDownloadService.PROGRESS, -1);
        switch (intent.getIntExtra(QuranDownloadService.PROGRESS_STATE, 0)) {
            case QuranDownloadService.STATE_DOWNLOADING:
                listener.onDownloadProgress(progress,
                        intent.getLongExtra(QuranDownloadService.PROGRESS_DOWNLOADED, 0),
                        intent.getLongExtra(QuranDownloadService.PROGRESS_TOTAL, 0));
                break;
            case QuranDownloadService.STATE_PROCESSING:
                listener.onExtractingStarted(progress,
                        intent.getIntExtra(QuranDownloadService.PROGRESS_FILE, 0),
                        intent.getIntExtra(QuranDownloadService.PROGRESS_FILES, 0));
                break;
            case QuranDownloadService.STATE_SUCCESS:
                listener.retryPlayback();
                break;
            case QuranDownloadService.STATE_ERROR:
                // An error only shows a message; the playback state is left to the listener.
                listener.showMessage(R.string.download_error);
                break;
            case QuranDownloadService.STATE_CANCELED:
                listener.stopPlayback();
                break;
            default:
                break;
        }
    }
}
