/*
 * Shows the account settings screen: the signed-in user's email, app version and build, a LinkedIn
 * link toggle, a hide-my-profile toggle, support and log-out buttons, and a terms and privacy line
 * with two tappable links. onCreate fetches the services, onCreateView binds the views and
 * attaches the listeners, and onResume re-syncs both toggles from stored state. The toggle
 * listeners and the code that sets the toggles itself share the _instantiated flag, so only user
 * taps start network requests. Requests run through nested callbacks that update the stored state
 * and the toggles, and show toasts only while an activity is attached.
 */
package com.obvonor.obvonor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.LoginChoiceActivity;
import com.obvonor.obvonor.activities.WebActivity;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetLinkedInAuthUrlResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;
import com.uservoice.uservoicesdk.UserVoice;

public class SettingsFragment extends Fragment {

    /**
     * False while the code itself sets a toggle, so the change listeners ignore the change; true
     * once onResume has synced both toggles. It starts false, so the setChecked call in
     * onCreateView sends nothing.
     */
    private boolean _instantiated;

    private IAuthService _authService;
    private ILidsService _lidsService;
    private IAndroidManager _androidManager;
    private IObvonorService _obvonorService;
    private IContactService _contactService;

    /**
     * _targetContactId and _oid are copied from the user contact in onCreate and passed to both
     * privacy updates; both stay null when there is no user contact.
     */
    private String _targetContactId;
    private String _oid;

    private TextView _emailView;
    private TextView _versionView;
    private TextView _buildView;
    private Button _logOutButton;
    private CompoundButton _linkedInToggle;
    private CompoundButton _privateToggle;
    private Button _supportButton;
    private LinearLayout _hidemyprofile;
    private View _hidemyprofileView;
    private TextView _tosAndPrivacy;

    /**
     * Takes no arguments; all state comes from the singleton services in onCreate.
     */
    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    // Lifecycle
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DomainServices domainServices = DomainServices.getInstance();
        _authService = domainServices.getAuthService();
        _lidsService = domainServices.getLidsService();
        _obvonorService = domainServices.getObvonorService();

        _androidManager = ApplicationManagers.getInstance().getAndroidManager();

        _contactService = domainServices.getContactService();

        // The user contact can be null; then the ids stay null and onCreateView hides the privacy
        // controls.
        if (_contactService.getUserContact() != null) {
            _targetContactId = _contactService.getUserContact().getId();
            _oid = _contactService.getUserContact().getOid();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.layout_settings, container, false);

        _emailView = (TextView)view.findViewById(R.id.email);
        _linkedInToggle = (CompoundButton)view.findViewById(R.id.toggle_connect_with_linkedin);
        _privateToggle = (CompoundButton)view.findViewById(R.id.toggle_connect_with_hideprofile);
        _supportButton = (Button)view.findViewById(R.id.support);
        _logOutButton = (Button)view.findViewById(R.id.log_out);
        _versionView = (TextView)view.findViewById(R.id.version);
        _buildView = (TextView)view.findViewById(R.id.build);
        _hidemyprofile = (LinearLayout)view.findViewById(R.id.hide_my_information);
        _hidemyprofileView = view.findViewById(R.id.hidemyprofile_view);
        _tosAndPrivacy = (TextView)view.findViewById(R.id.tos_and_privacy_link);

