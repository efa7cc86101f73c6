/*
 * Adds the user's contact search filters as query parameters on top of the organization id and
 * limit that the parent class puts in first. Filters are added only when the routing-community
 * flag from the stored DNA response is false. In that case the basic, advanced and add-on filters
 * become repeated "must[]" entries, in that order, followed by an optional "like[]" text entry.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.FilterType;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.FilterOption;
import com.obvonor.obvonor.models.RangeFilter;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.models.TextFilter;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base Filtered Contacts Request
 */
public abstract class ABSContactsFilteredRequest<T extends ObvonorResponse> extends ABSContactsRequest<T> {

	private DomainServices _domainServices;
	private IObvonorService _obvonorServices;
	private Boolean _routingCommunity;

	@Override
	protected Hosts getHost() {
		return MyApplication.getDefaultHost();
	}

	@Override
	protected List<NameValuePair> fillParams(List<NameValuePair> params) {
		// Filters
		_domainServices = DomainServices.getInstance();
		_obvonorServices = _domainServices.getObvonorService();
		// The flag is read again on each call because this class keeps its own copy apart from the
		// parent's private one; when it is true the list is returned unchanged.
		_routingCommunity = _obvonorServices.getDnaResponse()
				.getRoutingCommunity();
		if (!_routingCommunity) {
			IContactService contactService = DomainServices.getInstance()
					.getContactService();

			List<Filter> filters = contactService.getBasicFilters();
			for (Filter filter : filters) {
				addFilter(params, filter);
			}

			filters = contactService.getAdvancedFilters();
			for (Filter filter : filters) {
				addFilter(params, filter);
			}

			filters = contactService.getAddOnFilters();
			for (Filter filter : filters) {
				addFilter(params, filter);
			}

			// add like filter
			String likeSearch = contactService.getLikeSearchFilter();
			if (likeSearch != null && !likeSearch.isEmpty()) {
				params.add(new BasicNameValuePair("like[]", likeSearch));
			}
		}

		return params;
	}

	/**
	 * Turns one filter into query entries according to its type. Text and select filters build one
	 * string in sb, which is added as a single "must[]" entry at the end. Range filters add their
	 * entries directly and leave sb empty. A filter of any other type, or one with nothing set,
	 * adds nothing.
	 */
	private void addFilter(List<NameValuePair> params, Filter filter) {
		StringBuilder sb = new StringBuilder();
		FilterType filterType = filter.getFilterType();
		if (filterType == FilterType.TEXTFIELD) {
			TextFilter textFilter = (TextFilter) filter;
			if (textFilter.getQueryValue() != null
					&& !textFilter.getQueryValue().isEmpty()) {
				sb.append(textFilter.getQueryKey()).append(":in:")
						.append(textFilter.getQueryValue());
			}
		} else if (filterType == FilterType.SELECTFIELD || filterType == FilterType.SELECTFIELDLINKEDIN) {
			SelectFilter selectFilter = (SelectFilter) filter;
			List<FilterOption> selectedOptions = selectFilter
					.getSelectedOptions();
			if (selectedOptions.size() > 0) {
				sb.append(selectFilter.getQueryKey()).append(":in:");
				for (FilterOption opt : selectedOptions) {
					sb.append(opt.getValue());
					sb.append(",");
				}
				// Drops the trailing comma, so options with values 3 and 7 under key k give
				// "k:in:3,7".
				sb.replace(sb.length()-1, sb.length(), "");
			}
		} else if (filterType == FilterType.YEARRANGE) {
			RangeFilter rangeFilter = (RangeFilter) filter;
			// Sent only when at least one bound differs from its default, and then both bounds are
			// sent. For example, min 2000 and max 2010 become two "must[]" entries: the min key
			// followed by ":2000" and the max key followed by ":2010".
			if (rangeFilter.getMinValue() != rangeFilter.getMinDefaultValue() || rangeFilter.getMaxValue() != rangeFilter.getMaxDefaultValue()) {
				// min params
				params.add(new BasicNameValuePair("must[]",rangeFilter.getMinQueryKey() + ":" + rangeFilter.getMinValue()));
				// max params
				params.add(new BasicNameValuePair("must[]",rangeFilter.getMaxQueryKey() + ":" + rangeFilter.getMaxValue()));
			} 
		}
		if (sb.length() > 0) {
			params.add(new BasicNameValuePair("must[]", sb.toString()));
		}
	}
}
