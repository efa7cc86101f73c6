package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.DNAModule;
import com.obvonor.obvonor.models.NavMenuItem;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.List;

/**
 * Adapter for the different navigation menu buttons in the side menu.
 */
public class NavButtonListAdapter extends BaseAdapter {
  private final Context      _context;
  private final LayoutInflater _layoutInflater;
  private List<NavMenuItem> _navMenuItemList;
  private IObvonorService _obvonorService;
  /**
   * Title for the NEARBY_ALUMNI entry. It starts as the bundled string and may be replaced from
   * the DNA response.
   */
  private String _constituentLabel;

  /**
   * ViewHolder for the nav menu item.
   */
  class ViewHolder {
    private TextView _titleView;
    private ImageView _iconView;
  }

  /**
   * Constructor to initialize the menu buttons in the side menu.
   *
   * @param context - application context.
   * @param navMenuItemList - list of navigation menu items to initialize the menu buttons
   */
  public NavButtonListAdapter(final Context context, final List<NavMenuItem> navMenuItemList) {
    _context = context;
    _navMenuItemList = navMenuItemList;
    _layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _obvonorService = DomainServices.getInstance().getObvonorService();
    _constituentLabel = _context.getString(R.string.alumni_nearby);
    // Walks to the first submodule of the first submodule of the first module. An empty list at
    // any level keeps the bundled label, but the response and each list must not be null.
    List<DNAModule> modules = _obvonorService.getDnaResponse().getModuleList();

    if(modules.size() > 0){
      List<DNAModule> submodules = modules.get(0).getSubmodules();
      if(submodules.size() > 0){
        List<DNAModule> submodules2 = submodules.get(0).getSubmodules();
        if(submodules2.size() > 0){
          // If this label is null, getView falls back to the item's name resource.
          _constituentLabel = submodules2.get(0).getLabel();
        }
      }
    }
  }

  @Override public int getCount() {
    return _navMenuItemList.size();
  }

  @Override public NavMenuItem getItem(int position) {
    return _navMenuItemList.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    final NavMenuItem navMenuItem = getItem(position);
    ViewHolder viewHolder;
    // The assignment inside the condition also fetches the holder. A recycled view with no tag is
    // treated like no view, so a new row is inflated.
    if(convertView == null || (viewHolder = (ViewHolder) convertView.getTag()) == null) {
      viewHolder = new ViewHolder();
      convertView = _layoutInflater.inflate(R.layout.listitem_nav_menu, null);
      viewHolder._iconView = (ImageView) convertView.findViewById(R.id.icon);
      viewHolder._titleView = (TextView) convertView.findViewById(R.id.title);
      convertView.setTag(viewHolder);
    }

    viewHolder._iconView.setImageResource(navMenuItem.getIconRes());
    // there is a special case where we want the Alumni Nearby label to be driven by the dna api
    if(navMenuItem.equals(NavMenuItem.NEARBY_ALUMNI) && _constituentLabel != null) {
      viewHolder._titleView.setText(_constituentLabel);
    } else {
      viewHolder._titleView.setText(navMenuItem.getNameRes());
    }

    return convertView;
  }
}
