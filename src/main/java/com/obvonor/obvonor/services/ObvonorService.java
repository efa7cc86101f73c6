/*
 * Bound service that keeps the last DNA response in memory and mirrors it as JSON in shared
 * preferences. onCreate restores it, and setDnaResponse writes or removes it. The two request
 * methods only hand their callbacks to request objects and leave the stored response alone, so a
 * caller that wants a result kept must pass it to setDnaResponse. Clients reach this instance
 * through ObvonorServiceBinder.
 */
package com.obvonor.obvonor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.requests.DNAOrgSettingsRequest;
import com.obvonor.obvonor.networking.requests.GetDNARequest;
import com.obvonor.obvonor.networking.responses.DNAOrgSettingsResponse;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ObvonorService extends Service implements IObvonorService {

    private ObvonorServiceBinder _binder = new ObvonorServiceBinder();
    private GetDNAResponse _dnaResponse;

    @Override
    public void onCreate() {
        super.onCreate();

        // The same file that setDnaResponse writes.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("com.obvonor.android",
                Context.MODE_PRIVATE);

        // The empty default stands for "nothing stored", so parsing runs only for a non-empty
        // string.
        String dnaResponse = preferences.getString("PREFS_DNA_RESPONSE", "");
        try {
            if (!dnaResponse.isEmpty()) {
                // Malformed JSON throws JSONException, which is caught and ignored, so
                // _dnaResponse stays null, as when nothing was stored.
                _dnaResponse = GetDNAResponse.Converter.fromJson(new JSONObject(dnaResponse));
            }
        } catch (JSONException ex) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public GetDNAResponse getDnaResponse() {
        return _dnaResponse;
    }

    @Override
    public void setDnaResponse(
            GetDNAResponse dnaResponse) {
        _dnaResponse = dnaResponse;
        // Uses MyApplication's context while onCreate uses getApplicationContext, but both name
        // the same preferences file and key.
        SharedPreferences preferences =
                MyApplication.getContext().getSharedPreferences("com.obvonor.android",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (dnaResponse != null) {
            editor.putString("PREFS_DNA_RESPONSE",
                    GetDNAResponse.Converter.toJson(dnaResponse).toString());
        } else {
            editor.remove("PREFS_DNA_RESPONSE");
        }
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    @Override
    public void getDNARequest(int since, String organization,
            Callback<GetDNAResponse> callback) {
        GetDNARequest getDNARequest = new GetDNARequest(since, organization);
        getDNARequest.executeHTTPRequest(callback);
    }

    @Override
    public void getDNAOrgSettingsRequest(Callback<DNAOrgSettingsResponse> callback) {
        DNAOrgSettingsRequest dnaOrgSettingsRequest =
                new DNAOrgSettingsRequest();
        dnaOrgSettingsRequest.executeHTTPRequest(callback);
    }

    public class ObvonorServiceBinder extends Binder {

        /**
         * Returns the concrete class, which DomainServices keeps as IObvonorService.
         */
        public ObvonorService getObvonorService() {
            return ObvonorService.this;
        }
    }
}
