package com.obvonor.obvonor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.ConnectLinkedInActivity;
import com.obvonor.obvonor.activities.LinkedInDirectoryActivity;
import com.obvonor.obvonor.activities.SettingsActivity;
import com.obvonor.obvonor.activities.SuggestUpdatesActivity;
import com.obvonor.obvonor.adapters.AddressListAdapter;
import com.obvonor.obvonor.adapters.EducationListAdapter;
import com.obvonor.obvonor.adapters.EmailListAdapter;
import com.obvonor.obvonor.adapters.EmploymentAdapter;
import com.obvonor.obvonor.adapters.OtherInfoListAdapter;
import com.obvonor.obvonor.adapters.PhoneListAdapter;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.managers.IBitmapManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.Address;
import com.obvonor.obvonor.models.Affiliation;
import com.obvonor.obvonor.models.AffiliationRole;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.Education;
import com.obvonor.obvonor.models.Email;
import com.obvonor.obvonor.models.Employment;
import com.obvonor.obvonor.models.LinkedIn;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.models.LinkedInPositions;
import com.obvonor.obvonor.models.LinkedInProperties;
import com.obvonor.obvonor.models.LinkedInRelationship;
import com.obvonor.obvonor.models.OtherInfo;
import com.obvonor.obvonor.models.Phone;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;
import com.obvonor.obvonor.views.ExpandingListView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Profile screen for one contact. It renders from the passed contact first, then adds sections as
 * the full-contact and LinkedIn requests answer. All sections go into _sectionsContainer.
 */
public class ProfileFragment extends Fragment
{
    private TextView _profileHideView;
    private Button _inviteToAppButton;

    private LinearLayout _sectionsContainer;

    private ImageView _profileImage;

    private TextView _nameView;
    private TextView _deceasedView;
    private TextView _classYearView;

    private TextView _locationView;
    private TextView _headlineView;
    private TextView _companyView;


    private Contact _contact;

    private IAuthService _authService;
    private ILidsService _lidsService;
    private IObvonorService _obvonorService;
    private IContactService _contactService;

    private IBitmapManager _bitmapManager;

    private IAndroidManager _androidManager;

    private EmailListAdapter _emailListAdapter;

    private PhoneListAdapter _phoneListAdapter;

    private AddressListAdapter _addressListAdapter;

    private EmploymentAdapter _employmentAdapter;

    private LinearLayout _employmentView;

    private Button _updateProfile;

    /**
     * The contact is held only in a field, not in fragment arguments, so it survives recreation
     * only through onSaveInstanceState.
     */
    public static ProfileFragment getInstance(Contact contact)
    {
        ProfileFragment profileFragment = new ProfileFragment();

        profileFragment._contact = contact;

        return profileFragment;
    }

