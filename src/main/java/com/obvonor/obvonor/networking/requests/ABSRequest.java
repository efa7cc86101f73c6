/*
 * Runs one HTTPS call per executeHTTPRequest on a new background thread and hands the outcome to a
 * Callback on the main thread. The URL is built from the subclass's host, endpoint and parameters,
 * and the parameters always go into the query string, even when a JSON body is sent too. The
 * response status is mapped to an ETErrors value. A success or no-content status is parsed by the
 * subclass and passed to handlePostParse, while every other status or exception goes through
 * notifyError to handleError. Subclasses can override those two hooks to change how results reach
 * the callback.
 */
package com.obvonor.obvonor.networking.requests;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obvonor.obvonor.commons.LogUtils;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.ResponseCodeUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NameValuePair;

public abstract class ABSRequest<T extends ObvonorResponse> {

	/**
	 * getHost, getEndPoint and getParams are called in that order on every call, so a subclass may
	 * set state in getEndPoint that later calls read.
	 */
	public String getURL() {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https").authority(getHost().getUrl())
				.path(getEndPoint());

		final List<NameValuePair> params = getParams();
		if (params != null && !params.isEmpty()) {
			for (NameValuePair param : params) {
				uriBuilder.appendQueryParameter(param.getName(),
						param.getValue());
			}
		}

		Uri url = uriBuilder.build();
		String urlString = url.toString();

		LogUtils.logNetwork("API REQUEST\n" + "URL: " + urlString);

		return urlString;
	}

	protected RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	protected abstract Hosts getHost();

	protected abstract String getEndPoint();

	protected abstract List<NameValuePair> getParams();

	protected abstract List<NameValuePair> getHeaders();

