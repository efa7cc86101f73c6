/*
 * A phone entry with type, number, privacy flag and id. Jackson fills it either from flat fields
 * or from a "properties" list of name/value pairs, which setPropertyList unpacks into the number,
 * its privacy flag and the type. The Converter carries all four fields through a Bundle and
 * round-trips JSON through Jackson and org.json, printing errors instead of throwing.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Phone {

	private String _type;

	private String _phone;

	/**
	 * False by default. When it comes from "properties", it is set together with the number, from
	 * the "phone" property's own privacy flag.
	 */
	private boolean _private;

	private String _id;

	public Phone() {}

	public String getType() {

		return _type;
	}

	public void setType(String type) {

		_type = type;
	}

	public String getPhone() {

		return _phone;
	}

	public void setPhone(String phone) {

		_phone = phone;
	}

	public boolean isPrivate() {

		return _private;
	}

	public void setPrivate(boolean isPrivate) {

		_private = isPrivate;
	}

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        _id = id;
    }

    /**
     * Walks every property: a "phone" entry sets the number and privacy, a "type" entry sets the
     * type, and other names are skipped. With duplicates the last one wins, so two "phone" entries
     * leave the second number. Jackson calls setters in JSON order, so this list and any flat
     * "phone" or "type" field overwrite each other by position.
     */
    @JsonProperty("properties")
    public void setPropertyList(List<Property> propertyList) {

        for (Property property : propertyList) {

            // Names are compared case-sensitively, so "Phone" is not matched.
            if (property.getName().equals("phone")) {

                setPhone(property.getValue());

                setPrivate(property.isPrivate());

            } else if (property.getName().equals("type")) {

                setType(property.getValue());
            }
        }

    }

	public static class Converter {

		private static final String TYPE = "TYPE";

		private static final String PHONE = "PHONE";

		private static final String ID = "ID";

		private static final String PRIVATE = "PRIVATE";

		/**
		 * Writes all four fields into the given bundle and returns that same bundle.
		 */
		public static Bundle toBundle(Phone phone, Bundle bundle) {

			bundle.putString(PHONE, phone.getPhone());

			bundle.putString(TYPE, phone.getType());

			bundle.putString(ID, phone.getId());

			bundle.putBoolean(PRIVATE, phone.isPrivate());

			return bundle;
		}

		/**
		 * A missing PRIVATE key reads as false, and missing string keys read as null.
		 */
		public static Phone fromBundle(Bundle bundle) {

			Phone phone = new Phone();

			phone.setPhone(bundle.getString(PHONE));

			phone.setType(bundle.getString(TYPE));

			phone.setId(bundle.getString(ID));

			phone.setPrivate(bundle.getBoolean(PRIVATE));

			return phone;
		}

		/**
		 * Only getters are serialised, and there is no "properties" getter. The output is
		 * therefore flat (type, phone, private, id), and fromJson reads it back through the plain
		 * setters.
		 */
		public static JSONObject toJson(Phone phone) {

			JSONObject jsonObject = new JSONObject();

			try {

				ObjectMapper mapper = new ObjectMapper();

				ByteArrayOutputStream out = new ByteArrayOutputStream();

				mapper.writeValue(out, phone);

				byte[] data = out.toByteArray();

				String jsonStr = new String(data);

				jsonObject = new JSONObject(jsonStr);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObject;
		}

		/**
		 * If Jackson cannot read the object, the blank Phone created above is returned.
		 */
		public static Phone fromJson(JSONObject jsonObject) {

			Phone phone = new Phone();

			try {

				ObjectMapper mapper = new ObjectMapper();

				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

				phone = mapper.readValue(jsonObject.toString(), Phone.class);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return phone;
		}
	}
}