    /**
     * Services, managers and a recreated fragment's saved contact are fetched here so they exist
     * before onCreateView and onViewCreated use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null)
        {
            Bundle contactBundle = savedInstanceState.getParcelable("EXTRA_POI_PERSON");
            if(contactBundle != null)
                _contact = Contact.Converter.fromBundle(contactBundle);
        }

        DomainServices domainServices = DomainServices.getInstance();

        _lidsService = domainServices.getLidsService();
        _obvonorService = domainServices.getObvonorService();
        _contactService = domainServices.getContactService();
        _authService = domainServices.getAuthService();

        ApplicationManagers applicationManagers = ApplicationManagers.getInstance();
        _androidManager = applicationManagers.getAndroidManager();
        _bitmapManager = applicationManagers.getBitmapManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) //replace the contents of this ProfileFragment w/ the layout layout_profile
    {
        View view = inflater.inflate(R.layout.layout_profile, container, false);

        _profileHideView = (TextView) view.findViewById(R.id.profile_hide);
        _inviteToAppButton = (Button) view.findViewById(R.id.invite_to_app);
        _profileImage = (ImageView) view.findViewById(R.id.profile_picture);
        _nameView = (TextView) view.findViewById(R.id.name);
        _deceasedView = (TextView) view.findViewById(R.id.deceased);
        _classYearView = (TextView) view.findViewById(R.id.class_year);
        _locationView = (TextView) view.findViewById(R.id.location);
        _headlineView = (TextView) view.findViewById(R.id.headline);
        _companyView = (TextView) view.findViewById(R.id.company);

        _sectionsContainer = (LinearLayout) view.findViewById(R.id.sections);

        _updateProfile = (Button) view.findViewById(R.id.update_profile);
         _updateProfile.setOnClickListener(new UpdateProfileClickListener());

        _inviteToAppButton.setOnClickListener(new InviteToAppClickListener()); //when the invite to app button is clicked, compose an invitation email to this contact

        initProfilePicture();

        // Reads the first employment entry before initEmploymentHistoryView filters the employment
        // entries.
        initHeaderText();

        // Must run before the LinkedIn callback, because renderEmploymentHistoryView reads
        // _employmentAdapter and _employmentView.
        initEmploymentHistoryView(); //initialize the employment list already present on the contact

        initEducationView();

        //track profile viewed in Mixpanel
        MixpanelEvent profileviewed = new MixpanelEvent(getActivity());
        profileviewed.profileviewedEvent(getString(R.string.Profile_viewed_event),getActivity().getApplicationContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //turn on progress bar in activity
        _androidManager.setProgressBarVisibility(true);

        //make API request for full contact details (e.g., other info, email, phone, social)
        _contactService.getContactById(_contact.getId(), new GetContactCallback());

        //make API request for full LinkedIn data
        _lidsService.getLinkedInObject(_contact.getId(), new GetLinkedInObjectCallback());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved under the same key that onCreate reads. The contact travels as a nested
        // Bundle built by Contact.Converter.
        outState.putParcelable("EXTRA_POI_PERSON", Contact.Converter.toBundle(_contact, new Bundle()));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Keeps the activity's progress bar from staying on when the fragment leaves before the
        // LinkedIn request answers.
        _androidManager.setProgressBarVisibility(false);
    }

    private void renderSocialView(LinkedInObject linkedInResponse)
    {
        // The social section is skipped only for your own profile when LinkedIn data came back.
        // With a null response it still renders, so your own profile can show the login prompt.
        if (isMyProfile() && linkedInResponse != null) {
            return; //we will purposefully not inject the social to the "contact" view IF it's our own profile AND we have LI working
        }

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View socialView = layoutInflater.inflate(R.layout.component_profile_social_media, _sectionsContainer, false);

        final LinearLayout linkedInConnectedContainer = (LinearLayout) socialView.findViewById(R.id.linkedin_connected_container);
        final LinearLayout linkedInNoProfileContainer = (LinearLayout) socialView.findViewById(R.id.no_linked_profile_container);
        final LinearLayout linkedInCommonConnectionsContainer = (LinearLayout) socialView.findViewById(R.id.linkedin_common_connections);
        final TextView linkedInConnectionCountText = (TextView) socialView.findViewById(R.id.connection_count);
        final TextView linkedInDistanceText = (TextView) socialView.findViewById(R.id.connection_distance);

        LinearLayout linkedInLoginButton = (LinearLayout) socialView.findViewById(R.id.linkedin_login);
        Button linkedInConnectButton = (Button) socialView.findViewById(R.id.connect);

        linkedInLoginButton.setOnClickListener(new LinkedInLoginClickListener());
        linkedInConnectButton.setOnClickListener(new LinkedInConnectClickListener());

        // A null response covers both a failed LinkedIn request and a contact with no LinkedIn
        // data. Which container shows depends on whether the signed-in user has a LinkedIn object
        // at all.
        if(linkedInResponse == null) //mean that you (the PA user) don't have a LinkedIn relationship with this person
        {
            if(_lidsService.getLinkedInObject() == null)
            {
                linkedInLoginButton.setVisibility(View.VISIBLE); //display the login to LinkedIn button
                linkedInNoProfileContainer.setVisibility(View.GONE); //don't display the no LinkedIn profile container
            }
            else
            {
                linkedInLoginButton.setVisibility(View.GONE);
                linkedInNoProfileContainer.setVisibility(View.VISIBLE); //display the no LinkedIn profile container
            }

            linkedInConnectedContainer.setVisibility(View.GONE); //remove the component that displays your LinkedIn details
            linkedInCommonConnectionsContainer.setVisibility(View.GONE); //remove the component that displays your common LinkedIn connections

            // Index 0 puts the social section above every other section, whichever request
            // finishes first.
            _sectionsContainer.addView(socialView, 0); //add the social view to the sections container
        }
        else
        {
            linkedInLoginButton.setVisibility(View.GONE);
            linkedInNoProfileContainer.setVisibility(View.GONE); //the login to linkedin button and the no login profile buttons will not be present
            linkedInConnectedContainer.setVisibility(View.VISIBLE); //the connected details container will be present

            //get relationship
            LinkedInRelationship linkedInRelationship = linkedInResponse.getLinkedInRelationship();
            if(linkedInRelationship != null && linkedInRelationship.getSharedConnections() != null && !linkedInRelationship.getSharedConnections().isEmpty())
            {
                List<LinkedInObject> sharedConnections = linkedInRelationship.getSharedConnections();

                linkedInCommonConnectionsContainer.setVisibility(View.VISIBLE);
                linkedInCommonConnectionsContainer.setOnClickListener(new LinkedInConnectionsClickListener(sharedConnections));

                renderCommonConnections(linkedInCommonConnectionsContainer, sharedConnections);

                int distance = linkedInRelationship.getDistance();
                // Distances 1 to 3 map to degree labels. Any other value, including 0 or a
                // negative one, shows Out_Of_Network. INVISIBLE keeps the connect button's space
                // in the layout.
                if(distance == 1)
                {
                    linkedInDistanceText.setText(getResources().getString(R.string.Distance_First));

                    //if 1st degree, then no need to request a connection
                    linkedInConnectButton.setVisibility(View.INVISIBLE);
                }
                else if(distance == 2)
                {
                    linkedInDistanceText.setText(getResources().getString(R.string.Distance_Second));
                }
                else if(distance == 3)
                {
                    linkedInDistanceText.setText(getResources().getString(R.string.Distance_Third));
                }
                else
                {
                    linkedInDistanceText.setText(getResources().getString(R.string.Out_Of_Network));
                }

                // The count shown is getRelatedConnectionCount, not the size of the shared list.
                linkedInConnectionCountText.setText(String.format(getResources().getString(R.string.Number_Connections), linkedInRelationship.getRelatedConnectionCount()));

                _sectionsContainer.addView(socialView, 0); //add the 'connected' container view that displays your relationships to this person
            }
            else
            {
                //since there are no shared connections with this person, we cannot display common connections
                linkedInConnectionCountText.setText(String.format(getResources().getString(R.string.Number_Connections), 0));
                linkedInDistanceText.setText(getResources().getString(R.string.Out_Of_Network));

                linkedInCommonConnectionsContainer.setVisibility(View.GONE);

                _sectionsContainer.addView(socialView, 0);
            }
        }
    }

    private class LinkedInLoginClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);

            // Finishing the host activity means pressing back from settings does not return to
            // this profile.
            getActivity().finish();
        }
    }

    private class LinkedInConnectClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), ConnectLinkedInActivity.class);
            // The connect and update listeners send the same extras: the contact id under
            // "EXTRA_TARGET_CONTACT_ID" and the oid under "oid".
            intent.putExtra("EXTRA_TARGET_CONTACT_ID", _contact.getId());
            intent.putExtra("oid", _contact.getOid());

            startActivity(intent);
        }
    }

    private class LinkedInConnectionsClickListener implements View.OnClickListener
    {
        private List<LinkedInObject> _commonConnections;

        public LinkedInConnectionsClickListener(List<LinkedInObject> commonConnections)
        {
            _commonConnections = commonConnections;
        }

        public void onClick(View view)
        {
            // Each connection is converted to a Bundle so the list can travel as a parcelable
            // ArrayList extra.
            ArrayList<Bundle> bundleList = new ArrayList<Bundle>();
            for(LinkedInObject lio : _commonConnections)
            {
                bundleList.add(LinkedInObject.Converter.toBundle(lio, new Bundle()));
            }

            Intent intent = new Intent(getActivity(), LinkedInDirectoryActivity.class);
            intent.putParcelableArrayListExtra("EXTRA_LINKEDIN_CONNECTIONS_LIST", bundleList);

            startActivity(intent);
        }
    }

    private void renderCommonConnections(LinearLayout container, List<LinkedInObject> commonConnections)
    {
        NetworkImageView connection1Image = (NetworkImageView) container.findViewById(R.id.shared_connection_1);
        NetworkImageView connection2Image = (NetworkImageView) container.findViewById(R.id.shared_connection_2);
        NetworkImageView connection3Image = (NetworkImageView) container.findViewById(R.id.shared_connection_3);
        NetworkImageView connection4Image = (NetworkImageView) container.findViewById(R.id.shared_connection_4);

        TextView moreConnections = (TextView) container.findViewById(R.id.see_more);
        TextView namesOfConnectionsView = (TextView) container.findViewById(R.id.names_of_connections);

        //display the pictures of up to the first four connections
        if(commonConnections.size() > 0)
        {
            LinkedInObject connection = commonConnections.get(0);
            connection1Image.setImageUrl(connection.getLinkedInProperties().getPictureUrl(), _bitmapManager.getImageLoader());
            connection1Image.setVisibility(View.VISIBLE);
        }

        if(commonConnections.size() > 1)
        {
            LinkedInObject connection = commonConnections.get(1);
            connection2Image.setImageUrl(connection.getLinkedInProperties().getPictureUrl(), _bitmapManager.getImageLoader());
            connection2Image.setVisibility(View.VISIBLE);
        }

        if(commonConnections.size() > 2)
        {
            LinkedInObject connection = commonConnections.get(2);
            connection3Image.setImageUrl(connection.getLinkedInProperties().getPictureUrl(), _bitmapManager.getImageLoader());
            connection3Image.setVisibility(View.VISIBLE);
        }

        if(commonConnections.size() > 3)
        {
            LinkedInObject connection = commonConnections.get(3);
            connection4Image.setImageUrl(connection.getLinkedInProperties().getPictureUrl(), _bitmapManager.getImageLoader());
            connection4Image.setVisibility(View.VISIBLE);
        }

        //if more than 4 show a more text
        int connectionCount = commonConnections.size(); //get connect count
        // Four pictures fit and the rest show as "+n". For example, 7 shared connections show four
        // pictures and "+3".
        if(connectionCount > 4) //more than 4 connections, need to see 'more' for the rest of the connections
        {
            int additionalConnections = connectionCount - 4;

            moreConnections.setVisibility(View.VISIBLE);
            moreConnections.setText("+" + additionalConnections);
        }

        //display the single, well-formatted string of names in a text view
        namesOfConnectionsView.setText(buildConnectionNamesString(commonConnections));
    }

    /**
     * Joins "first last" for every shared connection, not just the four that get pictures.
     */
    private String buildConnectionNamesString(List<LinkedInObject> commonConnections)
    {
        StringBuilder namesOfConnections = new StringBuilder();
        for(LinkedInObject lio : commonConnections)
        {
            LinkedInProperties properties = lio.getLinkedInProperties();

            namesOfConnections.append(properties.getFirstName());
            namesOfConnections.append(" ");
            namesOfConnections.append(properties.getLastName());
            namesOfConnections.append(", ");
        }

        // Strips the final ", " (two characters) left by the loop. For two connections the builder
        // holds "A B, C D, " and becomes "A B, C D". An empty list would make the new length -2
        // and throw, so callers must pass a non-empty list; renderSocialView only calls
        // renderCommonConnections after checking that the shared list is not empty.
        namesOfConnections.setLength(namesOfConnections.length() - ", ".length()); //take away the extra ", "

        return namesOfConnections.toString();
    }

