/*
 * Collects facet results under string keys, each key mapping to its own list of FacetResponse
 * items, filled by callers through addFacetSearchResponse rather than by a JSON mapping.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.models.FacetResponse;
import com.obvonor.obvonor.networking.ObvonorResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleFacetSearchResponse extends ObvonorResponse{

	private Map<String, List<FacetResponse>> _facetSearchResponseMap = new HashMap<>();

	/**
	 * Returns null for a key that was never added.
	 */
	public List<FacetResponse> getFacetSearchResponseList(String key){
		return _facetSearchResponseMap.get(key);
	}

	/**
	 * Returns the map itself, so changes made through it show up in this response.
	 */
	public Map<String, List<FacetResponse>> getWholeFacetResponseMap(){
		return _facetSearchResponseMap;
	}

	/**
	 * Adding under an existing key replaces the earlier list, since HashMap.put overwrites.
	 */
	public void addFacetSearchResponse(String key, List<FacetResponse> facetSearchResponse){
		_facetSearchResponseMap.put(key, facetSearchResponse);
	}
}
