/*
 * Shows work history entries, one row each with job title, company and industry, an icon for
 * entries from LinkedIn, and privacy styling. A null or empty field hides its view. Private
 * entries grey the title and each non-empty company or industry, and show the suppressed icon plus
 * a blank marker beside each greyed field. Public entries restore the title's original colours and
 * hide the icon and markers. addEmployment appends to the list, which is held by reference.
 */
package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.Employment;

import java.util.List;

public class EmploymentAdapter extends BaseAdapter {
    private final Context _context;
    private final LayoutInflater _layoutInflater;
    /**
     * Held by reference; addEmployment adds to it in place, so the caller's list changes too.
     */
    private final List<Employment> _employmentList;

    public EmploymentAdapter(Context context, List<Employment> employmentList) {
        _context = context;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._employmentList = employmentList;
    }

    @Override
    public int getCount() {
        return _employmentList.size();
    }

    @Override
    public Employment getItem(int position) {
        return _employmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow slots, not entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = _layoutInflater.inflate(R.layout.listitem_work_history, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._jobTitleView = (TextView) rowView.findViewById(R.id.job_title);
            viewHolder._companyView = (TextView) rowView.findViewById(R.id.company);
            viewHolder._industryView = (TextView) rowView.findViewById(R.id.industry);
            viewHolder._linkedInIcon = (ImageView) rowView.findViewById(R.id.linkedin_icon);
            viewHolder._imageView = (ImageView) rowView.findViewById(R.id.suppressed);
            viewHolder._companyblankView = (TextView) rowView.findViewById(R.id.company_blank);
            viewHolder._industryblankView = (TextView) rowView.findViewById(R.id.industry_blank);
            // Taken from the job title before any greying; public rows later apply it to title,
            // company and industry alike.
            viewHolder._defaultTextColors = viewHolder._jobTitleView.getTextColors();

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Employment work = getItem(position);

        // Each getter is called once for the test and again for the text. A null or empty title
        // hides the view.
        if (work.getTitle() == null || work.getTitle().isEmpty()) {
            viewHolder._jobTitleView.setVisibility(View.GONE);
        } else {
            viewHolder._jobTitleView.setText(work.getTitle());
            viewHolder._jobTitleView.setVisibility(View.VISIBLE);
        }
        if (work.getCompany() == null || work.getCompany().isEmpty()) {
            viewHolder._companyView.setVisibility(View.GONE);
        } else {
            viewHolder._companyView.setText(work.getCompany());
            viewHolder._companyView.setVisibility(View.VISIBLE);
        }
        if (work.getIndustry() == null || work.getIndustry().isEmpty()) {
            viewHolder._industryView.setVisibility(View.GONE);
        } else {
            viewHolder._industryView.setText(work.getIndustry());
            viewHolder._industryView.setVisibility(View.VISIBLE);
        }

        // Private entries grey the title and show the suppressed icon. Company and industry are
        // greyed and get a blank marker only when they have text. Other entries get the layout's
        // colours back and no icon or markers, as the row may have shown a private entry.
        if (work.isPrivate()) {
            //grey out title
            viewHolder._jobTitleView.setTextColor(_context.getResources().getColor(R.color.grey));
            viewHolder._imageView.setVisibility(View.VISIBLE);
            //grey out other fields
            if (work.getCompany() == null || work.getCompany().isEmpty()) {
                // Hides the company view again, though it was already hidden above, and hides its
                // marker, which a recycled row may have shown.
                viewHolder._companyView.setVisibility(View.GONE);
                viewHolder._companyblankView.setVisibility(View.GONE);
            } else {
                // For example, a private entry with a company but no industry shows the company
                // greyed with its marker, while the industry view and its marker stay hidden.
                viewHolder._companyView.setTextColor(_context.getResources().getColor(R.color.grey));
                viewHolder._companyblankView.setVisibility(View.VISIBLE);
            }
            if (work.getIndustry() == null || work.getIndustry().isEmpty()) {
                viewHolder._industryView.setVisibility(View.GONE);
                viewHolder._industryblankView.setVisibility(View.GONE);
            } else {
                viewHolder._industryView.setTextColor(_context.getResources().getColor(R.color.grey));
                viewHolder._industryblankView.setVisibility(View.VISIBLE);
            }
        } else {
            // Company and industry get the title's colours, since only the title's were saved.
            viewHolder._jobTitleView.setTextColor(viewHolder._defaultTextColors);
            viewHolder._companyView.setTextColor(viewHolder._defaultTextColors);
            viewHolder._industryView.setTextColor(viewHolder._defaultTextColors);
            viewHolder._imageView.setVisibility(View.GONE);
            viewHolder._companyblankView.setVisibility(View.GONE);
            viewHolder._industryblankView.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not it shows.
        viewHolder._linkedInIcon.setVisibility(work.isFromLinkedIn() ? View.VISIBLE : View.INVISIBLE);
        rowView.setTag(viewHolder);

        return rowView;
    }

    /**
     * Adds to the end without notifying, so the list redraws only once the adapter is notified.
     */
    public void addEmployment(Employment employment) {
        _employmentList.add(employment);
    }

    /**
     * Caches the row's views and the title's original colours so rebinding skips findViewById.
     */
    private class ViewHolder {
        TextView _jobTitleView;
        TextView _companyView;
        TextView _industryView;
        ImageView _linkedInIcon;
        ImageView _imageView;
        TextView _companyblankView;
        TextView _industryblankView;
        ColorStateList _defaultTextColors;
    }
}
