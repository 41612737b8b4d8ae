/*
 * Hosts the prayer-time screen: once the activity exists it binds the activity's text views, adds
 * a PrayerTimeFragment child, wires both bottom-sheet toggles and shows a random verse. A deferred
 * task then either hands the stored location to the child or starts a chain of steps: permission
 * request, then a location-settings check, then the cached location, then live updates. A found
 * location goes to the child, is reverse-geocoded into a city label, and that label is saved to
 * preferences and to PrayerSettings and shown in the activity title. The countdown timer is
 * cancelled on pause, and pending location updates are removed on destroy.
 */
package app.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import app.log.Logger
import app.location.PrayerSettings
import util.text.TextBitmapUtils

import app.permission.PermissionResult
import app.permission.PermissionManager
import app.permission.handler.ResultHandler
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.veltenia.salatbn.R
import com.veltenia.salatbn.main.MainActivity
import com.veltenia.salatbn.prayersegment.PrayerTimeFragment

import java.io.IOException
import java.util.Locale
import java.util.Random

class SalatTimesFragment : Fragment() {

    /**
     * Public fields let other classes reach these views and the child fragment directly;
     * onActivityCreated fills them.
     */
    @JvmField var timeRemainingView : TextView? = null
    @JvmField var prayerTimeFragment : PrayerTimeFragment? = null
    /**
     * Built in setupLocationRequest; the permission and location steps dereference it with !!, so
     * that method must run first.
     */
    private var locationRequest: LocationRequest? = null
    private var locationClient : FusedLocationProviderClient? = null
    /**
     * Created only when no cached location exists, and kept here so onDestroy can unregister it.
     */
    private var locationCallback : LocationCallback? = null
    @JvmField var ayats : Array<String>? = null
    @JvmField var ayatView : TextView? = null
    @JvmField var salatTimeRemainingView : TextView? = null
    @JvmField var dateView : TextView? = null
    /**
     * Cancelled in onPause; no method of this class starts or assigns it.
     */
    @JvmField var countDownTimer : CountDownTimer? = null

    override fun onPause() {
        countDownTimer?.cancel()
        super.onPause()
    }


    /**
     * A fix still awaited when the fragment goes is not delivered to it.
     */
    override fun onDestroy() {
        locationCallback?.let { locationClient?.removeLocationUpdates(it) }
        super.onDestroy()
    }

    override fun onResume() {
        Logger.d( "main Frag onResume")
        super.onResume()
        // Runs only once a location has been stored. Inside apply, refresh() has prayerTimes as
        // its receiver, while "it" still names the child fragment, so the child then redraws its
        // times.
        PrayerSettings.lastLocation?.let {
            prayerTimeFragment?.let {
                it.prayerTimes?.apply {
                    refresh()
                    it.updatePrayerTimes()
                }
            }
        }


    }

    /**
     * Requests a fix every 10 000 ms at most and accepts one as often as every 1 000 ms, at
     * balanced power accuracy, then starts the permission step.
     */
    fun setupLocationRequest(){
        locationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        locationRequest = LocationRequest()
        locationRequest!!.setInterval(10 * 1000L)// 10 seconds, in milliseconds
        locationRequest!!.setFastestInterval(1000) // 1 second, in milliseconds
        locationRequest!!.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        requestLocationPermission()
    }


