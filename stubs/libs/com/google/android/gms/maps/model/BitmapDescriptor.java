// Stand-in for Google Play services' maps API: a marker icon, which the plain map never draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
    BitmapDescriptor()
    {
    }
}
