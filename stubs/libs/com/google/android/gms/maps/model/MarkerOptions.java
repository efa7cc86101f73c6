// Stand-in for Google Play services' maps API: what a new marker shows; the icon is not drawn, so not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    String _title;
    String _snippet;
    LatLng _position;

    public MarkerOptions title(String title)
    {
        _title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet)
    {
        _snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position)
    {
        _position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        return this;
    }
}
