/*
 * Represents a filter over a numeric range with a current minimum and maximum, each backed by a
 * default that clearSelected restores. The defaults are set after construction. Each default
 * setter copies itself into the matching current value while that value is still 0. The nested
 * Converter writes all bounds and keys into a Bundle and rebuilds the filter, calling the setters
 * in an order that lets the stored current values win.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.commons.FilterType;

import java.io.Serializable;

public class RangeFilter extends Filter implements Serializable
{
	private String _queryKey;
	private String _queryValue;

	private String _minQueryKey;
	private String _maxQueryKey;
	private int _minValue;
	private int _maxValue;
	private int _minDefaultValue;
	private int _maxDefaultValue;

	public RangeFilter(
			String label,
			String minQueryKey,
			String maxQueryKey,
			String queryKey,
			String queryValue)
	{
		super(label);

		_minQueryKey = minQueryKey;
		_maxQueryKey = maxQueryKey;

		// Both defaults are still 0 at this point, so the current values start at 0 until
		// setMinDefaultValue and setMaxDefaultValue are called.
		_minValue = _minDefaultValue;
		_maxValue = _maxDefaultValue;

		_queryKey = queryKey;
		_queryValue = queryValue;
	}

	public String getMinQueryKey()
	{
		return _minQueryKey;
	}

	public void setMinQueryKey(String minQueryKey)
	{
		_minQueryKey = minQueryKey;
	}

	public String getMaxQueryKey()
	{
		return _maxQueryKey;
	}

	public void setMaxQueryKey(String maxQueryKey)
	{
		_maxQueryKey = maxQueryKey;
	}

	public int getMinDefaultValue()
	{
		return _minDefaultValue;
	}

	public void setMinDefaultValue(int minDefaultValue)
	{
		_minDefaultValue = minDefaultValue;
		// A current value of 0 counts as unset. With min 0 and a new default of 1990, the min
		// becomes 1990; with min 2005 it stays 2005.
		if (_minValue == 0)
		{
			_minValue = _minDefaultValue;
		}
	}

	public int getMaxDefaultValue()
	{
		return _maxDefaultValue;
	}

	public void setMaxDefaultValue(int maxDefaultValue)
	{
		_maxDefaultValue = maxDefaultValue;
		if (_maxValue == 0)
		{
			_maxValue = _maxDefaultValue;
		}
	}

	public int getMinValue()
	{
		return _minValue;
	}

	public void setMinValue(int minValue)
	{
		_minValue = minValue;
	}

	public int getMaxValue()
	{
		return _maxValue;
	}

	public void setMaxValue(int maxValue)
	{
		_maxValue = maxValue;
	}

	@Override
	public String getQueryKey()
	{
		return _queryKey;
	}

	@Override
	public void setQueryKey(String queryKey)
	{
		_queryKey = queryKey;
	}

	@Override
	public String getQueryValue()
	{
		return _queryValue;
	}

	@Override
	public void setQueryValue(String queryValue)
	{
		_queryValue = queryValue;
	}

	@Override
	public FilterType getFilterType()
	{
		// Reports YEARRANGE for every range filter, and the Converter writes the same type name
		// into the Bundle.
		return FilterType.YEARRANGE;
	}

	@Override
	public void clearSelected()
	{
		_minValue = _minDefaultValue;
		_maxValue = _maxDefaultValue;
	}

	public static class Converter
	{
		private static final String LABEL = "LABEL";
		private static final String MIN_QUERY_KEY = "MIN_KEY";
		private static final String MAX_QUERY_KEY = "MAX_KEY";
		private static final String QUERY_KEY = "QUERY_KEY";
		private static final String QUERY_VALUE = "QUERY_VALUE";
		private static final String MIN_DEFAULT = "MIN_DEFAULT";
		private static final String MAX_DEFAULT = "MAX_DEFAULT";
		private static final String MIN_VALUE = "MIN_VALUE";
		private static final String MAX_VALUE = "MAX_VALUE";

		public static Bundle toBundle(RangeFilter filter, Bundle bundle)
		{
			// Besides the fields, the filter type name is stored under EXTRA_TYPE, a key outside
			// this Converter's constants.
			bundle.putString("EXTRA_TYPE", FilterType.YEARRANGE.getName());
			bundle.putString(LABEL, filter.getLabel());
			bundle.putString(MIN_QUERY_KEY, filter.getMinQueryKey());
			bundle.putString(MAX_QUERY_KEY, filter.getMaxQueryKey());
			bundle.putInt(MIN_DEFAULT, filter.getMinDefaultValue());
			bundle.putInt(MAX_DEFAULT, filter.getMaxDefaultValue());
			bundle.putInt(MIN_VALUE, filter.getMinValue());
			bundle.putInt(MAX_VALUE, filter.getMaxValue());
			bundle.putString(QUERY_KEY, filter.getQueryKey());
			bundle.putString(QUERY_VALUE, filter.getQueryValue());

			return bundle;
		}

		public static RangeFilter fromBundle(Bundle bundle)
		{
			String label = bundle.getString(LABEL);
			String minQueryKey = bundle.getString(MIN_QUERY_KEY);
			String maxQueryKey = bundle.getString(MAX_QUERY_KEY);
			String queryKey = bundle.getString(QUERY_KEY);
			String queryValue = bundle.getString(QUERY_VALUE);

			RangeFilter filter = new RangeFilter(label, minQueryKey, maxQueryKey, queryKey, queryValue);
			int minDefaultValue = bundle.getInt(MIN_DEFAULT);
			int maxDefaultValue = bundle.getInt(MAX_DEFAULT);
			int minValue = bundle.getInt(MIN_VALUE);
			int maxValue = bundle.getInt(MAX_VALUE);

			// Defaults go first. On the fresh filter both current values are 0, so each default
			// setter copies its default in, and setMinValue and setMaxValue then overwrite them.
			// Example: a stored min default of 1990 and min value of 2005 pass through 1990 and
			// end as 2005. A stored min value of 0 also ends as 0 after the overwrite.
			filter.setMinDefaultValue(minDefaultValue);
			filter.setMaxDefaultValue(maxDefaultValue);
			filter.setMinValue(minValue);
			filter.setMaxValue(maxValue);

			return filter;
		}
	}
}
