/*
 * onStartCommand captures the current generation and queues each download on a single-thread
 * executor, so requests run one after another off the main thread. A cancel bumps the generation,
 * and every queued or running request compares its captured value with it before it starts and
 * after each read. download builds the list of missing files, fetch streams each one through a
 * .part file, and zip files are unpacked and then deleted. sendState broadcasts every state, and
 * one notification tracks the progress until it is cancelled on each way out.
 */
package com.veltenia.salatbn.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.audio.data.AudioUtils;
import app.audio.data.VersePosition;
import com.veltenia.salatbn.R;
import timber.log.Timber;

/**
 * Downloads the missing files of a verse range into a reciter's folder, or one file (a zip is
 * unpacked where it lands), one request at a time. Progress, errors, success and cancelling go out
 * as local broadcasts for DownloadReceiver.
 */
public class QuranDownloadService extends Service {

    public static final String ACTION_DOWNLOAD = "com.veltenia.salatbn.action.DOWNLOAD";
    public static final String ACTION_CANCEL_DOWNLOADS = "com.veltenia.salatbn.CANCEL_DOWNLOADS";

    /** A URL, or with a verse range a String.format pattern (see AudioUtils.getAudioUrl). */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_DESTINATION = "destination";
    public static final String EXTRA_NOTIFICATION_TITLE = "notificationTitle";
    public static final String EXTRA_START_VERSE = "startVerse";
    public static final String EXTRA_END_VERSE = "endVerse";
    public static final String EXTRA_IS_GAPLESS = "isGapless";

    public static final String PROGRESS_UPDATE = "com.quran.labs.androidquran.download.ProgressUpdate";
    public static final String PROGRESS_STATE = "state";
    /** Percentage, or -1 when unknown. */
    public static final String PROGRESS = "progress";
    public static final String PROGRESS_DOWNLOADED = "downloaded";
    public static final String PROGRESS_TOTAL = "total";
    public static final String PROGRESS_FILE = "file";
    public static final String PROGRESS_FILES = "files";

    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PROCESSING = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_CANCELED = 5;

    /**
     * One id for every download, so each showNotification replaces the previous notification.
     */
    public static final int NOTIFICATION_ID = 4001;

