/*
 * A select-style filter for LinkedIn fields that takes its label, query key and query value from
 * SelectFilter and reports the SELECTFIELDLINKEDIN filter type. Its Converter packs these strings
 * and the full option list into a Bundle, turning each option into a nested Bundle through
 * FilterOption.Converter. It then rebuilds the filter and its options in the same order.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.commons.FilterType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinkedinSelectFilter extends SelectFilter implements Serializable {

	public LinkedinSelectFilter(String label, String filterQueryKey, String filterQueryValue) {

		super(label, filterQueryKey, filterQueryValue);
	}

	@Override
	public FilterType getFilterType() {

		return FilterType.SELECTFIELDLINKEDIN;
	}

	public static class Converter {

		private static final String LABEL = "LABEL";

		private static final String QUERY_KEY = "QUERY_KEY";

		private static final String QUERY_VALUE = "QUERY_VALUE";

		private static final String ALL_FILTER_OPTIONS = "ALL_FILTER_OPTIONS";

		public static Bundle toBundle(LinkedinSelectFilter linkedinSelectFilter, Bundle bundle) {

			// Tags the bundle with the filter type name under a literal key; fromBundle here never
			// reads it back.
			bundle.putString("EXTRA_TYPE", FilterType.SELECTFIELDLINKEDIN.getName());

			bundle.putString(LABEL, linkedinSelectFilter.getLabel());

			bundle.putString(QUERY_KEY, linkedinSelectFilter.getQueryKey());

			bundle.putString(QUERY_VALUE, linkedinSelectFilter.getQueryValue());

			List<FilterOption> allOptionsList = linkedinSelectFilter.getAllOptionsList();

			ArrayList<Bundle> optionBundleList = new ArrayList<Bundle>();

			// Each FilterOption becomes a nested Bundle, keeping list order, so five options give
			// a five-element list under ALL_FILTER_OPTIONS.
			for (FilterOption filterOption : allOptionsList) {

				optionBundleList.add(FilterOption.Converter.toBundle(filterOption, new Bundle()));
			}

			bundle.putParcelableArrayList(ALL_FILTER_OPTIONS, optionBundleList);

			return bundle;
		}

		/**
		 * Rebuilds the filter through the three-argument constructor, then restores the options in
		 * stored order. The bundle should come from toBundle, because the loop expects the option
		 * list to be present.
		 */
		public static LinkedinSelectFilter fromBundle(Bundle bundle) {

			String label = bundle.getString(LABEL);

			String queryKey = bundle.getString(QUERY_KEY);

			String queryValue = bundle.getString(QUERY_VALUE);

			LinkedinSelectFilter linkedinSelectFilter = new LinkedinSelectFilter(label, queryKey, queryValue);

            ArrayList<Bundle> allOptionsBundleList = bundle.getParcelableArrayList(ALL_FILTER_OPTIONS);

			List<FilterOption> allOptionsList = new ArrayList<FilterOption>();

			for (Bundle optionsBundle : allOptionsBundleList) {

				allOptionsList.add(FilterOption.Converter.fromBundle(optionsBundle));
			}

            linkedinSelectFilter.setAllOptionsList(allOptionsList);

			return linkedinSelectFilter;
		}
	}
}
