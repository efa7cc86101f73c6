// Stand-in for Google Play services' maps API: makes marker icons, which the plain map never draws.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
    public static BitmapDescriptor fromBitmap(Bitmap bitmap)
    {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor();
    }
}
