/*
 * Drives audio playback for the page viewer. It turns a verse range into a PlaybackRequest, checks
 * that the needed files exist on disk, and then either starts AudioService to play or
 * QuranDownloadService to fetch what is missing. Two local broadcast receivers registered in the
 * constructor feed state back: playback updates switch the AudioStatusBar mode and the verse
 * highlight, and download progress arrives through the DownloadCallback methods. pendingPlayback
 * keeps the last request so retryPlayback can run it again with the permission prompt skipped.
 * release undoes both registrations.
 */
package app.audio;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audio.data.AudioInfo;
import app.audio.data.AudioUtils;
import app.audio.data.VersePosition;
import app.util.StringHelper;
import app.util.counter.AudioRequest;
import app.util.counter.DownloadReceiver;
import app.util.counter.PlaybackRequest;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.audio.AudioService;
import com.veltenia.salatbn.audio.AudioStatusBar;
import com.veltenia.salatbn.audio.QuranDownloadService;
import com.veltenia.salatbn.viewerpage.ViewerActivity;

import timber.log.Timber;

import java.io.File;
import java.util.Locale;

public class AudioPlayController implements AudioStatusBar.AudioBarListener, DownloadReceiver.DownloadCallback {

    /**
     * Typed as Activity but cast to ViewerActivity in several methods; the constructor only
     * accepts a ViewerActivity, so those casts hold.
     */
    public final Activity activity;
    public int startSura;
    public int startAyah;
    public int startPage;
    public int endAyah;
    public final AudioStatusBar audioBar;

