/*
 * Stand-in for Google Play services' fused location: the last fix comes from Android's
 * LocationManager of the client's context, the newest of all its providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    /**
     * A plain Object here, unlike Play services, where API is an Api instance.
     */
    public static final Object API = new Object();
    public static final FusedLocation FusedLocationApi = new FusedLocation();

    public static class FusedLocation {
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }
    }
}
