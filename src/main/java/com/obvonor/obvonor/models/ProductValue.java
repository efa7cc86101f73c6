/*
 * Holds one product entry read from JSON by Jackson, matching the keys name, label, status and key
 * to setters and ignoring any other key. The fields start as empty strings and DISCONTINUED, so
 * keys absent from the input leave those values rather than null.
 */
package com.obvonor.obvonor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductValue
{
	private String _name = "";
	private String _label = "";
	private OrganizationStatus _status = OrganizationStatus.DISCONTINUED;
	private String _key = "";

	@JsonProperty("name")
	public void setName(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	@JsonProperty("label")
	public void setLabel(String label)
	{
		_label = label;
	}

	public String getLabel()
	{
		return _label;
	}

	@JsonProperty("status")
	public void setOrganizationStatus(OrganizationStatus organizationStatus)
	{
		_status = organizationStatus;
	}

	public OrganizationStatus getStatus()
	{
		return _status;
	}

	@JsonProperty("key")
	public void setKey(String key)
	{
		_key = key;
	}

	public String getKey()
	{
		return _key;
	}
}
