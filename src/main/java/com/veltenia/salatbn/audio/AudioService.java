/*
 * onStartCommand turns each intent into start, resume, pause, stop or a repeat update. start
 * resets the position and the counters and calls playVerse, and each finished file comes back
 * through onCompletion, which picks the next file and calls playVerse again. The player, request,
 * position and paused flag are state that every path changes, and broadcast reads them to report.
 * A missing file, a file that cannot be prepared or a player error all lead to stop, which
 * releases the player, sends STATUS_STOPPED and ends the service.
 */
package com.veltenia.salatbn.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.audio.data.AudioUtils;
import app.util.counter.AudioRequest;
import timber.log.Timber;

/**
 * Plays the verses of an AudioRequest one file after another, with the basmalla before the first
 * ayah of every sura but 1 and 9, repeating each verse and the whole range as the request's
 * counters allow. Every change of state goes out as a local broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAYBACK = "com.veltenia.salatbn.action.PLAYBACK";
    public static final String ACTION_PAUSE = "com.veltenia.salatbn.action.PAUSE";
    public static final String ACTION_STOP = "com.veltenia.salatbn.action.STOP";
    public static final String ACTION_UPDATE_REPEAT = "com.veltenia.salatbn.action.UPDATE_REPEAT";

    public static final String EXTRA_PLAY_INFO = "com.veltenia.salatbn.PLAY_INFO";
    public static final String EXTRA_STOP_IF_PLAYING = "com.veltenia.salatbn.STOP_IF_PLAYING";
    public static final String EXTRA_IGNORE_IF_PLAYING = "com.veltenia.salatbn.IGNORE_IF_PLAYING";
    public static final String EXTRA_VERSE_REPEAT_COUNT = "com.veltenia.salatbn.VERSE_REPEAT_COUNT";
    public static final String EXTRA_RANGE_REPEAT_COUNT = "com.veltenia.salatbn.RANGE_REPEAT_COUNT";
    public static final String EXTRA_RANGE_RESTRICT = "com.veltenia.salatbn.RANGE_RESTRICT";

    public static final String AUDIO_UPDATE_INTENT = "com.quran.labs.androidquran.audio.AudioUpdate";

    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSED = 2;

    public MediaPlayer player;
    public AudioRequest request;
    public int sura;
    public int ayah;
    public boolean playingBasmalla;
    public boolean paused;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAYBACK.equals(action)) {
            // A new request replaces the running one only when nothing is running or the sender
            // sets EXTRA_STOP_IF_PLAYING; a play intent without PLAY_INFO, as sent by the bar's
            // play button, only resumes a paused request.
            final AudioRequest newRequest = intent.getParcelableExtra(EXTRA_PLAY_INFO);
            if (newRequest != null
                    && (request == null || intent.getBooleanExtra(EXTRA_STOP_IF_PLAYING, false))) {
                start(newRequest);
            } else if (request != null && paused) {
                resume();
            } else if (request == null) {
                // Nothing to play or resume, so the service ends instead of staying idle.
                stopSelf();
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_UPDATE_REPEAT.equals(action)) {
            if (request != null) {
                // Each extra falls back to the current value, so one update may change just one of
                // the three settings.
                request.verseRepeat.limit = intent.getIntExtra(EXTRA_VERSE_REPEAT_COUNT, request.verseRepeat.limit);
                request.rangeRepeat.limit = intent.getIntExtra(EXTRA_RANGE_REPEAT_COUNT, request.rangeRepeat.limit);
                request.restrictToRange = intent.getBooleanExtra(EXTRA_RANGE_RESTRICT, request.restrictToRange);
                broadcast(paused ? STATUS_PAUSED : STATUS_PLAYING);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        // The system does not restart the service after killing it; playback needs a new
        // ACTION_PLAYBACK.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /** Drops what is playing and plays newRequest from its first verse. */
    public void start(AudioRequest newRequest) {
        releasePlayer();
        request = newRequest;
        sura = request.minSura;
        ayah = request.minAyah;
        // Both counters are keyed to the first verse before any file plays.
        request.rangeRepeat.setKey(request.minSura, request.minAyah);
        request.verseRepeat.setKey(sura, ayah);
        playVerse(true);
    }

    public void pause() {
        if (player != null && !paused) {
            player.pause();
            paused = true;
            broadcast(STATUS_PAUSED);
        }
    }

    public void resume() {
        if (player != null && paused) {
            player.start();
            paused = false;
            broadcast(STATUS_PLAYING);
        }
    }

    /** Stops, tells the listeners, with the finished request under PLAY_INFO, and ends the service. */
    public void stop() {
        releasePlayer();
        final Intent update = new Intent(AUDIO_UPDATE_INTENT);
        // Listeners read the finished request under EXTRA_PLAY_INFO here, while broadcast puts it
        // under "request".
        update.putExtra("status", STATUS_STOPPED);
        if (request != null) {
            update.putExtra(EXTRA_PLAY_INFO, request);
        }
        request = null;
        paused = false;
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);
        stopSelf();
    }

    /**
     * Plays the current verse (the current sura when gapless), after the basmalla when withBasmalla
     * is true and this is the first ayah of a sura other than 1 and 9. Stops when the file is not
     * there.
     */
    public void playVerse(boolean withBasmalla) {
        final String path;
        playingBasmalla = false;
        if (request.isGapless()) {
            path = String.format(Locale.US, request.audioPathFormat, sura);
        } else {
            // The basmalla is the file of sura 1 ayah 1 and plays only when that file exists;
            // otherwise the verse plays alone.
            final String basmalla = String.format(Locale.US, request.audioPathFormat, 1, 1);
            if (withBasmalla && ayah == 1 && sura != 1 && sura != 9 && new File(basmalla).exists()) {
                playingBasmalla = true;
                path = basmalla;
            } else {
                path = String.format(Locale.US, request.audioPathFormat, sura, ayah);
            }
        }
        // A missing file ends playback through stop, which also releases the player of the
        // previous verse.
        if (!new File(path).exists()) {
            Timber.d("no audio file %s", path);
            stop();
            return;
        }
        releasePlayer();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path);
            // prepare is synchronous and runs on the calling thread, so a file that cannot be
            // prepared stops playback at once.
            player.prepare();
        } catch (IOException e) {
            Timber.d("cannot play %s: %s", path, e.toString());
            stop();
            return;
        }
        player.start();
        paused = false;
        broadcast(STATUS_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (request == null) {
            return;
        }
        // The basmalla has finished, so the verse itself plays now, with no basmalla and no
        // counter touched.
        if (playingBasmalla) {
            playVerse(false);
            return;
        }
        // A gapless file holds a whole sura, so verse repeats apply only to per-ayah audio.
        if (!request.isGapless() && request.verseRepeat.isAllowed()) {
            request.verseRepeat.increment();
            playVerse(false);
            return;
        }
        // Example: for the range 2:5 to 2:7, once 2:7 and its repeats finish, endOfRange is true;
        // gapless audio compares only the sura.
        final boolean endOfRange = request.isGapless()
                ? sura >= request.maxSura
                : sura > request.maxSura || (sura == request.maxSura && ayah >= request.maxAyah);
        if (endOfRange) {
            // Going round again rewinds to the start and zeros the verse count, so the first verse
            // gets its full repeats again.
            if (request.rangeRepeat.isAllowed()) {
                request.rangeRepeat.increment();
                sura = request.minSura;
                ayah = request.minAyah;
                request.verseRepeat.count = 0;
                request.verseRepeat.setKey(sura, ayah);
                playVerse(true);
                return;
            }
            // With no range repeat left and restrictToRange false, playback runs on past
            // maxSura:maxAyah into the following verses.
            if (request.restrictToRange) {
                stop();
                return;
            }
        }
        // on to the next verse (the next sura when gapless)
        if (request.isGapless() || ayah >= AudioUtils.getAyahCount(sura)) {
            // Example: after the last ayah of sura 2, as AudioUtils.getAyahCount(2) gives it, the
            // next file is 3:1; gapless audio moves sura by sura.
            sura++;
            ayah = 1;
        } else {
            ayah++;
        }
        // A sura for which getAyahCount returns -1 ends playback.
        if (AudioUtils.getAyahCount(sura) == -1) {
            stop();
            return;
        }
        request.verseRepeat.setKey(sura, ayah);
        playVerse(true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.d("playback error %d %d", what, extra);
        stop();
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called for
        // this player.
        return true;
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Tells the listeners the status, the current verse, the verse repeat and the request. */
    public void broadcast(int status) {
        final Intent update = new Intent(AUDIO_UPDATE_INTENT);
        update.putExtra("status", status);
        update.putExtra("sura", sura);
        update.putExtra("aya", ayah);
        // Carries the verse repeat limit, not how many repeats have played.
        update.putExtra("repeat_count", request.verseRepeat.limit);
        update.putExtra("request", request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);
    }
}
