/*
 * Wraps a list of Organization objects, set either through the constructor or the setter, with
 * unknown JSON keys ignored.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetOrganizationsResponse extends ObvonorResponse{

	private List<Organization> _organizationList;

	/**
	 * Stores the given list as is; passing null leaves the getter returning null.
	 */
	public GetOrganizationsResponse(List<Organization> organizationList) {
		_organizationList = organizationList;

	}

	public List<Organization> getOrganizationList() {
		return _organizationList;
	}

	public void setOrganizationList(List<Organization> organizationList) {
		_organizationList = organizationList;
	}
}
