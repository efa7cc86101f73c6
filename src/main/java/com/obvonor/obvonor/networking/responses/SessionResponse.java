/*
 * Holds a session (token, creation and expiry times, and user) parsed from JSON, and its nested
 * Converter moves it to and from an Android Bundle or an org.json JSONObject. Expiry arrives as a
 * string that may be epoch milliseconds or a formatted timestamp, while creation is epoch
 * milliseconds. The Bundle form stores expiry as formatted text and creation as a long, and
 * fromBundle feeds them back through the same setters, so both directions must agree on the date
 * pattern. Each JSON conversion uses a fresh Jackson ObjectMapper.
 */
package com.obvonor.obvonor.networking.responses;

import android.os.Bundle;

import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.utils.DateUtils;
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
public class SessionResponse extends ObvonorResponse {

	private Date _expireAt;
	private Date _createdAt;
	private String _token;
	private User _user;

	public SessionResponse() {
	}

	public Date getExpireAt() {
		return _expireAt;
	}

	/**
	 * Tries epoch milliseconds first, so "86400000" becomes one day after the epoch; otherwise the
	 * text is parsed with the "yyyy-MM-dd'T'HH:mm:ss.SSS" pattern.
	 */
	@JsonProperty("expire_at")
	public void setExpireAt(String expireAt) {

		// A null or non-numeric string makes parseLong throw, and the exception is swallowed so
		// the pattern parse below gets its turn.
		try {
			_expireAt = new Date(Long.parseLong(expireAt));
		}catch (Exception e){}
		// The pattern parse runs only while _expireAt is still null, so on an object that already
		// holds an expiry a non-numeric string leaves the earlier value.
		if(_expireAt == null)
		_expireAt = DateUtils.parseDate(expireAt, "yyyy-MM-dd'T'HH:mm:ss.SSS");
	}

	public String getToken() {
		return _token;
	}

	public void setToken(String token) {
		_token = token;
	}

	public Date getCreatedAt() {
		return _createdAt;
	}

	/**
	 * Takes a long, so the JSON value must be numeric epoch milliseconds; fromBundle passes the
	 * stored long straight back.
	 */
	@JsonProperty("created_at")
	public void setCreatedAt(long createdAt) {
		_createdAt = new Date(createdAt);
	}

	public User getUser() {
		return _user;
	}

	@JsonProperty("user")
	public void setUser(User user) {
		_user = user;
	}

	public static class Converter {

		private static final String CREATED_AT = "CREATED_AT";
		private static final String EXPIRE_AT = "EXPIRE_AT";
		private static final String TOKEN = "TOKEN";
		private static final String USER = "USER";


		/**
		 * Writes into and returns the caller's bundle; getCreatedAt() must be non-null or
		 * getTime() throws, and the user is nested as its own Bundle.
		 */
		public static Bundle toBundle(SessionResponse sessionResponse, Bundle bundle) {
			bundle.putString(EXPIRE_AT, DateUtils.format(sessionResponse.getExpireAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
			bundle.putString(TOKEN, sessionResponse.getToken());
			bundle.putLong(CREATED_AT, sessionResponse.getCreatedAt().getTime());
			bundle.putParcelable(USER, User.Converter.toBundle(sessionResponse.getUser(), new Bundle()));
			return bundle;
		}

		/**
		 * Rebuilds through the setters, so the stored expiry string goes through the same
		 * millisecond-then-pattern parse; a missing CREATED_AT reads as 0, the epoch.
		 */
		public static SessionResponse fromBundle(Bundle bundle) {
			SessionResponse sessionResponse = new SessionResponse();
			sessionResponse.setExpireAt(bundle.getString(EXPIRE_AT));
			sessionResponse.setToken(bundle.getString(TOKEN));
			sessionResponse.setCreatedAt(bundle.getLong(CREATED_AT));
			sessionResponse.setUser(User.Converter.fromBundle((Bundle) bundle.getParcelable(USER)));
			return sessionResponse;
		}

		/**
		 * Serializes through Jackson, then reparses the text into a JSONObject; on either
		 * exception the stack trace is printed and an empty JSONObject is returned.
		 */
		public static JSONObject toJson(SessionResponse sessionResponse) {

			//convert into json string
			JSONObject jsonObject = new JSONObject();

			try {
				ObjectMapper objectMapper = new ObjectMapper();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				objectMapper.writeValue(baos, sessionResponse);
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
		 * If reading fails, the stack trace is printed and the blank instance created above, with
		 * all fields null, is returned instead.
		 */
		public static SessionResponse fromJson(JSONObject jsonObject) {

			SessionResponse sessionResponse = new SessionResponse();

			try {
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				// Jackson builds a new instance from the text; unknown keys are skipped both by
				// this mapper setting and by the class annotation.
				sessionResponse = objectMapper.readValue(jsonObject.toString(), SessionResponse.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sessionResponse;
		}
	}
}
