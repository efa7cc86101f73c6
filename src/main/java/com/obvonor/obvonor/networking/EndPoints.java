/*
 * Names every API path the app calls, grouped by service prefix: auth, 1.0, dna, contacts and
 * lids; getPath returns the text unchanged.
 */
package com.obvonor.obvonor.networking;

/**
 * API paths; each starts with '/'. LIDS_CONNECT takes the contact id through String.format.
 */
public enum EndPoints {
    SESSION("/auth/session"),
    REGISTRATIONS("/auth/registrations"),
    RESEND_CONFIRMATION("/auth/confirmations"),
    ME_REQUEST("/auth/users/me"),
    ORGANIZATIONS("/auth/organizations"),
    ORGANIZATION_BY_SLUG("/auth/organizations/slug"),
    AFFILIATION_REQUEST("/auth/affiliation_requests"),
    OBVONOR_ORGANIZATIONS("/1.0/organizations"),
    DNA_ORG_PRODUCTS("/dna/setting_values/ET.Org.Products"),
    CONTACTS("/contacts/v1/contacts"),
    CONTACTS_SEARCH("/contacts/v1/search"),
    /**
     * The v1 and v2 search and facet paths are separate constants, so a caller picks the version
     * by choosing the constant.
     */
    CONTACTS_SEARCH_V2("/contacts/v2/search"),
    FACET_SEARCH("/contacts/v1/facets"),
    FACET_SEARCH_V2("/contacts/v2/facets"),
    ORGANIZATION_SCHEMA("/contacts/v1/schema"),
    SUGGESTED_UPDATES("/contacts/v1/suggested_updates"),
    ASSOCIATION("/lids/association"),
    ASSOCIATION_ACTIVATE("/lids/association/activate"),
    LIDS_AUTH("/lids/auth"),
    LIDS_CALLBACK("/lids/auth/callback"),
    LIDS_AUTH_REGISTRATION("/lids/auth/registration"),
    LIDS_CONTACTS("/lids/contacts"),
    /**
     * Needs formatting before use: String.format(getPath(), "42") gives /lids/contacts/42/connect;
     * used as it stands, the literal %s would end up in the URL.
     */
    LIDS_CONNECT("/lids/contacts/%s/connect");

    private final String _path;

    EndPoints(String path) {
        _path = path;
    }

    public String getPath() {
        return _path;
    }
}
