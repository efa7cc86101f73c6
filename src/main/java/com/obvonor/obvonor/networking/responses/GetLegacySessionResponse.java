/*
 * Extracts just a session identifier, taken from the "id" key of the reply; every other key is
 * ignored during deserialization.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetLegacySessionResponse extends ObvonorResponse{

	private String _sessionId;

	public String getSessionId() {
		return _sessionId;
	}

	@JsonProperty("id")
	public void setSessionId(String sessionId) {
		_sessionId = sessionId;
	}
}
