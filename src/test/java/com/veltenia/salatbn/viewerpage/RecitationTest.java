/*
 * Exercises recitation end to end. The reader's audio bar opens AudioPanelDialog to pick a range
 * and repeats, and QuranDownloadService fetches missing ayah files from an HttpServer on the
 * loopback address. AudioService then plays them while the sura page highlights the current ayah.
 * The server records every request path and holds each answer on the answers semaphore, so a test
 * can freeze a download part-way and check the bar. runServices() delivers started service
 * intents, and play() steps the looper clock one file length at a time, recording what plays and
 * what is highlighted.
 */
package com.veltenia.salatbn.viewerpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioPanelDialog;
import app.audio.data.AudioUtils;
import app.salat.detail.SingleSuraFragment;

import com.sun.net.httpserver.HttpServer;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.audio.AudioService;
import com.veltenia.salatbn.audio.AudioStatusBar;
import com.veltenia.salatbn.audio.QuranDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import recitationserver.RecitationServer;

/**
 * Recitation, from the sura reader's play button, against the recitation-server stand-in
 * (stubs/recitation-server) on 127.0.0.1. Robolectric runs no services by itself: runServices() hands
 * the started intents to one instance per service, as the system would. The player is Robolectric's:
 * each file plays for AYAH_MS of the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class RecitationTest {

    /**
     * Indexes into the reader's sura list, passed in the "idnum" extra, not sura numbers.
     */
    private static final int SURA_78 = 1; // list indexes in SalatNames.SURAHS
    private static final int SURA_112 = 35;
    /**
     * Duration registered for every file's MediaInfo, so advancing the looper by this much ends
     * one file.
     */
    private static final int AYAH_MS = 1000;
    /**
     * Paths under the reciter folder; file i is filled with mp3(i + 1), so each has a distinct
     * length and byte comparisons tell them apart.
     */
    private static final String[] FILES = {"1/1", "112/1", "112/2", "112/3", "112/4"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, reused across runServices calls so a service keeps its
     * state between intents.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Paths the server was asked for, in order. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** One permit per request the server may answer. */
    private final Semaphore answers = new Semaphore(1000);
    /**
     * Temporary folder the server reads from, laid out as reciter/sura/ayah.mp3.
     */
    private File served;
    private HttpServer server;
    private ActivityController<ViewerActivity> viewer;
    private ViewerActivity activity;
    private AudioStatusBar bar;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager is a process-wide singleton that no test reset clears: start from a
        // fresh one, so receivers of earlier tests' activities hear nothing of this test.
        final Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        served = Files.createTempDirectory("recitation").toFile();
        for (int i = 0; i < FILES.length; i++) {
            write(new File(served, "alafasy/" + FILES[i] + ".mp3"), mp3(i + 1));
        }
        final RecitationServer files = new RecitationServer(served);
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The path is recorded before a permit is taken, so requests counts a request even
            // while its answer is held.
            requests.add(exchange.getRequestURI().getPath());
            answers.acquireUninterruptibly();
            files.handle(exchange);
        });
        server.start();
        // Pointing the app's audio base URL at the local server sends every download to it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AudioUtils.KEY_AUDIO_BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Releasing permits first lets any handler blocked in acquire finish, so stop(0) does not
        // leave it waiting.
        answers.release(1000);
        server.stop(0);
        for (ServiceController<? extends Service> service : services.values()) {
            // Destroying each created service runs its onDestroy before the next test starts.
            service.destroy();
        }
    }

    @Test
    public void playInSura112DownloadsTheRangeThenPlaysItWithHighlightAndRepeatUntilStop() throws Exception {
        openReader(SURA_112);
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(AudioStatusBar.MODE_STOPPED, bar.getCurrentMode());

        final AudioPanelDialog dialog = openRangeDialog();
        // The dialog starts on the sura being read, and its end-ayah list has that sura's four
        // ayahs.
        assertEquals(SURA_112, dialog.startSuraSpinner.getSelectedItemPosition());
        assertEquals(4, dialog.endAyahSpinner.getCount());
        // Verse repeat position 1 makes each ayah play twice, as the play(6) trace below shows.
        confirm(dialog, 1, 4, 1, 0);

        // not on Wi-Fi: the bar asks first; "yes" downloads the four ayahs, one by one
        assertEquals(AudioStatusBar.MODE_PROMPT, bar.getCurrentMode());
        // Draining then releasing 2 lets the server answer two requests and hold the third, so the
        // bar is caught mid-download at a determinate 25 percent.
        answers.drainPermits();
        answers.release(2);
        // In prompt mode, child 2 of the bar is its "yes" button.
        bar.getChildAt(2).performClick();
        waitFor(() -> requests.size() == 3);
        assertEquals(AudioStatusBar.MODE_DOWNLOADING, bar.getCurrentMode());
        assertFalse(bar.progressBar.isIndeterminate());
        assertEquals(25, bar.progressBar.getProgress());
        // All held answers go out, and the download runs to its end before playback starts.
        answers.release(1000);
        waitFor(() -> bar.getCurrentMode() == AudioStatusBar.MODE_PLAYING);
        // then the basmalla that the first ayah of sura 112 needs
        assertEquals(Arrays.asList("/alafasy/112/1.mp3", "/alafasy/112/2.mp3", "/alafasy/112/3.mp3",
                "/alafasy/112/4.mp3", "/alafasy/1/1.mp3"), requests);
        // Each downloaded file matches the served bytes exactly.
        for (int i = 0; i < FILES.length; i++) {
            assertArrayEquals(mp3(i + 1), Files.readAllBytes(local(FILES[i]).toPath()));
        }

        assertTrue(rowActivated(1));
        // The basmalla file 1/1 plays first with ayah 1 highlighted, then each ayah plays twice
        // under verse repeat 1.
        assertEquals(Arrays.asList("1/1@[1]", "112/1@[1]", "112/1@[1]", "112/2@[2]", "112/2@[2]", "112/3@[3]"),
                play(6));
        assertEquals("১", bar.repeatButton.text);

        bar.getChildAt(0).performClick(); // stop
        // The stop click only starts an AudioService intent; delivering it makes the service stop
        // and report back to the bar.
        runServices();
        assertEquals(AudioStatusBar.MODE_STOPPED, bar.getCurrentMode());
        assertEquals("[]", highlighted());
        assertFalse(rowActivated(3));
        assertNull(audioService().player);
    }

    @Test
    public void withAllFilesPresentNothingIsDownloaded() throws Exception {
        openReader(SURA_112);
        for (int i = 0; i < FILES.length; i++) {
            write(local(FILES[i]), mp3(i + 1));
        }
        // With every file present, confirming goes straight to playing: no prompt, no request, and
        // no download service is ever created.
        confirm(openRangeDialog(), 1, 4, 0, 0);
        runServices();

        assertEquals(AudioStatusBar.MODE_PLAYING, bar.getCurrentMode());
        assertEquals(Arrays.asList("1/1@[1]", "112/1@[1]", "112/2@[2]"), play(3));
        assertTrue(requests.isEmpty());
        assertFalse(services.containsKey(QuranDownloadService.class));
    }

    @Test
    public void aRangeDownloadsOnlyTheAyahsItLacksAndTheBasmallaOfItsFirstAyah() throws Exception {
        openReader(SURA_112);
        // mp3(9) differs from what the server holds for these names (mp3(3) and mp3(5)), so
        // finding these bytes afterwards proves they were not fetched again.
        final byte[] own = mp3(9);
        write(local("112/2"), own);
        write(local("112/4"), own);
        confirm(openRangeDialog(), 1, 4, 0, 0);
        bar.getChildAt(2).performClick(); // yes
        waitFor(() -> bar.getCurrentMode() == AudioStatusBar.MODE_PLAYING);

        // Only the missing ayahs 1 and 3 are requested, then the basmalla because the range starts
        // at ayah 1.
        assertEquals(Arrays.asList("/alafasy/112/1.mp3", "/alafasy/112/3.mp3", "/alafasy/1/1.mp3"), requests);
        assertArrayEquals(own, Files.readAllBytes(local("112/2").toPath()));
        // 112/3 is FILES index 3, so the server sent mp3(4).
        assertArrayEquals(mp3(4), Files.readAllBytes(local("112/3").toPath()));
    }

    @Test
    public void aRangeFromAnAyahOnAnotherPageHighlightsItInTheSameSura() {
        openReader(SURA_78);
        final AudioPanelDialog dialog = openRangeDialog();
        // Positions are 0-based: 30 and 39 pick ayahs 31 to 40.
        dialog.startAyahSpinner.setSelection(30);
        dialog.endAyahSpinner.setSelection(39);
        confirm(dialog);

        // The pager stays on the same sura, and the range's first ayah, 31, is the only
        // highlighted position.
        assertEquals(SURA_78, activity.viewPager.getCurrentItem());
        final SparseBooleanArray selected = page(SURA_78).getAyahAdapter().selectedPositions;
        assertEquals(1, selected.size());
        assertTrue(selected.get(31));
        // The files are absent, so the bar waits at the download prompt.
        assertEquals(AudioStatusBar.MODE_PROMPT, bar.getCurrentMode());
    }

    @Test
    public void rangeRepeatRestrictsToTheRangeAndAVerseRepeatSetWhilePlayingApplies() throws Exception {
        openReader(SURA_112);
        for (int i = 0; i < FILES.length; i++) {
            write(local(FILES[i]), mp3(i + 1));
        }
        final AudioPanelDialog dialog = openRangeDialog();
        // Choosing a range repeat ticks the restrict box by itself.
        dialog.rangeRepeatSpinner.setSelection(1);
        assertTrue(dialog.restrictCheckBox.isChecked());
        // Ayahs 3 to 4, no verse repeat, range repeat position 1.
        confirm(dialog, 3, 4, 0, 1);
        runServices();
        assertEquals(AudioStatusBar.MODE_PLAYING, bar.getCurrentMode());

        // the dialog opened from the playing bar shows the running range; a new verse repeat goes
        // to the service
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final AudioPanelDialog running = (AudioPanelDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("AudioPanelDialog");
        // Spinner positions are 0-based, so 2 and 3 are ayahs 3 and 4.
        assertEquals(2, running.startAyahSpinner.getSelectedItemPosition());
        assertEquals(3, running.endAyahSpinner.getSelectedItemPosition());
        assertEquals(1, running.rangeRepeatSpinner.getSelectedItemPosition());
        // A verse repeat sent while playing applies from the ayah now playing: each ayah plays
        // twice and the range runs twice, eight files, after which playback stops and the
        // highlight clears.
        running.verseRepeatSpinner.setSelection(1);
        confirm(running);
        runServices();
        assertEquals("১", bar.repeatButton.text);

        assertEquals(Arrays.asList("112/3@[3]", "112/3@[3]", "112/4@[4]", "112/4@[4]",
                "112/3@[3]", "112/3@[3]", "112/4@[4]", "112/4@[4]"), play(8));
        assertEquals(AudioStatusBar.MODE_STOPPED, bar.getCurrentMode());
        assertEquals("[]", highlighted());
    }

    @Test
    public void endlessVerseRepeatIsShownAgainWhenThePanelReopensWhilePlaying() throws Exception {
        openReader(SURA_112);
        for (int i = 0; i < FILES.length; i++) {
            write(local(FILES[i]), mp3(i + 1));
        }
        // Verse repeat position 4 is endless, shown as ∞ on the repeat button.
        confirm(openRangeDialog(), 1, 4, 4, 0);
        runServices();
        assertEquals(AudioStatusBar.MODE_PLAYING, bar.getCurrentMode());
        assertEquals("∞", bar.repeatButton.text);

        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final AudioPanelDialog running = (AudioPanelDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("AudioPanelDialog");
        // The reopened panel reads back the running repeat rather than a default.
        assertEquals(4, running.verseRepeatSpinner.getSelectedItemPosition());
    }

    @Test
    public void withoutStoragePermissionPlayAsksOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openReader(SURA_112);
        // The rationale flag is set before the panel is confirmed; the loop then counts dialogs
        // still showing besides the panel's own and expects exactly one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        final AudioPanelDialog dialog = openRangeDialog();
        confirm(dialog, 1, 4, 0, 0);
        int asking = 0;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown != dialog.getDialog() && shown.isShowing()) {
                asking++;
            }
        }
        assertEquals(1, asking);
    }

    @Test
    public void aClosedReaderNoLongerHearsPlaybackOrDownloads() {
        openReader(SURA_112);
        // Ending the activity must unregister its local receivers.
        viewer.pause().stop().destroy();
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so false
        // proves nothing listens for audio or download updates any more.
        assertFalse(broadcasts.sendBroadcast(new Intent("com.quran.labs.androidquran.audio.AudioUpdate")));
        assertFalse(broadcasts.sendBroadcast(new Intent("com.quran.labs.androidquran.download.ProgressUpdate")));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        openReader(SURA_112);
        confirm(openRangeDialog(), 1, 4, 0, 0);
        // With no permits the first request is recorded but never answered, holding the download
        // at its first file.
        answers.drainPermits();
        bar.getChildAt(2).performClick(); // yes
        waitFor(() -> requests.size() == 1);

        bar.getChildAt(0).performClick(); // cancel
        // The bar shows the cancelling text at once, before the service reports the stop.
        assertEquals(activity.getString(R.string.canceling), bar.statusText.getText().toString());
        waitFor(() -> bar.getCurrentMode() == AudioStatusBar.MODE_STOPPED);
        // Releasing the held answer and sleeping half a second gives the download thread time to
        // make a further request if it had not stopped.
        answers.release(1000);
        Thread.sleep(500);
        runServices();

        // Only the first request was made, and its file was never written.
        assertEquals(1, requests.size());
        assertFalse(local("112/1").exists());
        assertEquals(AudioStatusBar.MODE_STOPPED, bar.getCurrentMode());
        assertNull(audioService().player);
    }

    @Test
    public void theChosenReciterIsRemembered() {
        openReader(SURA_112);
        final Spinner reciters = (Spinner) bar.getChildAt(1);
        assertEquals("মিশারি রাশিদ আল-আফাসি", reciters.getSelectedItem().toString());
        reciters.setSelection(1);

        // A new reader instance reads the stored reciter choice back into the bar and its spinner.
        openReader(SURA_112);
        assertEquals("abdul_basit", bar.getAudioInfo().path);
        assertEquals(1, ((Spinner) bar.getChildAt(1)).getSelectedItemPosition());
    }

    /** Opens the sura at list index in the reader and waits for its audio bar. */
    private void openReader(int index) {
        // The "page" and "idnum" extras open the reader on the sura at that list index.
        final Intent intent = new Intent(app, ViewerActivity.class).putExtra("page", 1).putExtra("idnum", index);
        viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        activity = viewer.get();
        // Runs tasks posted during setup that fall due within one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the sura's rows load on a background thread
        for (int i = 0; i < 500 && page(index).getAyahAdapter().getItemCount() < 2; i++) {
            // Up to 500 waits of 10 ms real time, about five seconds, idling after each so results
            // posted from the loading thread are applied; two rows count as loaded.
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        bar = activity.audioStatusBar;
        assertNotNull(bar);
        // The folder follows the bar's current audio info, so local() paths point into the chosen
        // reciter's folder.
        folder = new File(AudioUtils.getLocalAudioPath(app, bar.getAudioInfo()));
        for (String name : FILES) {
            // Registers each file path with ShadowMediaPlayer as lasting AYAH_MS with no
            // preparation delay, which gives the player its length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local(name).getPath()),
                    new ShadowMediaPlayer.MediaInfo(AYAH_MS, 0));
        }
    }

    private AudioPanelDialog openRangeDialog() {
        bar.getChildAt(0).performClick(); // play
        shadowOf(Looper.getMainLooper()).idle();
        final AudioPanelDialog dialog = (AudioPanelDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("AudioPanelDialog");
        assertNotNull(dialog);
        return dialog;
    }

    /** Picks sura 112's ayahs from..to and the repeats in the dialog, then OK. */
    private void confirm(AudioPanelDialog dialog, int from, int to, int verseRepeat, int rangeRepeat) {
        // Spinner positions are 0-based, so ayah n is position n - 1; the repeat arguments are
        // positions in their own lists.
        dialog.startAyahSpinner.setSelection(from - 1);
        dialog.endAyahSpinner.setSelection(to - 1);
        dialog.verseRepeatSpinner.setSelection(verseRepeat);
        dialog.rangeRepeatSpinner.setSelection(rangeRepeat);
        confirm(dialog);
    }

    private void confirm(AudioPanelDialog dialog) {
        // Idling first lets spinner selection callbacks run before OK reads them; idling after
        // runs what OK posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands every started service intent to its service, creating one instance per service class;
     * like the system, the service gets a copy of the intent through a Parcel.
     */
    private void runServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            final Parcel parcel = Parcel.obtain();
            started.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            final Intent intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Parcelable extras of app classes need the app's class loader to be read back from
            // the copied bundle.
            intent.setExtrasClassLoader(app.getClassLoader());
            // Any intent not aimed at AudioService is treated as a download.
            final Class<? extends Service> type = intent.getComponent().getClassName().equals(AudioService.class.getName())
                    ? AudioService.class : QuranDownloadService.class;
            ServiceController<? extends Service> controller = services.get(type);
            // The first intent for a class creates its service; later intents reuse it.
            if (controller == null) {
                controller = Robolectric.buildService(type).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
            // Posts from the service run before the next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the services and the main looper (without moving the clock) until condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds of real time, because downloads run on real threads against the HTTP
        // server.
        final long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Sampled before this round of services runs, so once the condition holds, one more
            // round still delivers whatever followed it before returning.
            final boolean done = condition.getAsBoolean();
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps in real time so the download thread and the server can progress between
            // rounds.
            Thread.sleep(10);
        }
    }

    private void advance(int millis) {
        // Moving the looper clock lets the player finish its current file; the intents that follow
        // are then delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    /** What plays and what is highlighted, "file@[ayahs]", for each of the next count files. */
    private List<String> play(int count) {
        final List<String> played = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final DataSource source = shadowOf(audioService().player).getDataSource();
            // Falls back to the source's text when it matches none of the known files.
            String name = String.valueOf(source);
            for (String file : FILES) {
                if (DataSource.toDataSource(local(file).getPath()).equals(source)) {
                    name = file;
                }
            }
            played.add(name + "@" + highlighted());
            // Each step records the state first, then plays one file length.
            advance(AYAH_MS);
        }
        return played;
    }

    private AudioService audioService() {
        // Valid only once runServices has created AudioService; before that the map holds no
        // controller for it.
        return (AudioService) services.get(AudioService.class).get();
    }

    private SingleSuraFragment page(int index) {
        return (SingleSuraFragment) activity.pagerAdapter.getFragmentAt(index);
    }

    /** The ayahs highlighted in the reader's sura 112 page. */
    private String highlighted() {
        // Keys are adapter positions, which these tests treat as ayah numbers; only entries set
        // true count, so an empty result prints "[]".
        final SparseBooleanArray selected = page(SURA_112).getAyahAdapter().selectedPositions;
        final List<Integer> ayahs = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                ayahs.add(selected.keyAt(i));
            }
        }
        return ayahs.toString();
    }

    /** Whether the row of that ayah of sura 112 shows as highlighted. */
    private boolean rowActivated(int ayah) {
        // A short idle lets the list rebind the row before its state is read; the ayah number is
        // used as the adapter position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        final RecyclerView.ViewHolder row = page(SURA_112).recyclerView.findViewHolderForAdapterPosition(ayah);
        return row.itemView.isActivated();
    }

    /** The file of that "sura/ayah" in the chosen reciter's folder on the device. */
    private File local(String name) {
        return new File(folder, name + ".mp3");
    }

    private static void write(File file, byte[] body) throws IOException {
        // Creates the sura folder the first time a file goes into it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /** A tiny valid MP3: that many silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private static byte[] mp3(int frames) {
        // Each frame takes 417 bytes, of which only the first four are set and the rest stay zero;
        // mp3(2) is 834 bytes, so every frame count gives a different length.
        final byte[] data = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            data[417 * i] = (byte) 0xFF;
            data[417 * i + 1] = (byte) 0xFB;
            data[417 * i + 2] = (byte) 0x90;
            data[417 * i + 3] = (byte) 0xC0;
        }
        return data;
    }
}
