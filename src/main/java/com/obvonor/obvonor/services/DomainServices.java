/*
 * Lazily created singleton that binds four Android services with BIND_AUTO_CREATE and exposes each
 * one through its interface. Each connection's onServiceConnected casts the binder to that
 * service's binder class, stores the interface and calls servicesReadyCheck. Once all four
 * references are non-null, the status becomes BINDED and the queued listeners are notified once
 * and cleared. registerListener queues a listener while the status is BINDING and calls it at once
 * otherwise. getTestingInstance swaps in a singleton built from given services, already BINDED and
 * with nothing bound.
 */
package com.obvonor.obvonor.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvonor.obvonor.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DomainServices {
    /**
     * Created by the first getInstance call, or replaced by getTestingInstance.
     */
    private static DomainServices _instance;
    private AuthServiceConnection _authServiceConnection;
    private ContactServiceConnection _contactServiceConnection;
    private LidsServiceConnection _lidsServiceConnection;
    private ObvonorServiceConnection _obvonorServiceConnection;
    private IAuthService _authService;
    private IContactService _contactService;
    private ILidsService _lidsService;
    private IObvonorService _obvonorService;
    private ServiceStatus _status;
    /**
     * Listeners waiting for all four services; filled only while the status is BINDING and emptied
     * after they are notified.
     */
    private List<ServiceListener> _listeners = new ArrayList<>();

    private DomainServices() {

        // Set before any bindService call, so registerListener queues callers until
        // servicesReadyCheck finds all four services.
        _status = ServiceStatus.BINDING;

        // destroyServices unbinds through MyApplication.getContext() too; Android requires
        // unbinding on the same context that bound.
        Context context = MyApplication.getContext();
        _authServiceConnection = new AuthServiceConnection();
        Intent authIntent = new Intent(context, AuthService.class);
        context.bindService(authIntent, _authServiceConnection, Context.BIND_AUTO_CREATE);

        _contactServiceConnection = new ContactServiceConnection();
        Intent contactsIntent = new Intent(context, ContactService.class);
        context.bindService(contactsIntent, _contactServiceConnection, Context.BIND_AUTO_CREATE);

        _lidsServiceConnection = new LidsServiceConnection();
        Intent lidsIntent = new Intent(context, LidsService.class);
        context.bindService(lidsIntent, _lidsServiceConnection, Context.BIND_AUTO_CREATE);

        _obvonorServiceConnection = new ObvonorServiceConnection();
        Intent appIntent = new Intent(context, ObvonorService.class);
        context.bindService(appIntent, _obvonorServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private DomainServices(IAuthService authService, IContactService contactService,
            ILidsService lidsService, IObvonorService obvonorService) {

        // All services are supplied, so registerListener calls each listener right away instead of
        // queuing it.
        _status = ServiceStatus.BINDED;

        _authService = authService;
        _contactService = contactService;
        _lidsService = lidsService;
        _obvonorService = obvonorService;
    }

    public static DomainServices getInstance() {
        if (_instance == null) {
            // The services arrive later through the connection callbacks, so right after the first
            // call every service getter can still return null.
            _instance = new DomainServices();
        }
        return _instance;
    }

    public static DomainServices getTestingInstance(IAuthService authService,
            IContactService contactService,
            ILidsService lidsService, IObvonorService obvonorService) {
        // Overwrites the singleton, so later getInstance calls return these supplied services.
        _instance = new DomainServices(authService, contactService, lidsService, obvonorService);

        return _instance;
    }

    public ServiceStatus getStatus() {
        return _status;
    }

    public void setStatus(
            ServiceStatus status) {
        _status = status;
    }

    public synchronized void registerListener(
            ServiceListener listener) {
        // Both this method and servicesReadyCheck lock this object. A listener is therefore either
        // queued before the queue is drained, or it sees BINDED and is called here on the caller's
        // thread; it cannot be missed. After destroyServices, the status is UNBINDED, so listeners
        // are also called at once.
        if (_status == ServiceStatus.BINDING) {
            _listeners.add(listener);
        } else {
            listener.onServicesInstantiated();
        }
    }

    /**
     * Service references are left in place, so the getters still return them after unbinding.
     */
    public void destroyServices() {

        // The test constructor binds nothing, so there is nothing to unbind.
        if (_authServiceConnection != null) {
            // The null check on the auth connection stands for all four, since the binding
            // constructor sets them together.
            MyApplication.getContext().unbindService(_authServiceConnection);
            MyApplication.getContext().unbindService(_contactServiceConnection);
            MyApplication.getContext().unbindService(_lidsServiceConnection);
            MyApplication.getContext().unbindService(_obvonorServiceConnection);
        }
        _status = ServiceStatus.UNBINDED;

    }

    public IAuthService getAuthService() {
        return _authService;
    }

    public void setAuthService(
            IAuthService authService) {
        _authService = authService;
    }

    public IObvonorService getObvonorService() {
        return _obvonorService;
    }

    public void setObvonorService(
            IObvonorService obvonorService) {
        _obvonorService = obvonorService;
    }

    public IContactService getContactService() {
        return _contactService;
    }

    public void setContactService(
            IContactService contactService) {
        _contactService = contactService;
    }

    public ILidsService getLidsService() {
        return _lidsService;
    }

    public void setLidsService(
            ILidsService lidsService) {
        _lidsService = lidsService;
    }

    private boolean areAllServicesReady() {
        return _authService != null && _contactService != null && _lidsService != null
                && _obvonorService != null;

    }

    private synchronized void servicesReadyCheck() {
        if (areAllServicesReady()) {
            // Listeners run while the lock is held, on the thread of the connection callback that
            // completed the set.
            _status = ServiceStatus.BINDED;
            for (ServiceListener listener : _listeners) {
                listener.onServicesInstantiated();
            }
            _listeners.clear();
        }
    }

    private class AuthServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(
                ComponentName className,
                IBinder service) {

            // A repeat connect while a reference is held is ignored. After onServiceDisconnected
            // clears it, a reconnect stores it again and reruns servicesReadyCheck, which finds an
            // empty queue, since the status is still BINDED and new listeners were called at once.
            if (_authService == null) {
                // The cast holds only for AuthService's own binder; any other IBinder class throws
                // ClassCastException.
                AuthService.AuthServiceBinder binder = (AuthService.AuthServiceBinder) service;
                _authService = binder.getAuthService();
                servicesReadyCheck();
            }
        }

        @Override
        public void onServiceDisconnected(
                ComponentName name) {
            // Only the reference is cleared; the status stays BINDED, so getAuthService can return
            // null while the status reads BINDED.
            _authService = null;
        }

    }

    /**
     * Same pattern as AuthServiceConnection, for ContactService and ContactServiceBinder.
     */
    private class ContactServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(
                ComponentName className,
                IBinder service) {

            if (_contactService == null) {
                ContactService.ContactServiceBinder binder = (ContactService.ContactServiceBinder) service;
                _contactService = binder.getContactService();
                servicesReadyCheck();
            }
        }

        @Override
        public void onServiceDisconnected(
                ComponentName name) {
            _contactService = null;
        }

    }

    /**
     * Same pattern as AuthServiceConnection, for LidsService and LidsServiceBinder.
     */
    private class LidsServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(
                ComponentName className,
                IBinder service) {

            if (_lidsService == null) {
                LidsService.LidsServiceBinder binder = (LidsService.LidsServiceBinder) service;
                _lidsService = binder.getLidsService();
                servicesReadyCheck();
            }
        }

        @Override
        public void onServiceDisconnected(
                ComponentName name) {
            _lidsService = null;
        }

    }

    /**
     * Same pattern as AuthServiceConnection, for ObvonorService and ObvonorServiceBinder.
     */
    private class ObvonorServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(
                ComponentName className,
                IBinder service) {

            if (_obvonorService == null) {
                ObvonorService.ObvonorServiceBinder binder = (ObvonorService.ObvonorServiceBinder) service;
                _obvonorService = binder.getObvonorService();
                servicesReadyCheck();
            }
        }

        @Override
        public void onServiceDisconnected(
                ComponentName name) {
            _obvonorService = null;
        }

    }
}
