/*
 * Restores the LinkedIn access token and object in onCreate and keeps them in fields. Each setter
 * updates its field, then commits the JSON form, or removes the key when given null. logoutUser in
 * the auth service clears both values through these setters, which also removes their stored keys.
 */
package com.obvonor.obvonor.services;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.models.LinkedInObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the LinkedIn access token and object in memory and in the "com.obvonor.android"
 * preferences file, under their own keys next to the auth data.
 */
public abstract class ABSLidsService extends Service implements ILidsService {
    private LinkedInAccessToken _linkedInAccessToken;
    private LinkedInObject _linkedInObject;

    @Override
    public void onCreate() {
        super.onCreate();

        // Load stored linkedin access token and object from sharedprefs
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE);
        String linkedInAccessTokenStr = sharedPreferences.getString("PREFS_LINKEDIN_ACCESS_TOKEN", "");
        String linkedInObjectStr = sharedPreferences.getString("PREFS_LINKEDIN_OBJECT", "");
        // One try covers both parses, so a malformed token string stops the method before the
        // object is read, and the object stays null.
        try {
            if (!linkedInAccessTokenStr.isEmpty()) {
                _linkedInAccessToken = LinkedInAccessToken.Converter.fromJson(new JSONObject(linkedInAccessTokenStr));
            }
            if (!linkedInObjectStr.isEmpty()) {
                _linkedInObject = LinkedInObject.Converter.fromJson(new JSONObject(linkedInObjectStr));
            }
        } catch (JSONException e) {
            // Unable to create models from JSONObject
        }
    }

    @Override
    public LinkedInAccessToken getLinkedInAccessToken() {
        return this._linkedInAccessToken;
    }

    @Override
    public void setLinkedInAccessToken(LinkedInAccessToken linkedInAccessToken) {
        // The field changes before the write, so the getter returns the new value even if commit
        // reports failure.
        this._linkedInAccessToken = linkedInAccessToken;

        // Store linkedin access token in sharedprefs
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (linkedInAccessToken != null) {
            editor.putString("PREFS_LINKEDIN_ACCESS_TOKEN", LinkedInAccessToken.Converter.toJson(linkedInAccessToken).toString());
        } else {
            editor.remove("PREFS_LINKEDIN_ACCESS_TOKEN");
        }
        editor.commit();
    }

    @Override
    public LinkedInObject getLinkedInObject() {
        return this._linkedInObject;
    }

    @Override
    public void setLinkedInObject(LinkedInObject linkedInObject) {
        this._linkedInObject = linkedInObject;

        // Store linkedin object in sharedprefs
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null object removes the key, so the next onCreate finds the empty default and leaves
        // the field null.
        if (linkedInObject != null) {
            editor.putString("PREFS_LINKEDIN_OBJECT", LinkedInObject.Converter.toJson(linkedInObject).toString());
        } else {
            editor.remove("PREFS_LINKEDIN_OBJECT");
        }
        editor.commit();
    }
}
