package com.obvonor.obvonor.managers;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.LocationSource;

public class LocationManager extends Service implements ILocationManager
{
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * 1000 ms per second times 5 seconds gives 5000 ms; FASTEST_INTERVAL is 1000 ms.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    /**
     * Cleared the first time no location is found. Nothing in this class sets it back, so the
     * dialog appears at most once per service instance.
     */
    private boolean _showLocationDisabledDialog = true;

    private LocationClient _locationClient;
    private Location _lastKnownLocation;
    private LocationRequest _locationRequest;
    private LocationSource.OnLocationChangedListener _onLocationChangedListener;

    /**
     * Guards against calling connect() while a connection is already pending.
     */
    private boolean _connectionRequested;
    /**
     * Guards against registering this listener for updates more than once.
     */
    private boolean _locationUpdatesRequested;

    private LocationManagerBinder _binder = new LocationManagerBinder();

    public class LocationManagerBinder extends Binder
    {
        public LocationManager getManager()
        {
            return LocationManager.this;
        }
    }

    /**
     * Polls the location client for the last known location while it is connected. If no location is known,
     * the location disabled dialog is shown once.
     *
     * NOTE: This should ONLY be called when a location is absolutely required for functionality. Otherwise, use a
     * listener to get informed when a location is found.
     *
     * @return Location Found location, null if it cannot be found
     */
    @Override
    public Location getLocation()
    {
        // When the client is null or disconnected, the value last stored from onConnected or
        // onLocationChanged is returned instead.
        if (_locationClient != null && _locationClient.isConnected())
            _lastKnownLocation = _locationClient.getLastLocation();

        if (_lastKnownLocation == null && _showLocationDisabledDialog)
        {
            ApplicationManagers.getInstance().getAndroidManager().showLocationDisabledDialog();

            _showLocationDisabledDialog = false;
        }

        return _lastKnownLocation;
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        if (_locationClient != null)
        {
            // Get the last known location
            _lastKnownLocation = _locationClient.getLastLocation();

            // onConnected can fire again after a reconnect; this flag keeps only one update
            // registration.
            if (!_locationUpdatesRequested)
            {
                // Request updates for location changes
                _locationClient.requestLocationUpdates(_locationRequest, this);
                _locationUpdatesRequested = true;
            }
        }
    }

    @Override
    public void onDisconnected()
    {
        // Cleared so that activate() may connect again, and onConnected registers for updates
        // again: a lost connection cancels them.
        this._connectionRequested = false;
        this._locationUpdatesRequested = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Cleared so that the next activate() tries to connect again.
        this._connectionRequested = false;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener)
    {
        _onLocationChangedListener = onLocationChangedListener;

        // Connects only when no client is missing, connected or already connecting.
        if (_locationClient != null && !_locationClient.isConnected() && !_connectionRequested)
        {
            _locationClient.connect();
            this._connectionRequested = true;
        }
    }

    @Override
    public void deactivate()
    {
        // The listener set in activate() stays referenced after this.
        if (_locationClient != null && _locationClient.isConnected())
        {
            _locationClient.disconnect();
            // An explicit disconnect calls no onDisconnected, and it cancels the updates, so its
            // flags are cleared here, and the next activate() connects and registers again.
            onDisconnected();
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        _lastKnownLocation = location;

        if (_onLocationChangedListener != null)
        {
            _onLocationChangedListener.onLocationChanged(_lastKnownLocation);
        }
    }

    @Override
    public void onDestroy()
    {
        if (_locationClient != null && _locationClient.isConnected())
        {
            // Updates are removed before disconnecting, and only while connected.
            _locationUpdatesRequested = false;
            _locationClient.removeLocationUpdates(this);
            _locationClient.disconnect();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        init();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return _binder;
    }

    private void init()
    {
        // If Play services are unavailable, _locationClient stays null. Every method treats that
        // as no client, and getLocation then returns null.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        switch (resultCode)
        {
            case ConnectionResult.SUCCESS:
                _locationClient = new LocationClient(getApplicationContext(), this, this);
                _locationRequest = LocationRequest.create();
                _locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                _locationRequest.setInterval(UPDATE_INTERVAL);
                _locationRequest.setFastestInterval(FASTEST_INTERVAL);

                _locationClient.connect();
                _connectionRequested = true;
                break;

            default:
                _locationClient = null;
                break;
        }
    }
}
