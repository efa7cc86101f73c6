/*
 * Shows filter options, one row each with the option's value, a checkmark when it is selected and
 * its count in parentheses. It passes the same list it stores to CustomArrayAdapter, so getItem
 * comes from the superclass while getFilterOptionList returns the stored reference. Rows are
 * recycled through a ViewHolder kept in the row's tag.
 */
package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.FilterOption;

import java.util.List;

public class FieldListAdapter extends CustomArrayAdapter<FilterOption> {
    private LayoutInflater _layoutInflater;
    private List<FilterOption> _filterOptionList;

    public FieldListAdapter(Context context, List<FilterOption> filterOptionList) {
        super(context, R.layout.listitem_field, filterOptionList);
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._filterOptionList = filterOptionList;
    }

    private class ViewHolder {
        TextView _fieldValueView;
        TextView _selectedNumberView;
        ImageView _checkmarkView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            // Inflated with no parent, so layout parameters on the layout's root are not applied.
            rowView = _layoutInflater.inflate(R.layout.listitem_field, null);
            viewHolder = new ViewHolder();
            viewHolder._fieldValueView = (TextView) rowView.findViewById(R.id.field);
            viewHolder._selectedNumberView = (TextView) rowView.findViewById(R.id.selected_number);
            viewHolder._checkmarkView = (ImageView) rowView.findViewById(R.id.checkmark);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        FilterOption field = this.getItem(position);
        viewHolder._fieldValueView.setText(field.getValue());
        // INVISIBLE rather than GONE keeps the checkmark's space, so selecting an option leaves
        // the row's layout unchanged.
        viewHolder._checkmarkView.setVisibility(field.isSelected() ? View.VISIBLE : View.INVISIBLE);

        // Only counts of zero or more are written. For example, a count of 3 shows " (3)". A
        // negative count clears the text.
        if (field.getCount().intValue() >= 0) {
            viewHolder._selectedNumberView.setText(" (" + field.getCount() + ")");
        } else {
            viewHolder._selectedNumberView.setText("");
        }

        rowView.setTag(viewHolder);

        return rowView;
    }
    
    /**
     * Returns the list object passed to the constructor, not a copy.
     */
    public List<FilterOption> getFilterOptionList() {
    	return _filterOptionList;
    }
}
