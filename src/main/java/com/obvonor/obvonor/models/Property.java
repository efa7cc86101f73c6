/*
 * Models one named property value that is exchanged as JSON and moved between Android components
 * in a Bundle. Jackson fills the fields through the annotated setters, turning the
 * epoch-millisecond timestamp into a Date. The nested Converter copies every field to and from a
 * Bundle under fixed upper-case keys. It also round-trips through Jackson text to produce or read
 * an org.json object.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Property
{
	private String _name;
	private boolean _default;
	private Date _timeStamp;
	private String _updateSource;
	private String _objectType;
	private boolean _private;
	private boolean deleted;
	private String _value;

	public String getName()
	{
		return _name;
	}

	@JsonProperty("name")
	public void setName(String name)
	{
		_name = name;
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

	public Date getTimeStamp()
	{
		return _timeStamp;
	}

	/**
	 * Takes epoch milliseconds. Null leaves no timestamp.
	 */
	@JsonProperty("timestamp")
	public void setTimeStamp(Long timeStamp)
	{
		_timeStamp = timeStamp == null ? null : new Date(timeStamp);
	}

	public String getUpdateSource()
	{
		return _updateSource;
	}

	@JsonProperty("update_source")
	public void setUpdateSource(String updateSource)
	{
		_updateSource = updateSource;
	}

	public String getObjectType()
	{
		return _objectType;
	}

	@JsonProperty("object_type")
	public void setObjectType(String objectType)
	{
		_objectType = objectType;
	}

	public boolean isPrivate()
	{
		return _private;
	}

	@JsonProperty("private")
	public void setPrivate(boolean aPrivate)
	{
		_private = aPrivate;
	}

	public boolean isDeleted()
	{
		return deleted;
	}
	
	@JsonProperty("deleted")
	public void setDeleted(boolean deleted) 
	{
		this.deleted = deleted;
	}

	public String getValue()
	{
		return _value;
	}

	@JsonProperty("value")
	public void setValue(String value)
	{
		_value = value;
	}

	public static class Converter
	{
		/**
		 * Bundle keys. toBundle and fromBundle must use the same key for each field, or values
		 * silently come back as null, false or 0.
		 */
		private static final String NAME = "NAME";
		private static final String DEFAULT = "DEFAULT";
		private static final String TIMESTAMP = "TIMESTAMP";
		private static final String UPDATE_SOURCE = "UPDATE_SOURCE";
		private static final String OBJECT_TYPE = "OBJECT_TYPE";
		private static final String PRIVATE = "PRIVATE";
		private static final String DELETED = "DELETED";
		private static final String VALUE = "VALUE";

		public static Bundle toBundle(Property property, Bundle bundle)
		{
			bundle.putString(NAME, property.getName());
			bundle.putBoolean(DEFAULT, property.isDefault());
			// Stored as the epoch milliseconds of the Date, the same unit that setTimeStamp
			// accepts on the way back.
			bundle.putLong(TIMESTAMP, property.getTimeStamp().getTime());
			bundle.putString(UPDATE_SOURCE, property.getUpdateSource());
			bundle.putString(OBJECT_TYPE, property.getObjectType());
			bundle.putBoolean(PRIVATE, property.isPrivate());
			bundle.putBoolean(DELETED, property.isDeleted());
			bundle.putString(VALUE, property.getValue());
			return bundle;
		}

		public static Property fromBundle(Bundle bundle)
		{
			Property property = new Property();
			property.setName(bundle.getString(NAME));
			property.setDefault(bundle.getBoolean(DEFAULT));
			// getLong returns 0 for a missing key, so a Bundle without a timestamp yields a Date
			// at epoch zero rather than no timestamp.
			property.setTimeStamp(bundle.getLong(TIMESTAMP));
			property.setUpdateSource(bundle.getString(UPDATE_SOURCE));
			property.setObjectType(bundle.getString(OBJECT_TYPE));
			property.setPrivate(bundle.getBoolean(PRIVATE));
			property.setDeleted(bundle.getBoolean(DELETED));
			property.setValue(bundle.getString(VALUE));
			return property;
		}

		/**
		 * Writes the property with Jackson into bytes, decodes them to a String and parses that
		 * with org.json. If either step throws, the stack trace is printed and an empty JSONObject
		 * is returned instead.
		 */
		public static JSONObject toJson(Property property) {
			JSONObject jsonObject = new JSONObject();
			try
			{
				ObjectMapper objectMapper = new ObjectMapper();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				objectMapper.writeValue(byteArrayOutputStream, property);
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

		public static Property fromJson(JSONObject jsonObject)
		{
			Property property = new Property();
			try
			{
				ObjectMapper objectMapper = new ObjectMapper();
				// Unknown keys are ignored here as well as by the class annotation. On any read
				// failure the trace is printed and the freshly constructed, all-default Property
				// is returned.
				objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				property = objectMapper.readValue(jsonObject.toString(), Property.class);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return property;
		}
	}
}
