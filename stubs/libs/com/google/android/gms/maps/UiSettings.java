// Stand-in for Google Play services' maps API: map control settings; the plain map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings
{
    public void setZoomControlsEnabled(boolean enabled)
    {
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
    }
}
