// Stand-in for Google Play services' maps API: a map that keeps its markers, camera and listeners and draws nothing.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
    private final View _view;
    private final UiSettings _uiSettings = new UiSettings();
    private final List<Marker> _markers = new ArrayList<>();
    private int _markerCount;
    private LatLng _cameraTarget = new LatLng(0, 0);
    private float _cameraZoom;
    private OnMarkerClickListener _onMarkerClickListener;
    private OnInfoWindowClickListener _onInfoWindowClickListener;

    GoogleMap(View view)
    {
        _view = view;
    }

    public UiSettings getUiSettings()
    {
        return _uiSettings;
    }

    /**
     * Empty, unlike the real map, which shows its my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled)
    {
    }

    public void setBuildingsEnabled(boolean enabled)
    {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        // Only stored. Nothing here calls it, whereas the real map calls it when a marker is
        // tapped.
        _onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        _onInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker("m" + _markerCount++, options);
        _markers.add(marker);
        return marker;
    }

    public void clear()
    {
        _markers.clear();
    }

    public void moveCamera(CameraUpdate update)
    {
        _cameraTarget = update._target;
        _cameraZoom = update._zoom;
    }

    /**
     * Moves the camera at once; the duration is not used.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
    {
        moveCamera(update);
        // onFinish runs before this method returns; the real map calls it when the animation ends.
        if (callback != null)
            callback.onFinish();
    }

    /**
     * Web Mercator around the camera: at zoom z the world is 256 * 2^z dp wide. A view not yet laid
     * out is taken to fill the display.
     */
    public Projection getProjection()
    {
        DisplayMetrics metrics = _view.getResources().getDisplayMetrics();
        int width = _view.getWidth() > 0 ? _view.getWidth() : metrics.widthPixels;
        int height = _view.getHeight() > 0 ? _view.getHeight() : metrics.heightPixels;
        double worldPixels = 256 * Math.pow(2, _cameraZoom) * metrics.density;
        double halfLongitude = 180 * width / worldPixels;
        double mercatorY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(_cameraTarget.latitude) / 2));
        double halfMercatorHeight = Math.PI * height / worldPixels;
        LatLng southwest = new LatLng(Math.toDegrees(Math.atan(Math.sinh(mercatorY - halfMercatorHeight))),
                _cameraTarget.longitude - halfLongitude);
        LatLng northeast = new LatLng(Math.toDegrees(Math.atan(Math.sinh(mercatorY + halfMercatorHeight))),
                _cameraTarget.longitude + halfLongitude);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback
    {
        void onFinish();
    }
}