        // The two URLSpans link characters 0 to 15 and 21 to 34 of the string resource (end
        // offsets are exclusive), each with an underline over the same range. The resource must be
        // at least 35 characters long or setSpan throws, and changing the text means changing
        // these offsets.
        SpannableString serviceSpan = new SpannableString(getString(R.string.TOS_And_Privacy));
        serviceSpan.setSpan(
            new URLSpan("https://assets.example/global/eula_android.pdf"),
            0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceSpan.setSpan(
            new UnderlineSpan(), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceSpan.setSpan(
            new URLSpan("http://www.company.example/about-us/privacy-policy/"), 21, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceSpan.setSpan(
            new UnderlineSpan(), 21, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps the spans, and LinkMovementMethod is what makes the URLSpans respond to
        // taps.
        _tosAndPrivacy.append(serviceSpan);
        _tosAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        // With no user contact there is nothing to hide, so the row and its view are hidden but
        // still take up space, because they are INVISIBLE rather than GONE.
        if (_contactService.getUserContact() == null) {
            _hidemyprofileView.setVisibility(View.INVISIBLE);
            _hidemyprofile.setVisibility(View.INVISIBLE);

        } else {
            _privateToggle.setChecked(_contactService.getUserContact().getPrivate());
        }

        // getCurrentUser must return a user here, since its email is read without a null check.
        _emailView.setText(_authService.getCurrentUser().getEmail());

        // versionCode, an int, fills the Version format string and versionName fills the Build
        // format string; both come from the package info of this app.
        try {
            int versionCode = getActivity().getPackageManager().getPackageInfo(
                getActivity().getPackageName(), 0).versionCode;
            final String versionName = getActivity().getPackageManager().getPackageInfo(
                getActivity().getPackageName(), 0).versionName;

            _versionView.setText(String.format(getString(R.string.Version), versionCode));

            _buildView.setText(String.format(getString(R.string.Build), versionName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The listeners are attached after the initial setChecked, so that call reaches no
        // listener.
        _linkedInToggle.setOnCheckedChangeListener(new LinkedInOnCheckedChangeListener());
        _privateToggle.setOnCheckedChangeListener(new PrivateOnCheckedChangedListener());
        _supportButton.setOnClickListener(new SupportButtonClickListener());
        _logOutButton.setOnClickListener(new LogOutButtonClickListener());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared so the setChecked calls below, which sync the toggles with stored state, don't
        // start requests; CompoundButton fires the listener only when the checked value actually
        // changes.
        _instantiated = false;

        final LinkedInAccessToken linkedInAccessToken = _lidsService.getLinkedInAccessToken();
        final LinkedInObject linkedInObject = _lidsService.getLinkedInObject();

        // LinkedIn counts as linked when either a token or a LinkedIn object is stored.
        _linkedInToggle.setChecked((linkedInAccessToken != null) || (linkedInObject != null));
        if (_contactService.getUserContact() != null) {
            _privateToggle.setChecked(_contactService.getUserContact().getPrivate());
        }

        _instantiated = true;
    }

    // Helpers
    // ------------------------------------------------------------------------

    private void disableInteractions() {
        // Shows the shared progress bar and disables the LinkedIn toggle and both buttons while a
        // request runs.
        _androidManager.setProgressBarVisibility(true);
        _linkedInToggle.setEnabled(false);
        _logOutButton.setEnabled(false);
        _supportButton.setEnabled(false);
    }

    private void enableInteractions() {
        // The LinkedIn and logout callbacks call this on success and on failure alike, so the
        // controls come back either way.
        _androidManager.setProgressBarVisibility(false);
        _linkedInToggle.setEnabled(true);
        _logOutButton.setEnabled(true);
        _supportButton.setEnabled(true);
    }

    // Nested Classes
    // ------------------------------------------------------------------------

    private class LinkedInOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
            // Unchecked removes the LinkedIn association on the server; checked asks for an
            // authorization URL, which GetLinkedInAuthUrlCallback opens in WebActivity.
            if (_instantiated) {
                disableInteractions();
                if (!checked) {
                    _lidsService.removeAssociation(new RemoveAssociationCallback());

                } else {
                    _lidsService.getLinkedInAuthUrl(new GetLinkedInAuthUrlCallback());
                }
            }
        }
    }

    private class PrivateOnCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
            // Each change sends the new value with the ids from onCreate and logs a hide or unhide
            // event; the cached contact changes only in the success callbacks.
            if (_instantiated) {
                if (!checked) {
                    _contactService.putPrivacyUpdate(false, _targetContactId, _oid,
                        new SetProfileVisiableyUpdateCallback());
                    MixpanelEvent unhidemyprofile =  new MixpanelEvent(getActivity());
                    unhidemyprofile.unhidemyprofileEvent(getString(R.string.Unhide_my_profile_event), getActivity().getApplicationContext());
                } else {
                    _contactService.putPrivacyUpdate(true, _targetContactId, _oid,
                        new SetProfileInvisiableUpdateCallback());
                    MixpanelEvent hidemyprofile =  new MixpanelEvent(getActivity());
                    hidemyprofile.hidemyprofileEvent(getString(R.string.Hide_my_profile_event), getActivity().getApplicationContext());
                }
            }
        }
    }

    private class RemoveAssociationCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(final ObvonorResponse response) {
            enableInteractions();
            // Clears both stored LinkedIn values, which onResume reads to decide the toggle's
            // state.
            _lidsService.setLinkedInAccessToken(null);
            _lidsService.setLinkedInObject(null);

            // The flag is dropped around setChecked so that confirming the unchecked state can't
            // start another request.
            _instantiated = false;
            _linkedInToggle.setChecked(false);
            _instantiated = true;
        }

        @Override
        public void onFailure(final ObvonorResponse response) {
            // The toggle stays where the user put it, while the stored LinkedIn values are
            // unchanged; onResume sets it back from those values.
            super.onFailure(response);
            enableInteractions();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetLinkedInAuthUrlCallback extends DefaultCallback<GetLinkedInAuthUrlResponse> {

        @Override
        public void onSuccess(final GetLinkedInAuthUrlResponse response) {
            // The toggle stays checked while the web flow runs; onResume re-reads the stored
            // LinkedIn values when this fragment resumes and unchecks the toggle if neither is
            // set.
            enableInteractions();
            final String authorizeUrl = response.getAuthorizeUrl();
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("EXTRA_WEB_URL", authorizeUrl);
                startActivity(intent);

                MixpanelEvent commucationinitiated =  new MixpanelEvent(getActivity());
                commucationinitiated.communicationinitiatedEvent(getString(R.string.Communication_initiated_event), getActivity().getApplicationContext());
            }
        }

        @Override
        public void onFailure(final ObvonorResponse response) {
            super.onFailure(response);
            enableInteractions();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SupportButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // Opens UserVoice from the activity the manager reports as current, not from
            // getActivity().
            UserVoice.launchUserVoice(_androidManager.getCurrentActivity());
        }
    }

    private class LogOutButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // The controls stay disabled until the server answers; the local session is cleared
            // only on success.
            disableInteractions();
            _authService.logoutRequest(new LogoutCallback());
        }
    }

