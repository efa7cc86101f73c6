/*
 * Drives a two-step PIN setup on top of PinDialog: the first complete four-digit entry is stored
 * in _pin and the slots are cleared for a repeat entry. The second entry either matches and is
 * written to the default SharedPreferences before the dialog closes, or it mismatches and the
 * whole sequence restarts. All progress lives in the inherited _pin and _needToVerifyPin fields,
 * which start as "" and true, so the four watchers added here share one phase.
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

public class CreatePinDialog extends PinDialog {

    public CreatePinDialog(Context context) {
        super(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One watcher goes on each slot because any slot can be the last one filled; each watcher
        // re-reads all four slots, so it doesn't matter which slot fired.
        _slot1.addTextChangedListener(new ValidatePinTextWatcher());
        _slot2.addTextChangedListener(new ValidatePinTextWatcher());
        _slot3.addTextChangedListener(new ValidatePinTextWatcher());
        _slot4.addTextChangedListener(new ValidatePinTextWatcher());

        _label.setText(_resources.getString(R.string.Create_pincode));

    }


    private void savePinToSharedPreferencesAndCloseDialog() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The key comes from a string resource, and EnterPinDialog reads the same key, so both
        // must stay in step.
        editor.putString(_resources.getString(R.string.Pincode_sharedpreferences), _pin );
        // commit() writes synchronously and returns only after the write, so the value is stored
        // before the dialog closes.
        editor.commit();

        dismiss();
    }


    private class ValidatePinTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            String slot1 = _slot1.getText().toString();
            String slot2 = _slot2.getText().toString();
            String slot3 = _slot3.getText().toString();
            String slot4 = _slot4.getText().toString();

            // The PIN is handled only once all four slots hold exactly one character; the clears
            // done by resetFields also fire this watcher, but slot 1 is emptied first, so this
            // check fails for them.
            if ( isPinCodeValid() ) {

                // True means this is the first entry: typing 1, 2, 3, 4 stores "1234" and relabels
                // the dialog to ask for the same digits again.
                if ( _needToVerifyPin ) {

                    _pin = slot1 + slot2 + slot3 + slot4;
                    resetFields();
                    _label.setText(_resources.getString(R.string.Verify_pincode));
                    _needToVerifyPin = false;

                } else {

                    String mightBePin = slot1 + slot2 + slot3 + slot4;

                    if ( mightBePin.equals( _pin ) ) {

                        //save to shared preferences
                        savePinToSharedPreferencesAndCloseDialog();

                    } else {

                        Toast.makeText(_context, _resources.getString(R.string.pin_not_match), Toast.LENGTH_LONG).show();

                        resetFields();

                        // start over: the new pin has to be entered and verified again
                        _label.setText(_resources.getString(R.string.Create_pincode));
                        _needToVerifyPin = true;
                        _pin = "";

                    }

                }

            }

        }

    }


}
