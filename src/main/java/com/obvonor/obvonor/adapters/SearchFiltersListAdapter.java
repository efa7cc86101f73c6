/*
 * Binds a list of search filters to rows whose layout depends on each filter's FilterType: a text
 * field, two select variants that summarise the chosen options, and a year range with min and max
 * fields. Edits flow back into the Filter objects. On every bind the row's old TextWatchers are
 * detached, the fields are filled from the filter, and new watchers bound to the current filter
 * are attached, so typing updates that filter in place. Range fields also get focus listeners that
 * blank a value lying outside the default bound or past the other end of the range.
 */
package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.commons.FilterType;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.RangeFilter;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.models.TextFilter;

import java.util.List;

/**
 * Adapter to display the search filters in the list.
 */
public class SearchFiltersListAdapter extends BaseAdapter {
  private Context _context;
  private LayoutInflater _layoutInflater;
  private List<Filter> _filterList;

  /**
   * The list is held by reference, and the watchers below change its Filter objects in place, so
   * whoever holds the same objects sees user edits without any callback.
   */
  public SearchFiltersListAdapter(final Context context, final List<Filter> filterList) {
    _context = context;
    _layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _filterList = filterList;
  }

  @Override public int getCount() {
    return _filterList.size();
  }

  @Override public Filter getItem(int position) {
    return _filterList.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  // Each filter type has its own layout and holder fields, so a row is recycled only for its type.
  @Override public int getViewTypeCount() {
    return FilterType.values().length;
  }

  /**
   * Returns the filter type's ordinal, which lies between 0 and getViewTypeCount() minus one as
   * the list requires. For example, all text filters share one view type, so a text row is reused
   * only for another text filter.
   */
  @Override public int getItemViewType(int position) {
    return getItem(position).getFilterType().ordinal();
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    Filter item = getItem(position);
    ViewHolder viewHolder;

    // A fresh row is inflated from the layout for the item's type, and only the holder fields that
    // layout has are looked up: the range layout gives _min and _max, the others _value.
    if(convertView == null) {
      if(item.getFilterType() == FilterType.TEXTFIELD) {
        convertView = _layoutInflater.inflate(R.layout.component_filter_textfield, parent, false);
        viewHolder = new ViewHolder();
        viewHolder._label = (TextView)convertView.findViewById(R.id.label);
        viewHolder._value = (EditText)convertView.findViewById(R.id.text);
      } else if (item.getFilterType() == FilterType.SELECTFIELD) {
        convertView = _layoutInflater.inflate(R.layout.component_filter_select, parent, false);
        viewHolder = new ViewHolder();
        viewHolder._label = (TextView)convertView.findViewById(R.id.label);
        viewHolder._value = (TextView)convertView.findViewById(R.id.value);
      } else if (item.getFilterType() == FilterType.SELECTFIELDLINKEDIN) {
        convertView = _layoutInflater.inflate(R.layout.component_filter_select_linkedin, parent, false);
        viewHolder = new ViewHolder();
        viewHolder._label = (TextView)convertView.findViewById(R.id.label);
        viewHolder._value = (TextView)convertView.findViewById(R.id.value);
      } else if (item.getFilterType() == FilterType.YEARRANGE) {
        convertView = _layoutInflater.inflate(R.layout.component_filter_range, parent, false);
        viewHolder = new ViewHolder();
        viewHolder._label = (TextView)convertView.findViewById(R.id.label);
        viewHolder._min = (EditText)convertView.findViewById(R.id.min);
        viewHolder._max = (EditText)convertView.findViewById(R.id.max);
      } else {
        viewHolder = new ViewHolder();
      }
      if(convertView != null) {
        convertView.setTag(viewHolder);
      }
    } else {
      // A recycled row comes from the same filter type as this item (see getItemViewType).
      viewHolder = (ViewHolder) convertView.getTag();
    }

    if(item.getFilterType() == FilterType.TEXTFIELD) {
      TextFilter textFilter = (TextFilter) item;
      viewHolder._label.setText(textFilter.getLabel());

      // The watcher of the filter the row showed before comes off first, so neither this text
      // nor later typing reaches that filter.
      viewHolder._value.removeTextChangedListener(viewHolder._valueWatcher);
      String queryValue = textFilter.getQueryValue();
      // A non-empty query is written into the field; otherwise the field is cleared.
      if(queryValue != null && !queryValue.isEmpty()) {
        viewHolder._value.setText(queryValue);
      } else {
        viewHolder._value.setText("");
      }

      // The new watcher is attached only after the text is set, so filling the field here doesn't
      // write back into the filter; it is kept in the holder so the next bind can detach it.
      viewHolder._valueWatcher = new TextFilterTextWatcher(textFilter);
      viewHolder._value.addTextChangedListener(viewHolder._valueWatcher);
    } else if (item.getFilterType() == FilterType.SELECTFIELD) {
      SelectFilter selectFilter = (SelectFilter) item;
      viewHolder._label.setText(item.getLabel());
      // With no options selected the row shows "ALL". Otherwise the Field_Of string is formatted
      // with the selected count, then the total option count, for example 2 and 5 when two of five
      // options are chosen.
      if(selectFilter.getSelectedOptions().size() == 0) {
        viewHolder._value.setText("ALL");
      } else {
        viewHolder._value.setText(String.format(
            _context.getString(R.string.Field_Of), selectFilter.getSelectedOptions().size(),
            selectFilter.getAllOptionsList().size()));
      }
    }  else if (item.getFilterType() == FilterType.SELECTFIELDLINKEDIN) {
      // Bound exactly like the plain select filter; only the inflated layout differs.
      SelectFilter selectFilter = (SelectFilter) item;
      viewHolder._label.setText(item.getLabel());
      if(selectFilter.getSelectedOptions().size() == 0) {
        viewHolder._value.setText("ALL");
      } else {
        viewHolder._value.setText(String.format(
            _context.getString(R.string.Field_Of), selectFilter.getSelectedOptions().size(),
            selectFilter.getAllOptionsList().size()));
      }
    } else if (item.getFilterType() == FilterType.YEARRANGE) {
      // Each year field shows its default bound as the hint and holds text only when the filter's
      // value differs from that default.
      RangeFilter rangeFilter = (RangeFilter) item;
      int minYear = rangeFilter.getMinValue();
      int maxYear = rangeFilter.getMaxValue();

      int minYearDefault = rangeFilter.getMinDefaultValue();
      int maxYearDefault = rangeFilter.getMaxDefaultValue();

      viewHolder._label.setText(item.getLabel());

      viewHolder._min.setHint(Integer.toString(minYearDefault));
      viewHolder._max.setHint(Integer.toString(maxYearDefault));

      // The watchers of the filter the row showed before come off first.
      viewHolder._min.removeTextChangedListener(viewHolder._minWatcher);
      viewHolder._max.removeTextChangedListener(viewHolder._maxWatcher);

      // Suppose the default minimum is 1950. A minimum of 1950 leaves the field empty behind its
      // "1950" hint, while 1980 is written out as "1980". The max field follows the same rule
      // against its own default.
      if(minYear != minYearDefault) {
        viewHolder._min.setText(Integer.toString(minYear));
      } else {
        viewHolder._min.setText("");
      }

      if(maxYear != maxYearDefault) {
        viewHolder._max.setText(Integer.toString(maxYear));
      } else {
        viewHolder._max.setText("");
      }

      // As with the text filter, these are attached after the fields are filled so the setText
      // calls above don't reach the filter, and stored so the next bind can remove them.
      viewHolder._minWatcher = new MinValueTextListener(rangeFilter);
      viewHolder._maxWatcher = new MaxValueTextListener(rangeFilter);
      viewHolder._min.addTextChangedListener(viewHolder._minWatcher);
      viewHolder._max.addTextChangedListener(viewHolder._maxWatcher);
      // Focus listeners are replaced rather than removed, since a view holds only one, so after
      // each bind they check the filter the row now shows.
      viewHolder._min.setOnFocusChangeListener(new MinValueFocusListener(viewHolder._min, rangeFilter));
      viewHolder._max.setOnFocusChangeListener(new MaxValueFocusListener(viewHolder._max, rangeFilter));
    }

    return convertView;
  }

  /**
   * ViewHolder for storing view items for each item in the list.
   * It handles various filter types like RangeFilter, SelectField Filters
   * and TextFields
   */
  private class ViewHolder {
    TextView _label;
    TextView _value;
    EditText _min;
    EditText _max;
    ImageView _icon;
    TextView _to;
    /**
     * Each watcher field holds the listener last attached to its field, so the next bind can
     * remove exactly that one before attaching another.
     */
    TextWatcher _valueWatcher;
    TextWatcher _minWatcher;
    TextWatcher _maxWatcher;
  }

  /**
   * TextWatcher implementation to listen to changes to the query
   * value of a TextFilter.
   */
  private class TextFilterTextWatcher implements TextWatcher {
    private TextFilter _textFilter;

    public TextFilterTextWatcher(final TextFilter textFilter) {
      _textFilter = textFilter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Every change writes the whole current text into the filter, so emptying the field leaves
      // an empty query.
      _textFilter.setQueryValue(s.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  }

  /**
   * TextWatcher implementation to listen to changes to the min
   * value of a RangeFilter.
   */
  private class MinValueTextListener implements TextWatcher {
    private RangeFilter _rangeFilter;

    public MinValueTextListener(final RangeFilter rangeFilter) {
      _rangeFilter = rangeFilter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Empty text restores the default minimum; any other text is parsed as the year, so typing
      // "1985" sets 1985.
      String minYearStr = s.toString();
      int minDefaultValue = _rangeFilter.getMinDefaultValue();
      if(minYearStr.isEmpty()) {
        _rangeFilter.setMinValue(minDefaultValue);
      } else {
        int minYear = Integer.parseInt(minYearStr);
        _rangeFilter.setMinValue(minYear);
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  }

  /**
   * TextWatcher implementation to listen to changes to the max
   * value of a RangeFilter.
   */
  private class MaxValueTextListener implements TextWatcher {
    private final RangeFilter _rangeFilter;

    public MaxValueTextListener(final RangeFilter rangeFilter) {
      _rangeFilter = rangeFilter;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      // Mirrors the min watcher: empty text restores the default maximum, otherwise the text is
      // parsed as the year.
      String maxYearStr = charSequence.toString();
      int maxDefaultValue = _rangeFilter.getMaxDefaultValue();
      if(maxYearStr.isEmpty()) {
        _rangeFilter.setMaxValue(maxDefaultValue);
      } else {
        int maxYear = Integer.parseInt(maxYearStr);
        _rangeFilter.setMaxValue(maxYear);
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  }

  /**
   * Focus listener for MaxValue RangeFilter.
   * When the text field no longer has focus, verify that it contains a valid year
   * if not clear the text.
   */
  private class MaxValueFocusListener implements View.OnFocusChangeListener {
    private final EditText _maxValueView;
    private final RangeFilter _rangeFilter;

    public MaxValueFocusListener(final EditText maxValueView, final RangeFilter rangeFilter) {
      _maxValueView = maxValueView;
      _rangeFilter = rangeFilter;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      // On focus loss the field is blanked if the maximum exceeds its default or falls below the
      // minimum. For example, with default 2024 and minimum 1980, entering 1970 or 2030 empties
      // the field. The max watcher attached in getView then sees the empty text and resets the
      // maximum to 2024.
      if(hasFocus == false) {
        int maxValue = _rangeFilter.getMaxValue();
        int maxDefaultValue = _rangeFilter.getMaxDefaultValue();
        int minValue = _rangeFilter.getMinValue();

        if(maxValue > maxDefaultValue || maxValue < minValue) {
          _maxValueView.setText("");
        }
      }
    }
  }

  /**
   * Focus listener for MinValue RangeFilter.
   * When the text field no longer has focus, verify that it contains a valid year
   * if not clear the text.
   */
  private class MinValueFocusListener implements View.OnFocusChangeListener {
    private final EditText _minValueView;
    private final RangeFilter _rangeFilter;

    public MinValueFocusListener(final EditText minValueView, final RangeFilter rangeFilter) {
      _minValueView = minValueView;
      _rangeFilter = rangeFilter;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      // The mirror check for the minimum: with default 1950 and maximum 2000, entering 1940 or
      // 2010 is cleared, and the min watcher then resets the minimum to 1950.
      if(hasFocus == false) {
        int minValue = _rangeFilter.getMinValue();
        int minDefaultValue = _rangeFilter.getMinDefaultValue();
        int maxValue = _rangeFilter.getMaxValue();

        if(minValue < minDefaultValue || minValue > maxValue) {
          _minValueView.setText("");
        }
      }
    }
  }
}
