/*
 * Exercises the main screen's sura list, the sura reader with its per-ayah menu, and the tafsir
 * screen under Robolectric, asserting on views, started intents, clipboard contents and shared
 * files. Activities are never launched for real: each test takes the intent an activity started
 * and builds the target activity from it. Some work is deferred to the main looper and some runs
 * on other threads, so idle() drains the main queue and waitFor() polls with short sleeps until a
 * view shows loaded data. openSura, reader and tapAyah chain together so that a test can open a
 * sura, wait for its rows, tap an ayah and get back the menu dialog. The VerseDatabase singleton
 * outlives every activity, and some tests write to it or hold a transaction open, so it is closed
 * after each test.
 */
package com.veltenia.salatbn.viewerpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.home.SuraListFragment;
import app.location.PrayerSettings;
import app.salat.VerseDatabase;
import app.salat.detail.SingleSuraFragment;
import app.salat.detail.TafsirFragment;
import app.viewer.WordView;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The sura list, the sura reader with its ayah menu, and the tafsir pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SuraReaderTest {
    /**
     * Expected Arabic text of the ayah named by the constant. It is compared exactly against the
     * atvArabic view, so any change to the stored text, including its marks, breaks the
     * assertions.
     */
    private static final String AL_FATIHA_3 = "\u0671\u0644\u0631\u0651\u064E\u062D\u06E1\u0645\u064E\u0670\u0646\u0650 "
            + "\u0671\u0644\u0631\u0651\u064E\u062D\u0650\u064A\u0645\u0650";
    private static final String AN_NABA_5 = "\u062B\u064F\u0645\u0651\u064E \u0643\u064E\u0644\u0651\u064E\u0627 "
            + "\u0633\u064E\u064A\u064E\u0639\u06E1\u0644\u064E\u0645\u064F\u0648\u0646\u064E";
    // the line the app shows where a tafsir table has no row
    private static final String NO_TAFSIR = "\u098F\u0987 \u0986\u09DF\u09BE\u09A4\u09C7\u09B0 \u0995\u09CB\u09A8 \u09A4\u09BE\u09AB\u09B8\u09BF\u09B0 \u09A8\u09BE\u0987";
    // the Bengali translations of 114:1 and 78:30 as the database holds them
    private static final String AN_NAS_1 = "\u09AC\u09B2\u09C1\u09A8, \u0986\u09AE\u09BF \u0986\u09B6\u09CD\u09B0\u09DF \u0997\u09CD\u09B0\u09B9\u09A3 "
            + "\u0995\u09B0\u09BF\u09A4\u09C7\u099B\u09BF \u09AE\u09BE\u09A8\u09C1\u09B7\u09C7\u09B0 \u09AA\u09BE\u09B2\u09A8\u0995\u09B0\u09CD\u09A4\u09BE\u09B0";
    private static final String AN_NABA_30 = "\u0985\u09A4\u098F\u09AC, \u09A4\u09C7\u09BE\u09AE\u09B0\u09BE \u0986\u09B8\u09CD\u09AC\u09BE\u09A6\u09A8 \u0995\u09B0, "
            + "\u0986\u09AE\u09BF \u0995\u09C7\u09AC\u09B2 \u09A4\u09C7\u09BE\u09AE\u09BE\u09A6\u09C7\u09B0 \u09B6\u09BE\u09B8\u09CD\u09A4\u09BF\u0987 \u09AC\u09C3\u09A6\u09CD\u09A7\u09BF \u0995\u09B0\u09AC\u0964";

    /**
     * Work submitted through AsyncTask now runs inline on the thread that submits it. Loads that
     * run on other executors, such as the tafsir pages' IO threads, still have to be awaited with
     * waitFor.
     */
    @Before
    public void runBackgroundTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The singleton outlives each test's activities. One test inserts a row and another leaves a
     * transaction open until its end, so the handle is closed here between tests.
     */
    @After
    public void closeDatabase() {
        VerseDatabase.instance.close();
    }

    @Test
    public void listShowsTheSurasAndATapOpensTheReaderAtThatSura() {
        // Page 2 of the main pager holds the sura list fragment. The idle() that follows lets that
        // fragment attach before suraList searches for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        ListView list = suraList(main);
        // The list has 38 rows, and row position is not the sura number: position 37 shows sura
        // 114 in Bengali digits, while position 1 shows An Naba.
        assertEquals(38, list.getAdapter().getCount());
        View row = list.getAdapter().getView(37, null, list);
        assertEquals("১১৪", text(row, R.id.tvSurahNo));
        assertEquals("আন-নাস (মানুষ জাতি)", text(row, R.id.tv));
        assertEquals("আন নাবা (মহাসংবাদ)", text(list.getAdapter().getView(1, null, list), R.id.tv));

        // Clearing the queue guarantees that the next started activity is the one launched by the
        // click, not something started during setup.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(row, 37, 37);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the activity named by an intent, so the reader is built from
        // the captured intent.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
        assertEquals("আন-নাস", title(viewer));
        RecyclerView ayahs = reader(viewer).recyclerView;
        // The reader's adapter puts a header at position 0 followed by one row per ayah, so
        // adapter position n is ayah n. For An-Nas that gives 1 + 6 = 7 items.
        assertEquals(7, ayahs.getAdapter().getItemCount());
        View header = ayahs.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("আন-নাস", text(header, R.id.tvSuraName));
        assertEquals("মানুষ জাতি", text(header, R.id.tvSuraTraslation));
        View first = ayahs.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("১. " + AN_NAS_1, text(first, R.id.tvTranslation));
        ViewGroup words = first.findViewById(R.id.flWordByWord);
        assertEquals(View.VISIBLE, words.getVisibility());
        // Compares the first WordView's word exactly, which shows that word-by-word rows are
        // filled as well as the translation.
        assertEquals("\u0642\u064F\u0644\u06E1", ((WordView) words.getChildAt(0)).arabicWord.toString());

        // Paging the viewer to the previous sura must update both the toolbar title and the header
        // of the newly current page.
        viewer.viewPager.setCurrentItem(36);
        idle();
        assertEquals("আল-ফালাক্ব", title(viewer));
        assertEquals("আল-ফালাক্ব", text(reader(viewer).recyclerView.findViewHolderForAdapterPosition(0).itemView,
                R.id.tvSuraName));
    }

    @Test
    public void ayahMenuOpensEitherTafsirAtThatAyah() {
        // Pager position 0 opens Al-Fatiha.
        ViewerActivity viewer = openSura(0);
        AlertDialog menu = tapAyah(viewer, 3);
        // The menu has five entries. Across these tests, 0 and 1 open the two tafsirs, 2 copies, 3
        // shares text and 4 shares a picture.
        assertEquals(5, menu.getListView().getAdapter().getCount());
        assertEquals("সূরা আল-ফাতিহা, আয়াত ৩", ((TextView) menu.findViewById(R.id.alertTitle)).getText().toString());

        // Each pair holds the expected tafsir screen title and the tag that the sample tafsir text
        // carries for that table.
        String[][] tafsirs = { { "তাফসির জাকারিয়া", "যাকারিয়া" }, { "তাফসির আহসানুল বায়ান", "বায়ান" } };
        for (int which = 0; which < 2; which++) {
            // Choosing an entry dismisses the dialog, so the second pass taps the ayah again to
            // get a fresh menu.
            if (which > 0) menu = tapAyah(viewer, 3);
            menu.getListView().performItemClick(null, which, which);
            Intent intent = shadowOf(viewer).getNextStartedActivity();
            assertEquals(TafsirActivity.class.getName(), intent.getComponent().getClassName());
            TafsirActivity tafsir = Robolectric.buildActivity(TafsirActivity.class, intent).setup().get();
            assertEquals(tafsirs[which][0], tafsir.titleView.getText().toString());
            // The tafsir pager index equals the ayah number, so ayah 3 opens on page 3.
            assertEquals(3, tafsir.tafsirPager.getCurrentItem());
            View page = tafsirPage(tafsir, 3);
            assertEquals(AL_FATIHA_3, text(page, R.id.atvArabic));
            // The sample text names sura 1 ayah 3, showing that the lookup used list position 0
            // converted to sura number 1.
            assertEquals("নমুনা তাফসীর (" + tafsirs[which][1] + "): সূরা ১, আয়াত ৩", text(page, R.id.tvTafsirText));
        }
    }

    @Test
    public void tafsirIsLookedUpBySuraNumberAndCopyAndShareCarryThatAyah() {
        // The handle may have been closed by the previous test's cleanup, so it is reopened before
        // writing.
        VerseDatabase.instance.reopenDatabase();
        // The row is keyed by sura 78, but the intent passes list position 1. The page shows this
        // row only if the activity converts the position to the sura number before querying.
        VerseDatabase.instance.database.execSQL("INSERT INTO verses_content_bn_tafsirbayaan VALUES (?, ?, ?)",
                new Object[] { 78, 5, "তাফসীর ৭৮:৫" });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TafsirActivity.class)
                .putExtra("page", 1).putExtra("idnum", 1).putExtra("AYA", 5).putExtra("tafsir", 2);
        TafsirActivity tafsir = Robolectric.buildActivity(TafsirActivity.class, intent).setup().get();
        // 41 is one more than An Naba's 40 ayahs, which matches page index equal to ayah number.
        assertEquals(41, tafsir.tafsirPager.getAdapter().getCount());
        View page = tafsirPage(tafsir, 5);
        assertEquals(AN_NABA_5, text(page, R.id.atvArabic));
        assertEquals("তাফসীর ৭৮:৫", text(page, R.id.tvTafsirText));

        // The check uses contains rather than equality, so only the title, reference, Arabic and
        // tafsir blocks and their blank-line separators are pinned down.
        shadowOf(tafsir).clickMenuItem(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) tafsir.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        for (String part : new String[] { "তাফসির আহসানুল বায়ান\n\n78:5\n\n" + AN_NABA_5 + "\n\n", "তাফসীর ৭৮:৫\n\n" }) {
            assertTrue(copied, copied.contains(part));
        }
        // Share option 1 sends text, and that text must be exactly what copy put on the clipboard.
        shadowOf(tafsir).clickMenuItem(R.id.actionItemShare);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(copied, sharedText(tafsir));
        shadowOf(tafsir).clickMenuItem(R.id.actionItemShare);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        File picture = sharedPicture(tafsir);
        assertTrue(picture.getName(), picture.getName().endsWith("সূরা আন নাবা (৭৮), আয়াত ৫.jpg"));

        // Only 78:5 was inserted, so ayah 6 has no row and its page must show the fallback line.
        tafsir.tafsirPager.setCurrentItem(6);
        idle();
        assertEquals(NO_TAFSIR, text(tafsirPage(tafsir, 6), R.id.tvTafsirText));
    }

    @Test
    public void copyAndShareCarryTheTappedAyahAfterAJumpDownTheSura() {
        ViewerActivity viewer = openSura(1);
        // Jumps the reader down to ayah 30 so its row is laid out. The assertions then check that
        // the menu acts on the tapped ayah after the scroll.
        viewer.highlightAyah(78, 30);
        idle();
        String expected = "সূরা আন নাবা, আয়াত ৩০\n\n";

        // Option 3 shares text that begins with a title line for sura and ayah, followed by a
        // blank line, and contains the translation.
        tapAyah(viewer, 30).getListView().performItemClick(null, 3, 3);
        String shared = sharedText(viewer);
        assertTrue(shared, shared.startsWith(expected) && shared.contains("\n\n" + AN_NABA_30 + "\n"));

        tapAyah(viewer, 30).getListView().performItemClick(null, 2, 2);
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the app name in front of exactly the text that share sent.
        assertEquals(viewer.getString(R.string.app_name) + shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tapAyah(viewer, 30).getListView().performItemClick(null, 4, 4);
        // Option 4's picture is named exactly after the title line plus .jpg.
        assertEquals("সূরা আন নাবা, আয়াত ৩০.jpg", sharedPicture(viewer).getName());
    }

    @Test
    public void pinchResizesTheArabicWordsAndKeepsTheSize() {
        ViewerActivity viewer = openSura(1);
        RecyclerView ayahs = reader(viewer).recyclerView;
        // Checking the starting size of 24 first shows that 35 afterwards is a change made by the
        // gesture.
        assertEquals(24, PrayerSettings.arabicFontSize);
        long time = SystemClock.uptimeMillis();
        // Pointer index 1 shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // two fingers one above the other; moving the lower one drags the list, then spreads them
        ayahs.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, 0));
        // The first finger stays at y=20 and the second lands at 20+400=420.
        ayahs.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_DOWN | second, 400));
        // The second finger moves to y=480, then 520, then 1020, widening the span from 400 to
        // 1000.
        for (float span : new float[] { 460, 500, 1000 }) {
            ayahs.dispatchTouchEvent(event(time, MotionEvent.ACTION_MOVE, span));
        }
        ayahs.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_UP | second, 1000));
        ayahs.dispatchTouchEvent(event(time, MotionEvent.ACTION_UP, 0));
        idle();

        assertEquals(35, PrayerSettings.arabicFontSize);
        // Both the Arabic and translation sizes must be written to preferences, so the new size
        // survives a restart.
        assertEquals(35, PrayerSettings.preferences.getInt("fontSizeArabic", 0));
        assertEquals(30, PrayerSettings.preferences.getInt("fontSizeTranslation", 0));
        View row = ayahs.getChildAt(ayahs.getChildCount() - 1);
        WordView word = (WordView) ((ViewGroup) row.findViewById(R.id.flWordByWord)).getChildAt(0);
        // At xhdpi the density is 2, so 35sp becomes 70 pixels in the word's paint. Seeing that
        // size shows that laid-out rows picked up the new value.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, viewer.getResources().getDisplayMetrics()),
                word.textPaint.getTextSize(), 0.01f);
    }

    @Test
    public void aSurasRowsLoadWhileTheMainThreadHoldsTheDatabase() {
        VerseDatabase.instance.reopenDatabase();
        // The main thread now holds a transaction, so a load that ran on the main thread would
        // block or fail here.
        VerseDatabase.instance.database.beginTransaction();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("idnum", 37).putExtra("page", 1);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
        SingleSuraFragment page = (SingleSuraFragment) viewer.pagerAdapter.getFragmentAt(37);
        // While the transaction is open, page 37 shows only its header. This shows that setup
        // finished without waiting for the rows.
        assertEquals(1, page.recyclerView.getAdapter().getItemCount());
        VerseDatabase.instance.database.endTransaction();
        // reader() keeps idling until the rows arrive once the transaction has ended: the header
        // plus 6 ayahs of An-Nas.
        assertEquals(7, reader(viewer).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void leavingATafsirPageWhileItLoadsThrowsNothing() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // Collects anything this thread reports as uncaught while the destroyed pages' loads
        // complete.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TafsirActivity.class)
                    .putExtra("page", 1).putExtra("idnum", 0).putExtra("AYA", 2).putExtra("tafsir", 1);
            // The activity is destroyed immediately after setup, while its page loads are still
            // outstanding.
            Robolectric.buildActivity(TafsirActivity.class, intent).setup().pause().stop().destroy();
            // Fifty rounds of a 10 ms sleep plus idle() give the loads about half a second to
            // finish and post their results to the dead pages.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                idle();
            }
        } finally {
            // The previous handler is restored even on failure, so later tests report errors
            // normally.
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        // Comparing the list's string form means a failure message lists every collected
        // exception.
        assertEquals("[]", thrown.toString());
    }

    private static ViewerActivity openSura(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("idnum", position).putExtra("page", 1);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
        // Called only for its wait, so the returned activity already has rows laid out.
        reader(viewer);
        return viewer;
    }

    private static SingleSuraFragment reader(ViewerActivity viewer) {
        // The fragment on the pager's current page, looked up by position in the viewer's adapter.
        SingleSuraFragment reader = (SingleSuraFragment) viewer.pagerAdapter.getFragmentAt(viewer.viewPager.getCurrentItem());
        // the sura's rows load on a background thread
        waitFor(() -> reader.recyclerView.getChildCount() > 1);
        return reader;
    }

    private static AlertDialog tapAyah(ViewerActivity viewer, int ayah) {
        // The header sits at position 0, so the adapter position is the ayah number. The row must
        // already be laid out, or the view holder is null.
        reader(viewer).recyclerView.findViewHolderForAdapterPosition(ayah).itemView.performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ListView suraList(MainActivity main) {
        // Searches the attached fragments rather than a fixed tag, and fails with an
        // AssertionError if no sura list is present.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SuraListFragment) {
                return ((SuraListFragment) fragment).getListView();
            }
        }
        throw new AssertionError("no sura list on the main screen");
    }

    /** The page of that ayah once both of its loads (run on the IO threads) have shown. */
    private static View tafsirPage(TafsirActivity tafsir, int ayah) {
        // Matches on the AYA argument because the pager keeps neighbouring pages attached. It then
        // waits until both the Arabic and the tafsir text are non-empty.
        for (Fragment fragment : tafsir.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TafsirFragment && fragment.requireArguments().getInt("AYA") == ayah) {
                View page = fragment.getView();
                waitFor(() -> text(page, R.id.atvArabic).length() > 0 && text(page, R.id.tvTafsirText).length() > 0);
                return page;
            }
        }
        throw new AssertionError("no tafsir page for ayah " + ayah);
    }

    private static String sharedText(Activity activity) {
        // The app wraps its send intent in a chooser, so the real intent is read from
        // EXTRA_INTENT. Each call consumes one started activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static File sharedPicture(Activity activity) {
        // Runs any work still queued on the main looper so that the share intent has been started
        // before it is read.
        idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI with a read grant, whose provider reports a non-zero size, shows the image
        // was written and is readable by the receiver.
        assertEquals("content", picture.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(sharedSize(activity, picture) > 0);
        // The File is used only for its name, which is the last segment of the URI path.
        return new File(picture.getPath());
    }

    /** The size the app's file provider gives for a shared content address. */
    private static long sharedSize(Context context, Uri uri) {
        // Queries every column. moveToFirst must succeed, or the provider had no entry for the
        // URI.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();
        return size;
    }

    private static String title(ViewerActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static MotionEvent event(long time, int action, float span) {
        // A span of 0 builds a single pointer, used for the first finger's down and up. Any other
        // span adds a second finger that many pixels below the first.
        int count = span == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100;
            coords[i].y = 20 + i * span;
        }
        // Zero meta and button state, precision 1, device 0, no edge flags, touchscreen source and
        // no flags.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 tries of 10 ms each, about five seconds in total. Sleeping lets other threads
        // progress, and idle() runs whatever they posted back.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // Fails the test if the condition never became true within the limit.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including tasks posted while it
        // drains.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
