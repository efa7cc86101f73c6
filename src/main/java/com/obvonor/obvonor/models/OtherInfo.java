/*
 * A labelled list of string values, read from JSON by Jackson through the label and valueList
 * properties with unknown keys ignored. The Converter stores the label as a string and the values
 * as a string ArrayList in a Bundle. It also round-trips the object through org.json via Jackson,
 * printing errors instead of throwing.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtherInfo {

	private String _label;

	/**
	 * Null until set. It is typed as ArrayList because Bundle.putStringArrayList and
	 * getStringArrayList work with ArrayList, not List.
	 */
	private ArrayList<String> _valueList;
	
	public OtherInfo() {}

	public String getLabel() {

		return _label;
	}

	public void setLabel(String label) {

		_label = label;
	}

	public ArrayList<String> getValueList() {

		return _valueList;
	}

	public void setValueList(ArrayList<String> valueList) {

		this._valueList = valueList;
	}

	public static class Converter {

		private static final String LABEL = "LABEL";

		private static final String VALUE_LIST = "VALUE_LIST";

		/**
		 * A null label or null list is written as a null entry and comes back as null.
		 */
		public static Bundle toBundle(OtherInfo otherInfo, Bundle bundle) {

			bundle.putString(LABEL, otherInfo.getLabel());

			bundle.putStringArrayList(VALUE_LIST, otherInfo.getValueList());

			return bundle;
		}

		/**
		 * Missing keys give a null label and a null value list.
		 */
		public static OtherInfo fromBundle(Bundle bundle) {

			OtherInfo otherInfo = new OtherInfo();

			otherInfo.setLabel(bundle.getString(LABEL));

			otherInfo.setValueList(bundle.getStringArrayList(VALUE_LIST));

			return otherInfo;
		}

		/**
		 * On an IOException or JSONException the stack trace is printed and an empty JSONObject is
		 * returned.
		 */
		public static JSONObject toJson(OtherInfo otherInfo) {

			JSONObject jsonObject = new JSONObject();

			try {

				ObjectMapper mapper = new ObjectMapper();

				ByteArrayOutputStream out = new ByteArrayOutputStream();

				mapper.writeValue(out, otherInfo);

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
		 * If Jackson cannot read the object, the blank OtherInfo created above is returned with
		 * both fields null.
		 */
		public static OtherInfo fromJson(JSONObject jsonObject) {

			OtherInfo otherInfo = new OtherInfo();

			try {

				ObjectMapper mapper = new ObjectMapper();

				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

				otherInfo = mapper.readValue(jsonObject.toString(), OtherInfo.class);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return otherInfo;
		}
	}
}
