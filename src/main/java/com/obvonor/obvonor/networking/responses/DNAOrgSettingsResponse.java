/*
 * Carries an organization's setting values, which Jackson maps from the "setting_values" array
 * into Product objects; other JSON keys are ignored.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.models.Product;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DNAOrgSettingsResponse extends ObvonorResponse{

	/**
	 * Starts as an empty list so the getter returns an empty list, not null, when the reply lacks
	 * "setting_values"; an explicit JSON null still replaces it.
	 */
	private List<Product> _productList = new ArrayList<>();

	@JsonProperty("setting_values")
	public void setSettingValues(List<Product> productList) {
		_productList = productList;
	}

	public List<Product> getSettingValues() {
		return _productList;
	}
}
