// Stand-in for Google Play services' location client: serves locations from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient
{
    private final android.location.LocationManager _locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks _connectionCallbacks;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> _listeners = new HashMap<>();
    private boolean _connected;

    /**
     * The connection never fails, so the failure listener is not kept.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener)
    {
        _locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        _connectionCallbacks = connectionCallbacks;
    }

    /**
     * Connects on the main thread, then calls onConnected.
     */
    public void connect()
    {
        _handler.post(() -> {
            if (!_connected)
            {
                _connected = true;
                // The callback comes through a post to the main looper, so nothing connects until
                // that looper runs.
                _connectionCallbacks.onConnected(null);
            }
        });
    }

    /**
     * Cancels a pending connect and every location update request.
     */
    public void disconnect()
    {
        _handler.removeCallbacksAndMessages(null);
        for (android.location.LocationListener listener : _listeners.values())
            _locationManager.removeUpdates(listener);
        _listeners.clear();
        _connected = false;
    }

    public boolean isConnected()
    {
        return _connected;
    }

    /**
     * The newest last known location over the enabled providers, null if there is none.
     */
    public Location getLastLocation()
    {
        Location lastLocation = null;
        for (String provider : _locationManager.getProviders(true))
        {
            Location location = _locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
                lastLocation = location;
        }
        return lastLocation;
    }

    /**
     * Listens on the main thread to every enabled provider but the passive one.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener)
    {
        // Only onLocationChanged is forwarded; the other callbacks of Android's listener do
        // nothing.
        android.location.LocationListener androidListener = listener::onLocationChanged;
        _listeners.put(listener, androidListener);
        for (String provider : _locationManager.getProviders(true))
            if (!android.location.LocationManager.PASSIVE_PROVIDER.equals(provider))
                _locationManager.requestLocationUpdates(provider, request._fastestInterval, 0, androidListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener)
    {
        android.location.LocationListener androidListener = _listeners.remove(listener);
        if (androidListener != null)
            _locationManager.removeUpdates(androidListener);
    }
}
