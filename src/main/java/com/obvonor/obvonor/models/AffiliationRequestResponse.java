/*
 * Carries the server's answer to an affiliation request (an id, status, organization and
 * affiliation) on top of ObvonorResponse, and converts it to and from an Android Bundle or a
 * JSONObject. The status arrives as a string and is mapped through
 * AffiliationRequestStatus.valueOf in setStatus, which both Jackson and fromBundle use. The
 * Converter's JSON methods round-trip through an ObjectMapper and swallow failures after printing
 * them.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model that describes AffiliationRequestResponse
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AffiliationRequestResponse extends ObvonorResponse {
    private String _id;
    private AffiliationRequestStatus _status;
    private Organization _organization;
    private Affiliation _affiliation;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public AffiliationRequestStatus getStatus() {
        return _status;
    }

    /**
     * Takes the status name rather than the status type, so strings from JSON and from a Bundle
     * both pass through AffiliationRequestStatus.valueOf. Any exception raised by valueOf reaches
     * the caller of this setter.
     */
    public void setStatus(String status) {
        this._status = AffiliationRequestStatus.valueOf(status);
    }

    public Organization getOrganization() {
        return _organization;
    }

    public void setOrganization(Organization organization) {
        this._organization = organization;
    }

    public Affiliation getAffiliation() {
        return _affiliation;
    }

    public void setAffiliation(Affiliation affiliation) {
        this._affiliation = affiliation;
    }

    public static class Converter {
        private static final String ID = "ID";
        private static final String ORGANIZATION = "ORGANIZATION";
        private static final String STATUS = "STATUS";

        /**
         * Stores only the id, status and organization, so fromBundle returns a response whose
         * affiliation is null. The status must be set before this call because getName is called
         * on it, and that name is what fromBundle passes back to setStatus.
         */
        public static Bundle toBundle(AffiliationRequestResponse affiliationRequestResponse, Bundle bundle) {
            bundle.putString(ID, affiliationRequestResponse.getId());
            bundle.putString(STATUS, affiliationRequestResponse.getStatus().getName());
            bundle.putParcelable(ORGANIZATION, Organization.Converter.toBundle(affiliationRequestResponse.getOrganization(), new Bundle()));
            return bundle;
        }

        /**
         * Reads the three keys written by toBundle; a missing STATUS key passes null into
         * setStatus.
         */
        public static AffiliationRequestResponse fromBundle(Bundle bundle) {
            AffiliationRequestResponse affiliationRequestResponse = new AffiliationRequestResponse();
            affiliationRequestResponse.setId(bundle.getString(ID));
            affiliationRequestResponse.setStatus(bundle.getString(STATUS));
            affiliationRequestResponse.setOrganization(Organization.Converter.fromBundle((Bundle) bundle.getParcelable(ORGANIZATION)));
            return affiliationRequestResponse;
        }

        public static JSONObject toJson(AffiliationRequestResponse affiliationRequestResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                mapper.writeValue(outputStream, affiliationRequestResponse);
                byte[] data = outputStream.toByteArray();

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
         * Jackson passes the JSON "status" string to setStatus. If parsing throws an IOException,
         * the trace is printed and a blank response is returned.
         */
        public static AffiliationRequestResponse fromJson(JSONObject jsonObject) {
            AffiliationRequestResponse affiliationRequestResponse = new AffiliationRequestResponse();
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                affiliationRequestResponse =  mapper.readValue(jsonObject.toString(), AffiliationRequestResponse.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return affiliationRequestResponse;
        }
    }
}
