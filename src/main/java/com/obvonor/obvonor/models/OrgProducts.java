/*
 * Wraps the product list found under the JSON key "setting_values". Other keys are ignored, and
 * the list starts empty, so a payload without that key yields no products rather than null.
 */
package com.obvonor.obvonor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgProducts {

	private List<Product> _productList = new ArrayList<Product>();

	@JsonProperty("setting_values")
	public void setSettingValues(List<Product> productList) {

		_productList = productList;
	}

	public List<Product> getSettingValues() {

		return _productList;
	}
}
