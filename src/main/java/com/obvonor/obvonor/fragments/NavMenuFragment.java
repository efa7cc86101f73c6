/*
 * Builds the navigation drawer's content: a profile header with the signed-in user's name and a
 * remote picture, a list of destination buttons, and a share button. Services and managers are
 * fetched from singletons in onCreate, and onCreateView uses them right away, so onCreate has to
 * run first. Taps go to inner listener classes that clear or set contact filters and ask the
 * Android manager to swap the main fragment, or that open dialogs, share choosers and email
 * intents. While the drawer is open, the options menu offers switching organization: this logs out
 * over the network and, on success, starts the login choice and organization picker screens.
 */
package com.obvonor.obvonor.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.LoginChoiceActivity;
import com.obvonor.obvonor.activities.OrganizationPickerActivity;
import com.obvonor.obvonor.adapters.NavButtonListAdapter;
import com.obvonor.obvonor.commons.Constants;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.DialogManager;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.managers.IBitmapManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.models.NavMenuItem;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment containing the navigation drawer menu view.
 */
public class NavMenuFragment extends Fragment {

	private TextView _nameView;
	private ImageView _profileImageView;
	private LinearLayout _profileButton;
	private ListView _navButtonListView;
	private Button _tellYourFriendsButton;

	private boolean _dataResponse;

	/**
	 * Set only in onCreateOptionsMenu while the drawer is open; the other methods read
	 * _obvonorService instead.
	 */
	private DomainServices _domainServices;
	private IAuthService _authService;
  /**
   * Filled from the same getter as _contactService in onCreate; the listeners use this field.
   */
  private IContactService _contactsServices;

	private IObvonorService _obvonorServices;
	private IContactService _contactService;

	private IObvonorService _obvonorService;
	private ILidsService _lidsService;

	private NavButtonListAdapter _adapter;
  private IBitmapManager _bitmapManager;
	private IAndroidManager _androidManager;

	/**
	 * Each call returns a new fragment with no arguments, so nothing is cached between drawer
	 * builds.
	 */
	public static NavMenuFragment getInstance() {
		return new NavMenuFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    // These fields must be set before onCreateView, which reads _authService and _lidsService
    // without null checks.
    DomainServices domainServices = DomainServices.getInstance();
		_authService = domainServices.getAuthService();
		_contactsServices = domainServices.getContactService();
		_obvonorService = domainServices.getObvonorService();
		_lidsService = domainServices.getLidsService();
		_contactService = DomainServices.getInstance().getContactService();
        ApplicationManagers managers = ApplicationManagers.getInstance();
  	    _androidManager = managers.getAndroidManager();
        _bitmapManager = managers.getBitmapManager();
        
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_nav_menu, container, false);

		_profileButton = (LinearLayout) view.findViewById(R.id.profile);
		_profileImageView = (ImageView) view.findViewById(R.id.profile_picture);
		_nameView = (TextView) view.findViewById(R.id.name);

		_navButtonListView = (ListView) view.findViewById(R.id.nav_list);

		_tellYourFriendsButton = (Button) view.findViewById(R.id.tell_your_friends);

		// The adapter shows Constants.NAV_MENU_LIST in order, and NavMenuItemClickListener maps a
		// clicked position back to its item through this same adapter.
		_adapter = new NavButtonListAdapter(getActivity(), Constants.NAV_MENU_LIST);
		_navButtonListView.setAdapter(_adapter);

		_profileButton.setOnClickListener(new ProfileClickListener());
		_navButtonListView.setOnItemClickListener(new NavMenuItemClickListener());
		_tellYourFriendsButton.setOnClickListener(new TellYourFriendsButtonClickListener());

		// The current user is read without a null check, so a user must be signed in before the
		// drawer view is built.
		_nameView.setText(_authService.getCurrentUser().getName());

        LinkedInObject linkedInObject = _lidsService.getLinkedInObject();
        // Only a LinkedIn object that has properties supplies a picture URL; otherwise the image
        // view keeps what the layout gives it.
        if (linkedInObject != null && linkedInObject.getLinkedInProperties() != null) {
            String pictureUrl = linkedInObject.getLinkedInProperties().getPictureUrl();

            // The bitmap arrives later through OnGetImageSuccess, possibly after this method has
            // returned the view.
            _bitmapManager.get(pictureUrl, new OnGetImageSuccess());
        }

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The drawer's menu replaces the activity's items only while the drawer is open; when it
		// is closed the menu is left as the activity built it.
		if (_androidManager.isDrawerOpen()) {
			menu.clear();
			_domainServices = DomainServices.getInstance();
			_obvonorServices = _domainServices.getObvonorService();
			inflater.inflate(R.menu.menu_navigation, menu);
			// When the DNA response is not mutable, the switch item stays in the menu but is
			// hidden.
			if (!_obvonorServices.getDnaResponse().isMutable()) {
				menu.findItem(R.id.switch_organization).setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.switch_organization:
				// The drawer closes before the network logout starts, and LogoutCallback handles
				// success or failure.
				_androidManager.setDrawerOpen(false);
				_authService.logoutRequest(new LogoutCallback());
				break;
			case R.id.settings:
				_androidManager.replaceFragment(SettingsFragment.getInstance());
				break;
		}

		// The base Fragment returns false here, so the selection is not reported as consumed even
		// for the two items handled above.
		return super.onOptionsItemSelected(item);
	}