    private void initHeaderText()
    {
        _nameView.setText(_contact.getFirstName() + " " + _contact.getLastName());

        if(_contact.getDeceased())
        {
            _deceasedView.setVisibility(View.VISIBLE);
        } else
        {
            _deceasedView.setVisibility(View.GONE);
        }

        //class year
        String year = _contact.getYear();
        if(year != null && !year.isEmpty())
        {
            _classYearView.setText(String.format(getString(R.string.Class_Of), year));
            _classYearView.setVisibility(View.VISIBLE);
        }
        else
        {
            _classYearView.setVisibility(View.GONE);
        }

        //location
        LinkedIn linkedIn = _contact.getLinkedIn();
        if(linkedIn != null)
        {
            _locationView.setText(linkedIn.getLocation());
            _locationView.setVisibility(View.VISIBLE);
        }
        else
        {
            _locationView.setVisibility(View.GONE);
        }

        //headline, company
        List<Employment> employmentList = _contact.getEmploymentList();
        if(employmentList != null && !employmentList.isEmpty()) //if there is employment history, then display the current employment info
        {
            // The first entry is treated as the current employment.
            Employment currentEmployment = employmentList.get(0);

            _headlineView.setText(currentEmployment.getTitle());

            String company = currentEmployment.getCompany();
            String industry = currentEmployment.getIndustry();

            // The " | " separator goes in only when both parts are non-empty. "Acme" and
            // "Software" give "Acme | Software"; "Acme" and "" give "Acme". Both strings are
            // expected non-null, since isEmpty is called on them directly.
            StringBuilder companyInfo = new StringBuilder();

            if(!company.isEmpty())
            {
                companyInfo.append(company);
            }

            if(!company.isEmpty() && !industry.isEmpty())
            {
                companyInfo.append(" | ");
            }

            if(!industry.isEmpty())
            {
                companyInfo.append(industry);
            }

            _companyView.setText(companyInfo.toString());
        } else
        {
            _headlineView.setVisibility(View.GONE);
            _companyView.setVisibility(View.GONE);
        }
    }