    public AudioPlayController(final ViewerActivity activity, final AudioStatusBar audioBar, int startSura, int startAyah, int startPage) {
        this.audioBar = audioBar;
        this.activity = activity;
        this.startSura = startSura;
        this.startAyah = startAyah;
        this.startPage = startPage;
        // The bar reports cancel and retry presses back to this controller.
        audioBar.setAudioBarListener(this);

        // Maps the status extra: 1 means playing (highlight the verse and update the repeat
        // count), 2 means paused and 0 means stopped (clear the highlight). A missing status reads
        // as -1 and, like any other value, changes nothing.
        BroadcastReceiver mAudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {

                    final int status = intent.getIntExtra("status", -1);
                    final int sura = intent.getIntExtra("sura", -1);
                    final int ayah = intent.getIntExtra("aya", -1);
                    Timber.d("mAudioReceiver %d, %d:%d", status, sura, ayah);
                    // -200 marks a missing extra. Only values of -1 and above reach the bar, so -1
                    // is passed through while the default is filtered out.
                    final int repeatCount = intent.getIntExtra("repeat_count", -200);
                    final AudioRequest request = intent.getParcelableExtra("request");

                    // Keeps currentRequest in step with what the service reports; a broadcast
                    // without a request leaves the previous one in place.
                    if (request != null) {
                        currentRequest = request;
                    }

                    if (status == 1) {
                        audioBar.setMode(AudioStatusBar.MODE_PLAYING);
                        activity.highlightAyah(sura, ayah);

                        if(repeatCount >= -1) {
                            audioBar.setRepeatCount(repeatCount);
                        }
                    } else if (status == 2) {
                        audioBar.setMode(AudioStatusBar.MODE_PAUSED);
                        activity.clearHighlight();
                    } else if (status == 0) {
                        audioBar.setMode(AudioStatusBar.MODE_STOPPED);
                        activity.clearHighlight();

                        currentRequest = null;

                        final AudioRequest lastRequest = intent.getParcelableExtra("com.veltenia.salatbn.PLAY_INFO");
                    }
                }
            }
        };

        // LocalBroadcastManager delivers only broadcasts sent in-process through the same manager.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mAudioReceiver,
                new IntentFilter("com.quran.labs.androidquran.audio.AudioUpdate"));
        final DownloadReceiver downloadReceiver = new DownloadReceiver(activity);
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver,
                new IntentFilter("com.quran.labs.androidquran.download.ProgressUpdate"));
        downloadReceiver.listener = this;
        audioReceiver = mAudioReceiver;
        progressReceiver = downloadReceiver;
        if (this!= null) {
            downloadReceiver.refresh();
        }
    }

    /**
     * Kept as fields so release can unregister the same instances that were registered.
     */
    private final BroadcastReceiver audioReceiver;
    private final DownloadReceiver progressReceiver;

    /** Unregisters both receivers; the viewer calls this when it is destroyed. */
    public void release() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(audioReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(progressReceiver);
    }

    /**
     * Returns whether write-storage permission is granted at this moment. When it is not, the
     * method shows a rationale dialog whose OK button requests it, or requests it directly. Both
     * paths are asynchronous, so the recheck below usually still sees a denial and returns false,
     * and the user must start playback again after granting. context must be an Activity because
     * of the casts.
     */
    public final boolean checkStoragePermission(final Context context) {
        boolean shouldGrantPermission = true;
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            Timber.d("Check permission not allowed");
            if(ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Timber.d("Check Show Request cause person denied permission 1st time");
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Permission is needed to download audio files and to stop Audio during telephone calls");
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                };
                builder.setPositiveButton("OK", dialogClickListener);
                builder.setNegativeButton("Cancel", null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                Timber.d("Check Only Request");
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        // Checked again because requestPermissions returns before the user answers.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            shouldGrantPermission = false;
        }

        return shouldGrantPermission;
    }

    /**
     * While downloading, sends the cancel action to the download service and shows the canceling
     * text as indeterminate. Otherwise it hides the audio bar. needsPermission is reset so the
     * next download off wifi prompts again.
     */
    public void onCancelPressed(boolean isDownloading) {
        if (isDownloading) {
            Timber.d("cancel pressed %b", isDownloading);
            needsPermission = true;
            audioBar.setStatus(activity.getString(R.string.canceling), true);
            final Intent intent = new Intent(activity, QuranDownloadService.class);
            intent.setAction("com.veltenia.salatbn.CANCEL_DOWNLOADS");
            activity.startService(intent);
        } else {
            Timber.d("cancel pressed %b", isDownloading);
            ((ViewerActivity) activity).toggleAudioBar();
        }
    }

    /**
     * Sends the playback action to AudioService. A null request sends no play info and leaves
     * currentRequest and the repeat count unchanged.
     */
    public final void playRequest(AudioRequest request) {
        needsPermission = true;
        Intent intent = new Intent(activity, AudioService.class);
        intent.setAction("com.veltenia.salatbn.action.PLAYBACK");
        if (request != null) {
            intent.putExtra("com.veltenia.salatbn.PLAY_INFO", request);
            currentRequest = request;
            audioBar.setRepeatCount(request.verseRepeat.limit);
        }

        // stopIfPlaying is used once: the first request after playRange(..., true) carries the
        // stop flag and clears it, and later requests ask the service to ignore them if already
        // playing.
        if (stopIfPlaying) {
            intent.putExtra("com.veltenia.salatbn.STOP_IF_PLAYING", true);
            stopIfPlaying = false;
        } else {
            intent.putExtra("com.veltenia.salatbn.IGNORE_IF_PLAYING", true);
        }
        activity.startService(intent);
    }

    /**
     * true means a needed download must first show the prompt unless on wifi. retryPlayback clears
     * it, and playRequest and onCancelPressed set it back.
     */
    public boolean needsPermission = true;
    public PlaybackRequest pendingPlayback = null;
    public AudioRequest currentRequest;
    public boolean stopIfPlaying = false;
    /**
     * Tries each case in order: if the gapless timing database is missing, download it; else if
     * range files are missing, download the range; else if the basmalla file is needed, download
     * verse 1:1; else play. Each download case sets MODE_PROMPT and returns without starting a
     * service while permission still has to be asked. A null request just shows the stopped mode.
     */
    public final void startPlayback(PlaybackRequest request) {
        if (request == null) {
            audioBar.setMode(AudioStatusBar.MODE_STOPPED);
            return;
        }
        boolean shouldCheckPermission = needsPermission;
        if (shouldCheckPermission) {
            // if we're on wifi, we don't need permission...
            final NetworkInfo activeNetwork = ((ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Only TYPE_WIFI counts, so mobile or any other network still leads to the prompt.
            final boolean onWifi = activeNetwork != null
                    && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (onWifi){
                Timber.d("on wifi, don't need permission for download...");
                // if we have wifi, no permission from the user is needed.
                shouldCheckPermission = false;
            }
        }
        Timber.d("seeing if we can play audio request...");
        String checkForPath;
        // checkForPath is assigned inside the condition. The database is needed only for a gapless
        // request with a non-empty path whose file does not exist yet.
        boolean needsGaplessDatabase = request.isGapless()
                && !TextUtils.isEmpty(checkForPath = request.gaplessDatabasePath)
                && !new File(checkForPath).exists();

        Intent intent;

        if (needsGaplessDatabase) {
            Timber.d("need to download gapless database...");
            if (shouldCheckPermission) {
                audioBar.setMode(AudioStatusBar.MODE_PROMPT);
                return;
            } else {
                audioBar.setMode(AudioStatusBar.MODE_DOWNLOADING);
                String url = null;
                // isGapless is already true on this branch, so url is always built here.
                if (request.isGapless()) {
                    url = StringHelper.concatThree("http://android.quran.com/data/databases/audio/", "/",
                            StringHelper.appendBoth(new StringBuilder(), request.audioInfo.gaplessDatabase, ".zip"));
                }
                intent = AudioUtils.getDownloadIntent(
                        activity, url, request.localPath,
                        activity.getString(R.string.timing_database));
            }
        } else {
            String destination = request.localPath;
            boolean hasAllFiles = false;
            // every ayah file (or every sura file when gapless) of the range must exist
            checkFiles:
            {
                if (!TextUtils.isEmpty(destination)) {
                    boolean isGapless = request.isGapless();
                    File directory = new File(destination);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    } else {
                        VersePosition start = request.getStart();
                        int firstSura = start.sura;
                        int firstAyah = start.ayah;
                        VersePosition end = request.getEnd();
                        int lastSura = end.sura;
                        int lastAyah = end.ayah;
                        int sura = firstSura;
                        // Example without gapless, range 2:250 to 3:5: sura 2 checks 2/250.mp3
                        // through 2/N.mp3, where N is getAyahCount(2), and then sura 3 checks
                        // 3/1.mp3 through 3/5.mp3. The first missing file stops the scan.
                        while (sura <= lastSura) {
                            int ayahCount = AudioUtils.getAyahCount(sura);
                            if (sura == lastSura) {
                                ayahCount = lastAyah;
                            }
                            int ayah;
                            if (sura == firstSura) {
                                ayah = firstAyah;
                            } else {
                                ayah = 1;
                            }
                            if (!isGapless) {
                                for (; ayah <= ayahCount; ayah++) {
                                    String ayahFile = sura + File.separator + ayah + ".mp3";
                                    if (!new File(StringHelper.appendBoth(StringHelper.newBuilder(destination),
                                            File.separator, ayahFile)).exists()) {
                                        break checkFiles;
                                    }
                                }
                            } else if (sura != lastSura || lastAyah != 0) {
                                String suraFile = String.format(Locale.US, request.audioPathFormat, sura);
                                if (!new File(suraFile).exists()) {
                                    break checkFiles;
                                }
                            }
                            sura++;
                        }
                        hasAllFiles = true;
                    }
                }
            }
            if (!hasAllFiles) {
                if (shouldCheckPermission) {
                    audioBar.setMode(AudioStatusBar.MODE_PROMPT);
                    return;
                }
                audioBar.setMode(AudioStatusBar.MODE_DOWNLOADING);
                String filename = AudioUtils.getNotificationTitle(activity, request.getStart(), request.getEnd(),
                        request.isGapless());
                String url = AudioUtils.getAudioUrl(request.audioInfo, true);
                Timber.d("%s, need to start download: %d, %d",
                        new Object[]{url, request.getStart().ayah, request.getEnd().ayah});
                intent = AudioUtils.getDownloadIntent(activity, url,
                        request.localPath, filename);
                // The verse range and the gapless flag tell the download service which files to
                // fetch.
                intent.putExtra("startVerse", request.getStart());
                intent.putExtra("endVerse", request.getEnd());
                intent.putExtra("isGapless", request.isGapless());
            } else {
                // we have all the files, check if we have the basmalla...
                boolean needsBasmalla = false;
                // Applies only to per-ayah audio. If 1/1.mp3 already exists, no basmalla is
                // needed. Otherwise the range is scanned for a sura other than 1 or 9 that is
                // entered at ayah 1.
                checkBasmalla:
                {
                    if (!request.isGapless()) {
                        String path = request.localPath;
                        if (!TextUtils.isEmpty(path)) {
                            File directory = new File(path);
                            if (directory.exists()) {
                                String basmallaFile = "1" + File.separator + "1.mp3";
                                if (new File(StringHelper.appendBoth(StringHelper.newBuilder(path),
                                        File.separator, basmallaFile)).exists()) {
                                    break checkBasmalla;
                                }
                            } else {
                                // The directory is created and the range scan below still runs, so
                                // the basmalla file can be downloaded into it.
                                directory.mkdirs();
                            }
                        }
                        VersePosition start = request.getStart();
                        int firstSura = start.sura;
                        int firstAyah = start.ayah;
                        VersePosition end = request.getEnd();
                        int lastSura = end.sura;
                        int lastAyah = end.ayah;
                        for (int sura = firstSura; sura <= lastSura; sura++) {
                            int ayahCount = AudioUtils.getAyahCount(sura);
                            if (sura == lastSura) {
                                ayahCount = lastAyah;
                            }
                            int ayah;
                            if (sura == firstSura) {
                                ayah = firstAyah;
                            } else {
                                ayah = 1;
                            }
                            // Example: for range 2:1 to 2:7 the loop visits ayah 1 of sura 2 (1 <
                            // 7), so the basmalla is needed. A range starting at 2:5 never visits
                            // ayah 1, so none is needed.
                            for (; ayah < ayahCount; ayah++) {
                                if (ayah == 1 && sura != 1 && sura != 9) {
                                    needsBasmalla = true;
                                    break checkBasmalla;
                                }
                            }
                        }
                    }
                }
                if (!needsBasmalla) {
                    Timber.d("have all files, playing!");
                    playRequest(request);
                    // Nothing is left to retry once playback has been handed to the service.
                    pendingPlayback = null;
                    return;
                } else {
                    Timber.d("should download basmalla...");
                    if (shouldCheckPermission) {
                        audioBar.setMode(AudioStatusBar.MODE_PROMPT);
                        return;
                    }
                    // The basmalla is fetched as the single verse 1:1 on its own.
                    final VersePosition basmalla = new VersePosition(1, 1);
                    String url = AudioUtils.getAudioUrl(request.audioInfo, true);
                    audioBar.setMode(AudioStatusBar.MODE_DOWNLOADING);
                    String filename = AudioUtils.getNotificationTitle(activity, basmalla,
                            basmalla, request.isGapless());
                    intent = AudioUtils.getDownloadIntent(activity, url,
                            request.localPath, filename);
                    intent.putExtra("startVerse", basmalla);
                    intent.putExtra("endVerse", basmalla);
                }
            }
        }

        // Only download paths reach this point; the play path returned earlier.
        activity.startService(intent);
    }

    /**
     * Builds a PlaybackRequest for fromVerse through toVerse and hands it to startPlayback. It
     * returns early without audio info, without granted permission, or without an end verse or
     * local audio path.
     */
    public void playRange(VersePosition fromVerse, VersePosition toVerse, int surahCount, int repeatCount, int rangeRepeatCount, boolean enforceRange, boolean stopIfPlaying) {

        // Only ever set to true here; playRequest clears it after using it.
        if(stopIfPlaying){
            this.stopIfPlaying = true;
        }
        final AudioInfo audioInfo = audioBar.getAudioInfo();
        // Short-circuit: the permission check, with any dialog it shows, runs only when the bar
        // has audio info.
        final boolean permitted = audioInfo != null && checkStoragePermission(activity);
        Timber.d("play: %b %b", audioInfo != null, permitted);

        if (!permitted) {
            return;
        }
        // With no end verse and surahCount between 0 and 604, the end becomes the last ayah of
        // fromVerse's sura. For example, 2:10 becomes the range 2:10 to 2:N, where N is
        // getAyahCount(2). A result of -1 leaves toVerse null, which ends the method below.
        if (toVerse == null & surahCount <= 604 && surahCount >= 0) {
            // Convert page to sura, ayah
            if (surahCount < 604) {
                int surah = AudioUtils.PAGE_SURA_START[surahCount];
                int ayah = AudioUtils.PAGE_AYAH_START[surahCount];
                final int lastAyah = ayah - 1;
                if (lastAyah < 1) {
                    int prevSurah = surah - 1;
                    if (prevSurah < 1) {
                        prevSurah = 1;
                    }
                    ayah = AudioUtils.getAyahCount(prevSurah);
                } else {
                    ayah = lastAyah;
                }
                Timber.d("AudioUtils %d, %d:%d", ayah, surah, AudioUtils.PAGE_AYAH_START[surahCount]);
            }
            int sura = fromVerse.sura;
            int ayah = AudioUtils.getAyahCount(sura);
            if (ayah != -1) {
                Timber.d("getlastayah1 %d, %d:%d", startPage, sura, ayah);
                toVerse = new VersePosition(sura, ayah);
            } else {
                toVerse = null;
            }
        }

        String audioPath = AudioUtils
                .getLocalAudioPath(activity, audioInfo);

        if (toVerse == null || audioPath == null) {
            return;
        }
        // When gaplessDatabase is set and a base path exists, filename becomes
        // basePath/<gaplessDatabase>.db. Otherwise it stays gaplessDatabase, which may be null.
        String audioExtension = audioInfo.gaplessDatabase;
        String filename = audioExtension;
        if (audioExtension != null) {
            String basePath = AudioUtils.getLocalAudioPath(activity, audioInfo);
            if (basePath != null) {
                filename = StringHelper.newBuilder(basePath)
                        .append(File.separator).append(audioExtension)
                        .append(".db")
                        .toString();
            }
        }

        String destination;
        // Without a database, files are per ayah. "%d/%d.mp3" formats sura 2, ayah 5 as
        // 2/5.mp3. With a database, files are per sura, for example 002.mp3.
        if (TextUtils.isEmpty(filename)) {
            StringBuilder builder = StringHelper.newBuilder(audioPath);
            builder.append(File.separator).append("%d").append(File.separator);
            destination = StringHelper.appendBoth(builder, "%d", ".mp3");
        } else {
            StringBuilder builder = StringHelper.newBuilder(audioPath);
            builder.append(File.separator);
            destination = StringHelper.appendBoth(builder, "%03d", ".mp3");
        }
        Timber.d("%d:%d to %d:%d %d %d", new Object[]{fromVerse.sura, fromVerse.ayah, toVerse.sura, toVerse.ayah,
                rangeRepeatCount, repeatCount});
        PlaybackRequest audioRequest = new PlaybackRequest(destination,
                fromVerse, audioInfo, audioPath);
        audioRequest.gaplessDatabasePath = filename;
        audioRequest.minSura = fromVerse.sura;
        audioRequest.minAyah = fromVerse.ayah;
        audioRequest.maxSura = toVerse.sura;
        audioRequest.maxAyah = toVerse.ayah;
        audioRequest.restrictToRange = enforceRange;
        // The range and per-verse repeat limits are copied straight from the caller.
        audioRequest.rangeRepeat.limit = rangeRepeatCount;
        audioRequest.verseRepeat.limit = repeatCount;

        // Stored before starting so retryPlayback can run the same request after a prompt.
        pendingPlayback = audioRequest;
        startPlayback(audioRequest);
    }

    @Override
    public void retryPlayback() {
        needsPermission = false;
        startPlayback(pendingPlayback);
    }

    @Override
    public void showMessage(int messageId) {
        audioBar.setStatus(activity.getString(messageId), false);
    }

    @Override
    public void onExtractingStarted(int progress, int currentFile, int numberOfFiles) {
        audioBar.setStatus(activity.getString(R.string.extracting_title), false);
        audioBar.setProgress(-1);
    }

    @Override
    public void onDownloadProgress(int progress, long downloadedSoFar, long totalSize) {
        audioBar.setMode(AudioStatusBar.MODE_DOWNLOADING);
        audioBar.setProgress(progress);
    }

    /**
     * Sends the stop action, then resets the bar and currentRequest right away instead of waiting
     * for the service's status 0 broadcast, and clears the viewer's selected-item highlight.
     */
    public void stopPlayback() {
        activity.startService(AudioUtils.getAudioServiceIntent(activity, "com.veltenia.salatbn.action.STOP"));
        audioBar.setMode(AudioStatusBar.MODE_STOPPED);
        currentRequest = null;
        if (this.activity != null) {
            ((ViewerActivity) this.activity).highlightSelectedItem(false);
        }
    }

    @Override
    public void showIndeterminateMessage(int messageId) {
        audioBar.setStatus(activity.getString(messageId), true);
    }
}
