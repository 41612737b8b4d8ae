/*
 * Checks what App.onCreate does on a first launch and on later launches, and walks through the
 * tutorial screen. Robolectric builds a fresh App before each test, so the first test sees a first
 * launch. launchAfter stores a launch count and a rating answer in the default SharedPreferences,
 * then calls onCreate again to act as a later launch. App.showRating is a static flag that every
 * test shares, so tearDown resets it. The tutorial test builds TutorialActivity on its own and
 * finds each page through the "page" argument of its fragment.
 */
package com.veltenia.salatbn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What App.onCreate starts besides the settings AppStartTest checks: tutorial, rating flag,
 * Bengali locale, notification channel, and the tutorial's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * This App's onCreate has already run by the time a test method starts, so the first test sees
     * the effects of the first launch.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // showRating is static and outlives the test that set it, so a true value left behind
        // would leak into the next test's assertions.
        App.showRating = false;
    }

    @Test
    public void firstLaunchOpensTheTutorialInBengaliWithTheNotificationChannel() throws Exception {
        // The tutorial intent is read from the shadow's queue of started activities, which the
        // launch at test start has filled.
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertFalse(App.showRating);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel is checked in a loop, up to 100 tries at 50 ms each (about 5 seconds), so
        // that the final assert does not run before the channel exists.
        for (int i = 0; i < 100 && manager.getNotificationChannel(app.getString(R.string.channel_id)) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.channel_id)));
        // The first locale of the resource configuration has been switched, and only its language
        // code is compared.
        assertEquals("bn", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Launch n+1 after n launches with the given stored rating answer (0: none yet). */
    private void launchAfter(int launches, int ratingAnswer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences.Editor editor = prefs.edit().putInt("app_launch_count", launches);
        // A zero answer writes nothing, so the key stays unset, as for a user who was never asked.
        if (ratingAnswer != 0) editor.putInt("show_rating_dialog", ratingAnswer);
        // commit writes synchronously, so onCreate reads these values and not older ones.
        editor.commit();
        // The queue is emptied so that callers can assert this launch started no activity.
        shadowOf(app).clearNextStartedActivities();
        App.showRating = false;
        app.onCreate();
        // Each onCreate adds exactly one to the stored count, e.g. 4 becomes 5.
        assertEquals(launches + 1, prefs.getInt("app_launch_count", 0));
    }

    @Test
    public void everyFifthLaunchAsksForARatingUntilAnswered() {
        // A count of 4 becomes 5, a multiple of five with no answer stored, so the rating is asked
        // and no tutorial starts.
        launchAfter(4, 0);
        assertTrue(App.showRating);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A count of 5 becomes 6, which is not a multiple of five, so nothing is asked.
        launchAfter(5, 0);
        assertFalse(App.showRating);
        // At the tenth launch, a stored answer of 3 still lets the rating be asked.
        launchAfter(9, 3);
        assertTrue(App.showRating);
        // A stored answer of 2 stops the question on a fifth launch, and an answer of 1 does the
        // same at launch 15.
        launchAfter(9, 2);
        assertFalse(App.showRating);
        launchAfter(14, 1);
        assertFalse(App.showRating);
    }

    /**
     * Returns the view of the fragment whose "page" argument equals index, or null if none
     * matches. Every fragment in the manager must carry arguments, because they are read without a
     * check.
     */
    private static View page(TutorialActivity activity, int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("page") == index) return fragment.getView();
        }
        return null;
    }

    @Test
    public void tutorialShowsThreePagesThenCloses() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Idling lets the pager attach its fragments before page() looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.vpTutorial);
        Button next = activity.findViewById(R.id.btnNextTut);
        assertEquals(3, pager.getAdapter().getCount());
        // The first child of page 0 holds the about-app text.
        assertEquals(app.getString(R.string.about_app_text), ((TextView) ((ViewGroup) page(activity, 0)).getChildAt(0)).getText().toString());
        assertEquals(app.getString(R.string.next_tut), next.getText().toString());

        // Each click moves one page forward, and the looper must idle before the pager reports its
        // new current item.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // On the last of the three pages the button's label changes to the done text, and that
        // page shows an image.
        assertEquals(app.getString(R.string.done_tut), next.getText().toString());
        assertNotNull(((ImageView) page(activity, 2)).getDrawable());
        assertFalse(activity.isFinishing());
        // A click on the last page finishes the activity at once, with no looper idle needed.
        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
