/*
 * Shows each OtherInfo entry as a row with its label and its values joined into one
 * comma-separated line. Items are read by position from the list given to the constructor. A row
 * layout is inflated only when no recycled view is offered, and the row's two text views are kept
 * in a ViewHolder stored as the view's tag.
 */
package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.OtherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for populating the other info list, showing each label with its values.
 */
public class OtherInfoListAdapter extends BaseAdapter {
  private final Context _context;
  private final LayoutInflater _layoutInflater;
  private final List<OtherInfo> _otherInfoList;

  private class ViewHolder {
    TextView _labelView;
    TextView _valuesView;
  }

  public OtherInfoListAdapter(final Context context, final List<OtherInfo> otherInfoList) {
    _context = context;
    _layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _otherInfoList = otherInfoList;
  }

  @Override public int getCount() {
    return _otherInfoList.size();
  }

  @Override public OtherInfo getItem(int position) {
    return _otherInfoList.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if(convertView == null) {
      convertView = _layoutInflater.inflate(R.layout.listitem_otherinfo, parent, false);
      viewHolder = new ViewHolder();
      viewHolder._labelView = (TextView)convertView.findViewById(R.id.label);
      viewHolder._valuesView = (TextView)convertView.findViewById(R.id.values);
    } else {
      viewHolder = (ViewHolder)convertView.getTag();
    }

    OtherInfo item = getItem(position);
    viewHolder._labelView.setText(item.getLabel());

    ArrayList<String> valueList = item.getValueList();
    // Builds the values text, putting ", " after every value but the last. For example, ["Math",
    // "Art"] gives "Math, Art" and a single value stands alone. An empty list gives an empty
    // string, which still clears text left by a recycled row.
    StringBuilder builder = new StringBuilder();

    for(int i = 0; i < valueList.size(); i ++) {
      if(i == valueList.size() - 1) { //It's the last value in the list so no comma is necessary
        builder.append(valueList.get(i).toString());
      } else {
        builder.append(valueList.get(i).toString() + ", "); //append a comma
      }

    }

    viewHolder._valuesView.setText(builder.toString());
    // The tag is set on every bind, so a newly inflated row carries its holder for later reuse.
    convertView.setTag(viewHolder);
    return convertView;
  }
}
