/*
 * Lists phone numbers, one row each, with an optional type label, the number, and a suppressed
 * icon for private numbers. getView inflates a row only when none is recycled and caches its views
 * in a ViewHolder kept as the tag. The number's original text colours are cached there too. Every
 * shown property is then set on each bind, and a missing type or number is hidden, so nothing from
 * a row's earlier phone stays visible.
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
import com.obvonor.obvonor.models.Phone;

import java.util.List;

/**
 * List adapter for a list of phones. Private phones are greyed out
 * and marked as suppressed.
 */
public class PhoneListAdapter extends BaseAdapter {
  private final Context _context;
  private final LayoutInflater _layoutInflater;
  private final List<Phone> _phoneList;

  private class ViewHolder{
    TextView _typeView;
    TextView _phoneView;
    ImageView _imageView;
    ColorStateList _defaultTextColors;
  }

  public PhoneListAdapter(final Context context, final List<Phone> phoneList) {
    _context = context;
    _layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _phoneList = phoneList;
  }

  @Override public int getCount() {
    return _phoneList.size();
  }

  @Override public Phone getItem(int position) {
    return _phoneList.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if(convertView == null) {
      convertView = _layoutInflater.inflate(R.layout.listitem_phone, null);
      viewHolder = new ViewHolder();
      viewHolder._typeView = (TextView)convertView.findViewById(R.id.type);
      viewHolder._phoneView = (TextView)convertView.findViewById(R.id.phone);
      viewHolder._imageView = (ImageView) convertView.findViewById(R.id.suppressed);
      // Read right after inflation, before any grey can be applied, so the holder keeps the
      // layout's own colours for restoring non-private numbers.
      viewHolder._defaultTextColors = viewHolder._phoneView.getTextColors();
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    Phone phone = getItem(position);

    String type = phone.getType();

    // A null or empty type hides the label entirely (GONE takes no space) rather than showing
    // blank text; a type such as "Mobile" is shown as is.
    if(type != null && !type.isEmpty()) {
      viewHolder._typeView.setVisibility(View.VISIBLE);
      viewHolder._typeView.setText(type);
    } else {
      viewHolder._typeView.setVisibility(View.GONE);
    }

    String number = phone.getPhone();

    // The number follows the same rule, so a phone with no number shows only its type and, if
    // private, the icon.
    if(number != null && !number.isEmpty()) {
      viewHolder._phoneView.setVisibility(View.VISIBLE);
      viewHolder._phoneView.setText(number);
    } else {
      viewHolder._phoneView.setVisibility(View.GONE);
    }

    // A private number is drawn grey and shows the suppressed icon. Any other gets the layout's
    // colour back and no icon, as the row may have shown a private number.
    if(phone.isPrivate()) {
      viewHolder._phoneView.setTextColor(_context.getResources().getColor(R.color.grey));
      viewHolder._imageView.setVisibility(View.VISIBLE);
    } else {
      viewHolder._phoneView.setTextColor(viewHolder._defaultTextColors);
      viewHolder._imageView.setVisibility(View.GONE);
    }

    convertView.setTag(viewHolder);
    return convertView;
  }
}
