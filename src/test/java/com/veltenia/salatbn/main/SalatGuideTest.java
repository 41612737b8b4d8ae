/*
 * Exercises the salat step guide from end to end: the step list on the main screen,
 * ViewerActivity's pager of SingleSalatFragment pages and their bottom links, sharing and copying,
 * pinch-to-zoom font sizes, and loading while the database is held. AsyncTask bodies are forced to
 * run inline, yet a step's rows still appear only after background loading. For that reason
 * firstRow() polls, with short sleeps and looper idles, until the RecyclerView has a holder at
 * position 0. VerseDatabase.instance and PrayerSettings' font sizes are static and shared across
 * tests.
 */
package com.veltenia.salatbn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.home.ChapterListFragment;
import app.location.PrayerSettings;
import app.salat.VerseDatabase;
import app.salat.detail.SingleSalatFragment;
import app.viewer.WordView;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.prefs.SettingsActivity;
import com.veltenia.salatbn.viewerpage.ViewerActivity;

import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SalatGuideTest {
    /**
     * Intent action that the step links and the last step-list row use to start the external dua
     * app.
     */
    private static final String DUA = "hisnulmuslim.intent.action.Dua";

    @Before
    public void runBackgroundTasksInPlace() {
        // Runs AsyncTask bodies on the calling thread, so their results are visible after idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeDatabase() {
        // The shared VerseDatabase connection is closed after every test, so no test inherits the
        // previous one's connection.
        VerseDatabase.instance.close();
    }

    /**
     * List position 4 opens the viewer on step 5, since pager index equals list position. Its
     * first row's word-by-word container holds WordView children with Arabic and translation
     * parts, and moving the pager to index 5 shows step 6.
     */
    @Test
    public void tappingAStepOpensTheViewerAtItsRowsAndSwipingChangesStep() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = stepList(main);
        list.performItemClick(null, 4, 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric does not launch started activities itself, so the captured intent is
        // replayed by hand.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
        assertEquals("সানা", title(viewer));
        View row = firstRow(viewer);
        assertEquals("ধাপ ৫ এর নমুনা বিবরণ", text(row, R.id.tvTranslation));
        WordView word = (WordView) ((android.view.ViewGroup) row.findViewById(R.id.flWordByWord2)).getChildAt(0);
        assertEquals("اللَّهُ", word.arabicWord.toString());
        assertEquals("আল্লাহ", word.translationWord.toString());

        // Setting the page directly creates the next fragment; idle() lets its creation run before
        // firstRow polls for rows.
        viewer.viewPager.setCurrentItem(5);
        idle();
        assertEquals("ক্বিরাত", title(viewer));
        assertEquals("ধাপ ৬ এর নমুনা বিবরণ", text(firstRow(viewer), R.id.tvTranslation));
    }

    /**
     * After the links, list row 13 is checked twice. With activity resolution off, it starts the
     * dua action with idnum 63. With resolution on and nothing handling that action, it shows a
     * prompt whose positive button opens urls[0].
     */
    @Test
    public void linksOpenTheStepOrTheDuaTheyNameAndOfferTheDownloadWithoutTheDuaApp() {
        ViewerActivity viewer = openStep(0);
        // step, then the dua app's idnum and page (0: the sura viewer at Al-Fatiha)
        int[][] table = { { 1, 23, 1 }, { 5, 24, 1 }, { 6, 0, 0 }, { 7, 31, 2 }, { 8, 36, 2 }, { 9, 39, 2 },
                { 11, 51, 2 }, { 12, 52, 2 } };
        for (int[] link : table) {
            // Steps are numbered from one but pager pages from zero, so step 1 is page 0.
            viewer.viewPager.setCurrentItem(link[0] - 1);
            idle();
            TextView linkView = firstRow(viewer).findViewById(R.id.tvBottomLink);
            Spanned spanned = (Spanned) linkView.getText();
            // The first ClickableSpan is invoked directly, as a tap would, so where the span sits
            // in the text does not matter.
            spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(linkView);
            Intent started = shadowOf(viewer).getNextStartedActivity();
            if (link[1] == 0) {
                assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(1, started.getIntExtra("page", 0));
                assertEquals(0, started.getIntExtra("idnum", -1));
            } else {
                assertEquals(DUA, started.getAction());
                // The message names the step, so a failure points at its table row.
                assertEquals("step " + link[0], link[1], started.getIntExtra("idnum", 0));
                assertEquals(link[2], started.getIntExtra("page", 0));
            }
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = stepList(main);
        list.performItemClick(null, 13, 13);
        Intent dua = shadowOf(main).getNextStartedActivity();
        assertEquals(DUA, dua.getAction());
        assertEquals(63, dua.getIntExtra("idnum", 0));

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no activity resolves, which is how the missing dua app is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(null, 13, 13);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Resolution is turned back off and the queue cleared, so the store intent started from
        // the prompt is the next one read.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        shadowOf(main).clearNextStartedActivities();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(main.getResources().getStringArray(R.array.urls)[0], store.getDataString());
    }

    /**
     * Share item 1 sends text that starts with a fixed sequence of title, step, Arabic,
     * translation and two more lines separated by blank lines, and that lacks the rejected phrase.
     * Copy must put exactly that text on the clipboard. Share item 0 hands out an image as a
     * content URI with a read grant and a non-zero SIZE.
     */
    @Test
    public void shareOffersTextAndImageAndCopyPutsTheTextOnTheClipboard() {
        ViewerActivity viewer = openStep(4);
        shadowOf(viewer).clickMenuItem(R.id.actionItemShare);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("\nসানা\n\nধাপ ৫\n\nاللَّهُ أَكْبَرُ \n\nধাপ ৫ এর নমুনা বিবরণ\n\nনমুনা টীকা\n\nনমুনা সূত্র\n\n"));
        assertTrue(!text.contains("আরও দেখুন"));

        shadowOf(viewer).clickMenuItem(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(viewer).clickMenuItem(R.id.actionItemShare);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Idles so queued image work completes before the started intent is read.
        idle();
        Intent image = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, image.getAction());
        Uri picture = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Cursor cursor = viewer.getContentResolver().query(picture, null, null, null, null);
        assertTrue(cursor.moveToFirst() && cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > 0);
        cursor.close();
    }

    /**
     * Spreading the fingers from 400 to 4000 px clamps the sizes at their maxima, 35 for Arabic
     * and 30 for translation. Squeezing from 4000 to 400 clamps them at 20 and 14, and the first
     * row's text size follows in sp. Returning from settings with result code 1 makes the page
     * re-read PrayerSettings.
     */
    @Test
    public void pinchResizesWithinTheLimitsAndSettingsRefreshThePage() {
        ViewerActivity viewer = openStep(0);
        RecyclerView list = currentFragment(viewer).getView().findViewById(R.id.rvSalatDetail);
        pinch(list, 400, 4000);
        assertEquals(35, PrayerSettings.arabicFontSize);
        assertEquals(30, PrayerSettings.translationFontSize);
        // The size is compared in pixels through sp(), with a small tolerance for float
        // conversion.
        assertEquals(sp(viewer, 30), textSize(firstRow(viewer), R.id.tvTranslation), 0.01f);

        pinch(list, 4000, 400);
        assertEquals(20, PrayerSettings.arabicFontSize);
        assertEquals(14, PrayerSettings.translationFontSize);
        assertEquals(sp(viewer, 14), textSize(firstRow(viewer), R.id.tvTranslation), 0.01f);

        shadowOf(viewer).clickMenuItem(R.id.actionSettings);
        Intent settings = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Written directly to stand for a value saved in settings, so the refresh after the result
        // can be observed.
        PrayerSettings.translationFontSize = 22;
        shadowOf(viewer).receiveResult(settings, 1, null);
        idle();
        assertEquals(sp(viewer, 22), textSize(firstRow(viewer), R.id.tvTranslation), 0.01f);
    }

    /**
     * Holds a transaction on the main thread and then opens step 5. The page must come up with no
     * rows instead of blocking, and once the transaction ends firstRow finds step 5's row.
     */
    @Test
    public void aStepsRowsLoadWhileTheMainThreadHoldsTheDatabase() {
        // Reopened explicitly because the shared connection is closed after every test.
        VerseDatabase.instance.reopenDatabase();
        VerseDatabase.instance.database.beginTransaction();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("idnum", 4).putExtra("page", 2);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
        RecyclerView list = currentFragment(viewer).getView().findViewById(R.id.rvSalatDetail);
        assertEquals(0, list.getAdapter().getItemCount());
        VerseDatabase.instance.database.endTransaction();
        assertEquals("ধাপ ৫ এর নমুনা বিবরণ", text(firstRow(viewer), R.id.tvTranslation));
    }

    /**
     * The fingers spread from 400 to 600 px in 2 px steps, so each move changes the span only
     * slightly. The Arabic size must still end above 30, which checks that many small increments
     * are not lost.
     */
    @Test
    public void aSlowPinchStillResizes() {
        ViewerActivity viewer = openStep(0);
        RecyclerView list = currentFragment(viewer).getView().findViewById(R.id.rvSalatDetail);
        long time = SystemClock.uptimeMillis();
        float y = list.getHeight() - 1;
        // Puts pointer index 1 into the action's index bits, marking the second finger as the one
        // going down or up.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        list.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, 0, y));
        list.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_DOWN | pointer, 400, y));
        // The span starts at 440, ten percent past the down span, like pinch()'s gesture-starting
        // move; 81 moves then reach 600.
        for (float span = 440; span <= 600; span += 2) {
            list.dispatchTouchEvent(event(time, MotionEvent.ACTION_MOVE, span, y));
        }
        list.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_UP | pointer, 600, y));
        list.dispatchTouchEvent(event(time, MotionEvent.ACTION_UP, 0, y));
        idle();
        assertTrue(String.valueOf(PrayerSettings.arabicFontSize), PrayerSettings.arabicFontSize > 30);
    }

    /**
     * Opens the viewer at pager position `position` through the idnum extra, with page 2, and
     * waits for the first row so callers get a loaded page.
     */
    private static ViewerActivity openStep(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("idnum", position).putExtra("page", 2);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
        firstRow(viewer);
        return viewer;
    }

    /**
     * Scans the activity's fragments for the ChapterListFragment and fails the test if none is
     * attached.
     */
    private static ListView stepList(MainActivity main) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChapterListFragment) {
                return ((ChapterListFragment) fragment).getListView();
            }
        }
        throw new AssertionError("no step list on the main screen");
    }

    /**
     * Asks the pager adapter for the fragment at the current index; the cast fails if that page is
     * another fragment type.
     */
    private static SingleSalatFragment currentFragment(ViewerActivity viewer) {
        return (SingleSalatFragment) viewer.pagerAdapter.getFragmentAt(viewer.viewPager.getCurrentItem());
    }

    private static View firstRow(ViewerActivity viewer) {
        RecyclerView list = currentFragment(viewer).getView().findViewById(R.id.rvSalatDetail);
        // the step's rows load on a background thread
        for (int i = 0; i < 500 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            LockSupport.parkNanos(10_000_000L);
            idle();
        }
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String title(ViewerActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static float textSize(View row, int id) {
        return ((TextView) row.findViewById(id)).getTextSize();
    }

    /**
     * Converts sp to pixels with the display metrics, the unit that getTextSize() reports.
     */
    private static float sp(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** Two fingers on a horizontal line below the rows, moved from one distance apart to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() - 1;
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, 0, y));
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_DOWN | pointer, fromSpan, y));
        // the first move starts the gesture, the second scales
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_MOVE, fromSpan * 1.1f, y));
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_MOVE, toSpan, y));
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_UP | pointer, toSpan, y));
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_UP, 0, y));
        idle();
    }

    /**
     * Builds a finger event with one pointer at x=0 when span is 0, or with two pointers at x=0
     * and x=span, both at height y, so span is the distance between the fingers. For example, span
     * 400 gives pointers at 0 and 400.
     */
    private static MotionEvent event(long time, int action, float span, float y) {
        int count = span == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i * span;
            coords[i].y = y;
        }
        // No meta or button state, a precision of 1, no device id, edge flags or flags, and the
        // touchscreen source.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
