/*
 * Collects a full name, email and password, checks them locally and sends a signup request, then
 * moves on to email confirmation when the server accepts. A FragmentListener supplied through
 * getInstance is told to disable and enable its own controls along with this fragment's fields,
 * button and progress bar. A click runs hasInvalidField, then disableInteractions and the request.
 * SignupCallback either stores the returned user and session, re-enables the controls and opens
 * ConfirmEmailActivity, or re-enables the controls and shows a toast for a taken email.
 */
package com.obvonor.obvonor.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.ConfirmEmailActivity;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.UserRegistrationResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class SignupFragment extends Fragment {

    /**
     * Must be set through getInstance before any click, since both interaction helpers call it.
     */
    private FragmentListener _fragmentListener;
    private EditText _fullNameView;
    private EditText _emailView;
    private EditText _passwordView;
    private CheckBox _showPasswordCheckbox;
    private LinearLayout _signupButton;
    private SmoothProgressBar _smoothProgressBar;

    private IAuthService _authService;
    private IAndroidManager _androidManager;
    private IContactService _contactsServices;

    public static SignupFragment getInstance(final FragmentListener fragmentListener) {
        SignupFragment signupFragment = new SignupFragment();
        signupFragment._fragmentListener = fragmentListener;
        return signupFragment;
    }

    // Lifecycle
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DomainServices domainServices = DomainServices.getInstance();
        _authService = domainServices.getAuthService();
        _contactsServices = domainServices.getContactService();
        _androidManager = ApplicationManagers.getInstance().getAndroidManager();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.layout_signup, container, false);
        _fullNameView = (EditText)view.findViewById(R.id.full_name);
        _emailView = (EditText)view.findViewById(R.id.email);
        _passwordView = (EditText)view.findViewById(R.id.password);
        _showPasswordCheckbox = (CheckBox)view.findViewById(R.id.show_password);
        _signupButton = (LinearLayout)view.findViewById(R.id.sign_up);
        _smoothProgressBar = (SmoothProgressBar)view.findViewById(R.id.progress_bar);

        _showPasswordCheckbox.setOnCheckedChangeListener(new ShowPasswordCheckChangeListener());
        _signupButton.setOnClickListener(new SignupClickListener());

        return view;
    }

    // Helpers
    // ------------------------------------------------------------------------

    private void goToConfirmEmail() {
        // Starts ConfirmEmailActivity, sends BROADCAST_DESTROY_AUTH, then finishes the host
        // activity; overridePendingTransition comes after finish so the slide animation applies to
        // this change.
        final Intent intent = new Intent(getActivity(), ConfirmEmailActivity.class);
        startActivity(intent);
        getActivity().sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
    }

    /**
     * Disabling the button as well as the fields means a second tap can't send another request
     * while one is running.
     */
    private void disableInteractions() {
        _fragmentListener.disableInteractions();
        _fullNameView.setEnabled(false);
        _emailView.setEnabled(false);
        _passwordView.setEnabled(false);
        _signupButton.setEnabled(false);
        _smoothProgressBar.setVisibility(View.VISIBLE);
        _smoothProgressBar.progressiveStart();
    }

    private void enableInteractions() {
        _fragmentListener.enableInteractions();
        _fullNameView.setEnabled(true);
        _emailView.setEnabled(true);
        _passwordView.setEnabled(true);
        _signupButton.setEnabled(true);
        // The progress bar stops 1000 ms after this call and is hidden 2000 ms after that, 3000 ms
        // in total, while the fields and the button are enabled at once; both steps are posted to
        // the main looper, so they run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _smoothProgressBar.progressiveStop();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _smoothProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            }
        }, 1000);
    }

    // Returns true when a field is invalid
    private boolean hasInvalidField() {
        // The checks run in order (name, email, password), and only the first failure shows a
        // toast: an empty name shows only the name toast even if the email is also bad, a
        // 7-character password fails, and an 8-character one passes.
        final String nameStr = _fullNameView.getText().toString();
        final String emailStr = _emailView.getText().toString();
        final String passwordStr = _passwordView.getText().toString();

        if (nameStr.isEmpty()) {
            Toast.makeText(getActivity(), R.string.Fill_In_Your_Full_Name, Toast.LENGTH_SHORT).show();

        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            Toast.makeText(getActivity(), R.string.Email_Is_Invalid, Toast.LENGTH_SHORT).show();

        } else if (passwordStr.length() < 8) {
            Toast.makeText(getActivity(), R.string.Password_Needs_To_Be_At_Least, Toast.LENGTH_SHORT).show();

        } else {
            return false;
        }

        return true;
    }

    // Nested Classes
    // ------------------------------------------------------------------------

    private class DoNothingTransformation implements TransformationMethod {

        // Constructor
        public DoNothingTransformation() {}

        // Interface Implementations
        @Override
        public CharSequence getTransformation(final CharSequence charSequence, final View view) {
            // Returns the text unchanged so the password shows in clear; onFocusChanged needs no
            // work.
            return charSequence;
        }

        @Override
        public void onFocusChanged(final View view, final CharSequence charSequence,
            final boolean b, final int i, final Rect rect) {}
    }

    private class ShowPasswordCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
            // Checked shows the password through DoNothingTransformation; unchecked masks it again
            // with the shared PasswordTransformationMethod instance.
            _passwordView.setTransformationMethod((checked) ? new DoNothingTransformation() : PasswordTransformationMethod.getInstance());
        }
    }

    private class SignupClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // hasInvalidField returns true on an invalid field, so the request is sent only when
            // every field passes.
            if (!hasInvalidField()) {
                disableInteractions();
                _fragmentListener.disableInteractions();
                // The text is read again here rather than reused from hasInvalidField; the fields
                // can't change in between because the click runs on the UI thread.
                _authService.requestSignup(_fullNameView.getText().toString(), _emailView.getText()
                    .toString(), _passwordView.getText().toString(), new SignupCallback());

                // The event is logged as soon as the request is sent, whatever its outcome.
                MixpanelEvent emailregistrationstarted = new MixpanelEvent(getActivity());
                emailregistrationstarted.emailregistrationstartedEvent(getString(R.string.Email_registration_started_event));
            }
        }
    }

    private class SignupCallback extends DefaultCallback<UserRegistrationResponse> {

        @Override
        public void onSuccess(UserRegistrationResponse response) {
            // The user and session from the response are stored in the auth service before the
            // screen changes.
            _authService.setUser(response.getUser());
            _authService.setSession(response.getSession());
            enableInteractions();
            goToConfirmEmail();
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            // The controls come back on any failure; only EMAIL_TAKEN_ERROR gets a toast here, and
            // other errors show no toast from this method.
            enableInteractions();
            if (response.getEtError() == ETErrors.EMAIL_TAKEN_ERROR) {
                Toast.makeText(getActivity(), R.string.Email_Already_Taken, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