    private boolean isMyProfile()
    {
        // False while the signed-in user's contact is not loaded. Otherwise the ids are compared
        // with equals.
        return _contactService.getUserContact() != null ? _contact.getId().equals(_contactService.getUserContact().getId()) : false;
    }

    private void initProfilePicture()
    {
        //load profile image from Contact as a placeholder, but only if the user is signed in to LinkedIn
        LinkedIn linkedIn = _contact.getLinkedIn();
        // The contact's LinkedIn picture loads only when the lids service holds a LinkedIn object
        // and the contact carries LinkedIn data. renderProfilePicture may replace it later.
        LinkedInObject linkedInObject = _lidsService.getLinkedInObject();//IF this LinkedInObject is null, then don't show the profile picture w/in the LI object
        if(linkedInObject != null && linkedIn != null)
        {
            String profilePictureUrl = linkedIn.getPictureUrl();
            if(profilePictureUrl != null && !profilePictureUrl.isEmpty())
            {
                _bitmapManager.get(profilePictureUrl, new OnGetImageSuccess());
            }
        }
    }

    private void renderProfilePicture(LinkedInObject response)
    {
        //use the LI profile image if the response has one
        if(response != null && response.getLinkedInProperties() != null && response.getLinkedInProperties().getPictureUrl() != null)
        {
            String profilePictureUrl = response.getLinkedInProperties().getPictureUrl();
            _bitmapManager.get(profilePictureUrl, new OnGetImageSuccess());
        }
    }

