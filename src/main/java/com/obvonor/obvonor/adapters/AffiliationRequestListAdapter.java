/*
 * Shows one editable field per AffiliationRequestParams, with the parameter key as a hint, and
 * copies what the user types back into that object. The copy happens in a focus listener, so text
 * is stored only when the field gains or loses focus. Text in a field that still has focus has not
 * yet reached its object. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.AffiliationRequestParams;

import java.util.List;

public class AffiliationRequestListAdapter extends BaseAdapter {
    private final Context _context;
    private final List<AffiliationRequestParams> _requestParamsList;
    private final LayoutInflater _layoutInflater;

    public AffiliationRequestListAdapter(final Context context, final List<AffiliationRequestParams> requestParamsList) {
        _context = context;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._requestParamsList = requestParamsList;
    }

    @Override
    public int getCount() {
        return _requestParamsList.size();
    }

    @Override
    public AffiliationRequestParams getItem(int position) {
        return _requestParamsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = _layoutInflater.inflate(R.layout.listitem_affiliationrequestparams, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._paramsText = (EditText) rowView.findViewById(R.id.params_et);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Final so the anonymous focus listener below can capture it and write to this item.
        final AffiliationRequestParams requestParam = getItem(position);

        // The key is shown only as a hint. The field shows this parameter's stored value, empty
        // until one is stored, so a recycled row drops the text typed for another parameter.
        viewHolder._paramsText.setHint(requestParam.getRequestParamKey());
        viewHolder._paramsText.setText(requestParam.getRequestParamValue());
        rowView.setTag(viewHolder);
        // Set on every bind, replacing any earlier listener, so a recycled field writes into the
        // item it now shows rather than the one it showed before.
        viewHolder._paramsText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener runs on both gaining and losing focus and ignores hasFocus, so the
                // current text is saved either way.
                EditText param = (EditText)v;
                requestParam.setRequestParamValue(param.getText().toString());
            }
        });
        return rowView;
    }

    private class ViewHolder {
        EditText _paramsText;
    }
}
