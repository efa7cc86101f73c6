/*
 * Backs a list widget with Address entries, one row per entry built from the listitem_address
 * layout. getView either inflates a fresh row and looks up its views once into a ViewHolder kept
 * in the row's tag, or takes that holder back from a recycled row. It then fills in the type
 * label, the address text from toString and the privacy styling. The constructor keeps the list it
 * is given, and positions index straight into it.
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
import com.obvonor.obvonor.models.Address;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    private final Context _context;
    private final List<Address> _addressList;
    private final LayoutInflater _layoutInflater;

    public AddressListAdapter(final Context context, final List<Address> addressList) {
        _context = context;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._addressList = addressList;
    }

    @Override
    public int getCount() {
        return _addressList.size();
    }

    @Override
    public Address getItem(int position) {
        return _addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular address.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = _layoutInflater.inflate(R.layout.listitem_address, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._typeView = (TextView) rowView.findViewById(R.id.type);
            viewHolder._addressView = (TextView) rowView.findViewById(R.id.address);
            viewHolder._imageView = (ImageView) rowView.findViewById(R.id.suppressed);
            // Saved on first inflation, before any greying, so public rows can restore the colours
            // the layout gave.
            viewHolder._defaultTextColors = viewHolder._addressView.getTextColors();
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Address address = getItem(position);
        String addressType = address.getType();

        // Only null hides the label; an empty type still leaves the label visible with no text.
        if (addressType == null) {
            viewHolder._typeView.setVisibility(View.GONE);
        } else {
            viewHolder._typeView.setVisibility(View.VISIBLE);
            viewHolder._typeView.setText(address.getType());
        }

        // Private addresses are greyed and show the suppressed icon. Others get the layout's
        // colour back and no icon, as the row may have shown a private address.
        if (address.isPrivate()) {
            viewHolder._addressView.setTextColor(_context.getResources().getColor(R.color.grey));
            viewHolder._imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder._addressView.setTextColor(viewHolder._defaultTextColors);
            viewHolder._imageView.setVisibility(View.GONE);
        }

        viewHolder._addressView.setText(address.toString());
        // On a recycled row this stores the same holder again.
        rowView.setTag(viewHolder);

        return rowView;
    }

    /**
     * Caches the row's views and the address view's original colours so rebinding skips
     * findViewById.
     */
    private class ViewHolder {
        TextView _typeView;
        TextView _addressView;
        ImageView _imageView;
        ColorStateList _defaultTextColors;
    }
}
