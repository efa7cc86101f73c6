/*
 * Holds the signed-in session, organization and user, restoring them in onCreate from JSON strings
 * in shared preferences and writing each one back through its setter. Each setter assigns the
 * field first and then commits the JSON form, so the getters return the new value even if the
 * write does not succeed. Before onCreate runs, or when nothing was stored, the getters return
 * null. logoutUser clears user and session here and asks the lids service from DomainServices to
 * clear its LinkedIn object and access token, leaving the organization in place.
 */
package com.obvonor.obvonor.services;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps session, organization and user in memory and mirrors each one to the
 * "com.obvonor.android" preferences file so they survive a process restart.
 */
public abstract class ABSAuthService extends Service implements IAuthService {
    private Session _session;
    private Organization _organization;
    private User _user;

    @Override
    public void onCreate() {
        super.onCreate();

        // Load stored session, organization and user from sharedprefs
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE);
        // A missing key yields the empty string, which the isEmpty checks below read as nothing
        // stored.
        String sessionJsonStr = sharedPreferences.getString("PREFS_SESSION", "");
        String organizationJsonStr = sharedPreferences.getString("PREFS_ORGANIZATION", "");
        String userJsonStr = sharedPreferences.getString("PREFS_USER", "");
        // One try covers all three parses, so malformed session JSON stops the method before
        // organization and user are read, and both stay null.
        try {
            if (!sessionJsonStr.isEmpty()) {
                _session = Session.Converter.fromJson(new JSONObject(sessionJsonStr));
            }
            if (!organizationJsonStr.isEmpty()) {
                _organization = Organization.Converter.fromJson(new JSONObject(organizationJsonStr));
            }
            if (!userJsonStr.isEmpty()) {
                _user = User.Converter.fromJson(new JSONObject(userJsonStr));
            }
        } catch (JSONException e) {
            // Unable to create models from JSONObject
        }
    }

    @Override
    public User getCurrentUser() {
        return this._user;
    }

    @Override
    public void setUser(User user) {
        this._user = user;

        // Store user in sharedprefs
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (user != null) {
            editor.putString("PREFS_USER", User.Converter.toJson(user).toString());
        }
        else {
            editor.remove("PREFS_USER");
        }
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    @Override
    public Session getSession() {
        return this._session;
    }

    @Override
    public void setSession(Session session) {
        this._session = session;

        // Store session in sharedprefs
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (session != null) {
            editor.putString("PREFS_SESSION", Session.Converter.toJson(session).toString());
        }
        else {
            editor.remove("PREFS_SESSION");
        }
        editor.commit();
    }

    @Override
    public Organization getOrganization() {
        return this._organization;
    }

    @Override
    public void setOrganization(Organization organization) {
        this._organization = organization;

        // Store organization in sharedprefs
        final JSONObject organizationJsonObject = Organization.Converter.toJson(this._organization);
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PREFS_ORGANIZATION", organizationJsonObject.toString());
        editor.commit();
    }

    @Override
    public void logoutUser() {
        // User and session are cleared through their setters, so their keys are removed from
        // preferences; the organization is kept.
        DomainServices domainServices = DomainServices.getInstance();
        ILidsService lidsService = domainServices.getLidsService();
        this.setUser(null);
        this.setSession(null);
        lidsService.setLinkedInObject(null);
        lidsService.setLinkedInAccessToken(null);
    }
}
