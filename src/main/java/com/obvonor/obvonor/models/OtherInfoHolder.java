/*
 * Pairs a title with a key, readable from JSON by Jackson with unknown keys ignored. Unlike the
 * other converters shown, its Bundle keys are the lowercase "title" and "key", so a bundle must be
 * both written and read by this Converter. The JSON helpers round-trip through Jackson and
 * org.json, printing errors and returning an empty object or a blank holder.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtherInfoHolder {

	private String _title;

	private String _key;
	
	public OtherInfoHolder() {}

	public String getTitle() {

		return _title;
	}

	public void setTitle(String title) {

		_title = title;
	}

	public String getKey() {

		return _key;
	}

	public void setKey(String key) {

		_key = key;
	}

	public static class Converter {

		/**
		 * Lowercase keys, so a bundle carrying "TITLE" instead of "title" would read back a null
		 * title.
		 */
		private static final String TITLE = "title";

		private static final String KEY = "key";

		/**
		 * Writes both strings into the given bundle and returns that same bundle.
		 */
		public static Bundle toBundle(OtherInfoHolder otherInfoHolder, Bundle bundle) {

			bundle.putString(TITLE, otherInfoHolder.getTitle());

			bundle.putString(KEY, otherInfoHolder.getKey());

			return bundle;
		}

		/**
		 * Missing keys read back as null title or key.
		 */
		public static OtherInfoHolder fromBundle(Bundle bundle) {

			OtherInfoHolder otherInfoHolder = new OtherInfoHolder();

			otherInfoHolder.setTitle(bundle.getString(TITLE));

			otherInfoHolder.setKey(bundle.getString(KEY));

			return otherInfoHolder;
		}

		/**
		 * On failure the stack trace is printed and an empty JSONObject is returned.
		 */
		public static JSONObject toJson(OtherInfoHolder otherInfoHolder) {

			JSONObject jsonObject = new JSONObject();

			try {

				ObjectMapper mapper = new ObjectMapper();

				ByteArrayOutputStream out = new ByteArrayOutputStream();

				mapper.writeValue(out, otherInfoHolder);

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
		 * If Jackson cannot read the object, the blank holder created above is returned.
		 */
		public static OtherInfoHolder fromJson(JSONObject jsonObject) {

			OtherInfoHolder otherInfoHolder = new OtherInfoHolder();

			try {

				ObjectMapper mapper = new ObjectMapper();

				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

				otherInfoHolder = mapper.readValue(jsonObject.toString(), OtherInfoHolder.class);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return otherInfoHolder;
		}
	}
}
