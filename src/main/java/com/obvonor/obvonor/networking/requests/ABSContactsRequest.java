/*
 * Base for contact search requests that picks the endpoint and HTTP method from the
 * routing-community flag of the stored DNA response: true selects the V2 search path with POST,
 * and false the other path with GET. Every request carries the organization id and a limit of 50
 * as parameters, plus the application key and session token headers. Subclasses extend the
 * parameters through fillParams.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ABSContactsRequest<T extends ObvonorResponse> extends
		ABSRequest<T> {

	private DomainServices _domainServices;
	private IObvonorService _obvonorServices;
	private Boolean _routingCommunity;

	@Override
	protected Hosts getHost() {
		return MyApplication.getDefaultHost();
	}

	/**
	 * Relies on getEndPoint having set the flag first; ABSRequest calls getEndPoint through getURL
	 * before this method. Calling this earlier would unbox a null Boolean and throw
	 * NullPointerException.
	 */
	@Override
	protected RequestMethod getRequestMethod() {
		return _routingCommunity ? RequestMethod.POST : RequestMethod.GET;
	}

	@Override
	protected String getEndPoint() {
		_domainServices = DomainServices.getInstance();
		_obvonorServices = _domainServices.getObvonorService();
		_routingCommunity = _obvonorServices.getDnaResponse()
				.getRoutingCommunity();
		return _routingCommunity ? EndPoints.CONTACTS_SEARCH_V2.getPath()
				: EndPoints.CONTACTS_SEARCH.getPath();
	}

	@Override
	protected List<NameValuePair> getParams() {
		IAuthService authService = DomainServices.getInstance().getAuthService();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("oid", authService.getOrganization()
				.getId()));
		params.add(new BasicNameValuePair("limit", Integer.toString(50)));

		// The subclass receives the list already holding oid and limit, and returns the list to
		// use.
		return fillParams(params);
	}

	@Override
	protected List<NameValuePair> getHeaders() {
		IAuthService authService = DomainServices.getInstance().getAuthService();
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Application-Key", "YOUR_APPLICATION_KEY"));
		headers.add(new BasicNameValuePair("Authorization", authService.getSession()
				.getToken()));
		headers.add(new BasicNameValuePair("Authorization-Provider",
			"ObvonorAuthToken"));
		return headers;
	}

	protected abstract List<NameValuePair> fillParams(List<NameValuePair> params);
}