    /**
     * One thread, so a second request waits until the first has finished or has seen a cancel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Raised by every cancel; a request that sees it change stops. */
    private final AtomicInteger generation = new AtomicInteger();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (ACTION_CANCEL_DOWNLOADS.equals(intent.getAction())) {
            // Bumped first, so a running fetch sees the change at its next read and stops.
            generation.incrementAndGet();
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            // Sent at once from the main thread; the cancelled request itself sends nothing more.
            sendState(STATE_CANCELED, -1, 0, 0, 0, 0);
            stopSelf(startId);
        } else if (ACTION_DOWNLOAD.equals(intent.getAction())) {
            // Captured on the main thread when the command arrives, so a cancel sent after this
            // download was queued still stops it.
            final int requestGeneration = generation.get();
            final String url = intent.getStringExtra(EXTRA_URL);
            final String destination = intent.getStringExtra(EXTRA_DESTINATION);
            final String title = intent.getStringExtra(EXTRA_NOTIFICATION_TITLE);
            final VersePosition start = intent.getParcelableExtra(EXTRA_START_VERSE);
            final VersePosition end = intent.getParcelableExtra(EXTRA_END_VERSE);
            final boolean gapless = intent.getBooleanExtra(EXTRA_IS_GAPLESS, false);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(requestGeneration, url, destination, title, start, end, gapless);
                    // Each runnable stops the service with its own start id, so the service ends
                    // here only if no later command has arrived.
                    stopSelf(startId);
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void download(int requestGeneration, String url, String destination, String title,
                         VersePosition start, VersePosition end, boolean gapless) {
        // Cancelled while waiting in the queue; nothing is sent, since the cancel already
        // broadcast STATE_CANCELED.
        if (requestGeneration != generation.get()) {
            return;
        }
        if (url == null || destination == null) {
            sendState(STATE_ERROR, -1, 0, 0, 0, 0);
            return;
        }
        // remote address and local file of each file that is not there yet
        final List<String[]> files = new ArrayList<>();
        if (start != null && end != null) {
            for (int sura = start.sura; sura <= end.sura; sura++) {
                if (gapless) {
                    // Gapless example: sura 2 lands as destination/002.mp3, one file per sura.
                    addFile(files, String.format(Locale.US, url, sura),
                            destination + File.separator + String.format(Locale.US, "%03d.mp3", sura));
                    continue;
                }
                // Only the first sura starts at start.ayah and only the last stops at end.ayah;
                // example: 2:250 to 3:2 lists 2:250 up to the last ayah of sura 2, then 3:1 and
                // 3:2.
                final int firstAyah = sura == start.sura ? start.ayah : 1;
                final int lastAyah = sura == end.sura ? end.ayah : AudioUtils.getAyahCount(sura);
                for (int ayah = firstAyah; ayah <= lastAyah; ayah++) {
                    addFile(files, String.format(Locale.US, url, sura, ayah),
                            destination + File.separator + sura + File.separator + ayah + ".mp3");
                }
            }
        } else {
            // Single-file example: a url ending in "/a.zip" lands as destination/a.zip.
            addFile(files, url, destination + File.separator + url.substring(url.lastIndexOf('/') + 1));
        }

        // With nothing missing, the loop is skipped and success is sent at once with every count
        // 0.
        showNotification(title, 0);
        try {
            for (int i = 0; i < files.size(); i++) {
                final File target = new File(files.get(i)[1]);
                // false means cancelled; only the notification is cleared, because the cancel
                // already broadcast its state.
                if (!fetch(requestGeneration, files.get(i)[0], target, i, files.size(), title)) {
                    NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
                    return;
                }
                if (target.getName().endsWith(".zip")) {
                    sendState(STATE_PROCESSING, -1, 0, 0, i + 1, files.size());
                    // Entries land in the zip's own folder, and the zip is deleted after.
                    unzip(target, target.getParentFile());
                    target.delete();
                }
            }
        } catch (IOException e) {
            Timber.d("download failed: %s", e.toString());
            // An error after a cancel stays silent, so listeners see only STATE_CANCELED.
            if (requestGeneration == generation.get()) {
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
                sendState(STATE_ERROR, -1, 0, 0, 0, 0);
            }
            return;
        }
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        sendState(STATE_SUCCESS, 100, files.size(), files.size(), files.size(), files.size());
    }

    private static void addFile(List<String[]> files, String url, String path) {
        // Files already present are skipped, so a repeated request fetches only what is still
        // missing.
        if (!new File(path).exists()) {
            files.add(new String[]{url, path});
        }
    }

    /**
     * Fetches url into target through a temporary file. Returns false, leaving no file, when the
     * request was cancelled meanwhile.
     */
    private boolean fetch(int requestGeneration, String url, File target, int index, int count, String title)
            throws IOException {
        target.getParentFile().mkdirs();
        // Bytes go to the .part file and reach the target name only through the rename below, so
        // an interrupted download never looks like a finished file to addFile.
        final File partial = new File(target.getPath() + ".part");
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails the whole request with an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // -1 when the server sends no length; progress then falls back to the file-count
            // formula.
            final long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            final InputStream in = new BufferedInputStream(connection.getInputStream());
            final OutputStream out = new FileOutputStream(partial);
            try {
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked on every buffer, so a cancel stops the transfer within one read and
                    // removes the partial file.
                    if (requestGeneration != generation.get()) {
                        out.close();
                        partial.delete();
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // a single file counts by bytes, a range by files
                    final int progress = count == 1 && total > 0
                            ? (int) (done * 100 / total) : index * 100 / count;
                    // Example: a single file at 3 MB of 4 MB gives 75, while a range at file index
                    // 3 of 10 gives 30 for every buffer of that file, so only changes go out.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        // downloaded and total carry bytes for a single file but the file index
                        // and file count for a range.
                        sendState(STATE_DOWNLOADING, progress, count == 1 ? done : index,
                                count == 1 ? total : count, index + 1, count);
                        showNotification(title, progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // File.renameTo returns false instead of throwing, so a failed rename becomes an
        // IOException here.
        if (!partial.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
        return true;
    }

    private static void unzip(File zip, File folder) throws IOException {
        final ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            ZipEntry entry;
            final byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                final File file = new File(folder, entry.getName());
                // An entry whose canonical path lies outside folder, such as one named with "../",
                // aborts the unpack with an IOException; entries already written stay.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Directory entries only create folders; file entries create their parent
                    // folders first, since entries may come in any order.
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                final OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private void showNotification(String title, int progress) {
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, getString(R.string.channel_id))
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(title)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setProgress(100, progress, false);
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Every state carries all six extras, so DownloadReceiver can read any of them by key; the
     * ones a state does not use are 0.
     */
    private void sendState(int state, int progress, long downloaded, long total, int file, int files) {
        final Intent update = new Intent(PROGRESS_UPDATE);
        update.putExtra(PROGRESS_STATE, state);
        update.putExtra(PROGRESS, progress);
        update.putExtra(PROGRESS_DOWNLOADED, downloaded);
        update.putExtra(PROGRESS_TOTAL, total);
        update.putExtra(PROGRESS_FILE, file);
        update.putExtra(PROGRESS_FILES, files);
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);
    }
}
