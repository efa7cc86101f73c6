// Stand-in for Google Play services' maps API: the map's visible region, worked out by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection
{
    private final VisibleRegion _visibleRegion;

    Projection(VisibleRegion visibleRegion)
    {
        _visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion()
    {
        return _visibleRegion;
    }
}
