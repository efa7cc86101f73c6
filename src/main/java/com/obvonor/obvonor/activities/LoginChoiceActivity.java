/*
 * Offers the login choice screen, with a LinkedIn path and an email path, and also upgrades a
 * legacy account when one is found in the default shared preferences. initializeServices fills the
 * service fields and initializeView then relies on them. initializeView calls
 * checkForLegacyAccount, which starts a chain of callbacks: getLegacySession, then
 * migrateLegacySession, then getAssociation, then the set-password dialog, then
 * upgradeLegacyAccountRequest, and finally handleNavigation. handleNavigation routes by
 * affiliation status to the request, pending or main screen. disableInteractions is called before
 * the network calls, and their callbacks call enableInteractions to unlock the buttons again.
 */
package com.obvonor.obvonor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.managers.DialogManager;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetLegacySessionResponse;
import com.obvonor.obvonor.networking.responses.GetLinkedInAuthUrlResponse;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.obvonor.obvonor.networking.responses.UserRegistrationResponse;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;

public class LoginChoiceActivity extends BaseActivity
{
  /**
   * The service and manager fields stay null until initializeServices runs, and initializeView and
   * checkForLegacyAccount dereference them.
   */
  private IAuthService _authService;
  private ILidsService _lidsService;
  private IContactService _contactService;
  private IObvonorService _obvonorService;
  private IAndroidManager _androidManager;

  /**
   * This is a LinearLayout used as a button. disableInteractions and enableInteractions switch it
   * on and off together with _useEmailButton.
   */
  private LinearLayout _linkedInButton;
  private Button _useEmailButton;

  private TextView _serviceLinkView;
  private TextView _privacyPolicyLinkView;

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    switch (itemId)
    {
      // The home item only arrives here when initializeView enabled home-as-up, which happens only
      // for the mutable build flag.
      case android.R.id.home:
        goToSwitchCommunity();
        break;
      default:
        break;
    }

    // The base class still receives the event even after home has been handled above.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void disableInteractions()
  {
    // Locks both entry buttons while a request is pending, so a second flow cannot start on top of
    // it. Each callback path re-enables them.
    _androidManager.setProgressBarVisibility(true);
    _linkedInButton.setEnabled(false);
    _useEmailButton.setEnabled(false);
  }

  @Override
  public void enableInteractions()
  {
    _androidManager.setProgressBarVisibility(false);
    _linkedInButton.setEnabled(true);
    _useEmailButton.setEnabled(true);
  }

