/*
 * Shows education entries, one row each with school name, degree key, major and class year. A
 * field that is null or empty has its view hidden, so a row shows only what the entry has. Private
 * entries grey the school name and every non-empty field and show the suppressed icon, with a
 * blank marker beside each greyed field. Rows are recycled through a ViewHolder in the tag, so
 * each call sets visibility and colour again on every view it uses.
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
import com.obvonor.obvonor.models.Education;

import java.util.List;

public class EducationListAdapter extends BaseAdapter {
    private final Context _context;
    private final LayoutInflater _layoutInflater;
    /**
     * Held by reference; positions index straight into it.
     */
    private final List<Education> _educationList;


    public EducationListAdapter(Context context, List<Education> educationList) {
        _context = context;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._educationList = educationList;
    }

    @Override
    public int getCount() {
        return _educationList.size();
    }

    @Override
    public Education getItem(int position) {
        return _educationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            // Inflated with no parent, so layout parameters on the layout's root are not applied.
            rowView = _layoutInflater.inflate(R.layout.listitem_education, null);
            viewHolder = new ViewHolder();
            viewHolder._schoolName = (TextView) rowView.findViewById(R.id.school_name);
            viewHolder._degreeKeyView = (TextView) rowView.findViewById(R.id.degree_key);
            viewHolder._majorView = (TextView) rowView.findViewById(R.id.major);
            viewHolder._classYear = (TextView) rowView.findViewById(R.id.class_year);
            viewHolder._imageView = (ImageView) rowView.findViewById(R.id.suppressed);
            viewHolder._majorblank = (TextView) rowView.findViewById(R.id.major_blank);
            viewHolder._degreeblank = (TextView) rowView.findViewById(R.id.degree_blank);
            viewHolder._classyearblank = (TextView) rowView.findViewById(R.id.class_year_blank);
            // Taken from the school name before any greying, and later applied to all four fields
            // on public rows.
            viewHolder._defaultTextColors = viewHolder._schoolName.getTextColors();

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Education education = getItem(position);
        String schoolName = education.getSchoolName();

        // A null or empty name hides the view; otherwise the view is made visible again, since a
        // recycled row may have hidden it.
        if (schoolName == null || schoolName.isEmpty()) {
            viewHolder._schoolName.setVisibility(View.GONE);
        } else {
            viewHolder._schoolName.setVisibility(View.VISIBLE);
            viewHolder._schoolName.setText(schoolName);
        }

        // Kept in a local, as are major and class year, so the privacy branch below tests the same
        // values that decided visibility.
        String degreeKey = education.getDegreeKey();

        if (degreeKey == null || degreeKey.isEmpty()) {
            viewHolder._degreeKeyView.setVisibility(View.GONE);
        } else {
            viewHolder._degreeKeyView.setVisibility(View.VISIBLE);
            viewHolder._degreeKeyView.setText(degreeKey);
        }

        String major = education.getMajor();

        if (major == null || major.isEmpty()) {
            viewHolder._majorView.setVisibility(View.GONE);
        } else {
            viewHolder._majorView.setVisibility(View.VISIBLE);
            viewHolder._majorView.setText(major);
        }

        String classYear = education.getYear();
        if (classYear == null || classYear.isEmpty()) {
            viewHolder._classYear.setVisibility(View.GONE);
        } else {
            viewHolder._classYear.setVisibility(View.VISIBLE);
            viewHolder._classYear.setText(classYear);
        }

        // Private entries grey the school name and show the suppressed icon. Each non-empty field
        // is also greyed and gets its blank marker. Other entries get the layout's colours back
        // and no icon or markers, as the row may have shown a private entry.
        if (education.isPrivate()) {
            // The school name turns grey whether or not it is shown, because its visibility was
            // already decided above.
            viewHolder._schoolName.setTextColor(_context.getResources().getColor(R.color.grey));
            viewHolder._imageView.setVisibility(View.VISIBLE);
            //grey out other fields
            if (degreeKey == null || degreeKey.isEmpty()) {
                // The degree view was already hidden above, so only its marker needs hiding here.
                viewHolder._degreeblank.setVisibility(View.GONE);
            } else {
                viewHolder._degreeKeyView.setTextColor(_context.getResources().getColor(R.color.grey));
                viewHolder._degreeblank.setVisibility(View.VISIBLE);
            }
            if (major == null || major.isEmpty()) {
                viewHolder._majorblank.setVisibility(View.GONE);
            } else {
                // For example, a private entry with major "Physics" and an empty year shows the
                // major greyed with its marker, while the year view and its marker stay hidden.
                viewHolder._majorView.setTextColor(_context.getResources().getColor(R.color.grey));
                viewHolder._majorblank.setVisibility(View.VISIBLE);
            }
            // The class year follows the same rule: it is greyed and gets its marker only when it
            // has text.
            if (classYear == null || classYear.isEmpty()) {
                viewHolder._classyearblank.setVisibility(View.GONE);
            } else {
                viewHolder._classYear.setTextColor(_context.getResources().getColor(R.color.grey));
                viewHolder._classyearblank.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder._schoolName.setTextColor(viewHolder._defaultTextColors);
            viewHolder._degreeKeyView.setTextColor(viewHolder._defaultTextColors);
            viewHolder._majorView.setTextColor(viewHolder._defaultTextColors);
            viewHolder._classYear.setTextColor(viewHolder._defaultTextColors);
            viewHolder._imageView.setVisibility(View.GONE);
            viewHolder._degreeblank.setVisibility(View.GONE);
            viewHolder._majorblank.setVisibility(View.GONE);
            viewHolder._classyearblank.setVisibility(View.GONE);
        }

        rowView.setTag(viewHolder);
        return rowView;
    }

    /**
     * Caches the row's views and the school name's original colours so rebinding skips
     * findViewById.
     */
    private class  ViewHolder {
        TextView _schoolName;
        TextView _degreeKeyView;
        TextView _majorView;
        TextView _classYear;
        ImageView _imageView;
        TextView _majorblank;
        TextView _degreeblank;
        TextView _classyearblank;
        ColorStateList _defaultTextColors;
    }
}
