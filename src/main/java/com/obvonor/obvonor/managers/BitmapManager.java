package com.obvonor.obvonor.managers;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obvonor.obvonor.commons.BitmapLRUCache;

/**
 * Bound service that owns one Volley request queue and one image loader backed by an in-memory
 * bitmap cache.
 */
public class BitmapManager extends Service implements IBitmapManager {								
	
	private RequestQueue _requestQueue; //Request queue used for Volley							
	private ImageLoader _imageLoader;	//Image loader used for Volley						
																							
	public class BitmapManagerBinder extends Binder {						
        public BitmapManager getManager() {					
            // Return this instance so clients can call public methods
            return BitmapManager.this;			
        }									
    }																		
	
	private BitmapManagerBinder _binder = new BitmapManagerBinder();
	
	//OVERRIDDEN METHODS
	@Override
	public void onCreate() {					
		super.onCreate();					
		
        Context context = getApplicationContext();			
        
        _requestQueue = Volley.newRequestQueue(context);
        //CREATE INSTANCE OF CACHE USED.
        //IT IS EXPENSIVE TO ALLOCATE MEMORY FOR BITMAPS, SO ALLOCATE A BIT.
        int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
    	// memClass is the per-app heap limit in megabytes, and the cache gets one eighth of it in
    	// bytes. For memClass 64: 1024*1024*64/8 = 8,388,608 bytes (8 MB). The int product stays
    	// in range while memClass is below 2048.
    	int cacheSize = 1024 * 1024 * memClass / 8;    
    	BitmapLRUCache cache = new BitmapLRUCache(cacheSize); 
        
        	_imageLoader = new ImageLoader(_requestQueue, cache);
        
	}
	@Override
	public void onDestroy() {
		// Stops the dispatcher threads that onCreate's queue started.
		_requestQueue.stop();
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return _binder;
	}
	
	
	//IBitmapLoader Methods
	/**
	 * Gets an image via a volley image loader then sets it in an image view using listener in onResponse method
	 * @param imageURL the url of the image or image asset to get
	 * @param listener the response listener which gets the image
	 */
	@Override
	public void get(String imageURL, ImageLoader.ImageListener listener) {		
		Log.i("OBVONOR", "REQUESTING IMAGE: " + imageURL);
		// A null URL is dropped silently and the listener is never called.
		if(imageURL != null)				
			_imageLoader.get(imageURL, listener);			
	}					
	/**
	 * Gets an image via a volley image loader then sets it in an image view using listener in onResponse method
	 * @param imageURL the url of the image or image asset to get
	 * @param listener the response listener which gets the image
	 * @param maxWidth : a maximum width of the final bitmap
	 * @param maxHeight : a maximum height of the final bitmap
	 */
	@Override
	public void get(String imageURL, ImageLoader.ImageListener listener, int maxWidth, int maxHeight) {
		
		if(imageURL != null)				
			_imageLoader.get(imageURL, listener,maxWidth, maxHeight);			
	}	
	@Override
	public RequestQueue getRequestQueue() {
		// Callers share this queue, so their requests run on the same dispatch threads as image
		// loads.
		return _requestQueue;
	}
	@Override
	public ImageLoader getImageLoader() {
		return _imageLoader;
	}
}
