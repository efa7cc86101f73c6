/*
 * Lists directory contacts, each row showing the full name, first employer, first school, year and
 * a profile picture. getView reuses or builds a ViewHolder and hands it to the render methods in
 * turn. Each render method sets every view it owns on each call, so a recycled row never keeps
 * another contact's data. Pictures go through Volley's NetworkImageView with the image loader from
 * the shared bitmap manager. addContacts and clearContacts change the held list in place, and that
 * is the same list object the constructor was given.
 */
package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IBitmapManager;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.Education;
import com.obvonor.obvonor.models.Employment;
import com.obvonor.obvonor.models.LinkedIn;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.services.DomainServices;

import java.util.List;

public class DirectoryListAdapter extends BaseAdapter {
    private final Context _context;
    private final LayoutInflater _layoutInflater;
    /**
     * Held by reference and changed in place by addContacts and clearContacts, so the caller's
     * list changes with it.
     */
    private List<Contact> _contactList;
    /**
     * Looked up once at construction; every row uses its image loader.
     */
    private IBitmapManager _bitmapManager;

    static class ViewHolder {
        NetworkImageView _userImage;
        TextView _name;
        LinearLayout _schoolContainer;
        TextView _schoolName;
        LinearLayout _companyContainter;
        TextView _companyName;
        TextView _year;
    }

    public DirectoryListAdapter(Context context, List<Contact> contactList) {
        _context = context;
        _layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _bitmapManager = ApplicationManagers.getInstance().getBitmapManager();
        this._contactList = contactList;
    }

    @Override
    public int getCount() {
        return _contactList.size();

    }

    @Override
    public Contact getItem(int position) {
        return _contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            // Inflated with no parent, so layout parameters on the layout's root are not applied.
            rowView = _layoutInflater.inflate(R.layout.listitem_directory, null);

            viewHolder = new ViewHolder();
            viewHolder._userImage = (NetworkImageView) rowView.findViewById(R.id.user_image);
            viewHolder._name = (TextView) rowView.findViewById(R.id.name);
            viewHolder._schoolContainer = (LinearLayout) rowView.findViewById(R.id.school_container);
            viewHolder._schoolName = (TextView) rowView.findViewById(R.id.school);
            viewHolder._companyContainter =(LinearLayout) rowView.findViewById(R.id.company_container);
            viewHolder._companyName = (TextView) rowView.findViewById(R.id.company);
            viewHolder._year = (TextView) rowView.findViewById(R.id.year);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Contact contact = this.getItem(position);
        renderName(contact, viewHolder);
        renderEmployment(contact, viewHolder);
        renderEducation(contact, viewHolder);
        renderYear(contact, viewHolder);
        renderProfilePicture(contact, viewHolder);
        rowView.setTag(viewHolder);

        return rowView;
    }

    /**
     * Appends the given contacts after the existing ones and notifies, so the list redraws with
     * the longer data.
     */
    public void addContacts(List<Contact> currentContactList) {
        _contactList.addAll(currentContactList);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying; the widget sees the change only on a later notify, such
     * as the one in addContacts.
     */
    public void clearContacts() {
        _contactList.clear();
    }

    private void renderName(Contact contact, ViewHolder viewHolder) {
    	viewHolder._name.setText(contact.getFirstName() + " " + contact.getLastName());
    }

    private void renderEmployment(Contact contact, ViewHolder viewHolder) {
    	List<Employment> employmentList = contact.getEmploymentList();

        // Expects a non-null list. Only the first entry is shown, and an empty list hides the
        // whole company container.
        if (employmentList.size() >= 1) {
        	viewHolder._companyContainter.setVisibility(View.VISIBLE);
        	viewHolder._companyName.setText(employmentList.get(0).getCompany());
        } else {
        	viewHolder._companyContainter.setVisibility(View.GONE);
        }
    }

    private  void renderEducation(Contact contact, ViewHolder viewHolder) {
    	List<Education> educationList = contact.getEducationList();

        // Same rule as employment: the first entry's school is shown, or the container is hidden
        // when the list is empty.
        if (educationList.size() >= 1) {
        	viewHolder._schoolContainer.setVisibility(View.VISIBLE);
        	viewHolder._schoolName.setText(educationList.get(0).getSchoolName());
        } else {
        	viewHolder._schoolContainer.setVisibility(View.GONE);
        }
    }

    private void renderYear(Contact contact, ViewHolder viewHolder) {
        viewHolder._year.setText(contact.getYear());
    }

    private void renderProfilePicture(Contact contact, ViewHolder viewHolder) {
    	// set default image and error image
    	viewHolder._userImage.setDefaultImageResId(R.drawable.default_avatar);
    	viewHolder._userImage.setErrorImageResId(R.drawable.default_avatar);
        LinkedIn linkedIn = contact.getLinkedIn();
        // Fetched for every row. While it is null, no row loads a picture, whatever LinkedIn data
        // the contact has.
        LinkedInObject linkedInObject = DomainServices.getInstance().getLidsService().getLinkedInObject();

        // no LinkedIn object available, load null image
        if (linkedInObject == null) {
        	// A null URL makes NetworkImageView drop any pending request and show the default
        	// image, so a recycled row loses the previous contact's picture.
        	viewHolder._userImage.setImageUrl(null, _bitmapManager.getImageLoader());
            return;
        }

        if (linkedIn != null) {
            String profilePictureUrl = linkedIn.getPictureUrl();
        	viewHolder._userImage.setImageUrl(profilePictureUrl, _bitmapManager.getImageLoader());
        } else {
        	// A contact without LinkedIn data gets the default avatar, as in the null case above.
        	viewHolder._userImage.setImageUrl(null, _bitmapManager.getImageLoader());
        }
    }
}
