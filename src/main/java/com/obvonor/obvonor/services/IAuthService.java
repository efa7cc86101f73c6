/*
 * Contract for account and session work. It declares callback-based requests for affiliation,
 * legacy organization and session migration, session creation, sign-up, logout, confirmation email
 * and the current user's details. It also declares plain getters and setters for a user, an
 * organization and a session that the implementation holds. Results of the requests reach the
 * caller only through the DefaultCallback passed in; each request method returns nothing.
 */
package com.obvonor.obvonor.services;

import com.obvonor.obvonor.models.AffiliationRequestParams;
import com.obvonor.obvonor.models.AffiliationRequestResponse;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetLegacyOrganizationResponse;
import com.obvonor.obvonor.networking.responses.GetLegacySessionResponse;
import com.obvonor.obvonor.networking.responses.GetOrganizationsResponse;
import com.obvonor.obvonor.networking.responses.MigrateLegacyOrganizationResponse;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.obvonor.obvonor.networking.responses.UserRegistrationResponse;

import java.util.List;

public interface IAuthService {
    void doAffilationRequest(List<AffiliationRequestParams> params,
            DefaultCallback<AffiliationRequestResponse> callback);

    void getLegacyOrganizationsRequest(DefaultCallback<GetLegacyOrganizationResponse> callback);

    /**
     * Needs an oid, a legacy token and a device id together.
     */
    void getLegacySession(String oid, String legacyToken, String deviceId,
            DefaultCallback<GetLegacySessionResponse> callback);

    void migrateLegacyOrganizationRequest(String oid,
            DefaultCallback<MigrateLegacyOrganizationResponse> callback);

    void migrateLegacySession(String legacySessionId, DefaultCallback<SessionResponse> callback);

    /**
     * Two overloads share this name: one takes a LinkedIn access token, the other an email and
     * password, and both report a SessionResponse.
     */
    void createSession(LinkedInAccessToken token, DefaultCallback<SessionResponse> callback);

    void createSession(String email, String password, DefaultCallback<SessionResponse> callback);

    void dryRunAffiliation(DefaultCallback<AffiliationRequestResponse> callback);

    /**
     * Takes a callback and so reports a request result, unlike logoutUser, which takes none and
     * returns nothing.
     */
    void logoutRequest(DefaultCallback<ObvonorResponse> requestCallback);

    void resendConfirmationEmail(String email,
            DefaultCallback<ObvonorResponse> requestCallback);

    void upgradeLegacyAccountRequest(String password,
            DefaultCallback<UserRegistrationResponse> requestCallback);

    void getMeRequest(DefaultCallback<User> requestCallback);

    void getOrganizationsRequest(DefaultCallback<GetOrganizationsResponse> requestCallback);

    /**
     * Takes an existing Session as input, while getSession takes nothing and returns the stored
     * one.
     */
    void getSessionRequest(Session session, DefaultCallback<SessionResponse> requestCallback);

    void requestSignup(String fullName,
            String email, String password,
            DefaultCallback<UserRegistrationResponse> requestCallback);

    /**
     * Paired with setUser, not with getMeRequest; whether getMeRequest updates this value is up to
     * the implementation.
     */
    User getCurrentUser();

    void setUser(User user);

    Organization getOrganization();

    void setOrganization(Organization organization);

    Session getSession();

    void setSession(Session session);

    void logoutUser();

}
