// Stand-in for Google Play services' maps API: a fragment showing a plain view in place of a rendered map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment
{
    private GoogleMap _map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.LTGRAY);
        _map = new GoogleMap(view);
        return view;
    }

    /**
     * The map of the current view, null until the view is created.
     */
    public GoogleMap getMap()
    {
        return _map;
    }
}
