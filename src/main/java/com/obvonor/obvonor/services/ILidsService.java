/*
 * Contract for LinkedIn-linked operations. It declares callback-based requests for connect
 * messages, user registration, association handling, the auth URL and the exchange of a code and
 * state for an access token. It also declares accessors for a stored access token and a stored
 * LinkedInObject.
 */
package com.obvonor.obvonor.services;

import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetLinkedInAuthUrlResponse;

public interface ILidsService {
    void postConnectRequest(String targetContactId, String oid, String subject,
            String message, DefaultCallback<ObvonorResponse>
            callback);

    void registerUser(LinkedInAccessToken linkedInAccessToken,
            DefaultCallback<ObvonorResponse> callback);

    void putAssociation(LinkedInAccessToken linkedInToken,
            DefaultCallback<LinkedInObject> callback);

    void doActivateAssociationRequest(LinkedInAccessToken linkedInToken,
            DefaultCallback<ObvonorResponse> callback);

    void getLinkedInAuthUrl(DefaultCallback<GetLinkedInAuthUrlResponse> callback);

    /**
     * Overloaded name: this one requests a token from a code and state, while the no-argument
     * getter returns the stored token.
     */
    void getLinkedInAccessToken(String code, String state, DefaultCallback<LinkedInAccessToken>
            callback);

    /**
     * Fetches the object for a given contact id through the callback; the no-argument overload
     * returns the stored object.
     */
    void getLinkedInObject(String contactId, DefaultCallback<LinkedInObject> callback);

    void getAssociation(DefaultCallback<LinkedInObject> callback);

    void removeAssociation(DefaultCallback<ObvonorResponse> callback);

    LinkedInAccessToken getLinkedInAccessToken();

    void setLinkedInAccessToken(LinkedInAccessToken linkedInAccessToken);

    LinkedInObject getLinkedInObject();

    void setLinkedInObject(LinkedInObject linkedInObject);
}