    /**
     * Uses the manager's current activity instead of getActivity(), so it can be called from
     * LogoutCallback.
     */
    private void goToOrganizationPicker() {
    Activity activity = _androidManager.getCurrentActivity();
    Intent intent = new Intent(activity, OrganizationPickerActivity.class);
	    activity.startActivity(intent);

	    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /*
    - Dialogs
    -
     */
    public void showUpdateProfileDialog(Context context) {
        // Offers to email the DNA response's suggested update recipients. The view is inflated
        // with the given context, while the dialog itself is built on getActivity().
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_update_profile, null);

        Button okay_button = (Button) dialogView.findViewById(R.id.okey_button);
        Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);

        DomainServices domainServices = DomainServices.getInstance();
        final IObvonorService obvonorService = domainServices.getObvonorService();

        //dialog button event email
        okay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");

                String recipients = obvonorService.getDnaResponse().getSuggestedUpdateRecipients();

                // The whole recipient string becomes a single array element, so several addresses
                // held in one string are passed as one entry.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipients});

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.NoProfileEmail_Subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.NoProfileEmail_Body));

                // The mail app is picked from a chooser; the dialog is not dismissed by this
                // button.
                startActivity(Intent.createChooser(emailIntent, "select email application"));
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.dismiss();
            }
        });

        DialogManager.AlertDialogBuilder builder = new DialogManager.AlertDialogBuilder(getActivity());
        builder.setContentView(dialogView);
        builder.show();

    }

    /**
     * Shows a notice with a single okay button that only dismisses it; no year is collected here.
     */
    public void showClassYearDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_classyear, null);

        Button okayButton = (Button) dialogView.findViewById(R.id.okay_button);

        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.dismiss();
            }
        });


        DialogManager.AlertDialogBuilder builder = new DialogManager.AlertDialogBuilder(getActivity());
        builder.setContentView(dialogView);
        builder.show();

    }

	/*
	*
	* Inner Classes
	*
	*/

    private class OnGetImageSuccess implements ImageLoader.ImageListener {

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley can call this first with a null bitmap while the image is still loading and
            // call it again once it arrives, so only a real bitmap replaces the current image.
            if(response.getBitmap() != null){
                _profileImageView.setImageBitmap(response.getBitmap());
            }
        }

        /**
         * Errors are ignored, and the image view keeps its current picture.
         */
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

	/**
	 * Builds a chooser around an email intent holding the DNA response's share text, and adds
	 * entries for installed apps that match certain package names.
	 */
	private class TellYourFriendsButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			Resources resources = _androidManager.getCurrentActivity().getResources();
			String shareText = _obvonorService.getDnaResponse().getCopyShare();

     		//Prepare to share some text
			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			emailIntent.setType("message/rfc822");

			//mixpanel event
			MixpanelEvent tellyourfriends = new MixpanelEvent(getActivity());

			// The event is logged on every tap, before the chooser opens and whether or not it can
			// open.
			tellyourfriends.tellyourfriendsEvent(getString(R.string.Tell_your_friends_event),getActivity().getApplicationContext());

			final PackageManager packageManager = _androidManager.getCurrentActivity().getPackageManager();
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);

			sendIntent.setType("text/plain");

			final Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.tell_your_friends_dialog_title));
			// Every activity that accepts a plain-text send is listed; these results decide which
			// apps get their own chooser entries.
			List resInfo = packageManager.queryIntentActivities(sendIntent,0);

			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
			for (int i = 0; i < resInfo.size(); i++) {
				// Extract the label, append it, and repackage it in a LabeledIntent
				ResolveInfo ri = (ResolveInfo) resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				// A package containing "android.email" gets no entry of its own; instead the base
				// email intent is pinned to that package.
				if (packageName.contains("android.email")) {

					emailIntent.setPackage(packageName);

				} else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
					// Each matching app gets an explicit intent aimed at its own activity and
					// carrying the share text.
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					if (packageName.contains("android.gm")) { // If Gmail app show then set html

						// For Gmail the share text is parsed as HTML into styled text and the type
						// becomes email, so the markup is not shown as raw tags.
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText));
						intent.setType("message/rfc822");
					} else {

						intent.putExtra(Intent.EXTRA_TEXT, shareText);

					}

					// The label and icon are taken from the resolved activity so the entry looks
					// like any other chooser item.
					intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
				}
			}
			LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
			// These intents are shown in the chooser together with the apps found for the email
			// intent.
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

			// The chooser opens only if some activity accepts a plain-text send; otherwise the tap
			// has no visible effect.
			if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {

				startActivity(openInChooser);
			}
		}
	}

	private class LogoutCallback extends DefaultCallback<ObvonorResponse> {

		@Override
		public void onSuccess(ObvonorResponse response) {
			// The local session is cleared only after the server reports a successful logout.
			_authService.logoutUser();

			// The answer can come after this fragment has left its activity, e.g. on a rotation,
			// so the screens start from the current activity.
			Activity activity = _androidManager.getCurrentActivity();

			// Sends the BROADCAST_DESTROY action before any new screen starts.
			activity.sendBroadcast(new Intent("BROADCAST_DESTROY"));

			Intent intent = new Intent(activity, LoginChoiceActivity.class);
			activity.startActivity(intent);

			activity.overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);

            // Starts OrganizationPickerActivity right after LoginChoiceActivity, from the same
            // current activity.
            goToOrganizationPicker();
		}

		@Override
		public void onFailure(ObvonorResponse response) {
			// After the base handling, the progress bar is hidden and a retry toast is shown; the
			// local session is left as it was.
			super.onFailure(response);
			_androidManager.setProgressBarVisibility(false);
			Toast.makeText(_androidManager.getCurrentActivity(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
		}

	}

	private class NavMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			NavMenuItem item = _adapter.getItem(position);

			// Items are matched by identity; an item that matches none of these branches does
			// nothing.
			if (NavMenuItem.NEARBY_ALUMNI == item) {
				_contactsServices.clearAllSelectedFilters();
				_androidManager.replaceFragment(ObvonorMapFragment.getInstance());
			} else if (NavMenuItem.PROFESSIONALS_TO_KNOW == item) {
                  
				// Both branches that filter by the user need the user's own contact; without one,
				// the update-profile dialog asks the user to request a profile.
				if(DomainServices.getInstance().getContactService().getUserContact() != null) {
                
                    // With no LinkedIn object, the toast explains why and Settings opens, where
                    // the user can connect.
                    if(_lidsService.getLinkedInObject() == null) {
                        Toast.makeText(getActivity(), R.string.Connect_With_LinkedIn_To_Use, Toast.LENGTH_LONG).show();
                        _androidManager.replaceFragment(SettingsFragment.getInstance());
                    } else{
                        // Filters are cleared before the professionals filter is applied, so no
                        // earlier selection carries over into the directory.
                        _contactsServices.clearAllSelectedFilters();
                        _contactsServices.applyProfessionalsFilter();
                        _androidManager.replaceFragment(DirectoryFragment.getInstance());

                    }
                } else {

                    showUpdateProfileDialog(getActivity().getApplicationContext());

                }

			} else if (NavMenuItem.CLASSMATES == item) {

                if(DomainServices.getInstance().getContactService().getUserContact() != null) {
                   
                    // An empty year opens the class-year notice instead of an empty classmates
                    // list; getYear() is expected to be non-null here.
                    if (_contactsServices.getUserContact().getYear().isEmpty()) {
                        showClassYearDialog(getActivity().getApplicationContext());
                    } else {
                        _contactsServices.clearAllSelectedFilters();
                        _contactsServices.applyClassmatesFilter();
                        _androidManager.replaceFragment(DirectoryFragment.getInstance());
                    }
                } else {

                    Toast.makeText(getActivity().getApplicationContext(),getString(R.string.No_Classmates_Record), Toast.LENGTH_SHORT).show();
                }

			} else if (NavMenuItem.DIRECTORY == item) {
				// The plain directory opens with all filters cleared.
				_contactsServices.clearAllSelectedFilters();
				_androidManager.replaceFragment(DirectoryFragment.getInstance());
			} else if (NavMenuItem.WHATS_HAPPENING == item) {
				_androidManager.replaceFragment(SocialAndNewsFragment.getInstance());
			}
		}
	}

	private class ProfileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// The profile screen opens for the user's own contact; without one, only a toast is
			// shown.
			Contact contact = _contactsServices.getUserContact();

			if(contact != null) {
                _androidManager.replaceFragment(ProfileFragment.getInstance(contact));
            } else {
                Toast.makeText(getActivity(),R.string.Profile_Does_Not_Exist,Toast.LENGTH_SHORT).show();
            }

		}

	}

}
