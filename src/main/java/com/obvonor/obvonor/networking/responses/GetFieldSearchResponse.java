/*
 * Wraps a list of SelectFilter objects; with no @JsonProperty, Jackson binds it from a
 * "filterList" key named after the setter.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.networking.ObvonorResponse;

import java.util.List;

public class GetFieldSearchResponse extends ObvonorResponse {

	private List<SelectFilter> _filterList;

	public List<SelectFilter> getFilterList() {
		return _filterList;
	}

	public void setFilterList(List<SelectFilter> filterList) {
		_filterList = filterList;
	}
}
