// Stand-in for Google Play services' fused location (com.google.android.gms:play-services-location),
// with just the classes and members this app calls; it answers from the platform LocationManager.
package com.google.android.gms.location;

/**
 * How often updates are wanted. The platform providers are asked at the interval; the fastest
 * interval and the priority are accepted but not used, since every enabled provider is asked.
 */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
