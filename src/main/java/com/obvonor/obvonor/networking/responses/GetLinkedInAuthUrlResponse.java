/*
 * Holds an authorization URL that Jackson copies from the "authorize_url" key, skipping any
 * unknown keys.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetLinkedInAuthUrlResponse extends ObvonorResponse {

	private String _authorizeUrl;

	/**
	 * Public and empty so Jackson can create the instance before calling the setter.
	 */
	public GetLinkedInAuthUrlResponse() {

	}

	public String getAuthorizeUrl() {
		return _authorizeUrl;
	}

	@JsonProperty("authorize_url")
	public void setAuthorizeUrl(String authorizeUrl) {
		_authorizeUrl = authorizeUrl;
	}
}
