/*
 * Wraps the Google Maps SupportMapFragment so that a listener is told once when the map object
 * becomes available. getInstance builds a new fragment on each call and keeps the latest one in a
 * static field. onViewCreated and onResume both try to notify, because the map may still be null
 * when the view is created. _initialized stops repeat notifications until onDestroy clears it.
 */
package com.obvonor.obvonor.fragments;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapFragment extends SupportMapFragment {
    
    private static CustomMapFragment _instance;
    private Listener _listener;
    private boolean _initialized;
    
    
    /**
     * Always builds a new fragment; any earlier static instance is simply replaced.
     */
    public static CustomMapFragment getInstance( Listener listener ) {
        
        _instance = new CustomMapFragment();
        _instance._listener = listener;
        _instance._initialized = false;
    
        return _instance;
    }

    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    
        notifyListener();
    }

    
    @Override
    public void onResume() {
        super.onResume();
    
        notifyListener();
    }

    
    @Override
    public void onDestroy() {
        _initialized = false;
        // The static reference would keep this destroyed fragment and its listener reachable.
        if ( _instance == this ) {
            _instance = null;
        }
        super.onDestroy();
    }
    
    
    // notifies the listener once, as soon as the map is available
    private void notifyListener() {
        
        // A null getMap() means the map isn't ready yet; the next onResume tries again.
        if ( _initialized || getMap() == null ) {
            return;
        }
        
        _initialized = true;
    
        if ( _listener != null ) {
            _listener.onMapCreated();
        }
        
    }
    
    
    public interface Listener {
        void onMapCreated();
    }
    
    
}
