package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IBitmapManager;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.models.LinkedInPositions;
import com.obvonor.obvonor.models.LinkedInProperties;

import java.util.List;

/**
 * A list adapter for populating LinkedIn connection list items.
 */
public class LinkedInDirectoryListAdapter extends BaseAdapter {
  /**
   * The context supplies the inflater; the bitmap manager supplies the image loader for the
   * profile pictures.
   */
  private final Context      _context;
  private final LayoutInflater _layoutInflater;

  /**
   * Held by reference and read on every call, so it must not be null.
   */
  private List<LinkedInObject> _connections;


  private IBitmapManager _bitmapManager;

  /**
   * Constructor for the list adapter. Accepts the list items in parameter.
   */
  public LinkedInDirectoryListAdapter(final Context context, final List<LinkedInObject> obj) {
    _context = context;
    _layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _bitmapManager = ApplicationManagers.getInstance().getBitmapManager();

    _connections = obj;
  }

  @Override public int getCount() {
    return _connections.size();
  }

  @Override public LinkedInObject getItem(int position) {
    return _connections.get(position);
  }

  /**
   * The row position doubles as the id, so an id stays tied to an item only while the list order
   * is unchanged.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * Populates a list item view.
   *
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    // A recycled row carries its holder as its tag, because the tag is set at the end of every
    // call. Only freshly inflated rows need the lookups below.
    if (convertView == null) {
      // init view
      convertView = _layoutInflater.inflate(R.layout.listitem_linkedin_directory, null);

      // init view holder stuff
      viewHolder = new ViewHolder();
      viewHolder._userImage = (NetworkImageView) convertView.findViewById(R.id.user_image);
      viewHolder._name = (TextView) convertView.findViewById(R.id.name);
      viewHolder._position = (TextView) convertView.findViewById(R.id.position);

    } else {
      // fetch view holder
      viewHolder = (ViewHolder) convertView.getTag();
    }

    LinkedInProperties connection = getItem(position).getLinkedInProperties();
    // render stuff
    renderName(connection, viewHolder);
    renderPosition(connection, viewHolder);
    renderProfilePicture(connection, viewHolder);

    convertView.setTag(viewHolder);
    return convertView;
  }

  /**
   * Render name.
   */
  private void renderName(LinkedInProperties connection, ViewHolder viewHolder) {
    String firstName = connection.getFirstName();
    String lastName  = connection.getLastName();
    // String concatenation turns a null part into the text "null", e.g. "Ann" with a null last
    // name shows "Ann null".
    String name = firstName + " " + lastName;
    viewHolder._name.setText(name);
  }

  /**
   * Render position.
   */
  private void renderPosition(LinkedInProperties connection, ViewHolder viewHolder) {
    List<LinkedInPositions> positionList = connection.getLinkedInPositionList();
    // Only the first entry of the position list supplies the title; with none the text is
    // cleared, as the row may have shown another connection. The list itself must not be null.
    if (positionList.size() > 0) {
      String title = connection.getLinkedInPositionList().get(0).getTitle();
      viewHolder._position.setText(title);
    } else {
      viewHolder._position.setText("");
    }
  }

  /**
   * Render profile picture.
   */
  private void renderProfilePicture(LinkedInProperties connection, ViewHolder viewHolder) {
    // The default and error images are set on every bind because the row may be recycled. The
    // default shows while loading and the error image shows if the load fails.
    viewHolder._userImage.setDefaultImageResId(R.drawable.default_avatar);
    viewHolder._userImage.setErrorImageResId(R.drawable.default_avatar);
    String imageUrl = connection.getPictureUrl();
    // A null or empty URL is passed on as null. NetworkImageView then cancels any pending request
    // and shows the default image.
    if(imageUrl != null && !imageUrl.isEmpty()){
      viewHolder._userImage.setImageUrl(imageUrl, _bitmapManager.getImageLoader());
    } else {
      viewHolder._userImage.setImageUrl(null, _bitmapManager.getImageLoader());
    }
  }

  /**
   * View holder for the list items.
   */
  static class ViewHolder{
    NetworkImageView _userImage;
    TextView _name;
    TextView _position;
  }


}
