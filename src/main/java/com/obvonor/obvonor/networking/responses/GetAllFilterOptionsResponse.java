/*
 * Wraps a list of Filter objects; with no @JsonProperty, Jackson binds it from a "filterList" key
 * named after the setter.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.networking.ObvonorResponse;

import java.util.List;

public class GetAllFilterOptionsResponse extends ObvonorResponse{

	private List<Filter> _filterList;

	public List<Filter> getFilterList() {
		return _filterList;
	}

	public void setFilterList(List<Filter> filterList) {
		_filterList = filterList;
	}
}
