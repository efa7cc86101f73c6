/*
 * Receives a list of LegacyOrganization entries that Jackson reads from the reply's "data" array.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.models.LegacyOrganization;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetLegacyOrganizationResponse extends ObvonorResponse{

	/**
	 * Null until the setter runs, so callers get null when the reply has no "data" key.
	 */
	private List<LegacyOrganization> _organizationList;

	public List<LegacyOrganization> getOrganizationList() {
		return _organizationList;
	}

	@JsonProperty("data")
	public void setOrganizationList(List<LegacyOrganization> organizationList) {
		_organizationList = organizationList;
	}
}