    /**
     * On grant, checks whether the device's location settings satisfy locationRequest. If they do,
     * getLocation runs. A resolvable failure opens the system dialog under request code 111.
     */
    private fun requestLocationPermission() {
        PermissionManager.askPermission(activity)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .ask(object : ResultHandler {
                    override fun onGranted(permissionResult: PermissionResult, accepted: List<String>) {
                        Logger.d( "accepted")
                        val settingsRequest = LocationSettingsRequest.Builder()
                                .addLocationRequest(locationRequest!!)
                                .build()
                        LocationServices.getSettingsClient(activity!!)
                                .checkLocationSettings(settingsRequest)
                                .addOnCompleteListener { task ->
                                    Logger.d( "location")
                                    if (task.isSuccessful) {
                                        getLocation()
                                    } else {
                                        val exception = task.exception
                                        // Any other failure ends the chain with nothing shown to
                                        // the user.
                                        if (exception is ResolvableApiException) {
                                            try {
                                                // let the user fix the location settings; the answer arrives in onActivityResult
                                                startIntentSenderForResult(exception.resolution.intentSender, 111, null, 0, 0, 0, null)
                                            } catch (e: IntentSender.SendIntentException) {
                                                // the settings dialog could not be shown
                                            }
                                        }
                                    }
                                }
                    }

                    // Both plain denials and permanent denials lead to the same dialog.
                    override fun onNotGranted(permissionResult: PermissionResult, denied: List<String>, foreverDenied: List<String>) {
                        showPermissionRationale()
                    }
                })
    }

    /**
     * OK asks for the permission again, so the dialog and the request repeat until the user grants
     * it or presses Cancel, which only closes the dialog.
     */
    private fun showPermissionRationale(){
        AlertDialog.Builder(context!!)
                .setMessage("Permission is needed to check for location to update salat times")
                .setPositiveButton("OK") { _, _ -> requestLocationPermission() }
                .setNegativeButton("Cancel", null)
                .create()
                .show()
    }

