// Stand-in for Google Play services' maps API: a camera move to a centre and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
    final LatLng _target;
    final float _zoom;

    CameraUpdate(LatLng target, float zoom)
    {
        _target = target;
        _zoom = zoom;
    }
}
