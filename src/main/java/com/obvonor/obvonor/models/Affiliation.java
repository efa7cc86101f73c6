/*
 * Models a user's affiliation with an organization: ids, the Organization, and a list of
 * AffiliationRole entries. It converts to and from an Android Bundle or a JSONObject. Jackson
 * fills it from snake_case server keys through the annotated setters and skips unknown keys. The
 * Converter nests the Organization and each role as child Bundles by delegating to their own
 * Converters. Its JSON methods round-trip through an ObjectMapper, printing and swallowing
 * failures.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown JSON keys are skipped when Jackson reads this class, so extra server fields do not stop
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Affiliation {
    private String _id;
    private String _userId;
    private String _contactId;
    private String _legacyUserId;
    private Organization _organization;
    /**
     * May be null after JSON parsing when "affiliation_roles" is absent, but fromBundle always
     * sets a list, which is empty if no roles were stored.
     */
    private List<AffiliationRole> _affiliationRoleList;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getUserId() {
        return _userId;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getContactId() {
        return _contactId;
    }

    @JsonProperty("contact_id")
    public void setContactId(String contactId) {
        this._contactId = contactId;
    }

    public String getLegacyUserId() {
        return _legacyUserId;
    }

    @JsonProperty("legacy_user_id")
    public void setLegacyUserId(String legacyUserId) {
        this._legacyUserId = legacyUserId;
    }

    public Organization getOrganization() {
        return _organization;
    }

    public void setOrganization(Organization organization) {
        this._organization = organization;
    }

    public List<AffiliationRole> getAffiliationRoleList() {
        return _affiliationRoleList;
    }

    @JsonProperty("affiliation_roles")
    public void setAffiliationRoleList(List<AffiliationRole> affiliationRoleList) {
        this._affiliationRoleList = affiliationRoleList;
    }

    public static class Converter {
        private static final String ID = "ID";
        private static final String USER_ID = "USER_ID";
        private static final String CONTACT_ID = "CONTACT_ID";
        private static final String LEGACY_USER_ID = "LEGACY_USER_ID";
        private static final String ORGANIZATION = "ORGANIZATION";
        private static final String AFFILIATION_ROLE = "AFFILIATION_ROLE";

        /**
         * Stores the id fields as strings, the Organization as a nested Bundle built by
         * Organization.Converter, and the roles as an ArrayList of Bundles, one per role in list
         * order. Returns the bundle passed in.
         */
        public static Bundle toBundle(Affiliation affiliation, Bundle bundle) {
            bundle.putString(ID, affiliation.getId());
            bundle.putString(USER_ID, affiliation.getUserId());
            bundle.putString(CONTACT_ID, affiliation.getContactId());
            bundle.putString(LEGACY_USER_ID, affiliation.getLegacyUserId());
            bundle.putParcelable(ORGANIZATION, Organization.Converter.toBundle(affiliation.getOrganization(), new Bundle()));

            // A null role list is written as an empty list, so the bundle always holds the
            // AFFILIATION_ROLE key.
            ArrayList<Bundle> affiliationRoleBundleList = new ArrayList<>();
            List<AffiliationRole> affiliationRoleList = affiliation.getAffiliationRoleList();
            if(affiliationRoleList != null) {
                for(AffiliationRole affiliationRole : affiliationRoleList) {
                    affiliationRoleBundleList.add(AffiliationRole.Converter.toBundle(affiliationRole, new Bundle()));
                }
            }
            bundle.putParcelableArrayList(AFFILIATION_ROLE, affiliationRoleBundleList);

            return bundle;
        }

        /**
         * Reverses toBundle by casting each nested Bundle back and handing it to the matching
         * Converter. A missing role list yields an empty list, so a role list that was null before
         * toBundle comes back empty.
         */
        public static Affiliation fromBundle(Bundle bundle) {
            Affiliation affiliation = new Affiliation();
            affiliation.setId(bundle.getString(ID));
            affiliation.setUserId(bundle.getString(USER_ID));
            affiliation.setContactId(bundle.getString(CONTACT_ID));
            affiliation.setLegacyUserId(bundle.getString(LEGACY_USER_ID));
            affiliation.setOrganization(Organization.Converter.fromBundle((Bundle) bundle.getParcelable(ORGANIZATION)));

            List<AffiliationRole> affiliationRoleList = new ArrayList<>();
            ArrayList<Bundle> affiliationRoleBundleList = bundle.getParcelableArrayList(AFFILIATION_ROLE);
            if(affiliationRoleBundleList != null) {
                for (Bundle affiliationRoleBundle : affiliationRoleBundleList) {
                    affiliationRoleList.add(AffiliationRole.Converter.fromBundle(affiliationRoleBundle));
                }
            }
            affiliation.setAffiliationRoleList(affiliationRoleList);
            return affiliation;
        }

        /**
         * Serialises with Jackson, decodes the bytes with the platform default charset, and
         * reparses them as a JSONObject. On an IOException or JSONException it prints the trace
         * and returns an empty JSONObject.
         */
        public static JSONObject toJson(Affiliation affiliation) {
            JSONObject jsonObject = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                mapper.writeValue(outputStream, affiliation);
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
         * Parses the text into a new Affiliation; a parse failure prints the trace and returns a
         * blank one whose fields are all null.
         */
        public static Affiliation fromJson(JSONObject jsonObject) {
            Affiliation affiliation = new Affiliation();
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                affiliation =  mapper.readValue(jsonObject.toString(), Affiliation.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return affiliation;
        }
    }
}
