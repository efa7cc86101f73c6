/*
 * Represents a filter where the user picks from a list of options, keeping the full list, a lookup
 * map keyed by option value, and the currently selected options. setAllOptionsList rebuilds the
 * map and the selection from the options' own selected flags, and clearSelected unflags and drops
 * them. The nested Converter stores only the full option list in a Bundle, so the selection is
 * recovered from those flags on the way back.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.commons.FilterType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFilter extends Filter implements Serializable
{
	private String _queryKey;
	private String _queryValue;
	private List<FilterOption> _selectedOptions;
	private List<FilterOption> _allOptionsList;
	private Map<String, FilterOption> _allFilterMap;

	public SelectFilter(String label, String queryKey, String queryValue)
	{
		super(label);

		_queryKey = queryKey;
		_queryValue = queryValue;
		_selectedOptions = new ArrayList<>();
		_allOptionsList = new ArrayList<>();
		_allFilterMap = new HashMap<>();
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
		return FilterType.SELECTFIELD;
	}

	@Override
	public void clearSelected()
	{
		// Options collected by setAllOptionsList are the same objects held in the full list and
		// the map, so clearing each flag makes them show as unselected there too.
		for (FilterOption facetResponse : _selectedOptions)
		{
			facetResponse.setSelected(false);
		}
		_selectedOptions.clear();
	}

	public List<FilterOption> getSelectedOptions()
	{
		return _selectedOptions;
	}

	/**
	 * Appends without checking for duplicates and without changing the option's selected flag.
	 */
	public void addSelectedOption(FilterOption facetResponse)
	{
		_selectedOptions.add(facetResponse);
	}

	public void removeSelectedOption(FacetResponse facetResponse)
	{
		_selectedOptions.remove(facetResponse);
	}

	public List<FilterOption> getAllOptionsList()
	{
		return _allOptionsList;
	}

	/**
	 * The selection is replaced by the options flagged selected, and the lookup map by the new
	 * options; a later option with the same value replaces the earlier entry.
	 */
	public void setAllOptionsList(List<FilterOption> allOptionsList) {
		_allOptionsList = allOptionsList;
		_allFilterMap.clear();
		List<FilterOption> selectedOptions = new ArrayList<>();
		for(FilterOption facetResponse: _allOptionsList)
		{
			_allFilterMap.put(facetResponse.getValue(), facetResponse);
			if (facetResponse.isSelected())
			{
				selectedOptions.add(facetResponse);
			}
		}
		_selectedOptions = selectedOptions;
	}

	public FilterOption getFilterOption(String key)
	{
		// Returns null for a value not present in the last list given to setAllOptionsList.
		return _allFilterMap.get(key);
	}

	public static class Converter
	{
		private static final String LABEL = "LABEL";
		private static final String QUERY_KEY = "QUERY_KEY";
		private static final String QUERY_VALUE = "QUERY_VALUE";
		private static final String ALL_FILTER_OPTIONS = "ALL_FILTER_OPTIONS";

		public static Bundle toBundle(SelectFilter filter, Bundle bundle)
		{
			bundle.putString("EXTRA_TYPE", FilterType.SELECTFIELD.getName());
			bundle.putString(LABEL, filter.getLabel());
			bundle.putString(QUERY_KEY, filter.getQueryKey());
			bundle.putString(QUERY_VALUE, filter.getQueryValue());

			List<FilterOption> allOptionsList = filter.getAllOptionsList();
			ArrayList<Bundle> optionBundleList = new ArrayList<>();
			for(FilterOption filterOption: allOptionsList)
			{
				// Each option becomes its own nested Bundle through FilterOption.Converter, and
				// these are held in a list under ALL_FILTER_OPTIONS.
				optionBundleList.add(FilterOption.Converter.toBundle(filterOption, new Bundle()));
			}
			bundle.putParcelableArrayList(ALL_FILTER_OPTIONS, optionBundleList);
			return bundle;
		}

		public static Filter fromBundle(Bundle bundle)
		{
			String label = bundle.getString(LABEL);
			String queryKey = bundle.getString(QUERY_KEY);
			String queryValue = bundle.getString(QUERY_VALUE);

			SelectFilter filter = new SelectFilter(label, queryKey, queryValue);

			ArrayList<Bundle> allOptionsBundleList = bundle.getParcelableArrayList(ALL_FILTER_OPTIONS);
			List<FilterOption> allOptionsList = new ArrayList<>();
			for(Bundle optionsBundle : allOptionsBundleList)
			{
				allOptionsList.add(FilterOption.Converter.fromBundle(optionsBundle));
			}

			// Passing the rebuilt list through setAllOptionsList refills the lookup map and
			// restores the selection from each option's selected flag.
			filter.setAllOptionsList(allOptionsList);

			return filter;
		}
	}
}
