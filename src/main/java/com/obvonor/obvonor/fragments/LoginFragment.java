/*
 * Runs the email and password sign-in screen: it checks the two fields, asks the auth service for
 * a session and then walks a chain of callbacks that ends on one of several activities. Data flows
 * from the login click to CreateSessionCallback, which stores the session and user, then to
 * GetAssociationCallback, then to handleNavigation, which picks a screen from the user's
 * affiliation status for the current organization. On the approved path, either the roles dialog
 * leads to a logout, or the schema and filter callbacks lead to MainActivity. The form is locked
 * when the request starts and unlocked again by whichever callback ends the chain. All callbacks
 * read the service fields set in onCreate, so those must exist before any click.
 */
package com.obvonor.obvonor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.AffiliationRequestPendingActivity;
import com.obvonor.obvonor.activities.ConfirmEmailActivity;
import com.obvonor.obvonor.activities.LoginChoiceActivity;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.activities.RequestAffiliationActivity;
import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.DialogManager;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.AffiliationRole;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetAllFilterOptionsResponse;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LoginFragment extends Fragment {
    private EditText _emailView;
    private EditText _passwordView;
    private CheckBox _showPasswordCheckbox;
    private Button _forgotPasswordButton;
    private LinearLayout _loginButton;
    private SmoothProgressBar _smoothProgressBar;
    private FragmentListener _fragmentListener;

    /**
     * Looked up once in onCreate from the DomainServices and ApplicationManagers singletons; every
     * listener and callback below reads these rather than fetching them again.
     */
    private IContactService _contactsServices;
    private ILidsService _lidsService;
    private IAuthService _authService;
    private IAndroidManager _androidManager;

    private IObvonorService _obvonorService;

    /**
     * The listener is only set on instances made here. disableInteractions and enableInteractions
     * both call it.
     */
    public static LoginFragment getInstance(FragmentListener fragmentListener) {
        LoginFragment fragment = new LoginFragment();
        fragment._fragmentListener = fragmentListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DomainServices domainServices = DomainServices.getInstance();
        _authService = domainServices.getAuthService();
        _contactsServices = domainServices.getContactService();
        _lidsService = domainServices.getLidsService();
        _obvonorService = domainServices.getObvonorService();
        _androidManager = ApplicationManagers.getInstance().getAndroidManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_login, container, false);

        _emailView = (EditText) view.findViewById(R.id.email);
        _passwordView = (EditText) view.findViewById(R.id.password);
        _showPasswordCheckbox = (CheckBox) view.findViewById(R.id.show_password);
        _forgotPasswordButton = (Button) view.findViewById(R.id.forgot_password);
        _loginButton = (LinearLayout) view.findViewById(R.id.login);
        _smoothProgressBar = (SmoothProgressBar) view.findViewById(R.id.progress_bar);

        _showPasswordCheckbox.setOnCheckedChangeListener(new ShowPasswordCheckChangeListener());
        _forgotPasswordButton.setOnClickListener(new ForgotPasswordClickListener());
        _loginButton.setOnClickListener(new LoginClickListener());

        // The long-press shortcut that fills in the email field is only wired in debug builds;
        // release builds have no long-click listener on the login button.
        if (MyApplication.isDebug()) {
            _loginButton.setOnLongClickListener(new LoginLongClickListener());
        }

        return view;
    }

    private void goToConfirmEmail() {
        // The broadcast goes out before the next activity starts; the email and password extras
        // are read from the fields at this moment, so they match what was just submitted.
        getActivity().sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));

        Intent intent = new Intent(getActivity(), ConfirmEmailActivity.class);
        intent.putExtra("EXTRA_EMAIL", _emailView.getText().toString());
        intent.putExtra("EXTRA_PASSWORD", _passwordView.getText().toString());
        startActivity(intent);
    }

    private void goToMainActivity() {
        // Broadcast, start MainActivity, then apply the slide animation, which must follow
        // startActivity to affect this transition.
        getActivity().sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));

        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
    }

    private void goToAffiliationRequestPending() {
        getActivity().sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));

        Intent intent = new Intent(getActivity(), AffiliationRequestPendingActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
    }

    /**
     * Unlike the other three navigation methods, this one starts the activity before broadcasting
     * and also finishes the host activity itself.
     */
    private void goToRequestAffiliation() {
        Intent intent = new Intent(getActivity(), RequestAffiliationActivity.class);
        startActivity(intent);
        getActivity().sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
    }

    private void handleNavigation() {
        Organization organization = _authService.getOrganization();
        User user = _authService.getCurrentUser();

        // The status is looked up by organization id; null is taken to mean no request exists,
        // APPROVED continues the login, and any other value goes to the pending screen.
        AffiliationRequestStatus affiliationStatus = user.getAffiliationStatus(organization.getId());
        if (affiliationStatus == null) {
            enableInteractions();
            goToRequestAffiliation();
        } else if (affiliationStatus == AffiliationRequestStatus.APPROVED) {
            // On the APPROVED path controls stay disabled here. They come back in
            // GetOrganizationSchemaCallback, or when the logout after the roles dialog fails.
            if (checkGTrole()) {
                showGTroleDialog(getActivity().getApplicationContext());
            } else {
                _contactsServices.getOrganizationSchema(new GetOrganizationSchemaCallback());
            }

            //Adding MixPanelEvent:Auth Finished
            MixpanelEvent authfinished = new MixpanelEvent(getActivity());
            // Logged on the APPROVED path whichever branch the role check took, right after the
            // dialog or schema request is started rather than when it completes.
            authfinished.authfinishedEvent(getString(R.string.Auth_finished_event));
        } else {
            enableInteractions();
            goToAffiliationRequestPending();
        }
    }

    private void disableInteractions() {
        // The host is told first, then each control is disabled, so nothing on the screen can
        // start a second login while a request is in flight.
        _fragmentListener.disableInteractions();

        _emailView.setEnabled(false);
        _passwordView.setEnabled(false);
        _showPasswordCheckbox.setEnabled(false);
        _forgotPasswordButton.setEnabled(false);
        _loginButton.setEnabled(false);

        _smoothProgressBar.setVisibility(View.VISIBLE);
        _smoothProgressBar.progressiveStart();
    }

    private void enableInteractions() {
        _fragmentListener.enableInteractions();

        _emailView.setEnabled(true);
        _passwordView.setEnabled(true);
        _showPasswordCheckbox.setEnabled(true);
        _forgotPasswordButton.setEnabled(true);
        _loginButton.setEnabled(true);

        // Stopping is staged on the main looper: the bar's stop animation begins after 1000 ms and
        // the bar is made invisible 2000 ms after that, so it vanishes about 3 seconds after the
        // controls come back.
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
                },2000);

            }
        },1000);
    }

    /**
     * Returns true when input is unusable; the checks run in order and only the first failing one
     * shows a toast, e.g. an empty email with an empty password shows just the email message.
     */
    private boolean hasInvalidField() {
        boolean invalid = true;
        String emailStr = _emailView.getText().toString();
        String passwordStr = _passwordView.getText().toString();

        if (emailStr.isEmpty()) {
            Toast.makeText(getActivity(), R.string.Enter_Your_Email_Address, Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            Toast.makeText(getActivity(), R.string.Email_Is_Invalid, Toast.LENGTH_SHORT).show();
        } else if (passwordStr.isEmpty()) {
            Toast.makeText(getActivity(), R.string.Enter_Your_Password, Toast.LENGTH_SHORT).show();
        } else {
            invalid = false;
        }
        return invalid;
    }

    private class ShowPasswordCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean showPassword) {
            // Checked shows the raw text through DoNothingTransformation; unchecked restores the
            // shared PasswordTransformationMethod instance that masks characters.
            _passwordView.setTransformationMethod(showPassword
                    ? new DoNothingTransformation()
                    : PasswordTransformationMethod.getInstance());
        }
    }

    private class DoNothingTransformation implements TransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Returns the text unchanged, so the field shows the password as typed.
            return source;
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

        }
    }

    private class ForgotPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Opens the reset address from a string resource with ACTION_VIEW, leaving the choice
            // of app to the system.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.Obvonor_Forgot_Password_URL)));
            startActivity(intent);
        }
    }

    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Controls are disabled before createSession is called so a second tap cannot send a
            // duplicate request.
            if (!hasInvalidField()) {
                disableInteractions();
                _authService.createSession(_emailView.getText().toString(),
                        _passwordView.getText().toString(),
                        new CreateSessionCallback());

                //Adding MixPanelEvent:Email login started
                MixpanelEvent emailloginstarted = new MixpanelEvent(getActivity());
                // Logged as soon as the request is sent, before its outcome is known.
                emailloginstarted.emailloginstartedEvent(getString(R.string.Email_login_started_event));
            }
        }
    }

    private class LoginLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            _emailView.setText(String.format("clients+%s@mail.example", _authService.getOrganization().getSlug()));
            return true;
        }
    }

    private class CreateSessionCallback extends DefaultCallback<SessionResponse> {
        @Override
        public void onSuccess(SessionResponse response) {
            // Session and user are stored before the association request, because handleNavigation
            // later reads the current user and organization from the auth service.
            _authService.setSession(new Session(response.getExpireAt(), response.getToken(), response.getCreatedAt()));

            _authService.setUser(response.getUser());

            _lidsService.getAssociation(new GetAssociationCallback());
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            // Every failure unlocks the form first, whatever the error type.
            enableInteractions();
            ETErrors etError = response.getEtError();
            if (etError == ETErrors.SERVER_ERROR) {
                Toast.makeText(getActivity(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            } else if (etError == ETErrors.AUTHORIZATION_ERROR) {
                Toast.makeText(getActivity(), R.string.Invalid_Credentials, Toast.LENGTH_SHORT).show();
                // Only the authorization error returns here, skipping super.onFailure; server and
                // confirm-email errors fall through to the default handling as well.
                return;
            } else if (etError == ETErrors.CONFIRM_EMAIL_ERROR) {
                // The confirm-email screen receives the email and password still in the fields.
                goToConfirmEmail();
            }
            super.onFailure(response);
        }
    }

    private class GetAssociationCallback extends DefaultCallback<LinkedInObject> {
        @Override
        public void onSuccess(LinkedInObject response) {
            // The result is stored, then navigation proceeds.
            _lidsService.setLinkedInObject(response);

            handleNavigation();
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            // A failed association lookup does not stop the login: after the default handling and
            // a toast, navigation continues exactly as on success.
            super.onFailure(response);
            Toast.makeText(getActivity(), R.string.Link_LinkedIn_Account_To_Improve, Toast.LENGTH_SHORT).show();
            handleNavigation();
        }
    }

    private class GetOrganizationSchemaCallback extends DefaultCallback<GetAllFilterOptionsResponse> {
        @Override
        public void onSuccess(GetAllFilterOptionsResponse response) {
            // The form is unlocked before the filter request is sent; GetAllFiltersCallback
            // unlocks it again when that request ends.
            enableInteractions();

            // Both facet lists come from the DnaResponse held by the obvonor service, which must
            // already be loaded at this point.
            _contactsServices.getAllFilterOptions(_obvonorService
                            .getDnaResponse()
                            .getDnaFacetList()
                            , _obvonorService
                            .getDnaResponse()
                            .getAdvanceDnaFacetList()
                    , new GetAllFiltersCallback());
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            enableInteractions();
        }
    }

    private class GetAllFiltersCallback extends DefaultCallback<ObvonorResponse> {
        @Override
        public void onSuccess(ObvonorResponse response) {
            // Success and failure of the filter load end identically, so MainActivity opens even
            // when the filters could not be fetched.
            enableInteractions();
            goToMainActivity();
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            enableInteractions();
            goToMainActivity();
        }
    }


    /**
     * Builds the roles dialog from the message in the DnaResponse; its only button dismisses the
     * dialog and starts a logout, so the user cannot go past this point on this path.
     */
    public void showGTroleDialog(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is handed to the dialog builder rather than
        // to a view group.
        View dialogView = inflater.inflate(R.layout.dialog_gtrole, null);
        Button okay = (Button) dialogView.findViewById(R.id.okay_button);
        final TextView roles_info = (TextView) dialogView.findViewById(R.id.info);

        roles_info.setText(_obvonorService.getDnaResponse().getRolesMessage());
        okay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogManager.dismiss();
                _authService.logoutRequest(new LogoutCallback());
            }
        });

        DialogManager.AlertDialogBuilder builder = new DialogManager.AlertDialogBuilder(getActivity());
        builder.setContentView(dialogView);
        builder.show();
    }

    // True when the allowed roles list is not empty and the user holds none of those roles
    public boolean checkGTrole()
    {
        boolean result = false;
        Set<String> rolesFromDNA = new HashSet<>();

        // Both role lists are copied into sets, so duplicate names count once.
        for (String roleFromDNA : _obvonorService.getDnaResponse().getRolesAllowed()) {
            rolesFromDNA.add(roleFromDNA);
        }

        Set<String> rolesFromUser = new HashSet<>();
        // User roles are those of the affiliation with the current organization, compared by role
        // name.
        for (AffiliationRole roleFromUser : _authService.getCurrentUser()
                .getAffiliation(_authService.getOrganization().getId())
                .getAffiliationRoleList())
        {
            rolesFromUser.add(roleFromUser.getRole().getName());
        }

        // Worked example: allowed {admin, viewer} with user {editor} finds no match and returns
        // true; user {viewer} matches and returns false at once; an empty allowed list skips this
        // block and returns false.
        if (rolesFromDNA.size() !=0) {
            Iterator rolesfromUseriterator = rolesFromUser.iterator();
            while (rolesfromUseriterator.hasNext()) {
                String userRole = (String) rolesfromUseriterator.next();
                Iterator rolesfromDNAiterator = rolesFromDNA.iterator();
                while (rolesfromDNAiterator.hasNext()) {
                    if (userRole.equals(rolesfromDNAiterator.next())) {
                        return false;
                    }
                }
            }
            result = true;
        }
        return result;
    }

    private class LogoutCallback extends DefaultCallback<ObvonorResponse>
    {
        @Override
        public void onSuccess(ObvonorResponse response)
        {
            // Local logout runs before the BROADCAST_DESTROY broadcast and before
            // LoginChoiceActivity starts, so the next screen opens with the user already cleared.
            _authService.logoutUser();
            getActivity().sendBroadcast(new Intent("BROADCAST_DESTROY"));

            Intent intent = new Intent(getActivity(), LoginChoiceActivity.class);
            startActivity(intent);
        }

        @Override
        public void onFailure(ObvonorResponse response)
        {
            super.onFailure(response);
            // Hides the shared progress bar so a failed logout does not leave it running, and
            // gives the login form back.
            _androidManager.setProgressBarVisibility(false);
            enableInteractions();
            Toast.makeText(getActivity().getApplicationContext(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
        }
    }

}
