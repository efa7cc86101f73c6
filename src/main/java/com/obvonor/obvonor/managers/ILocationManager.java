/*
 * Merges Play Services connection callbacks, the maps LocationSource and location updates into one
 * type, adding getLocation() for reading the current fix directly.
 */
package com.obvonor.obvonor.managers;

import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.LocationSource;

public interface ILocationManager extends
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationSource,
        LocationListener
{
    Location getLocation();
}
