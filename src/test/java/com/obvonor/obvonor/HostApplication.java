/*
 * Test Application that does Android's part of start-up. It first clears the static singletons an
 * earlier test left behind, then builds each bound service through Robolectric and registers its
 * binder for the service's explicit intent. Only after that does it hand over to
 * MyApplication.onCreate, so the bindService calls made there find a binder waiting.
 */
package com.obvonor.obvonor;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.obvonor.obvonor.managers.AndroidManager;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.BitmapManager;
import com.obvonor.obvonor.managers.LocationManager;
import com.obvonor.obvonor.services.AuthService;
import com.obvonor.obvonor.services.ContactService;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.LidsService;
import com.obvonor.obvonor.services.ObvonorService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Android's part for MyApplication under Robolectric: creates the seven bound services and
 * hands their binders to bindService, then runs the app's own onCreate.
 */
public class HostApplication extends MyApplication {

    /**
     * Every service the app binds at start needs an entry here, since binders are registered only
     * for these classes.
     */
    private static final Class<?>[] SERVICES = {AuthService.class, ContactService.class,
            LidsService.class, ObvonorService.class, AndroidManager.class, LocationManager.class,
            BitmapManager.class};

    @Override
    public void onCreate() {
        // The process-wide singletons outlive one test in Robolectric's sandbox; a new process
        // starts without them, and services may read MyApplication's context as they do on a device.
        setStatic(MyApplication.class, "_instance", this);
        setStatic(DomainServices.class, "_instance", null);
        setStatic(ApplicationManagers.class, "_instance", null);
        for (Class<?> cls : SERVICES) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<Service>) cls).create().get();
            // Registered against an explicit intent for the class, which Robolectric matches to
            // the app's own bindService intent.
            Intent intent = new Intent(this, cls);
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(this, cls), service.onBind(intent));
        }
        // Must come last, because the app's onCreate binds the services and needs their binders
        // registered first.
        super.onCreate();
    }

    /**
     * Reflection reaches the private static fields; a renamed field throws IllegalStateException
     * and fails start-up rather than leaving stale state behind.
     */
    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