    /**
     * Views are looked up through the activity, not this fragment's own view, so these ids must
     * exist in the activity's layout; a missing llBottomSheet throws at the !! below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val uptimeMilis = SystemClock.uptimeMillis()

        dateView =  activity?.findViewById(R.id.tvDate)

        timeRemainingView =  activity?.findViewById(R.id.tvTimeRemaining)

        salatTimeRemainingView =  activity?.findViewById(R.id.tvTimeRemainingSalat)

        ayats = resources.getStringArray(R.array.randomAyats)

        prayerNames = resources.getStringArray(R.array.prayerNames)

        val behavior = BottomSheetBehavior.from(activity?.findViewById<View>(R.id.llBottomSheet)!!)

        if (activity != null ) {
            activity?.findViewById<View>(R.id.llTop)?.setOnClickListener(BottomSheetClickListener(0, behavior))
        }

        val uptimeMilis1 = SystemClock.uptimeMillis()

        // A new child fragment is added each time this method runs, tagged "prayertime_fragment".
        prayerTimeFragment = PrayerTimeFragment()
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.flContent, prayerTimeFragment!!, "prayertime_fragment")
        ft.commit()

        Logger.d("Time setupTimeFrag %d ms", SystemClock.uptimeMillis() - uptimeMilis1)


        // The delay of 0 still defers the task to a later pass of the main thread's message loop
        // instead of running it inline here.
        Handler().postDelayed(Runnable {
            if (PrayerSettings.lastLocation == null){
                setupLocationRequest()
            }else{
                prayerTimeFragment?.onLocationChanged(PrayerSettings.lastLocation!!)
            }

        }, 0L)


        ayatView =  activity!!.findViewById(R.id.tvRandomAyats)
        val rand = Random()

        // nextInt(19) yields 0 to 18, so only the first 19 entries of randomAyats are ever shown;
        // an array with fewer entries would throw here.
        val randomAyatNr = rand.nextInt(19)
        ayatView?.text = ayats!![randomAyatNr]

        // Each tap draws again independently, so the same verse can come up twice in a row.
        ayatView?.setOnClickListener {
            val  randomAyatNr = rand.nextInt(19)
            ayatView?.text = ayats!![randomAyatNr]
        }

        val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
        ayatView?.startAnimation(shake)

        if (activity != null  ) {
            activity?.findViewById<View>(R.id.ivHandle)?.setOnClickListener(BottomSheetClickListener(1, behavior))
        }


        Logger.d("Time Mainfrag onactcrt %d ms", SystemClock.uptimeMillis() - uptimeMilis)




    }




    override fun onStart() {
        super.onStart()

    }



    /**
     * Code 111 is the settings dialog. RESULT_OK restarts the whole permission and settings check
     * instead of calling getLocation directly, and any other result shows the rationale dialog.
     * All other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d( "onActivityResult")
        when (requestCode) {
            // result of the location settings resolution
            111 ->
                when(resultCode){
                    Activity.RESULT_OK -> {
                        requestLocationPermission()
                    }
                    else -> {
                        showPermissionRationale()
                    }
                }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }




    /**
     * Tries the cached last location first. The listener is scoped to the activity, so the Play
     * services task API detaches it when the activity stops.
     */
    private fun getLocation() {
        locationClient?.lastLocation?.addOnCompleteListener(activity!!) { task ->
            Logger.d("onComplete ${if (task.isSuccessful) task.result else null} ${task.isSuccessful} ${task.exception}")
            if (task.isSuccessful && task.result != null) {
                Logger.d( "onSuccess: set")
                handleLocationFound(task.result)

            }else{
                // No cached fix, or the task failed: live updates are requested using
                // locationRequest's intervals instead.
                Logger.d( "requestLocationUpdate")
                locationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        var  lastKnownLocation =
                        locationResult.lastLocation

                        lastKnownLocation?.let {
                            Logger.d( "onSuccess: set2")
                            handleLocationFound(locationResult.lastLocation)
                            // Unregisters after the first non-null fix, so this callback delivers
                            // at most one location.
                            locationClient?.removeLocationUpdates(this)
                        }
                    }
                }
                locationClient?.requestLocationUpdates(locationRequest!!, locationCallback!!, null)
            }
        }
    }


    /**
     * Gives the location to the child first, then builds a label from the first geocoder address
     * as "locality or subAdminArea, country " with a trailing space; for example locality "Town"
     * and country "Land" give "Town, Land ".
     */
    fun handleLocationFound(location : Location?){
        prayerTimeFragment?.onLocationChanged(location!!)

        val context = getContext()
        val addressString = StringBuilder()
        location?.apply {
            val gcd = Geocoder(context, Locale.getDefault())
            try {

                val addresses = gcd.getFromLocation(latitude,
                        longitude, 1)
                // With no address found, the label stays empty and an empty city is still saved
                // below.
                if (addresses != null && addresses.size > 0) {

                    val address = addresses.get(0)

                    address?.apply {
                        addressString.append(if (locality != null) locality else subAdminArea);
                        addressString.append(", ");
                        addressString.append(countryName);

                        addressString.append(" ");
                    }

                }

            } catch (e: IOException) {
                e.printStackTrace()
                // geocoder unavailable: fall back to the default name
                addressString.append(TextBitmapUtils.getCountryCode(context).toUpperCase());
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }catch(e:Exception){
                // Other failures keep whatever text was appended before the throw.
                e.printStackTrace()
            }
        }?:run{
            addressString.append(TextBitmapUtils.getCountryCode(context).toUpperCase());
        }

        val city = addressString.toString();
        // The city is persisted under "city" and mirrored in PrayerSettings.lastCity; apply() writes
        // asynchronously.
        val editor : SharedPreferences.Editor = PrayerSettings.preferences.edit();
        editor.putString("city", city);
        editor.apply();
        PrayerSettings.lastCity = city


        Logger.d("onLocationFound %s", city)
        // The cast assumes the host is MainActivity; any other host throws ClassCastException.
        val parent = activity as MainActivity
        parent.apply {

            // The title changes only while the pager shows page 1; other pages keep their own
            // title.
            if (viewPager.currentItem == 1) {
                titleView.text = city
            }

        }

        prayerTimeFragment?.updateLastUpdateText(location!!, city)

        if (activity != null) {
            Toast.makeText(activity, R.string.locationhasbeenset, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Shared by every instance through the companion; starts empty and is replaced from
         * resources on each onActivityCreated.
         */
        @JvmField var prayerNames = emptyArray<String>()
    }
}