    private class LogoutCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(final ObvonorResponse response) {
            enableInteractions();
            // The local logout runs only after the server has accepted the logout request.
            _authService.logoutUser();
            // The answer can come after this fragment has left its activity, e.g. on a rotation,
            // so the login choice starts from the current activity.
            final Activity activity = _androidManager.getCurrentActivity();
            activity.sendBroadcast(new Intent("BROADCAST_DESTROY"));
            final Intent intent = new Intent(activity, LoginChoiceActivity.class);
            activity.startActivity(intent);
            // The slide animation applies to the LoginChoiceActivity start just above it.
            activity.overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
        }

        @Override
        public void onFailure(final ObvonorResponse response) {
            super.onFailure(response);
            // The buttons come back, so the user can log out again.
            enableInteractions();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SetProfileVisiableyUpdateCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(final ObvonorResponse response) {
            // The answer can come after the user has left settings.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.Privacy_Update_False, Toast.LENGTH_SHORT).show();
            }
            // setChecked(false) matches what the user already chose, so the listener does not fire
            // again; the cached contact is updated so that later onResume calls show the new
            // value.
            _privateToggle.setChecked(false);
            _contactService.getUserContact().setPrivate(false);
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            // The toggle keeps the user's choice while the cached contact keeps the old value, so
            // onResume puts the toggle back.
            super.onFailure(response);
            if (getActivity() != null) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SetProfileInvisiableUpdateCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(final ObvonorResponse response) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.Privacy_Updated_True, Toast.LENGTH_SHORT).show();
            }
            // Updating the cache first means that onResume and this setChecked agree; the value
            // matches the user's tap, so no new request starts.
            _contactService.getUserContact().setPrivate(true);
            _privateToggle.setChecked(true);
        }

        @Override
        public void onFailure(final ObvonorResponse response) {
            // As with the unhide failure, the cached contact keeps the old value, and the toggle
            // is reset on the next onResume.
            super.onFailure(response);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