    private void initEmploymentHistoryView()
    {
        List<Employment> employmentList = _contact.getEmploymentList();

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        _employmentView = (LinearLayout) layoutInflater.inflate(R.layout.component_profile_employment_history, _sectionsContainer, false);
        // This visibility comes from the list before filtering. renderEmploymentHistoryView later
        // recomputes it from the adapter count.
        _employmentView.setVisibility(employmentList.isEmpty() ? View.GONE : View.VISIBLE);

        ExpandingListView employmentListView = (ExpandingListView) _employmentView.findViewById(R.id.employment_history_list);

        Iterator<Employment> iterator = employmentList.iterator();
        // Removing through the iterator edits the returned list while walking it. Calling
        // list.remove inside a for-each loop would throw ConcurrentModificationException.
        while (iterator.hasNext()) { //removes empty employment objects from the list before employment adapter is instantiated
            Employment employment = iterator.next();
            if(employment.getIndustry().isEmpty() && employment.getCompany().isEmpty() && employment.getTitle().isEmpty())
                iterator.remove();
            else if(_lidsService.getLinkedInObject() == null && employment.isFromLinkedIn())  //if the user does not have LinkedIn and the there are linkedIn objects, remove them
                iterator.remove();
        }

        _employmentAdapter = new EmploymentAdapter(getActivity(), employmentList);//create an EmploymentAdapter from the filtered list of employment objects
        employmentListView.setAdapter(_employmentAdapter); //then assign that employment list view object an EmploymentAdapter

        _sectionsContainer.addView(_employmentView);
    }

