/*
 * Shows email entries, one row each with a type label and the address, greying private ones and
 * marking them with the suppressed icon. A null or empty type or address hides its view. Rows are
 * recycled through a ViewHolder kept in the row's tag, so every call sets visibility and colour
 * again rather than relying on the row's last state.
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
import com.obvonor.obvonor.models.Email;

import java.util.List;

public class EmailListAdapter extends BaseAdapter {
    private final Context _context;
    private final LayoutInflater _layoutInflater;
    private final List<Email> _emailList;

    public EmailListAdapter(final Context context, final List<Email> emailList) {
        _context = context;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._emailList = emailList;
    }

    @Override
    public int getCount() {
        return _emailList.size();
    }

    @Override
    public Email getItem(int position) {
        return _emailList.get(position);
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
            rowView = _layoutInflater.inflate(R.layout.listitem_email, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._typeView = (TextView) rowView.findViewById(R.id.type);
            viewHolder._emailView = (TextView) rowView.findViewById(R.id.email);
            viewHolder._imageView = (ImageView) rowView.findViewById(R.id.suppressed);
            // Captured from the email view on first inflation, before any greying, so public rows
            // can restore it.
            viewHolder._defaultTextColors = viewHolder._emailView.getTextColors();

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Email email = getItem(position);
        String type = email.getType();

        // A null or empty type hides the label; any other value shows it again, since a recycled
        // row may have hidden it.
        if (type == null || type.isEmpty()) {
            viewHolder._typeView.setVisibility(View.GONE);
        } else {
            viewHolder._typeView.setVisibility(View.VISIBLE);
            viewHolder._typeView.setText(type);
        }

        String emailAddress = email.getEmail();

        // An entry with no address still gets the privacy styling below, applied to the hidden
        // view.
        if (emailAddress == null || emailAddress.isEmpty()) {
            viewHolder._emailView.setVisibility(View.GONE);
        } else {
            viewHolder._emailView.setVisibility(View.VISIBLE);
            viewHolder._emailView.setText(emailAddress);
        }

        // Private emails grey the address and show the suppressed icon. Others get the layout's
        // colour back and no icon, as the row may have shown a private email.
        if (email.isPrivate()) {
            viewHolder._emailView.setTextColor(_context.getResources().getColor(R.color.grey));
            viewHolder._imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder._emailView.setTextColor(viewHolder._defaultTextColors);
            viewHolder._imageView.setVisibility(View.GONE);
        }

        rowView.setTag(viewHolder);

        return rowView;
    }

    /**
     * Caches the row's views and the address view's original colours so rebinding skips
     * findViewById.
     */
    private class ViewHolder {
        TextView _typeView;
        TextView _emailView;
        ImageView _imageView;
        ColorStateList _defaultTextColors;
    }
}
