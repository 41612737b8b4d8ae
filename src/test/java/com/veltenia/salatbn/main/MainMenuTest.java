/*
 * Drives the main screen under Robolectric and checks three things: the pager navigation and
 * titles, the rating prompt, and every overflow-menu entry. It clicks real views and reads back
 * the intents the activity started. Each test gets a fresh MainActivity from start(), which drains
 * the main looper and empties the started-activity queue, so nextStarted() sees only intents
 * caused by the test's own clicks. Dialogs are fetched through latestDialog(), which idles first
 * so that any queued work showing a dialog has run. App.showRating is shared static state: it is
 * set before start() to get the rating prompt and cleared in tearDown.
 */
package com.veltenia.salatbn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.compass.CompassActivity;
import com.veltenia.salatbn.prefs.SettingsActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's pages and titles, the rating prompt App asks for, the overflow menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The tests read every started intent from this application's shadow, including the ones the
     * activity starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * App.showRating is static and outlives a single test, so it is cleared here; otherwise a
     * later test's MainActivity would open with the rating prompt on top.
     */
    @After
    public void tearDown() {
        App.showRating = false;
    }

    /**
     * Builds and resumes MainActivity, then runs whatever it queued on the main looper. It then
     * clears the started-activity queue, so intents started during startup never satisfy a test's
     * nextStarted() check.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    /**
     * Idles first so that a dialog shown from queued work exists, then returns the most recent
     * dialog; the cast fails if that dialog is not the appcompat AlertDialog.
     */
    private AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Pops the oldest unread started intent, or null when none is queued. Each call consumes one
     * entry, so assertions must read intents in the order they were started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The pager's middle page, index 1, is home. The Salat icon moves to page 0 and the Sura icon
     * to page 2. Back from either side returns to page 1 and restores the home title, and only a
     * back press on page 1 finishes the activity.
     */
    @Test
    public void pagesSetTheTitleAndBackReturnsToTheMiddle() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.tvToolbarTitle);

        activity.findViewById(R.id.ivSalat).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("সালাত", title.getText().toString());
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ivSura).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("সূরা", title.getText().toString());
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("US", title.getText().toString());
        // This second back press on the middle page is the one that finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs the prompt three times, pairing buttons[i] with stored[i]. Positive stores 1 and opens
     * the rate page, neutral stores 3, and negative stores 2. Only the positive answer starts an
     * activity, and every answer turns App.showRating back off.
     */
    @Test
    public void ratingPromptStoresEachAnswer() {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        int[] stored = {1, 3, 2};
        for (int i = 0; i < 3; i++) {
            // The prompt appears only when the flag is set as the activity starts, and the
            // previous round's answer cleared it.
            App.showRating = true;
            start();
            AlertDialog dialog = latestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(buttons[i]).performClick();
            // The click's dismissal and its preference write may be queued, so the looper is idled
            // before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(stored[i], PreferenceManager.getDefaultSharedPreferences(app).getInt("show_rating_dialog", 0));
            // start() cleared the earlier intents, so this is the intent the answer started, or
            // null if it started none.
            Intent store = nextStarted();
            if (i == 0) {
                assertEquals(Uri.parse(app.getString(R.string.rate_page)), store.getData());
            } else {
                assertNull(store);
            }
            assertFalse(App.showRating);
        }
    }

    /**
     * Walks the overflow entries that open links: the contribute dialog's three views, the about
     * dialog's positive button, and the rate item. Each is checked by the data URI of the next
     * started intent, and the reads must follow the click order because nextStarted() consumes the
     * queue.
     */
    @Test
    public void menuOpensContributeAboutAndStoreLinks() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.contribute);
        AlertDialog contribute = latestDialog();
        contribute.findViewById(R.id.action).performClick();
        assertEquals(Uri.parse(app.getString(R.string.contribute_link)), nextStarted().getData());
        contribute.findViewById(R.id.btnPlaystore).performClick();
        assertEquals("market://details?id=com.veltenia.greentechappsfoundation", nextStarted().getDataString());
        contribute.findViewById(R.id.close).performClick();
        assertFalse(contribute.isShowing());

        shadow.clickMenuItem(R.id.about);
        AlertDialog about = latestDialog();
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The about dialog's click and its dismissal are settled by idling before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(app.getString(R.string.app_playstore_link)), nextStarted().getData());
        assertFalse(about.isShowing());

        shadow.clickMenuItem(R.id.rateApp);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(app.getString(R.string.app_playstore_link)), rate.getData());
    }

    /**
     * The about-developer entry shows a DialogFragment tagged "Search" whose list has one row per
     * entry of the appsName array. Clicking row 2 opens the entry at the same index of the urls
     * array, so the two arrays must stay aligned.
     */
    @Test
    public void aboutDeveloperListsTheAppsWithTheirLinks() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.aboutDev);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Search");
        ListView list = fragment.getDialog().findViewById(R.id.list);
        String[] names = app.getResources().getStringArray(R.array.appsName);
        assertEquals(names.length, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a fresh row for position 2.
        TextView row = list.getAdapter().getView(2, null, list).findViewById(R.id.tvAppNames);
        assertEquals(names[2], row.getText().toString());

        list.performItemClick(null, 2, 2);
        assertEquals(Uri.parse(app.getResources().getStringArray(R.array.urls)[2]), nextStarted().getData());
        fragment.getDialog().findViewById(R.id.contribute).performClick();
        assertEquals(Uri.parse(app.getString(R.string.contribute_link)), nextStarted().getData());
    }

    /**
     * Share offers a two-item dialog: item 0 sends plain text made of share_app_detail followed by
     * the store link, and item 1 sends the installed package file. The started intent wraps the
     * real one in EXTRA_INTENT, as Intent.createChooser does, so the payload is read from there.
     */
    @Test
    public void shareAppOffersTextAndPackageFile() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.shareApp);
        AlertDialog dialog = latestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        Intent text = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals(app.getString(R.string.share_app_detail) + app.getString(R.string.app_playstore_link),
                text.getStringExtra(Intent.EXTRA_TEXT));

        // The menu item is clicked again to get a fresh share dialog for the second choice.
        shadowOf(activity).clickMenuItem(R.id.shareApp);
        latestDialog().getListView().performItemClick(null, 1, 1);
        Intent apk = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", apk.getType());
        Uri file = apk.getParcelableExtra(Intent.EXTRA_STREAM);
        // The package goes out as a content URI with a read grant rather than a file path, and
        // querying that URI must report the installed package's file name as DISPLAY_NAME.
        assertEquals("content", file.getScheme());
        assertTrue((apk.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Cursor cursor = app.getContentResolver().query(file, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(new File(app.getApplicationInfo().publicSourceDir).getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        cursor.close();
    }

    /**
     * Qibla starts CompassActivity plainly, while settings is started for a result with request
     * code 324, so a change to that code must be matched here.
     */
    @Test
    public void menuStartsQiblaAndSettings() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.qiblaDirection);
        assertEquals(CompassActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.actionSettings);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(324, settings.requestCode);
    }
}