	public void executeHTTPRequest(final Callback<T> callback) {
		// Bound to the main looper so that results posted from the worker thread run on the UI
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				HttpsURLConnection urlConnection = null;
				DataOutputStream wr = null;
				try {
					LogUtils.logNetwork("||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||");

					String httpsURL = getURL();
					URL url = new URL(httpsURL);

					urlConnection = (HttpsURLConnection) url.openConnection();
					List<NameValuePair> headers = getHeaders();
					if (headers != null) {

						LogUtils.logNetwork("Headers:");

						for (NameValuePair header : headers) {
							urlConnection.addRequestProperty(header.getName(), header.getValue());

							// header values carry credentials, so only the name is logged
							LogUtils.logNetwork(header.getName());
						}
					}

					// A non-empty JSON body switches the connection to output mode. That switch
					// must happen before connect(), while the body itself is written after it.
					String jsonRequest = getJsonRequest();
					if (jsonRequest != null && !jsonRequest.isEmpty()) {
						urlConnection.setDoOutput(true);
						urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

						LogUtils.logNetwork("Content-Type : application/json;charset=utf-8");
					}

					// 10 000 ms, which applies only to establishing the connection.
					urlConnection.setConnectTimeout(1000 * 10);
					String requestMethod = getRequestMethod().getName();
					urlConnection.setRequestMethod(requestMethod);

					LogUtils.logNetwork("Request Method: " + urlConnection.getRequestMethod());
					urlConnection.connect();

					if (jsonRequest != null && !jsonRequest.isEmpty()) {
						LogUtils.logNetwork("JSON Request: " + jsonRequest);

						wr = new DataOutputStream(urlConnection.getOutputStream());
						wr.write(jsonRequest.getBytes());
						wr.flush();
					}

					int responseCode = urlConnection.getResponseCode();
					LogUtils.logNetwork("Response Code: " + responseCode);

					ETErrors etError = ResponseCodeUtils.parseResponseCode(responseCode);

					if (etError == ETErrors.NONE) {

						InputStream is = urlConnection.getInputStream();

						String replyString = readIt(is);
						LogUtils.logNetwork("Response String: " + replyString);

						LogUtils.logNetwork("||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||");

						// Parsing happens on the worker thread; only the handoff to
						// handlePostParse runs on the main thread.
						final T responseObj = parseResponse(replyString);

						handler.post(new Runnable() {
							@Override
							public void run() {
								handlePostParse(responseObj, callback);
								System.gc();
							}
						});

					} else if (etError == ETErrors.NO_CONTENT) {
						// No body is read for this status, so a subclass's parseResponse must
						// accept an empty string.
						final T responseObj = parseResponse("");

						handler.post(new Runnable() {
							@Override
							public void run() {
								handlePostParse(responseObj, callback);
								System.gc();
							}
						});
					} else {

						// The error body is read only to log it; the callback gets just the mapped
						// error code.
						InputStream es = urlConnection.getErrorStream();

						String replyString = readIt(es);
						LogUtils.logNetwork("Error String: " + replyString);

						notifyError(handler, etError, callback);

					}

				} catch (ConnectException e1) {
					// These IOException subtypes must be caught before the general IOException
					// handler, which Java requires for subclasses. Refused connections and unknown
					// hosts both map to NETWORK_ERROR.
					notifyError(handler, ETErrors.NETWORK_ERROR, callback);

				} catch (MalformedURLException e1) {
					notifyError(handler, ETErrors.SERVER_ERROR, callback);

				} catch (SSLHandshakeException e1) {
					notifyError(handler, ETErrors.SSL_HANDSHAKE_ERROR, callback);

				} catch (UnknownHostException e1) {
					notifyError(handler, ETErrors.NETWORK_ERROR, callback);

				} catch (IOException e) {
					// A status may still be available after an I/O failure, so it is re-read to
					// choose the error; a success status means the body could not be read, a
					// NETWORK_ERROR. If that also fails, or there is no connection,
					// SERVER_ERROR is used.
					ETErrors etError;
					if (urlConnection != null) {
						try {
							int responseCode = urlConnection.getResponseCode();
							etError = ResponseCodeUtils
									.parseResponseCode(responseCode);
							if (etError == ETErrors.NONE) {
								etError = ETErrors.NETWORK_ERROR;
							}

							if (etError == ETErrors.AUTHORIZATION_ERROR) {
								InputStream es = urlConnection
										.getErrorStream();

								String replyString = readIt(es);
								LogUtils.logNetwork("Error String: "
										+ replyString);
							}
							LogUtils.logNetwork("Response Code: "
									+ responseCode);
						} catch (IOException e1) {
							etError = ETErrors.SERVER_ERROR;
							e1.printStackTrace();
						}

					} else {
						e.printStackTrace();
						etError = ETErrors.SERVER_ERROR;
					}
					notifyError(handler, etError, callback);
				} finally {
					// Runs on every path; the connection is released before the output stream is
					// closed.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}

					if (wr != null) {
						try {
							wr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		thread.start();

	}

	protected abstract String getJsonRequest();

	protected abstract T parseResponse(String response);

	/**
	 * Runs on the main thread; the default passes the parsed object straight to onSuccess.
	 */
	protected void handlePostParse(T responseObj,
			Callback<T> callback) {
		callback.onSuccess(responseObj);
	}

	/**
	 * Lines are joined without separators, so a body "{\n}" becomes "{}". The reader uses the
	 * platform default charset.
	 */
	private String readIt(InputStream stream) throws IOException {
		// An error status with an empty body has no error stream.
		if (stream == null) {
			return "";
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		String line;
		StringBuilder total = new StringBuilder();

		while ((line = reader.readLine()) != null) {
			total.append(line);
		}

		return total.toString();
	}

	private void notifyError(Handler handler, final ETErrors etError,
			final Callback<T> callback) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				// The error response carries this request and its callback along with the code, so
				// handleError receives everything tied to the failed call.
				ObvonorResponse errorResponse = new ObvonorResponse();
				errorResponse.setRequest(ABSRequest.this);
				errorResponse.setCallback(callback);
				errorResponse.setEtError(etError);
				handleError(errorResponse, callback);
				System.gc();
			}
		});
	}

	/**
	 * Runs on the main thread after notifyError builds the response; the default forwards it to
	 * onFailure.
	 */
	protected void handleError(ObvonorResponse obvonorResponse,
			Callback<T> callback) {
		callback.onFailure(obvonorResponse);
	}

}
