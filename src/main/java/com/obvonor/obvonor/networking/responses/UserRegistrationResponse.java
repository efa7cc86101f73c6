/*
 * Pairs a User with a Session, and its nested Converter copies the pair into or out of an Android
 * Bundle or an org.json JSONObject. Each part is delegated to that type's own Converter and stored
 * as a nested Bundle, so the Bundle round trip depends on the User and Session converters matching
 * each other. JSON conversion uses Jackson to write or read text, which org.json then wraps.
 */
package com.obvonor.obvonor.networking.responses;

import android.os.Bundle;

import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRegistrationResponse extends ObvonorResponse {

	private User _user;
	private Session _session;

	public User getUser() {
		return _user;
	}

	public void setUser(User user) {
		_user = user;
	}

	public Session getSession() {
		return _session;
	}

	public void setSession(Session session) {
		_session = session;
	}


	public static class Converter {

		private static final String USER = "USER";
		private static final String SESSION = "SESSION";

		/**
		 * Fills and returns the caller's bundle, each part nested as its own Bundle under the USER
		 * or SESSION key.
		 */
		public static Bundle toBundle(UserRegistrationResponse userRegistrationResponse, Bundle bundle) {

			bundle.putParcelable(USER, User.Converter.toBundle(userRegistrationResponse.getUser(), new Bundle()));
			bundle.putParcelable(SESSION, Session.Converter.toBundle(userRegistrationResponse.getSession(), new Bundle()));
			return bundle;
		}

		/**
		 * Reverses toBundle; the casts expect the nested Bundles written there under the same
		 * keys.
		 */
		public static UserRegistrationResponse fromBundle(Bundle bundle) {
			UserRegistrationResponse userRegistrationResponse = new UserRegistrationResponse();
			userRegistrationResponse.setUser(User.Converter.fromBundle((Bundle) bundle.getParcelable(USER)));
			userRegistrationResponse.setSession(Session.Converter.fromBundle((Bundle) bundle.getParcelable(SESSION)));
			return userRegistrationResponse;
		}

		/**
		 * On an IOException or JSONException the trace is printed and the empty JSONObject created
		 * below is returned rather than a partial one.
		 */
		public static JSONObject toJson(UserRegistrationResponse userRegistrationResponse) {

			//convert into json string
			JSONObject jsonObject = new JSONObject();

			try {
				ObjectMapper objectMapper = new ObjectMapper();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				objectMapper.writeValue(baos, userRegistrationResponse);
				byte[] bytes = baos.toByteArray();
				String json = new String(bytes);
				jsonObject = new JSONObject(json);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		/**
		 * Starts from a blank instance so a failed read still returns a non-null object, with null
		 * user and session.
		 */
		public static UserRegistrationResponse fromJson(JSONObject jsonObject) {

			UserRegistrationResponse userRegistrationResponse = new UserRegistrationResponse();

			try {
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				// Unknown keys are skipped both by the mapper setting above and by the class
				// annotation.
				userRegistrationResponse = objectMapper.readValue(jsonObject.toString(), UserRegistrationResponse.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return userRegistrationResponse;
		}
	}
}
