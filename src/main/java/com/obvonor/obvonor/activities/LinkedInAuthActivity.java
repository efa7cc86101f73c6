/*
 * Runs a LinkedIn sign-in chain: it reads code and state from the launching intent, exchanges them
 * for an access token, activates an association (registering the user when the server reports the
 * user is unknown), creates a session, fetches the association and then routes by affiliation
 * status. Each step is an inner DefaultCallback whose onSuccess starts the next request, so the
 * callbacks fix the order, while the token, session and user are kept in the services. A progress
 * pie moves through set percentages and an animated label names the current stage. Network
 * failures keep the failed request and callback in a retry listener; most other failures show a
 * toast and finish.
 */
package com.obvonor.obvonor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.managers.DialogManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.requests.ABSRequest;
import com.obvonor.obvonor.networking.responses.GetAllFilterOptionsResponse;
import com.obvonor.obvonor.networking.responses.GetLinkedInAuthUrlResponse;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;
import com.obvonor.obvonor.views.ProgressPie;
import com.obvonor.obvonor.views.animation.ProgressPieAnimation;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class LinkedInAuthActivity extends BaseActivity{
	private IAuthService _authService;
	private IContactService _contactsServices;
	private IObvonorService _obvonorService;
	private ILidsService _lidsService;

	/**
	 * Taken from the "code" and "state" intent extras and passed unchanged to
	 * getLinkedInAccessToken, both at start-up and from LinkedInPingCallback.
	 */
	private String _code;
	private String _state;
	private TextView _loadingText;
	private ProgressPie _progressPie;
	private SmoothProgressBar _smoothProgressBar;
	private LinearLayout _retryContainer;
	/**
	 * Created once and reused; handleNoNetwork replaces its request and callback on each network
	 * failure, so a click repeats the most recent failed step.
	 */
	private RetryClickListener _retryClickListener;


	/**
	 * Uses _lidsService, which is assigned in initializeServices, and starts the first request of
	 * the chain once the label and pie animations are running.
	 */
	protected void initializeView() {

		super.initializeView();
		setContentView(R.layout.layout_loading);

		_smoothProgressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
		_progressPie = (ProgressPie) findViewById(R.id.progress_pie);
		_loadingText = (TextView) findViewById(R.id.loading_text);
		_retryContainer = (LinearLayout) findViewById(R.id.retry);
		_retryClickListener = new RetryClickListener();
		_retryContainer.setOnClickListener(_retryClickListener);

		Intent data = getIntent();
		_code = data.getStringExtra("code");
		_state = data.getStringExtra("state");

		_loadingText.setText(R.string.Requesting_Token);

		// Moves the label down by 30% of its own height and back; with REVERSE and INFINITE each
		// leg takes 1000 ms, so the label bobs until another animation replaces it.
		TranslateAnimation mainTextAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.3f);
		mainTextAnimation.setDuration(1000);
		mainTextAnimation.setRepeatCount(Animation.INFINITE);
		mainTextAnimation.setRepeatMode(Animation.REVERSE);
		mainTextAnimation.setInterpolator(new LinearInterpolator());
		_loadingText.startAnimation(mainTextAnimation);

		// Starts the pie at whatever it currently shows and brings it to 10 over 2000 ms while the
		// token request is in flight.
		animateProgress(10, 2000);
		_lidsService.getLinkedInAccessToken(_code, _state, new LinkedInAccessTokenCallback());

		MixpanelEvent mixpanelEvent = new MixpanelEvent(this);
		mixpanelEvent.linkedInauthstartedEvent(getString(R.string.LinkedIn_auth_started_event));
	}


    /**
     * Starts from the pie's current progress rather than zero, so successive calls continue
     * smoothly; for example, after reaching 25, a failure calling animateProgress(0, 2000) runs
     * the pie back from 25 to 0.
     */
    private void animateProgress(int progress, int duration) {
        ProgressPieAnimation animation = new ProgressPieAnimation(_progressPie, _progressPie.getProgress(), progress);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        _progressPie.startAnimation(animation);
    }


	/**
	 * Pulls the four services from the inherited _domainServices; the callbacks below depend on
	 * all four being set.
	 */
	protected void initializeServices() {
		super.initializeServices();
		_authService = _domainServices.getAuthService();
		_lidsService = _domainServices.getLidsService();
		_contactsServices = _domainServices.getContactService();
		_obvonorService = _domainServices.getObvonorService();
	}

	/**
	 * Used as the broadcast action sent just before leaving for another screen.
	 */
	protected String getDestoryIntentKey(){
		return "BROADCAST_DESTROY_AUTH";
	}


	/**
	 * Swaps the label in three stages: slide out, change the text when that ends, slide in, then
	 * restart the bob. The text changes only after the slide-out, so the old text is what leaves
	 * the screen.
	 */
	private void switchLoadingText(String text) {
		Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_bounce);
		slideOutAnimation.setAnimationListener(new SlideOutAnimationListener(text));
		_loadingText.startAnimation(slideOutAnimation);
	}


	private class SlideOutAnimationListener implements Animation.AnimationListener {
		private String _text;
		public SlideOutAnimationListener(String text) {
			_text = text;
		}
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationEnd(Animation animation) {
			_loadingText.setText(_text);
			Animation slideInAnimation = AnimationUtils.loadAnimation(LinkedInAuthActivity.this, R.anim.slide_in_left);
			slideInAnimation.setAnimationListener(new SlideInAnimationListener());
			_loadingText.startAnimation(slideInAnimation);
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private class SlideInAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}
		/**
		 * Starting the slide animations replaced the bob, so it is rebuilt here with the same
		 * settings as in initializeView.
		 */
		public void onAnimationEnd(Animation animation) {
			TranslateAnimation mainTextAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.3f);
			mainTextAnimation.setDuration(1000);
			mainTextAnimation.setRepeatCount(Animation.INFINITE);
			mainTextAnimation.setRepeatMode(Animation.REVERSE);
			mainTextAnimation.setInterpolator(new LinearInterpolator());
			_loadingText.startAnimation(mainTextAnimation);
		}
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Sends the destroy broadcast, clears activities above MainActivity and finishes this one. The
	 * two affiliation routes below send the same broadcast and use the same transition, but set no
	 * CLEAR_TOP flag and do not call finish() themselves.
	 */
	private void goToMainActivity() {
		sendBroadcast(new Intent(getDestoryIntentKey()));
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
		finish();
	}

	private void goToAffiliationRequestPending() {
		sendBroadcast(new Intent(getDestoryIntentKey()));
		Intent intent = new Intent(this, AffiliationRequestPendingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
	}

	private void goToRequestAffiliation() {
		sendBroadcast(new Intent(getDestoryIntentKey()));
		Intent intent = new Intent(this, RequestAffiliationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
	}

	/**
	 * Stops the bar progressively after 1000 ms and hides it 2000 ms after that, so the bar
	 * disappears about 3 seconds after the call.
	 */
	private void hideLoading(){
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

	/**
	 * Holds the request and callback of the step that failed; onClick restores the loading UI and
	 * runs that same request with its original callback, so the chain resumes at that step.
	 */
	private class RetryClickListener implements View.OnClickListener {
		private ABSRequest _request;
		public void setRequest(ABSRequest request){
			_request = request;
		}
		private Callback _callback;
		public void setCallback(Callback callback){
			_callback = callback;
		}
		@Override
		public void onClick(View view) {
			_loadingText.setVisibility(View.VISIBLE);
			_retryContainer.setVisibility(View.GONE);
			_smoothProgressBar.setVisibility(View.VISIBLE);
			_smoothProgressBar.progressiveStart();
			_request.executeHTTPRequest(_callback);
		}
	}

	/**
	 * Hides the label, arms the retry listener with the failed request and callback taken from the
	 * error response, then shows the retry view and winds down the bar.
	 */
	private void handleNoNetwork(ObvonorResponse errorResponse){
		_loadingText.setVisibility(View.GONE);
		_retryClickListener.setRequest(errorResponse.getRequest());
		_retryClickListener.setCallback(errorResponse.getCallback());
		_retryContainer.setVisibility(View.VISIBLE);
		hideLoading();
	}


	/**
	 * Inflates the dialog with the given context but builds it with this activity; pressing OK
	 * clears the stored LinkedIn token before going to MainActivity.
	 */
	public void showAssociationDialog(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View signUpView = mInflater.inflate(R.layout.dialog_association, null);
		Button _okay = (Button) signUpView.findViewById(R.id.okay_button);
		_okay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.dismiss();
				_lidsService.setLinkedInAccessToken(null);
				goToMainActivity();
			}
		});

		DialogManager.AlertDialogBuilder builder = new DialogManager.AlertDialogBuilder(LinkedInAuthActivity.this);
		builder.setContentView(signUpView);
		builder.show();
	}



	/**
	 * On success waits 2000 ms on the main looper before requesting the access token. On failure,
	 * NETWORK_ERROR leads to retry, INTERNAL_SERVER_ERROR shows the invalid-code message, and any
	 * other error shows a generic message; the last two finish the activity.
	 */
	private class LinkedInPingCallback extends DefaultCallback<GetLinkedInAuthUrlResponse>{
		@Override
		public void onSuccess(GetLinkedInAuthUrlResponse successData) {
			animateProgress(15, 2000);
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_lidsService.getLinkedInAccessToken(_code, _state, new LinkedInAccessTokenCallback());
				}
			}, 2000);
		}
		@Override
		public void onFailure(ObvonorResponse errorResponse) {
			animateProgress(0, 2000);
			if(errorResponse.getEtError() == ETErrors.NETWORK_ERROR){
				handleNoNetwork(errorResponse);
			}else if(errorResponse.getEtError() == ETErrors.INTERNAL_SERVER_ERROR){
				Toast.makeText(LinkedInAuthActivity.this, R.string.Invalid_LinkedIn_Code, Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(LinkedInAuthActivity.this, R.string.Could_Not_Retrieve_LinkedIn_Access, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Handles the token exchange. The token is stored in _lidsService before the delay, and the
	 * delayed activation reads it back from there, as do every later request in the chain.
	 */
	private class LinkedInAccessTokenCallback extends DefaultCallback<LinkedInAccessToken> {

		@Override
		public void onSuccess(LinkedInAccessToken token) {
			animateProgress(15, 2000);
			_lidsService.setLinkedInAccessToken(token);
			// Pauses for 2000 ms, about the length of the progress animation to 15, before
			// activating the association.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_lidsService.doActivateAssociationRequest(_lidsService.getLinkedInAccessToken(), new ActivateAssociationCallback());
				}
			}, 2000);
		}
		@Override
		public void onFailure(ObvonorResponse errorResponse) {
			animateProgress(0, 2000);
			if(errorResponse.getEtError() == ETErrors.NETWORK_ERROR){
				handleNoNetwork(errorResponse);
			}else if(errorResponse.getEtError() == ETErrors.INTERNAL_SERVER_ERROR){
				Toast.makeText(LinkedInAuthActivity.this, R.string.Invalid_LinkedIn_Code, Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(LinkedInAuthActivity.this, R.string.Could_Not_Retrieve_LinkedIn_Access, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}


	/**
	 * Success moves to 25 and creates a session. USER_NOT_FOUND_ERROR does not reset the pie; it
	 * goes to 35 and registers the user, whose success then leads to the same session request. A
	 * network error offers retry, and any other error finishes the activity.
	 */
	private class ActivateAssociationCallback extends DefaultCallback<ObvonorResponse> {
		
		@Override
		public void onSuccess(ObvonorResponse successData) {
			animateProgress(25, 2000);
			switchLoadingText(getString(R.string.Logging_In));
			_authService.createSession(_lidsService.getLinkedInAccessToken(), new CreateSessionCallback());
		}
		@Override
		public void onFailure(ObvonorResponse errorResponse) {
			if(errorResponse.getEtError() == ETErrors.USER_NOT_FOUND_ERROR){
				animateProgress(35, 2000);
				switchLoadingText(getString(R.string.Registering_New_User));
				_lidsService.registerUser(_lidsService.getLinkedInAccessToken(), new RegisterUserCallback());
			}else if(errorResponse.getEtError() == ETErrors.NETWORK_ERROR){
				animateProgress(0, 2000);
				handleNoNetwork(errorResponse);
			}else {
				animateProgress(0, 2000);
				Toast.makeText(LinkedInAuthActivity.this, R.string.Could_Not_Activate_Association, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Success reaches 40 and joins the normal path at createSession with the stored token; on
	 * failure, only a network error keeps the activity open.
	 */
	private class RegisterUserCallback extends DefaultCallback<ObvonorResponse> {
		@Override
		public void onSuccess(ObvonorResponse successData) {
			animateProgress(40, 2000);
			switchLoadingText(getString(R.string.Logging_In));
			_authService.createSession(_lidsService.getLinkedInAccessToken(), new CreateSessionCallback());
		}
		@Override
		public void onFailure(ObvonorResponse errorResponse) {

			animateProgress(0, 2000);
			if(errorResponse.getEtError() == ETErrors.NETWORK_ERROR){
				handleNoNetwork(errorResponse);
			}else {
				Toast.makeText(LinkedInAuthActivity.this, R.string.Could_Not_Register_New_User, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Builds the Session from the response's expiry, token and creation time and stores the user
	 * before requesting the association, because GetAssociationCallback reads the current user
	 * from _authService.
	 */
	private class CreateSessionCallback extends DefaultCallback<SessionResponse> {

		@Override
		public void onSuccess(SessionResponse token) {
			animateProgress(60, 2000);
			_authService.setSession(new Session(token.getExpireAt(), token.getToken(), token.getCreatedAt()));
			_authService.setUser(token.getUser());
			_lidsService.getAssociation(new GetAssociationCallback());
		}
		@Override
		public void onFailure(ObvonorResponse errorResponse) {
			animateProgress(0, 2000);
			if(errorResponse.getEtError() == ETErrors.NETWORK_ERROR){
				handleNoNetwork(errorResponse);
			}else {
				Toast.makeText(LinkedInAuthActivity.this, R.string.Error_Creating_A_New_Session, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Success sends the pie to 99 over 10000 ms, a slow creep while the remaining requests run. A
	 * null affiliation status for the current organization leads to the affiliation request
	 * screen, APPROVED loads the schema and then the filters, and any other status leads to the
	 * pending screen. Both getCurrentUser and getOrganization must return non-null values here.
	 */
	private class GetAssociationCallback extends DefaultCallback<LinkedInObject> {
		@Override
		public void onSuccess(LinkedInObject linkedInBean) {
			animateProgress(99, 10000);
			_lidsService.setLinkedInObject(linkedInBean);
			User user =  _authService.getCurrentUser();
			Organization organization = _authService.getOrganization();
			AffiliationRequestStatus status = user.getAffiliationStatus(organization.getId());
			if(status == null){
				goToRequestAffiliation();
			} else{
				if(status == AffiliationRequestStatus.APPROVED){
					_contactsServices.getOrganizationSchema(new GetOrganizationSchemaCallback());
					MixpanelEvent mixpanelEvent = new MixpanelEvent(LinkedInAuthActivity.this);
					mixpanelEvent.authfinishedEvent(getString(R.string.Auth_finished_event));
				}else{
					goToAffiliationRequestPending();
				}
			}
		}
		@Override
		public void onFailure(ObvonorResponse errorResponse) {
			animateProgress(0, 2000);
			if(errorResponse.getEtError() == ETErrors.NETWORK_ERROR){
				handleNoNetwork(errorResponse);
			}else {
				// Clears the user and session stored by CreateSessionCallback so they do not
				// outlive the failed sign-in.
				_authService.setUser(null);
				_authService.setSession(null);
				Toast.makeText(LinkedInAuthActivity.this, R.string.Could_Not_Retrieve_Association, Toast.LENGTH_SHORT).show();
				finish();
			}

		}
		/**
		 * Nested here and created only in the APPROVED branch; its success continues into
		 * GetAllFiltersCallback.
		 */
		private class GetOrganizationSchemaCallback extends DefaultCallback<GetAllFilterOptionsResponse> {
			@Override
			public void onSuccess(GetAllFilterOptionsResponse successData) {
				// The schema payload is unused; the filter request takes its facet lists from
				// _obvonorService's DNA response. Failures fall to DefaultCallback's handling.
				_contactsServices.getAllFilterOptions(_obvonorService.getDnaResponse().getDnaFacetList(), _obvonorService.getDnaResponse().getAdvanceDnaFacetList(), new GetAllFiltersCallback());
			}
		}
	}

	/**
	 * Final step: success leaves for MainActivity. A network error offers retry, and other
	 * failures go to DefaultCallback.onFailure without finishing this activity.
	 */
	private class GetAllFiltersCallback extends DefaultCallback<ObvonorResponse> {
		@Override
		public void onSuccess(ObvonorResponse successData) {
			goToMainActivity();
		}
		@Override
		public void onFailure(ObvonorResponse errorResponse) {
			animateProgress(0, 2000);
			if(errorResponse.getEtError() == ETErrors.NETWORK_ERROR){
				handleNoNetwork(errorResponse);
			}else {
				super.onFailure(errorResponse);
			}
		}
	}
	/**
	 * Uses the looper of the thread that runs onSuccess, not the main looper as elsewhere, and
	 * starts activation again after 2000 ms. On failure only CONFLICT_ERROR is acted on, by
	 * showing the association dialog with the application context.
	 */
	private class PutAssociationCallback extends DefaultCallback<LinkedInObject> {
		@Override
		public void onSuccess(LinkedInObject linkedInBean) {
			final Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_lidsService.doActivateAssociationRequest(_lidsService.getLinkedInAccessToken(), new ActivateAssociationCallback());
				}
			}, 2000);
		}

		@Override
		public void onFailure(ObvonorResponse errorResponse) {
			if(errorResponse.getEtError() == ETErrors.CONFLICT_ERROR){
				showAssociationDialog(getApplicationContext());
			}

		}

	}

}
