/*
 * Carries a single Organization, which Jackson binds from an "organization" key named after the
 * setter.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.networking.ObvonorResponse;

public class MigrateLegacyOrganizationResponse extends ObvonorResponse {


	private Organization _organization;

	public Organization getOrganization() {
		return _organization;
	}

	public void setOrganization(Organization organization) {
		_organization = organization;
	}
}
