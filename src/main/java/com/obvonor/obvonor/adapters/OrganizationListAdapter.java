/*
 * Displays each LegacyOrganization as a row showing only its name. ArrayAdapter supplies the count
 * and item lookup over the list given to the constructor. Only getView is overridden: it inflates
 * a row once, then reuses it through a ViewHolder kept in the view's tag.
 */
package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.LegacyOrganization;

import java.util.List;

/**
 * List adapter for displaying organizations.
 */
public class OrganizationListAdapter extends ArrayAdapter<LegacyOrganization> {
  private LayoutInflater _layoutInflater;

  private class ViewHolder {
    private TextView _organizationNameView;
  }

  public OrganizationListAdapter(final Context context, final List<LegacyOrganization> organizationList) {
    super(context, R.layout.listitem_organization, organizationList);
    _layoutInflater = (LayoutInflater)context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override public View getView(final int position, View convertView, final ViewGroup parent) {
    ViewHolder viewHolder;

    if(convertView == null) {
      viewHolder = new ViewHolder();
      // Passing the parent with attachToRoot false gives the row its layout parameters from the
      // list without adding it there; the list adds the row itself.
      convertView = _layoutInflater.inflate(R.layout.listitem_organization, parent, false);
      viewHolder._organizationNameView = (TextView)convertView.findViewById(R.id.organization_name);
    } else {
      viewHolder = (ViewHolder)convertView.getTag();
    }

    LegacyOrganization organization = getItem(position);
    viewHolder._organizationNameView.setText(organization.getName());
    convertView.setTag(viewHolder);
    return convertView;
  }
}