  @Override
  public void onBackPressed()
  {
    // Uses the runtime DNA response's mutability. initializeView instead reads the mutable string
    // resource, so the two checks can disagree.
    if (_obvonorService.getDnaResponse().isMutable())
    {
      goToSwitchCommunity();
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override
  protected int getViewRes()
  {
    return R.layout.layout_login_choice;
  }

  @Override
  protected void initializeView()
  {
    super.initializeView();

    // Set up the action bar.
    ActionBar supportActionBar = getSupportActionBar();

    // if mutable show switch community button
    if (Boolean.parseBoolean(MyApplication.getContext().getResources().getString(R.string.mutable)))
    {
      // Set up the action bar.
      supportActionBar.setTitle(R.string.Switch_Community);
      // Enabling up navigation here is what makes the home item reach onOptionsItemSelected.
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      supportActionBar.setHomeButtonEnabled(true);
    }
    else
    {
      // Set up the action bar.
      supportActionBar.setIcon(_obvonorService.getDnaResponse().getHeaderDrawable(getResources()));
      // With home disabled, the home branch of onOptionsItemSelected is never hit for non-mutable
      // builds.
      supportActionBar.setDisplayHomeAsUpEnabled(false);
      supportActionBar.setHomeButtonEnabled(false);
    }

    _linkedInButton = (LinearLayout) findViewById(R.id.linkedin);
    _useEmailButton = (Button) findViewById(R.id.use_email);

    // A separate listener instance is used for each button. LinkedInClickListener is reused by the
    // set-password dialog.
    _linkedInButton.setOnClickListener(new LinkedInClickListener());
    _useEmailButton.setOnClickListener(new UseEmailClickListener());

    _serviceLinkView = (TextView) findViewById(R.id.service_link);

    SpannableString serviceSpan = new SpannableString(getString(R.string.Service_Link));
    // the link covers the last 16 characters of the text
    int serviceStrStart = serviceSpan.length() - 16;
    // For example, a 40-character string gives a span over 24..40. The Service_Link text must have
    // at least 16 characters, or the start index goes negative and setSpan rejects it.
    int serviceStrEnd = serviceSpan.length();

    serviceSpan.setSpan(new URLSpan("https://assets.example/global/eula_android.pdf"), serviceStrStart, serviceStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    serviceSpan.setSpan(new UnderlineSpan(), serviceStrStart, serviceStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // append adds the span after any text the layout already put in the view, rather than
    // replacing that text.
    _serviceLinkView.append(serviceSpan);
    // The URLSpan only responds to taps once LinkMovementMethod is set. Without it the underline
    // shows but the link does nothing.
    _serviceLinkView.setMovementMethod(LinkMovementMethod.getInstance());

    _privacyPolicyLinkView = (TextView) findViewById(R.id.privacy_link);
    SpannableString privacySpan = new SpannableString(getString(R.string.Privacy_Policy));

    // Unlike the service text, the privacy link spans the whole string from 0 to its length.
    int privacyStrEnd = privacySpan.length();

    privacySpan.setSpan(new URLSpan("http://www.company.example/about-us/privacy-policy/"), 0, privacyStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    privacySpan.setSpan(new UnderlineSpan(), 0, privacyStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    _privacyPolicyLinkView.append(privacySpan);
    _privacyPolicyLinkView.setMovementMethod(LinkMovementMethod.getInstance());

    if (MyApplication.isDebug())
    {
      // Only debug builds get the long-press shortcut. A normal tap still goes to
      // LinkedInClickListener.
      _linkedInButton.setOnLongClickListener(new DebugButtonClickListener());
    }

    // Runs on every view initialisation. With stored legacy credentials, this immediately locks
    // the screen and starts the migration chain.
    checkForLegacyAccount();

    MixpanelEvent authviewshownEvent = new MixpanelEvent(this);
    authviewshownEvent.authviewshownEvent(getString(R.string.Auth_view_shown_event));


  }

  @Override
  protected void initializeServices()
  {
    super.initializeServices();

    // Each screen service comes from the shared _domainServices holder set up by the base class.
    _authService = _domainServices.getAuthService();
    _lidsService = _domainServices.getLidsService();
    _contactService = _domainServices.getContactService();
    _obvonorService = _domainServices.getObvonorService();

    _androidManager = _applicationManagers.getAndroidManager();
  }

  @Override
  protected String getDestoryIntentKey()
  {
    // Matches the action that goToAffiliationRequestPending, goToMainActivity and
    // goToRequestAffiliation broadcast before they leave this screen.
    return "BROADCAST_DESTROY_AUTH";
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Results other than RESULT_OK are ignored. Only request code 9991 triggers a refresh of the
    // action bar color.
    if (resultCode == Activity.RESULT_OK)
    {
      switch (requestCode)
      {
        case 9991:
          setActionBarColor();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Returns whether a legacy account was found and, as a side effect, starts the legacy session
   * request when one was. UseEmailClickListener relies on the return value to decide between the
   * legacy flow and signup.
   */
  private boolean checkForLegacyAccount()
  {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    String legacyToken = sharedPreferences.getString("token", "");
    String oid = sharedPreferences.getString("oid", "");

    // A missing key reads as an empty string and counts as absent, so both token and oid must be
    // stored. A dialog that is already showing suppresses the chain, so a second set-password
    // dialog is not stacked.
    boolean legacyAccountAvailable = !legacyToken.isEmpty() && !oid.isEmpty() && !DialogManager.isShowing();

    if (legacyAccountAvailable)
    {
      String deviceId = _androidManager.getHashedDeviceId();

      // Buttons stay disabled across the whole chain, until one of its callbacks calls
      // enableInteractions.
      disableInteractions();

      _authService.getLegacySession(oid, legacyToken, deviceId, new GetLegacySessionCallback());
    }

    return legacyAccountAvailable;
  }

  private void goToSwitchCommunity()
  {
    // Clears the DNA response and every contact filter, so the next community chosen starts
    // without state from this one.
    _obvonorService.setDnaResponse(null);

    _contactService.setUserContact(null);
    _contactService.setAddOnFilters(null);
    _contactService.setAdvancedFilters(null);
    _contactService.setBasicFilters(null);
    _contactService.setFilterTitle(null);
    _contactService.setLikeSearchFilter(null);

    Intent intent = new Intent(this, OrganizationPickerActivity.class);

    startActivity(intent);
    overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);

    // Finishing removes this screen, so Back from the picker does not return here.
    finish();
  }

  private void handleLinkedInLogin()
  {
    // Re-enabled by LinkedinAuthUrlCallback on both success and failure.
    disableInteractions();

    _lidsService.getLinkedInAuthUrl(new LinkedinAuthUrlCallback());
  }

  private void goToSignupLogin()
  {
    Intent intent = new Intent(this, SignupLoginActivity.class);

    startActivity(intent);
    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
  }

  /**
   * Builds the upgrade dialog. The user can either set a password for the migrated account or
   * switch to LinkedIn instead.
   */
  private void showSetPasswordDialog()
  {
    final View dialogView = getLayoutInflater().inflate(R.layout.dialog_upgrade_account, null);

    final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
    final EditText passwordView = (EditText) dialogView.findViewById(R.id.password);
    final EditText confirmPasswordView = (EditText) dialogView.findViewById(R.id.confirm_password);

    final Button loginLinkedButton = (Button) dialogView.findViewById(R.id.login_linkedin);
    final Button submitButton = (Button) dialogView.findViewById(R.id.submit);

    loginLinkedButton.setOnClickListener(new LinkedInClickListener());
    submitButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        String passwordStr = passwordView.getText().toString();
        String confirmPasswordStr = confirmPasswordView.getText().toString();

        // Checks run in order and only the first failure is reported. A 7-character password gets
        // the length toast even if the two fields differ.
        if (passwordStr.length() < 8)
        {
          Toast.makeText(LoginChoiceActivity.this, R.string.Password_Needs_To_Be_At_Least, Toast.LENGTH_SHORT).show();
        }
        else if (!passwordStr.equals(confirmPasswordStr))
        {
          Toast.makeText(LoginChoiceActivity.this, R.string.Passwords_Do_Not_Match, Toast.LENGTH_SHORT).show();
        }
        else
        {
          // Every dialog control is locked while the upgrade request runs. Both callbacks unlock
          // them again.
          progressBar.setVisibility(View.VISIBLE);
          passwordView.setEnabled(false);
          confirmPasswordView.setEnabled(false);
          loginLinkedButton.setEnabled(false);
          submitButton.setEnabled(false);

          _authService.upgradeLegacyAccountRequest(passwordStr, new DefaultCallback<UserRegistrationResponse>()
          {
            @Override
            public void onSuccess(UserRegistrationResponse response)
            {
              progressBar.setVisibility(View.GONE);
              passwordView.setEnabled(true);
              confirmPasswordView.setEnabled(true);
              loginLinkedButton.setEnabled(true);
              submitButton.setEnabled(true);
              // Only token is removed, and oid stays. Because checkForLegacyAccount needs both,
              // this stops the legacy chain from starting again.
              DialogManager.dismiss();
              SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginChoiceActivity.this);
              SharedPreferences.Editor edit = sharedPreferences.edit();
              edit.remove("token");
              edit.commit();

              handleNavigation();
            }

            @Override
            public void onFailure(ObvonorResponse response)
            {
              progressBar.setVisibility(View.GONE);
              passwordView.setEnabled(true);
              confirmPasswordView.setEnabled(true);
              loginLinkedButton.setEnabled(true);
              submitButton.setEnabled(true);

              ETErrors etError = response.getEtError();
              // An authorization error falls back to LinkedIn login. Any other error gets
              // DefaultCallback's standard handling.
              if (etError == ETErrors.AUTHORIZATION_ERROR)
              {
                Toast.makeText(LoginChoiceActivity.this, R.string.Could_Not_Set_Password, Toast.LENGTH_SHORT).show();
                handleLinkedInLogin();
              }
              else
              {
                super.onFailure(response);
              }
            }
          });
        }
      }
    });

    DialogManager.AlertDialogBuilder builder = new DialogManager.AlertDialogBuilder(this);
    builder.setContentView(dialogView);
    builder.show();
  }

  /**
   * A null status means affiliation was never requested. APPROVED loads the filters before going
   * to main. Any other status goes to the pending screen.
   */
  private void handleNavigation()
  {
    // if the user has never requested affiliation, send them to affiliation request screen
    AffiliationRequestStatus affiliationStatus = _authService.getCurrentUser().getAffiliationStatus(_authService.getOrganization().getId());

    if (affiliationStatus == null)
    {
      goToRequestAffiliation();
    }
    else
    {
      // if user is approved, load basic filters and route to main
      if (affiliationStatus == AffiliationRequestStatus.APPROVED)
      {
        disableInteractions();

        // Filter options are built from the DNA response's basic and advanced facet lists.
        // GetAllFiltersCallback navigates only on success.
        _contactService.getAllFilterOptions(
                _obvonorService.getDnaResponse().getDnaFacetList(),
                _obvonorService.getDnaResponse().getAdvanceDnaFacetList(),
                new GetAllFiltersCallback()
        );
      }
      else // request has been sent to manager for approval, go to pending screen
      {
        goToAffiliationRequestPending();
      }
    }
  }

  private void goToAffiliationRequestPending()
  {
    // Broadcasts the destroy action before starting the pending screen. Unlike
    // goToRequestAffiliation, this method does not call finish itself.
    sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));
    Intent intent = new Intent(this, AffiliationRequestPendingActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
  }

  private void goToMainActivity()
  {
    sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
  }

  private void goToRequestAffiliation()
  {
    Intent intent = new Intent(this, RequestAffiliationActivity.class);
    startActivity(intent);

    // Here the next activity starts first, then the broadcast is sent, then this screen finishes.
    // The transition is applied last.
    sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));
    finish();

    overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
  }

  private class DebugButtonClickListener implements View.OnLongClickListener
  {

    @Override
    public boolean onLongClick(View v)
    {
      Intent intent = new Intent(LoginChoiceActivity.this, DebugActivity.class);
      startActivity(intent);
      overridePendingTransition(R.anim.activity_slide_in_up, R.anim.stay_still);

      // Returning true consumes the long press, so no ordinary click follows it.
      return true;
    }
  }

  private class LinkedInClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      // Closes the set-password dialog when this listener fires from inside it. Otherwise there is
      // usually nothing to dismiss.
      DialogManager.dismiss();
      handleLinkedInLogin();

      // The chosen auth type is recorded under R.string.ETAuthType in the R.string.Data prefs file.
      SharedPreferences.Editor sharedata = getSharedPreferences(getString(R.string.Data), MODE_PRIVATE).edit();
      // The auth type is recorded after the request has been sent, and commit writes it
      // synchronously.
      sharedata.putString(getString(R.string.ETAuthType), getString(R.string.LinkedIn));
      sharedata.commit();
    }
  }

  private class UseEmailClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      // Tapping email first retries the legacy check. Signup opens, and the email auth type is
      // recorded, only when no legacy credentials exist.
      if (!checkForLegacyAccount())
      {
        goToSignupLogin();

        SharedPreferences.Editor sharedata = getSharedPreferences(getString(R.string.Data), MODE_PRIVATE).edit();
        sharedata.putString(getString(R.string.ETAuthType), getString(R.string.Use_email_and_pwd));
        sharedata.commit();
      }

    }
  }

  private class GetAllFiltersCallback extends DefaultCallback<ObvonorResponse>
  {
    @Override
    public void onSuccess(ObvonorResponse response)
    {
      enableInteractions();
      // Interactions are re-enabled before navigating. This screen is not finished here, only
      // through the broadcast in goToMainActivity.
      goToMainActivity();
    }

    @Override
    public void onFailure(ObvonorResponse response)
    {
      super.onFailure(response);
      enableInteractions();
    }
  }

  private class LinkedinAuthUrlCallback extends DefaultCallback<GetLinkedInAuthUrlResponse>
  {
    @Override
    public void onSuccess(GetLinkedInAuthUrlResponse response)
    {
      enableInteractions();

      // The authorize URL reaches WebActivity through the EXTRA_WEB_URL extra. This activity stays
      // on the back stack.
      String authorizeUrl = response.getAuthorizeUrl();

      Intent intent = new Intent(LoginChoiceActivity.this, WebActivity.class);

      intent.putExtra("EXTRA_WEB_URL", authorizeUrl);

      startActivity(intent);
      overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    @Override
    public void onFailure(ObvonorResponse response)
    {
      super.onFailure(response);
      enableInteractions();
    }
  }

  private class GetLegacySessionCallback extends DefaultCallback<GetLegacySessionResponse>
  {
    @Override
    public void onSuccess(GetLegacySessionResponse response)
    {
      String legacySessionId = response.getSessionId();

      // Interactions stay disabled here, because the chain continues into
      // MigrateLegacySessionCallback.
      _authService.migrateLegacySession(legacySessionId, new MigrateLegacySessionCallback());
    }

    @Override
    public void onFailure(ObvonorResponse response)
    {
      enableInteractions();

      // An authorization error shows a toast and switches to LinkedIn login. Other errors use the
      // default handling.
      ETErrors etError = response.getEtError();
      if (etError == ETErrors.AUTHORIZATION_ERROR)
      {
        Toast.makeText(LoginChoiceActivity.this, R.string.Could_Not_Get_Legacy_Session, Toast.LENGTH_SHORT).show();
        handleLinkedInLogin();
      }
      else
      {
        super.onFailure(response);
      }
    }
  }

  private class MigrateLegacySessionCallback extends DefaultCallback<SessionResponse>
  {
    @Override
    public void onSuccess(SessionResponse response)
    {
      // Session and user are stored before the association lookup. handleNavigation later reads
      // getCurrentUser to decide where to go.
      _authService.setSession(new Session(response.getExpireAt(), response.getToken(), response.getCreatedAt()));
      _authService.setUser(response.getUser());

      _lidsService.getAssociation(new GetAssociationCallback());
    }

    @Override
    public void onFailure(ObvonorResponse response)
    {
      enableInteractions();

      ETErrors etError = response.getEtError();
      if (etError == ETErrors.AUTHORIZATION_ERROR)
      {
        Toast.makeText(LoginChoiceActivity.this, R.string.Could_Not_Migrate_Session, Toast.LENGTH_SHORT).show();
        handleLinkedInLogin();
      }
      else
      {
        super.onFailure(response);
      }
    }
  }

  private class GetAssociationCallback extends DefaultCallback<LinkedInObject>
  {
    @Override
    public void onSuccess(LinkedInObject response)
    {
      enableInteractions();
      // A successful association stores the LinkedIn object before the password dialog opens.
      _lidsService.setLinkedInObject(response);
      showSetPasswordDialog();
    }

    @Override
    public void onFailure(ObvonorResponse response)
    {
      enableInteractions();
      super.onFailure(response);
      Toast.makeText(LoginChoiceActivity.this, R.string.Link_LinkedIn_Account_To_Improve, Toast.LENGTH_SHORT).show();
      // A failed association still opens the password dialog after the toast, so linking LinkedIn
      // is optional for the upgrade.
      showSetPasswordDialog();
    }
  }
}
