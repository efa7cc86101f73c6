/*
 * Holds a user's id, name, email, super-user flag, affiliations, affiliation requests and
 * confirmation time, filled by Jackson from JSON keys such as affiliations and confirmed_at. The
 * lookups by organization id scan the two lists in order, and getAffiliationStatus combines them:
 * an existing affiliation counts as APPROVED before any request is consulted. The nested Converter
 * moves a user to and from a Bundle, nesting each affiliation and request as its own Bundle
 * through their converters. It also moves a user to and from a JSONObject by passing through
 * Jackson text.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends ObvonorResponse {
    private String _id;
    private String _name;
    private String _email;
    private boolean _superUser;
    /**
     * Both lists stay null until Jackson or fromBundle sets them. The lookup methods and toBundle
     * iterate them, so they throw NullPointerException when the list they use is null.
     */
    private List<Affiliation> _affiliationList;
    private List<AffiliationRequestResponse> _affiliationRequestResponseList;
    private Date _confirmedAt;

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        _name = name;
    }

    public String getEmail() {
        return _email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        _email = email;
    }

    public boolean isSuperUser() {
        return _superUser;
    }

    @JsonProperty("super_user")
    public void setSuperUser(boolean superUser) {
        _superUser = superUser;
    }

    public List<Affiliation> getAffiliationList() {
        return _affiliationList;
    }

    @JsonProperty("affiliations")
    public void setAffiliationList(List<Affiliation> affiliationList) {
        _affiliationList = affiliationList;
    }

    public List<AffiliationRequestResponse> getAffiliationRequestResponseList() {
        return _affiliationRequestResponseList;
    }

    @JsonProperty("affiliation_requests")
    public void setAffiliationRequestResponseList(List<AffiliationRequestResponse> affiliationRequestResponseList) {
        _affiliationRequestResponseList = affiliationRequestResponseList;
    }

    /**
     * Walks the request list and keeps the current element only when its organization id equals
     * organizationId, otherwise clearing it back to null. The loop stops at the first match, so
     * with duplicates the earliest request wins. The result is null when nothing matches,
     * including when organizationId is null, because equals(null) is false.
     */
    public AffiliationRequestResponse getAffiliationRequest(String organizationId) {
        AffiliationRequestResponse affiliationRequestResponse = null;

        Iterator<AffiliationRequestResponse> iterator = _affiliationRequestResponseList.iterator();

        while (affiliationRequestResponse == null && iterator.hasNext()) {
            affiliationRequestResponse = iterator.next();

            if (!affiliationRequestResponse.getOrganization().getId().equals(organizationId)) {
                affiliationRequestResponse = null;
            }
        }

        return affiliationRequestResponse;
    }

    /**
     * Uses the same first-match scan as getAffiliationRequest, but over the affiliation list. It
     * returns null when no organization id matches.
     */
    public Affiliation getAffiliation(String organizationId) {
        Affiliation affiliation = null;

        Iterator<Affiliation> iterator = _affiliationList.iterator();

        while (affiliation == null && iterator.hasNext()) {
            affiliation = iterator.next();

            if (!affiliation.getOrganization().getId().equals(organizationId)) {
                affiliation = null;
            }
        }

        return affiliation;
    }

    public Date getConfirmedAt() {
        return _confirmedAt;
    }

    /**
     * confirmed_at arrives as a string of epoch milliseconds, so "1500" becomes Date(1500). A JSON
     * null clears the date. A non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    @JsonProperty("confirmed_at")
    public void setConfirmedAt(String confirmedAt) {
        if (confirmedAt == null) {
            _confirmedAt = null;
        } else {
            _confirmedAt = new Date(Long.parseLong(confirmedAt));
        }
    }

    /**
     * An affiliation takes precedence over any request, so a user holding both an affiliation and
     * a pending request for the same organization gets APPROVED. If neither exists the result is
     * null, and callers must handle null as well as the status values.
     */
    public AffiliationRequestStatus getAffiliationStatus(String organizationId) {
        AffiliationRequestStatus affiliationRequestStatus;

        // Firstly, check if there's an affiliation
        Affiliation affiliation = getAffiliation(organizationId);

        if (affiliation != null) {
            affiliationRequestStatus = AffiliationRequestStatus.APPROVED;
        } else {
            // Secondly, check if there's an affiliation request
            AffiliationRequestResponse affiliationRequestResponse = getAffiliationRequest(organizationId);

            if (affiliationRequestResponse == null) {
                affiliationRequestStatus = null;
            } else {
                affiliationRequestStatus = affiliationRequestResponse.getStatus();
            }
        }

        return affiliationRequestStatus;
    }

    /**
     * Bundle keys shared by toBundle and fromBundle; both methods must use the same names for a
     * round trip to work.
     */
    public static class Converter {
        private static final String ID = "ID";
        private static final String NAME = "NAME";
        private static final String EMAIL = "EMAIL";
        private static final String SUPER_USER = "SUPER_USER";
        private static final String AFFILIATION_LIST = "AFFILIATION_LIST";
        private static final String AFFILIATION_REQUEST = "AFFILIATION_REQUEST";
        private static final String CONFIRMED_AT = "CONFIRMED_AT";

        public static Bundle toBundle(User user, Bundle bundle) {
            bundle.putString(ID, user.getId());
            bundle.putString(NAME, user.getName());
            bundle.putString(EMAIL, user.getEmail());
            bundle.putBoolean(SUPER_USER, user.isSuperUser());

            // Each affiliation becomes its own Bundle through Affiliation.Converter, and the list
            // is stored as a parcelable ArrayList because Bundle is Parcelable. The same is done
            // for requests below.
            ArrayList<Bundle> affiliationBundleList = new ArrayList<>();
            List<Affiliation> affiliationList = user.getAffiliationList();

            for (Affiliation affiliation : affiliationList) {
                affiliationBundleList.add(Affiliation.Converter.toBundle(affiliation, new Bundle()));
            }

            bundle.putParcelableArrayList(AFFILIATION_LIST, affiliationBundleList);

            ArrayList<Bundle> affiliationRequestBundleList = new ArrayList<>();
            List<AffiliationRequestResponse> affiliationRequestResponseList = user.getAffiliationRequestResponseList();

            for (AffiliationRequestResponse affiliationRequestResponse : affiliationRequestResponseList) {
                affiliationRequestBundleList.add(AffiliationRequestResponse.Converter.toBundle(affiliationRequestResponse, new Bundle()));
            }

            bundle.putParcelableArrayList(AFFILIATION_REQUEST, affiliationRequestBundleList);
            // getConfirmedAt must be non-null here, so a user whose confirmed_at was absent or
            // null throws NullPointerException.
            bundle.putLong(CONFIRMED_AT, user.getConfirmedAt().getTime());

            return bundle;
        }

        /**
         * A missing list key leaves the lists empty rather than null, so the lookup methods work
         * on the result.
         */
        public static User fromBundle(Bundle bundle) {
            User user = new User();
            user.setId(bundle.getString(ID));
            user.setName(bundle.getString(NAME));
            user.setEmail(bundle.getString(EMAIL));
            user.setSuperUser(bundle.getBoolean(SUPER_USER));

            List<Affiliation> affiliationList = new ArrayList<>();
            List<Bundle> affiliationBundleList = bundle.getParcelableArrayList(AFFILIATION_LIST);

            if (affiliationBundleList != null) {
                for (Bundle b : affiliationBundleList) {
                    Affiliation affiliation = Affiliation.Converter.fromBundle(b);
                    affiliationList.add(affiliation);
                }
            }
            user.setAffiliationList(affiliationList);

            List<AffiliationRequestResponse> affiliationRequestResponseList = new ArrayList<>();
            List<Bundle> affiliationRequestBundleList = bundle.getParcelableArrayList(AFFILIATION_REQUEST);

            if (affiliationRequestBundleList != null) {
                for (Bundle b : affiliationRequestBundleList) {
                    AffiliationRequestResponse affiliationRequestResponse = AffiliationRequestResponse.Converter.fromBundle(b);
                    affiliationRequestResponseList.add(affiliationRequestResponse);
                }
            }

            user.setAffiliationRequestResponseList(affiliationRequestResponseList);
            // The stored long is turned back into a string because setConfirmedAt parses strings,
            // so 1500 becomes "1500" and then Date(1500). A missing key yields 0, which gives
            // Date(0) rather than null.
            user.setConfirmedAt(Long.toString(bundle.getLong(CONFIRMED_AT)));
            return user;
        }

        /**
         * Works like Session's toJson. Jackson writes the user to bytes, which are decoded with
         * the default charset and parsed by org.json. Any exception leaves the empty JSONObject
         * created above as the result.
         */
        public static JSONObject toJson(User user) {
            JSONObject jsonObject = new JSONObject();

            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                mapper.writeValue(byteArrayOutputStream, user);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                String jsonStr = new String(bytes);
                jsonObject = new JSONObject(jsonStr);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        public static User fromJson(JSONObject jsonObject) {
            User user = new User();

            try {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                // On IOException the blank User created above is returned. Its lists are null, so
                // getAffiliation and getAffiliationRequest would throw on it.
                user = objectMapper.readValue(jsonObject.toString(), User.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return user;
        }
    }
}