    private void renderEmploymentHistoryView(LinkedInObject response) //gets the linkedIn network data and displays it
    {
        if (response != null && response.getLinkedInProperties() != null)
        {
            List<LinkedInPositions> linkedInPositionList = response.getLinkedInProperties().getLinkedInPositionList(); //gets employment details for this contact

            // LinkedIn positions are appended only when no LinkedIn-sourced entry is already in
            // the adapter. This keeps a repeated callback, or contact data that already carries
            // LinkedIn employment, from listing the positions twice.
            if (linkedInPositionList != null && !checkHasLinkedInPosition())
            {
                for (LinkedInPositions linkedInPositions : linkedInPositionList) //for each position in the LinkedIn position list
                {
                    _employmentAdapter.addEmployment(new Employment(linkedInPositions.getTitle(), linkedInPositions.getLinkedInCompany().getName(), linkedInPositions.getLinkedInCompany().getLinkedInIndustry().getDescription())); //adds an employment object with the title, company, and industry to the adapter
                }
            }
        }

        // Recomputed from the adapter so the section appears once LinkedIn positions fill an
        // otherwise empty list, and stays hidden when nothing was added.
        _employmentView.setVisibility(_employmentAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        _employmentAdapter.notifyDataSetChanged(); // notify the employment adapter that its data set changed
    }

    private void initPhoneView()
    {
        List<Phone> phoneList = _contact.getPhoneList(); //return values from the phone object
        if (!phoneList.isEmpty() && !checkPhoneListEmpty(phoneList))
        {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View phoneView = layoutInflater.inflate(R.layout.component_profile_phone, _sectionsContainer, false);

            // Remove empty Phone numbers.
            Iterator<Phone> iterator = phoneList.iterator();
            while (iterator.hasNext()) {
                Phone phone = iterator.next();

                if(phone.getPhone() == null || phone.getPhone().isEmpty()) {
                    iterator.remove();
                }
            }

            ExpandingListView phoneListView = (ExpandingListView) phoneView.findViewById(R.id.phone_list);
            phoneListView.setOnItemClickListener(new PhoneItemClickListener());

            //populate the phone view
            _phoneListAdapter = new PhoneListAdapter(getActivity(), phoneList);
            phoneListView.setAdapter(_phoneListAdapter);

            _sectionsContainer.addView(phoneView);
        }
    }

    private void initEmailView()
    {
        List<Email> emailList = _contact.getEmailList();
        if (!emailList.isEmpty() && !checkEmailListEmpty(emailList))
        {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View emailView = layoutInflater.inflate(R.layout.component_profile_email, _sectionsContainer, false);

            // Remove empty Email addresses.
            Iterator<Email> iterator = emailList.iterator();
            while (iterator.hasNext()) {
                Email email = iterator.next();

                if(email.getEmail() == null || email.getEmail().isEmpty()) {
                    iterator.remove();
                }
            }

            ExpandingListView emailListView = (ExpandingListView) emailView.findViewById(R.id.email_list);
            emailListView.setOnItemClickListener(new EmailItemClickListener());

            _emailListAdapter = new EmailListAdapter(getActivity(), emailList);
            emailListView.setAdapter(_emailListAdapter);

            _sectionsContainer.addView(emailView);
        }
    }

    private void initAddressView()
    {
        List<Address> addressList = _contact.getAddressList();
        if (addressList != null && !addressList.isEmpty() && !checkAddressListEmpty(addressList))
        {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View addressView = layoutInflater.inflate(R.layout.component_profile_address, _sectionsContainer, false);

            // Remove empty Address objects.
            Iterator<Address> iterator = addressList.iterator();
            while (iterator.hasNext()) {
                Address address = iterator.next();

                // Empty address fields results in a string with just the formatting characters.
                if(address.toString().trim().isEmpty()) {
                    iterator.remove();
                }
            }

            ExpandingListView addressListView = (ExpandingListView) addressView.findViewById(R.id.address_list);
            addressListView.setOnItemClickListener(new AddressItemClickListener());

            _addressListAdapter = new AddressListAdapter(getActivity(), addressList);
            addressListView.setAdapter(_addressListAdapter);

            _sectionsContainer.addView(addressView);
        }
    }

    /**Adds the education section if the contact has an education list, which is a list of schools */
    private void initEducationView()
    {
        List<Education> educationList = _contact.getEducationList();

        /*checkEducationListEmpty skips lists whose entries all have empty fields.*/
        if (educationList != null && !educationList.isEmpty() && !checkEducationListEmpty(educationList))
        {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View educationView = layoutInflater.inflate(R.layout.component_profile_education, _sectionsContainer, false); /*This is a section view kind of like Email, Phone*/

            ExpandingListView educationListView = (ExpandingListView) educationView.findViewById(R.id.education_list);

            /*Check the state of each education object so that the app does not mistakenly show the education section as filled in w/ empty objects.*/
            Iterator<Education> iterator = educationList.iterator();
            while (iterator.hasNext()) { //iterates over a collection
                Education education = iterator.next();

                // An entry is dropped only when all four fields are null. Empty strings keep it.
                if(education.getDegreeKey() == null && education.getMajor() == null && education.getSchoolName() == null && education.getYear() == null) { //if all fields of an education object are empty
                    iterator.remove();
                }
            }

            EducationListAdapter educationListAdapter = new EducationListAdapter(getActivity(), educationList); //takes the educationList and passes it to the education List Adapter which is the access object that the view will use in order to get the rest of the information.
            educationListView.setAdapter(educationListAdapter);

            _sectionsContainer.addView(educationView);
        }
    }

    private void initOtherInfoView()
    {
        List<OtherInfo> otherInfoList = _contact.getOtherInfoList();

        if (otherInfoList != null && !otherInfoList.isEmpty() && !checkOtherInfoListEmpty(otherInfoList))
        {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View otherInfoView = layoutInflater.inflate(R.layout.component_profile_other_info, _sectionsContainer, false);

            ExpandingListView otherInfoListView = (ExpandingListView) otherInfoView.findViewById(R.id.other_info_list);

            OtherInfoListAdapter otherListAdapter = new OtherInfoListAdapter(getActivity(), otherInfoList);
            otherInfoListView.setAdapter(otherListAdapter);

            _sectionsContainer.addView(otherInfoView);
        }
    }

    /**
     * The first LinkedIn position is treated as current and replaces the header set from the
     * contact's employment. Both views are made visible again because initHeaderText may have
     * hidden them. With no positions, the contact-based header stays. The response and its
     * properties must be non-null.
     */
    private void renderHeaderText(LinkedInObject response)
    {
        List<LinkedInPositions> linkedInPositionList = response.getLinkedInProperties().getLinkedInPositionList();
        if(linkedInPositionList != null && !linkedInPositionList.isEmpty())
        {
            LinkedInPositions currentPosition = linkedInPositionList.get(0);

            _headlineView.setText(currentPosition.getTitle());
            // Company_Industry takes the company name and the industry description as its two
            // arguments.
            _companyView.setText(String.format(getString(R.string.Company_Industry), currentPosition.getLinkedInCompany().getName(), currentPosition.getLinkedInCompany().getLinkedInIndustry().getDescription()));

            _headlineView.setVisibility(View.VISIBLE);
            _companyView.setVisibility(View.VISIBLE);
        }
    }

    private class InviteToAppClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            // ACTION_SENDTO with a mailto URI resolves only to apps that handle mailto.
            Intent intent = new Intent(Intent.ACTION_SENDTO);//take the action send to send an intent
            // "{oid}" in the organization's community URL is replaced with this contact's oid. A
            // contact without an oid keeps the URL as it is; without a URL the body below stays empty.
            String communityLandingPage = _obvonorService.getDnaResponse().getOrgCommunityUrl();
            if(communityLandingPage != null && _contact.getOid() != null)
                communityLandingPage = communityLandingPage.replace("{oid}", _contact.getOid());
            String orgNameFull = _obvonorService.getDnaResponse().getOrgNameFull();

            String emailTo = "";
            // The recipient is the first row of the email section. _emailListAdapter stays null
            // until the contact request has built that section.
            if (_emailListAdapter != null && _emailListAdapter.getCount() > 0)
            {
                Email firstEmail = _emailListAdapter.getItem(0); //takes the very first email in the adapter list
                emailTo = firstEmail.getEmail(); //takes the string value of the first email in the list
            }

            String rawSubject = _obvonorService.getDnaResponse().getInviteDirectorySubject();
            String subject = "";
            // The subject and body stay empty when the template or a value substituted into it is
            // null.
            if(rawSubject != null && orgNameFull != null) {
                subject = rawSubject.replace("{ET.Org.NameFull}", orgNameFull);
            }

            String rawBody = _obvonorService.getDnaResponse().getInviteDirectoryBody();
            String body = "";
            if(rawBody != null && orgNameFull != null && communityLandingPage != null) {
                body = rawBody.replace("{ET.Org.NameFull}", orgNameFull).replace("{ET.Community.LandingPageUrl}", communityLandingPage);
            }

            // Each part goes through Uri.encode, so spaces, "&", "?" or "=" in the subject or body
            // cannot split the mailto query. An empty recipient leaves the address blank in the
            // mail app.
            String mailtoStr = "mailto:" + Uri.encode(emailTo) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
            Uri emailToUri = Uri.parse(mailtoStr);

            intent.setData(emailToUri);
            startActivity(Intent.createChooser(intent, getString(R.string.Send_Email)));

            //track invite sent in Mixpanel
            MixpanelEvent invitesent = new MixpanelEvent(getActivity());
            invitesent.invitesentEvent(getString(R.string.Invite_sent_event), getActivity().getApplicationContext());
        }
    }

    private class UpdateProfileClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), SuggestUpdatesActivity.class);
            intent.putExtra("EXTRA_TARGET_CONTACT_ID", _contact.getId());
            intent.putExtra("oid", _contact.getOid());

            startActivity(intent);

            MixpanelEvent dataupliftEvent = new MixpanelEvent(getActivity());
            dataupliftEvent.dataupliftEvent(getString(R.string.Data_uplift_event), getActivity().getApplicationContext());
        }
    }

    private class EmailItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            Email email = _emailListAdapter.getItem(i);
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getEmail()}); //recipient address
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.Email_Text_Header));//controls the first part of the email that is displayed on the person's client
            intent.setType("message/rfc822"); //restricts the chooser to email apps
            startActivity(Intent.createChooser(intent, getString(R.string.Send_Email))); //chooser prompts the user to select a particular sharing option
        }
    }

    private class PhoneItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            Phone phone = _phoneListAdapter.getItem(i);
            // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
            // call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone.getPhone()));
            startActivity(intent);
        }
    }

    private class AddressItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            Address address = _addressListAdapter.getItem(i);
            LatLng latLng = address.getLatLng();

            String label = _nameView.getText().toString();

            StringBuilder builder = new StringBuilder();
            if(latLng == null) //no coordinates for this address
            {
                // Without coordinates the URI points at 0,0. The form is
                // "geo:lat,lng?q=lat,lng(label)", and the label comes from the name view, so the
                // map pin carries the contact's name.
                builder.append("geo:").append(0).append(",").append(0)
                        .append("?q=").append(0).append(",").append(0)
                        .append("(").append(label).append(")");
            }
            else
            {
                builder.append("geo:").append(latLng.latitude).append(",").append(latLng.longitude)
                        .append("?q=").append(latLng.latitude).append(",").append(latLng.longitude)
                        .append("(").append(label).append(")");
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
            // startActivity throws ActivityNotFoundException when nothing handles the intent, so
            // the check comes first and a toast is shown instead.
            if(!hasAppsIntent(getActivity().getApplicationContext(), intent)) //no installed app can handle geo data
            {
                Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.No_maps_app_found), Toast.LENGTH_SHORT).show();
            }
            else //start a maps app w/ intent to view this piece of geo data
            {
                startActivity(intent);
            }
        }
    }

    public static List<ResolveInfo> getAppsForIntent(Context c, Intent i)
    {
        PackageManager pm = c.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        return pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static boolean hasAppsIntent(Context c, Intent i)
    {
        List<ResolveInfo> appInfo = getAppsForIntent(c, i);
        return appInfo != null & appInfo.size() > 0;
    }

    /**
     * Used by both the contact picture load and the LinkedIn picture load, so whichever response
     * arrives last sets the image. An answer without a bitmap, such as the immediate one of an
     * uncached load, and errors are ignored, which leaves the current image in place.
     */
    private class OnGetImageSuccess implements ImageLoader.ImageListener
    {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
        {
            if(response.getBitmap() != null)
                _profileImage.setImageBitmap(response.getBitmap());
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
        }
    }

    private class GetContactCallback extends DefaultCallback<Contact>
    {
        @Override
        public void onSuccess(Contact response) //response is the Contact that has been returned
        {
            //if this fragment is not added to an activity, then there is no screen to show the contact details on
            if(!isAdded())
                return;

            String userId = response.getUserId();
            // Only other info is taken from the full contact. The phone, email and address
            // sections below read the lists already on _contact.
            _contact.setOtherInfoList(response.getOtherInfoList()); //copy other info from the full contact

            // Deceased contacts get no other info, phone, email or address sections.
            if (!_contact.getDeceased())
            {
                initOtherInfoView(); //show other info
                initPhoneView(); //show phone
                initEmailView(); //show email
                initAddressView(); // show address
            }

            //check to see if the contact has an active user id.
            if ((userId == null || userId.isEmpty()) && !_contact.getEmailList().isEmpty() && !_contact.getDeceased()) //if the contact has no user id, has a non empty email list, and isn't deceased
            {
                _inviteToAppButton.setVisibility(View.VISIBLE); //show the invite button
            } else
            {
                _inviteToAppButton.setVisibility(View.GONE); //otherwise don't show the invite button
            }

            // While the signed-in user's contact is unknown, this block leaves the notice as it
            // is.
            if(_contactService.getUserContact() != null) { //only if the current user's contact is known
                if(_contactService.getUserContact().getPrivate() && isMyProfile()) { //if my profile is private and this is my profile
                    _profileHideView.setVisibility(View.VISIBLE); //..show the hidden profile notice
                } else { //otherwise
                    _profileHideView.setVisibility(View.GONE); // hide the notice
                }
            }
            /*Show the hidden profile notice when the contact is private and the user has a role in this organization
            that can see private data. */
            for(Affiliation affiliation : _authService.getCurrentUser().getAffiliationList()) //for each affiliation of the logged in user
            {
                if(_authService.getOrganization().getId().equals(affiliation.getOrganization().getId()) && _contact.getPrivate()) //if the affiliation belongs to the current organization AND the contact is private
                {
                    for(AffiliationRole affiliationRole : affiliation.getAffiliationRoleList())
                    {
                        if(affiliationRole.getRole().isCanSeePrivateData()) //if the affiliationRole has permission to see private data
                        {
                            _profileHideView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    private class GetLinkedInObjectCallback extends DefaultCallback<LinkedInObject>
    {
        @Override
        public void onSuccess(LinkedInObject response)
        {
            //if this fragment is not added to an activity, then the profile picture should not even be attempted to be rendered
            if(isAdded())
            {
                renderProfilePicture(response);
                // Deceased contacts keep the contact-based header and get no social or LinkedIn
                // employment sections. This matches GetContactCallback, which skips the detail
                // sections for them.
                if (!_contact.getDeceased())
                {
                    if (response != null && response.getLinkedInProperties() != null) //if you have a LinkedIn response with properties, then update the default contact header info w/ the information from this response
                    {
                        renderHeaderText(response); //update the default header text with whatever this is
                    }
                    renderSocialView(response);  //render the social view
                    renderEmploymentHistoryView(response); //add employment data if you have it
                }

                //turn off progress bar
                _androidManager.setProgressBarVisibility(false);
            }
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            _androidManager.setProgressBarVisibility(false);
            // As in onSuccess, a detached fragment renders nothing and deceased contacts get no
            // social section.
            if(isAdded() && !_contact.getDeceased())
                renderSocialView(null); //pass null if you didn't find any LinkedIn data (e.g. if the response returned a failure)

            super.onFailure(response);
        }
    }

    /**
     * Returns true when every number is null, and for an empty list. An empty string counts as
     * present here; the removal loop in initPhoneView drops those afterwards.
     */
    public boolean checkPhoneListEmpty(List<Phone> phoneList) {
        for(Phone phone : phoneList) {
            if(phone.getPhone() != null) {
                return false;
            }
        }
        return true;
    }

    public boolean checkEmailListEmpty(List<Email> emailList) {
        for(Email email : emailList) {
            if(email.getEmail() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A single non-null city, country, state, zip code or type marks the list as not empty.
     */
    public boolean checkAddressListEmpty(List<Address> addressList) {
            for(Address address : addressList) {
                if(address.getCity() != null || address.getCountry() != null ||
                        address.getState() != null || address.getZipCode() != null || address.getType() != null) {
                    return false;
                }
            }
            return true;
    }

    public boolean checkEducationListEmpty(List<Education> educationList) {
        for(Education education : educationList) {
            if(education.getDegreeKey() != null || education.getMajor() != null ||
                    education.getSchoolName() != null || education.getYear() != null) {
                return false;
            }
        }
        return true;
    }

    public boolean checkEmploymentHistoryListEmpty(List<Employment> employmentList) {
        for(Employment employment: employmentList) {
            if(employment.getCompany() != "" || employment.getTitle() != "" ||
                    employment.getIndustry() != "") {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when every entry has zero values. getValueList is expected to be non-null.
     */
    public boolean checkOtherInfoListEmpty(List<OtherInfo> otherInfoList) {
        for(OtherInfo otherInfo: otherInfoList) {
            if (otherInfo.getValueList().size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells renderEmploymentHistoryView whether LinkedIn positions are already listed.
     */
    private boolean checkHasLinkedInPosition()
    {
        for(int i = 0; i < _employmentAdapter.getCount(); i++)
        {
            Employment employment = _employmentAdapter.getItem(i);
            if(employment.isFromLinkedIn())
                return true;
        }

        return false;
    }
}
