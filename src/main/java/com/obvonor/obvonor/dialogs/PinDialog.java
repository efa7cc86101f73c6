/*
 * Provides the shared four-slot PIN entry dialog that CreatePinDialog and EnterPinDialog build on.
 * onCreate inflates the layout, makes the dialog full width and non-cancellable, and looks up the
 * label and the four one-character fields. It then chains the fields so that typing a character
 * moves focus to the next slot. Subclasses must call super.onCreate first, since their own
 * watchers and label text use the views found here, and they keep their progress in the protected
 * _pin and _needToVerifyPin fields.
 */
package com.obvonor.obvonor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonor.obvonor.R;

public abstract class PinDialog extends Dialog {

    protected Context _context;
    protected Resources _resources;

    protected TextView _label;

    protected EditText _slot1;
    protected EditText _slot2;
    protected EditText _slot3;
    protected EditText _slot4;

    /**
     * Holds the digits joined in slot order, for example "1234"; it starts empty.
     */
    protected String _pin;
    /**
     * Starts true; CreatePinDialog uses it to tell a first entry apart from the entry that
     * verifies it.
     */
    protected boolean _needToVerifyPin;


    public PinDialog(Context context) {
        super(context);

        _context = context;
        _resources = context.getResources();

        _pin = "";
        _needToVerifyPin = true;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.dialog_pincode );

        // Back presses and outside taps can't close the dialog, so it ends when a subclass calls
        // dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        // Copies the current attributes and overrides only the size, so other window settings stay
        // as they are.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());

        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wlp);


        _label = (TextView) findViewById(R.id.pincode_tv);

        _slot1 = (EditText) findViewById(R.id.pincode_et1);
        _slot2 = (EditText) findViewById(R.id.pincode_et2);
        _slot3 = (EditText) findViewById(R.id.pincode_et3);
        _slot4 = (EditText) findViewById(R.id.pincode_et4);

        _slot1.addTextChangedListener(new GoToNextFieldWatcher(_slot2));
        _slot2.addTextChangedListener(new GoToNextFieldWatcher(_slot3));
        _slot3.addTextChangedListener(new GoToNextFieldWatcher(_slot4));
        // The last slot points at itself, so typing there keeps focus in place.
        _slot4.addTextChangedListener(new GoToNextFieldWatcher(_slot4));

    }


    protected boolean isPinCodeValid() {

        String slot1 = _slot1.getText().toString();
        String slot2 = _slot2.getText().toString();
        String slot3 = _slot3.getText().toString();
        String slot4 = _slot4.getText().toString();

        // An empty or over-filled slot makes the whole PIN invalid, so partial entries never reach
        // the subclasses' checks.
        return  slot1.length() == 1 && slot2.length() == 1 && slot3.length() == 1 && slot4.length() == 1;
    }


    protected void resetFields() {

        // Slot 1 is cleared first, so the watchers fired by the following clears already see an
        // incomplete PIN.
        _slot1.setText("");
        _slot2.setText("");
        _slot3.setText("");
        _slot4.setText("");

        // Returns focus to the first slot so the next entry starts from the beginning.
        _slot1.requestFocus();
    }


    private class GoToNextFieldWatcher implements TextWatcher {

        private EditText _nextField;

        GoToNextFieldWatcher( EditText nextField ) {
            _nextField = nextField;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // there was a character added
            if ( count == 1 ) {
                // count is the number of characters just inserted; the clears from resetFields
                // report 0, so they never move focus.
                _nextField.requestFocus();
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

    }




}
