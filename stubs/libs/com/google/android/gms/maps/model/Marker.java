// Stand-in for Google Play services' maps API: a marker added to a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker
{
    private final String _id;
    private final String _title;
    private final String _snippet;
    private final LatLng _position;

    public Marker(String id, MarkerOptions options)
    {
        _id = id;
        _title = options._title;
        _snippet = options._snippet;
        _position = options._position;
    }

    public String getId()
    {
        return _id;
    }

    /**
     * The stand-in draws nothing, so there is no info window to show.
     */
    public void showInfoWindow()
    {
    }
}
