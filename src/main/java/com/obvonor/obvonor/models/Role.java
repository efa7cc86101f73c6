/*
 * Models a role within an organization, read from JSON by Jackson and moved between Android
 * components in a Bundle. Its id and name setters carry no annotation, so Jackson binds them by
 * their property names, while the other keys are snake_case. The nested Converter copies all six
 * fields to and from a Bundle. It also round-trips through Jackson text to produce or read an
 * org.json object.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Role
{
	private String _id;
	private String _remoteId;
	private String _name;
	private String _organizationId;
	private boolean _default;
	private boolean _canSeePrivateData;

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public String getRemoteId()
	{
		return _remoteId;
	}

	@JsonProperty("remote_id")
	public void setRemoteId(String remoteId)
	{
		_remoteId = remoteId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getOrganizationId()
	{
		return _organizationId;
	}

	@JsonProperty("organization_id")
	public void setOrganizationId(String organizationId)
	{
		_organizationId = organizationId;
	}

	public boolean isDefault()
	{
		return _default;
	}

	@JsonProperty("default")
	public void setDefault(boolean aDefault)
	{
		_default = aDefault;
	}

	/**
	 * Read from can_see_private_data; it is false unless that key is present and true.
	 */
	public boolean isCanSeePrivateData()
	{
		return _canSeePrivateData;
	}

	@JsonProperty("can_see_private_data")
	public void setCanSeePrivateData(boolean canSeePrivateData)
	{
		_canSeePrivateData = canSeePrivateData;
	}

	public static class Converter
	{
		/**
		 * Bundle keys. toBundle and fromBundle must use the same constant for each field, since a
		 * missing string key reads back as null and a missing boolean as false.
		 */
		private static final String ID = "ID";
		private static final String REMOTE_ID = "REMOTE_ID";
		private static final String NAME = "NAME";
		private static final String ORGANIZATION_ID = "ORGANIZATION_ID";
		private static final String DEFAULT = "DEFAULT";
		private static final String CAN_SEE_PRIVATE_DATA = "CAN_SEE_PRIVATE_DATA";

		public static Bundle toBundle(Role role, Bundle bundle)
		{
			bundle.putString(ID, role.getId());
			bundle.putString(REMOTE_ID, role.getRemoteId());
			bundle.putString(NAME, role.getName());
			bundle.putString(ORGANIZATION_ID, role.getOrganizationId());
			bundle.putBoolean(DEFAULT, role.isDefault());
			bundle.putBoolean(CAN_SEE_PRIVATE_DATA, role.isCanSeePrivateData());
			return bundle;
		}

		public static Role fromBundle(Bundle bundle)
		{
			Role role = new Role();
			role.setId(bundle.getString(ID));
			role.setRemoteId(bundle.getString(REMOTE_ID));
			role.setName(bundle.getString(NAME));
			role.setOrganizationId(bundle.getString(ORGANIZATION_ID));
			role.setDefault(bundle.getBoolean(DEFAULT));
			role.setCanSeePrivateData(bundle.getBoolean(CAN_SEE_PRIVATE_DATA));
			return role;
		}

		/**
		 * Serializes with Jackson into a byte buffer, decodes it to a String and parses that with
		 * org.json. An IOException or JSONException prints its trace and leaves the empty
		 * JSONObject as the result.
		 */
		public static JSONObject toJson(Role role) {
			JSONObject jsonObject = new JSONObject();
			try
			{
				ObjectMapper objectMapper = new ObjectMapper();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				objectMapper.writeValue(byteArrayOutputStream, role);
				byte[] bytes = byteArrayOutputStream.toByteArray();
				String jsonString = new String(bytes);
				jsonObject = new JSONObject(jsonString);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return jsonObject;
		}

		/**
		 * Reads the org.json text back with Jackson, ignoring unknown keys. On an IOException the
		 * trace is printed and a new Role with null strings and false flags is returned.
		 */
		public static Role fromJson(JSONObject jsonObject)
		{
			Role role = new Role();
			try
			{
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				role = objectMapper.readValue(jsonObject.toString(), Role.class);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return role;
		}
	}
}
