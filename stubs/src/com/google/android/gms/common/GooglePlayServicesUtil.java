/*
 * Stand-in for Google Play services' availability check. There is no Play services app here; the
 * stand-in client in common.api does its work, so it is always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, unlike the real check.
        return ConnectionResult.SUCCESS;
    }
}
