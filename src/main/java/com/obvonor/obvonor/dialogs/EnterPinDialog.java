/*
 * Asks for the stored four-digit PIN and compares it with the value CreatePinDialog saved in the
 * default SharedPreferences. Each full entry is checked in the slot watchers: a match closes the
 * dialog, while a mismatch clears the slots and counts an attempt. Reaching MAX_ATTEMPTS sends a
 * logout request through the injected IAuthService with the caller's callback, then closes the
 * dialog. The attempt counter lives only in this instance, so a new dialog starts again at zero.
 */
package com.obvonor.obvonor.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.services.IAuthService;

public class EnterPinDialog extends PinDialog {

    private int _attempts;
    /**
     * _attempts starts at 0 and is incremented before this comparison, so the third wrong entry
     * (1, 2, then 3 >= 3) triggers the logout.
     */
    private int MAX_ATTEMPTS = 3;

    private IAuthService _authService;
    private DefaultCallback<ObvonorResponse> _logoutCallback;


    public EnterPinDialog(Context context, IAuthService authService, DefaultCallback<ObvonorResponse> logoutCallback) {
        super(context);
        _authService = authService;
        _logoutCallback = logoutCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _slot1.addTextChangedListener(new CheckPinTextWatcher());
        _slot2.addTextChangedListener(new CheckPinTextWatcher());
        _slot3.addTextChangedListener(new CheckPinTextWatcher());
        _slot4.addTextChangedListener(new CheckPinTextWatcher());

        _label.setText(_resources.getString(R.string.Enter_pincode));
    }

    private boolean doesPinMatchSharedPreferences() {


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        // Falls back to an empty string when nothing is stored; a complete entry always has four
        // characters, so it can never equal that fallback, and every entry then counts as a failed
        // attempt.
        String expectedPin = sharedPreferences.getString(_context.getString(R.string.Pincode_sharedpreferences), "");


        return expectedPin.equals( _pin );

    }


    private class CheckPinTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if ( isPinCodeValid() ) {

                // The PIN is kept in the shared _pin field because doesPinMatchSharedPreferences
                // compares against that field rather than taking a parameter.
                _pin = _slot1.getText().toString() + _slot2.getText().toString()
                        + _slot3.getText().toString() + _slot4.getText().toString();


                if ( doesPinMatchSharedPreferences() ) {
                    dismiss();
                } else {

                    _attempts++;
                    // Clearing the slots fires these watchers again, but slot 1 is emptied first,
                    // so isPinCodeValid fails and no extra attempt is counted.
                    resetFields();

                    Toast.makeText(_context, _resources.getString(R.string.Error_Invalid_pincode), Toast.LENGTH_SHORT).show();

                    if ( _attempts >= MAX_ATTEMPTS ) {

                        Toast.makeText(_context, _resources.getString(R.string.Error_Logout_pincode), Toast.LENGTH_LONG).show();
                        // The request is started and the dialog is dismissed right away; the
                        // result is reported only through _logoutCallback.
                        _authService.logoutRequest(_logoutCallback);

                        dismiss();

                    }

                }

            }

        }

    }




}
