/*
 * Supplies the default host and builds the query parameters and headers for a request, each time
 * in a new list that subclasses fill through fillParams and fillHeaders; the header list always
 * starts with a fixed Application-Key entry.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.Hosts;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ABSAuthRequest<T extends ObvonorResponse> extends ABSRequest<T> {

	@Override
	protected Hosts getHost() {
		return MyApplication.getDefaultHost();
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		fillParams(params);

		return params;
	}

	@Override
	protected List<NameValuePair> getHeaders() {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		// Added before fillHeaders runs, so any headers a subclass adds come after it.
		headers.add(new BasicNameValuePair("Application-Key", "YOUR_APPLICATION_KEY"));

		fillHeaders(headers);

		return headers;
	}

	protected abstract void fillParams(List<NameValuePair> params);
	protected abstract void fillHeaders(List<NameValuePair> headers);
}
