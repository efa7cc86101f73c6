/*
 * One product entry from the "setting_values" list: an oid string plus its ProductValue items
 * taken from "value". Both default to empty, so an entry missing either key still yields non-null
 * values, and unknown keys are ignored.
 */
package com.obvonor.obvonor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

	private String _oid = "";

	private List<ProductValue> _productValues = new ArrayList<ProductValue>();

	@JsonProperty("oid")
	public void setOid(String oid) {

		_oid = oid;
	}

	public String getOid() {

		return _oid;
	}

	@JsonProperty("value")
	public void setProductValues(List<ProductValue> productValues) {

		_productValues = productValues;
	}

	public List<ProductValue> getProductValues() {

		return _productValues;
	}
}
