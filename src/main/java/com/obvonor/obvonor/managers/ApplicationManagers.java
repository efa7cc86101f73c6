/*
 * Lazily creates one shared holder for the app's Android, location and bitmap manager services and
 * tracks when they are ready. The default constructor binds all three services; each connection
 * callback stores its manager once and calls managersReadyCheck. When all three are present the
 * status becomes BINDED and every listener queued by registerListener is told once. Listeners that
 * register later are called at once. Getters return null for any manager whose service has not
 * connected and that no setter supplied.
 */
package com.obvonor.obvonor.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.services.ServiceListener;
import com.obvonor.obvonor.services.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

public class ApplicationManagers {
	
	//Private constructor as follows the singleton pattern.
	private ApplicationManagers() {
		//BIND SERVICES TO APPLICATION
		Context c = MyApplication.getContext();
		
		//INSTANTIATE SERVICE CONNECTIONS AND BIND TO APPLICATION
		_androidManagerConnection = new AndroidManagerConnection();
		Intent androidIntent = new Intent(c, AndroidManager.class);
		// bindService returns at once; the binder comes later in onServiceConnected, so the
		// getters return null until then.
		c.bindService(androidIntent, _androidManagerConnection, Context.BIND_AUTO_CREATE);
		
		_locationManagerConnection = new LocationManagerConnection();
		Intent locationIntent = new Intent(c, LocationManager.class);
		c.bindService(locationIntent, _locationManagerConnection, Context.BIND_AUTO_CREATE);
		
		_bitmapManagerConnection = new BitmapManagerConnection();
		Intent bitmapIntent = new Intent(c, BitmapManager.class);
		c.bindService(bitmapIntent, _bitmapManagerConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * The injected managers already count as ready, so only the bitmap connection is left to
	 * complete readiness.
	 */
	private ApplicationManagers(IAndroidManager androidManager, ILocationManager locationManager) {
		Context c = MyApplication.getContext();
		
		//ASSIGN THE GIVEN MANAGERS
		_androidManager = androidManager;
		_locationManager = locationManager;
		
		//INSTANTIATE SERVICE CONNECTION AND BIND TO APPLICATION
		_bitmapManagerConnection = new BitmapManagerConnection();
		Intent bitmapIntent = new Intent(c, BitmapManager.class);
		c.bindService(bitmapIntent, _bitmapManagerConnection, Context.BIND_AUTO_CREATE);
	}
	
	private static ApplicationManagers _instance;
	
	public static ApplicationManagers getInstance() {
		// Created on first use, and that first call starts all three bindings.
		if(_instance == null) {
			_instance = new ApplicationManagers();
		}
		return _instance;
	}
	public static ApplicationManagers getTestingInstance(IAndroidManager androidManager, ILocationManager locationManager) {
		ApplicationManagers manager = new ApplicationManagers(androidManager, locationManager);
		// Replaces any existing singleton, so later getInstance calls return this instance.
		_instance = manager;
		return _instance;
	}
	
	//CLASS MEMBERS
	private AndroidManagerConnection _androidManagerConnection;
	private IAndroidManager _androidManager;
	
	private LocationManagerConnection _locationManagerConnection;
	private ILocationManager _locationManager;
	
	private BitmapManagerConnection _bitmapManagerConnection;
	
	private List<ServiceListener> _listeners = new ArrayList<ServiceListener>();
	/**
	 * Field initialisers run before either constructor body, so the list and status exist before
	 * any binding starts.
	 */
	private ServiceStatus _status = ServiceStatus.BINDING;
	
	public ServiceStatus getStatus() {
		return _status;
	}
	public void setStatus(ServiceStatus status) {
		_status = status;
	}
	public void destroyManagers() {
		Context c = MyApplication.getContext();
		// The testing instance binds only the bitmap service.
		if(_androidManagerConnection != null) {
			// Unbinding leaves _status and the stored managers as they are, and getInstance keeps
			// returning this instance.
			c.unbindService(_androidManagerConnection);
			c.unbindService(_locationManagerConnection);
		}
		c.unbindService(_bitmapManagerConnection);
	}
	public synchronized void registerListener(ServiceListener listener) {
		// Synchronized with managersReadyCheck, so a listener is either queued before notification
		// or called directly, never added after the loop and then cleared.
		if(_status == ServiceStatus.BINDING) {
			_listeners.add(listener);
		}
		else {
			// Runs immediately on the registering thread once readiness has been reached.
			listener.onServicesInstantiated();
		}
	}
	
	//INTERNAL MANAGERS
	private class AndroidManagerConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder bind) {
			// A manager already set, by a setter or the testing constructor, is kept and this
			// binder ignored.
			if(_androidManager == null) {
				AndroidManager.AndroidManagerBinder binder = (AndroidManager.AndroidManagerBinder) bind;
				// The cast holds because the service runs in this process and returns its own
				// binder subclass.
				_androidManager = binder.getManager();	
				managersReadyCheck();
			}	
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The next connection sets it again and reruns the check; by then the listener list is
			// empty, so no listener fires twice.
			_androidManager = null;
		}
	}
	private class LocationManagerConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder b) {
			if(_locationManager == null) {
				LocationManager.LocationManagerBinder binder = (LocationManager.LocationManagerBinder) b;
				_locationManager = binder.getManager();	
				managersReadyCheck();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			_locationManager = null;
		}
	}
	private class BitmapManagerConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder b) {
			if(_bitmapManager == null) {
				BitmapManager.BitmapManagerBinder binder = (BitmapManager.BitmapManagerBinder) b;
				_bitmapManager = binder.getManager();	
				managersReadyCheck();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			_bitmapManager = null;
		}
	}
	
	//EXPOSED MANAGERS
	private IBitmapManager _bitmapManager;
	
	public IAndroidManager getAndroidManager() {
		return _androidManager;
	}
	public void setAndroidManager(IAndroidManager androidManager) {
		_androidManager = androidManager;
	}
	public ILocationManager getLocationManager() {
		return _locationManager;
	}
	public void setLocationManager(ILocationManager locationManager) {
		_locationManager = locationManager;
	}
	public IBitmapManager getBitmapManager() {
		return _bitmapManager;
	}
	public void setBitmapManager(IBitmapManager bitmapManager) {
		_bitmapManager = bitmapManager;
	}
	
	//PRIVATE HELPER METHODS
	private boolean areAllManagersReady() {
		// All three must be non-null: with two connected and bitmap pending this is false and
		// listeners keep waiting.
		return _androidManager != null && _bitmapManager != null && _locationManager != null;
	}
	private synchronized void managersReadyCheck() {
		if(areAllManagersReady()) {
			//NOTIFY ALL CLASSES THAT ARE WAITING
			_status = ServiceStatus.BINDED;
			for(ServiceListener s : _listeners) {
				s.onServicesInstantiated();
			}
			// Cleared so each queued listener is notified only once.
			_listeners.clear();
		}
	}
}
