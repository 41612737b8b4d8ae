/*
 * Drives MainActivity's location update from start to finish: the permission request through
 * PermissionManager, fixes served by Robolectric's ShadowLocationManager, and a shadowed Geocoder
 * whose answer is always Chattogram, Bangladesh. Results are read from the static
 * PrayerSettings.lastLocation and lastCity, from the activity's title view and prayer-time page,
 * and from the default SharedPreferences. The statics and the JVM-wide time zone outlive a test,
 * so setUp fixes the zone and tearDown restores it and clears the saved location. The last test
 * calls PermissionManager.dispatchResult directly to pin the order in which its handler lists run.
 */
package com.veltenia.salatbn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import app.location.PrayerSettings;
import app.permission.PermissionManager;
import app.permission.PermissionResult;
import app.permission.handler.ResultHandler;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.prayersegment.PrayerTimeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The location update through the app's own permission helper and the fused
 * location stand-in (stubs/play-services-location), answering from Robolectric's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationUpdateTest.ChattogramGeocoder.class)
public class LocationUpdateTest {

    /** The platform geocoder naming every place Chattogram. */
    @Implements(Geocoder.class)
    public static class ChattogramGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Chattogram");
            address.setCountryName("Bangladesh");
            return Collections.singletonList(address);
        }
    }

    /**
     * The field is set when each test instance is built, before setUp changes the zone, so
     * tearDown can restore the JVM-wide default.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    /** The phone is in the zone of Dhaka and Chattogram, the places these tests use. */
    @Before
    public void setUp() {
        // A fixed zone means the shown times no longer depend on the machine that runs the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
        // lastLocation is static, so without this a saved fix would carry into the next test.
        PrayerSettings.lastLocation = null;
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static ShadowLocationManager locationManager(Context context) {
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The static is cleared first, so onCreate can fill it only from SharedPreferences, as on a
     * cold start.
     */
    private static void restartApp(App app) {
        PrayerSettings.lastLocation = null;
        app.onCreate();
    }

    @Test
    public void grantedMenuItemMovesThePageToTheFixAndTheAppKeepsIt() {
        App app = App.instance;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stores a Dhaka location under the keys the app reads at start. The city ends with a
        // space, the same form the title assertions use.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hasSavedLocation", true)
                .putString("locationLatitude", "23.8103").putString("locationLongitude", "90.4125")
                .putString("city", "Dhaka, Bangladesh ").commit();
        // Reloads the settings so that PrayerSettings holds Dhaka before the activity starts.
        restartApp(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PrayerTimeFragment page = activity.prayerFragment.prayerTimeFragment;
        // Kept to show later that the times change when the location moves.
        String dhakaFajr = page.lblTimeFajr.getText().toString();
        assertEquals("Dhaka, Bangladesh ", activity.titleView.getText().toString());

        // The Chattogram fix (22.3569, 91.7832) is set after setup, so only the menu action can
        // pick it up.
        locationManager(activity).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.3569, 91.7832));
        shadowOf(activity).clickMenuItem(R.id.locUpdate);
        shadowOf(Looper.getMainLooper()).idle();

        // The new title comes from the geocoder shadow, not from any stored city.
        assertEquals("Chattogram, Bangladesh ", activity.titleView.getText().toString());
        assertTrue(page.tvLastUpdate.getText().toString().endsWith("Chattogram, Bangladesh "));
        // A different location must give a different Fajr time on the same page object.
        assertNotEquals(dhakaFajr, page.lblTimeFajr.getText().toString());
        assertEquals(app.getString(R.string.locationhasbeenset), ShadowToast.getTextOfLatestToast());

        // A second cold start reads only the preferences, which shows that the update saved both
        // coordinates and the city, not just the static values.
        restartApp(app);
        assertEquals(22.3569, PrayerSettings.lastLocation.getLatitude(), 1e-9);
        assertEquals(91.7832, PrayerSettings.lastLocation.getLongitude(), 1e-9);
        assertEquals("Chattogram, Bangladesh ", PrayerSettings.lastCity);
    }

    @Test
    public void afterRotationTheMenuItemMovesTheRestoredPage() {
        App app = App.instance;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The Dhaka fix is there for the first start, before the rotation.
        locationManager(app).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(23.8103, 90.4125));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one, as a rotation does, so the new
        // instance must be fetched again through controller.get().
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity activity = controller.get();
        locationManager(activity).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.3569, 91.7832));
        shadowOf(activity).clickMenuItem(R.id.locUpdate);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.3569, PrayerSettings.lastLocation.getLatitude(), 1e-9);
        // The label on the restored page shows the new place, so the update reached the rebuilt
        // fragments and not the destroyed ones.
        assertTrue(activity.prayerFragment.prayerTimeFragment.tvLastUpdate.getText().toString().endsWith("Chattogram, Bangladesh "));
    }

    @Test
    public void deniedShowsTheRationaleWhoseOkAsksAgain() {
        // first start without a saved location: the permission is asked at once
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no grant and no saved location, setup asks at once for fine location, and for that
        // permission only.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        // The callback is given a denial directly, in the same form the framework would deliver
        // it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The denial leads to a rationale dialog, which is the latest dialog shown.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button sends a new request, so the last recorded request is a different
        // object from the first.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        // Nothing was granted, so no location has been saved.
        assertNull(PrayerSettings.lastLocation);
    }

    @Test
    public void withoutLastLocationTheFirstFixIsUsedOnce() {
        App app = App.instance;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLocationManager locations = locationManager(activity);
        // With no saved location and no last fix, the activity registers for location updates.
        assertTrue(locations.getLocationUpdateListeners().size() > 0);

        // The first fix reported is saved and geocoded, and after that every update listener is
        // gone.
        locations.simulateLocation(fix(22.3569, 91.7832));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.3569, PrayerSettings.lastLocation.getLatitude(), 1e-9);
        assertEquals("Chattogram, Bangladesh ", activity.titleView.getText().toString());
        assertEquals(0, locations.getLocationUpdateListeners().size());

        // A later Dhaka fix reaches no listener, so the stored latitude stays the Chattogram
        // value, kept as the string "22.3569".
        locations.simulateLocation(fix(23.8103, 90.4125));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("22.3569", preferences.getString("locationLatitude", null));

        // a screen closed before its first fix stops listening
        PrayerSettings.lastLocation = null;
        // Every provider's last fix is cleared, so the new screen has nothing to read and has to
        // listen.
        for (String provider : ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getAllProviders()) {
            locations.setLastKnownLocation(provider, null);
        }
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.getLocationUpdateListeners().size() > 0);
        // Destroying the screen before any fix arrives must leave no update listener registered.
        closed.pause().stop().destroy();
        assertEquals(0, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void locationSwitchedOffOpensItsSettingsAndOkThenTakesTheFix() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = locationManager(App.instance);
        // With location switched off, the activity sends an IntentSender request to turn it on
        // instead of reading a fix.
        locations.setLocationEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest settings = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(settings);

        // This acts out the user switching location on: location enabled, a fix available, then
        // RESULT_OK returned under the same request code.
        locations.setLocationEnabled(true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.3569, 91.7832));
        // onActivityResult is protected, so it is called by reflection, and a null data intent is
        // enough.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, settings.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.3569, PrayerSettings.lastLocation.getLatitude(), 1e-9);
    }

    @Test
    public void dispatchResultTellsEachHandlerInItsTurn() {
        List<String> calls = new ArrayList<>();
        // request("a", "b") names two permissions, and each handler list is then filled directly,
        // one entry per kind.
        PermissionManager manager = PermissionManager.askPermission(null).request("a", "b");
        manager.preHandlers.add(result -> calls.add("allGranted"));
        manager.deniedHandlers.add(result -> calls.add("denied"));
        manager.rationaleHandlers.add(result -> calls.add("rationale"));
        manager.listeners.add(result -> calls.add("result"));
        manager.ask(new ResultHandler() {
            @Override
            public void onGranted(PermissionResult result, List<String> granted) {
                calls.add("granted " + granted);
            }

            @Override
            public void onNotGranted(PermissionResult result, List<String> denied, List<String> rationale) {
                calls.add("notGranted " + denied + rationale);
            }
        });

        // dispatchResult takes the granted, rationale and denied lists in that order. With both
        // permissions granted, the pre handler runs, then onGranted with [a, b], then the
        // listener.
        manager.dispatchResult(Arrays.asList("a", "b"), null, null);
        assertEquals(Arrays.asList("allGranted", "granted [a, b]", "result"), calls);
        calls.clear();
        // With b denied, deniedHandlers run, then onNotGranted with denied [b] and rationale [].
        // The null rationale list arrives as empty.
        manager.dispatchResult(Arrays.asList("a"), null, Arrays.asList("b"));
        assertEquals(Arrays.asList("denied", "notGranted [b][]", "result"), calls);
        calls.clear();
        // With b needing a rationale, rationaleHandlers run instead of deniedHandlers, and b
        // arrives in the rationale list while the denied list is empty.
        manager.dispatchResult(Arrays.asList("a"), Arrays.asList("b"), null);
        assertEquals(Arrays.asList("rationale", "notGranted [][b]", "result"), calls);
    }
}
