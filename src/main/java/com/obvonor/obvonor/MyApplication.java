/*
 * Process-wide setup: keeps a static reference to the running Application, picks the API host once
 * at startup and stores the choice in private preferences, creates the service and manager
 * singletons, and configures the UserVoice support SDK with device details. The static accessors
 * depend on onCreate having run, because they read the stored instance.
 */
package com.obvonor.obvonor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.services.DomainServices;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.HashMap;

public class MyApplication extends Application {

    private static MyApplication _instance;
    private static Hosts _defaultHost;

    public static MyApplication getInstance()
    {
        return _instance;
    }
    /**
     * Usable only after onCreate has set _instance; before that the call dereferences null.
     */
    public static Context getContext()
    {
        return _instance.getApplicationContext();
    }
    /**
     * True when the debuggable bit is set in the application info flags.
     */
    public static boolean isDebug()
    {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Hosts getDefaultHost()
    {
        return _defaultHost;
    }
    /**
     * Each call also writes the host's string form under PREFS_SERVER with a synchronous commit,
     * so the last choice made in onCreate is what the next launch reads.
     */
    public static void setDefaultHost(Hosts defaultHost)
    {
        _defaultHost = defaultHost;

        SharedPreferences appSharedPrefs = MyApplication.getContext().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        prefsEditor.putString("PREFS_SERVER", defaultHost.toString());
        prefsEditor.commit();
    }

    public Config _userVoiceConfig;

    @Override
    public void onCreate() {
        // Set first because setDefaultHost below reaches the context through getContext.
        _instance = this;

        super.onCreate();

        SharedPreferences sharedPreferences = getSharedPreferences("com.obvonor.android", MODE_PRIVATE);
        String prefServerVal = sharedPreferences.getString("PREFS_SERVER", "");

        // Debuggable builds with nothing saved start on stage, a saved value equal to stage's
        // string keeps stage, and any other saved string falls back to production; non-debuggable
        // builds always use production.
        if (isDebug()) {
            if (prefServerVal.isEmpty()) {
                setDefaultHost(Hosts.OBVONOR_API_STAGE);
            } else {
                setDefaultHost((prefServerVal.equals(Hosts.OBVONOR_API_STAGE.toString())) ? Hosts.OBVONOR_API_STAGE : Hosts.OBVONOR_API_PROD);
            }
        } else {
            setDefaultHost(Hosts.OBVONOR_API_PROD);
        }

        // Resource overrides apply after that choice; if both flags are true, Force_Stage runs
        // last and stage wins.
        if (Boolean.parseBoolean(getResources().getString(R.string.Force_Production))) setDefaultHost(Hosts.OBVONOR_API_PROD);
        if (Boolean.parseBoolean(getResources().getString(R.string.Force_Stage))) setDefaultHost(Hosts.OBVONOR_API_STAGE);

        // Calling getInstance only forces both singletons to be created now, before any activity
        // asks for them.
        instantiateServices();
        instantiateManagers();

        _userVoiceConfig =  new Config("support-community.example");
        _userVoiceConfig.setShowForum(true);
        _userVoiceConfig.setShowContactUs(true);
        _userVoiceConfig.setShowPostIdea(true);
        _userVoiceConfig.setShowKnowledgeBase(true);

        // Custom fields attached to UserVoice reports: device model, OS release, manufacturer and
        // app version string.
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("model", Build.MODEL);
        map.put("system version", Build.VERSION.RELEASE);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("app version", getResources().getString(R.string.app_version));
        _userVoiceConfig.setCustomFields(map);

        UserVoice.init(_userVoiceConfig, this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Tears down the singletons created during onCreate.
        DomainServices.getInstance().destroyServices();
        ApplicationManagers.getInstance().destroyManagers();
    }

    public void setUserVoiceConfigs() {
    }

    private void instantiateServices() {
        DomainServices.getInstance();
    }
    private void instantiateManagers() {
        ApplicationManagers.getInstance();
    }
}
