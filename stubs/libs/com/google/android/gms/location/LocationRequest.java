// Stand-in for Google Play services' location request: only the fastest interval is used, by LocationClient.
package com.google.android.gms.location;

public final class LocationRequest
{
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long _fastestInterval;

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority)
    {
        // The value is dropped, as it is in setInterval, whereas Play services' request keeps
        // both.
        return this;
    }

    public LocationRequest setInterval(long millis)
    {
        return this;
    }

    public LocationRequest setFastestInterval(long millis)
    {
        _fastestInterval = millis;
        return this;
    }
}
