/*
 * Holds one contact record that Jackson fills from JSON through the annotated setters, and
 * converts it to and from an Android Bundle and an org.json JSONObject. Two setters do more than
 * store a value: "properties" is a list of name/value pairs that is split into first name, last
 * name, year and deceased, and "addresses" also picks out the primary address. The nested
 * Converter writes each scalar and each list under fixed Bundle keys, handing every list item to
 * that item type's own Converter, and fromBundle reads the same keys back. toBundle and fromBundle
 * must stay in step: every key written must be read back with the same type.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for the Contact object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact extends ObvonorResponse {

    /**
     * Name, year and id fields start as empty strings, so a contact made with new Contact()
     * returns "" until a setter runs; fromBundle can still set them to null when a key is absent,
     * because Bundle.getString returns null for a missing key.
     */
    private String _firstName = "";
    private String _lastName = "";
    /**
     * Boxed Boolean, returned by getDeceased and unboxed by Converter.toBundle when it calls
     * putBoolean.
     */
    private Boolean _isDeceased = false;
    private String _year = "";
    private String _id = "";
    private String _oid = "";
    private String _userId = "";
    /**
     * No JSON key maps to this field; it is set as a side effect of setAddressList, or restored
     * directly by Converter.fromBundle.
     */
    private Address _primaryAddress;
    /**
     * Filled from epoch-millisecond Long values by setCreatedAt and setUpdatedAt, and null until
     * then.
     */
    private Date _createdAt;
    private Date _updatedAt;
    /**
     * The lists start empty so that the Converter loops can run on a contact whose JSON left out
     * some of the lists.
     */
    private List<Integer> _rolesList = new ArrayList<>();
    private boolean _private;
    private List<Identity> _identityList = new ArrayList<>();
    private List<Address> _addressList = new ArrayList<>();
    private List<Education> _educationList = new ArrayList<>();
    private List<Employment> _employmentList = new ArrayList<>();
    private List<Phone> _phoneList = new ArrayList<>();
    private List<Email> _emailList = new ArrayList<>();
    private List<OtherInfo> _otherInfoList = new ArrayList<>();
    /**
     * Stays null unless the JSON has a "linkedin" object; toBundle skips its key when it is null.
     */
    private LinkedIn _linkedIn;

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        _id = id;
    }

    public String getOid() {
        return _oid;
    }

    @JsonProperty("oid")
    public void setOid(String oid) {
        this._oid = oid;
    }

    public Date getCreatedAt() {
        return _createdAt;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getUserId() {
        return _userId;
    }

    @JsonProperty("created_at")
    public void setCreatedAt(Long createdAt) {
        this._createdAt = new Date(createdAt);
    }

    public Date getUpdatedAt() {
        return _updatedAt;
    }

    @JsonProperty("updated_at")
    public void setUpdatedAt(Long updatedAt) {
        this._updatedAt = new Date(updatedAt);
    }

    public List<Integer> getRolesList() {
        return _rolesList;
    }

    @JsonProperty("roles")
    public void setRolesList(List<Integer> rolesList) {
        this._rolesList = rolesList;
    }

    public boolean getPrivate() {
        return _private;
    }

    @JsonProperty("private")
    public void setPrivate(boolean aPrivate) {
        this._private = aPrivate;
    }

    public List<Identity> getIdentityList() {
        return _identityList;
    }

    @JsonProperty("identities")
    public void setIdentityList(List<Identity> identityList) {
        this._identityList = identityList;
    }

    @JsonProperty("properties")
    public void setPropertyList(List<Property> pList) {
        for (Property p : pList) {
            if (p.getName().equals("name_first")) {
                setFirstName(p.getValue());
            } else if (p.getName().equals("name_last")) {
                setLastName(p.getValue());
            } else if (p.getName().equals("year")) {
                setYear(p.getValue());
            } else if (p.getName().equals("deceased")) {
                setDeceased(Boolean.valueOf(p.getValue()));
            }
        }
    }

    public List<Address> getAddressList() {
        return _addressList;
    }

    @JsonProperty("addresses")
    public void setAddressList(List<Address> addressList) {
        this._addressList = addressList;

        for (Address address : addressList) {
            if (address.isPrimary()) {
                _primaryAddress = address;
                break;
            }
        }
    }

    public List<Education> getEducationList() {
        return _educationList;
    }

    @JsonProperty("educations")
    public void setEducationList(List<Education> educationList) {
        this._educationList = educationList;
    }

    public LinkedIn getLinkedIn() {
        return _linkedIn;
    }

    @JsonProperty("linkedin")
    public void setLinkedIn(LinkedIn linkedIn) {
        this._linkedIn = linkedIn;
    }

    public List<Employment> getEmploymentList() {
        return _employmentList;
    }

    @JsonProperty("employments")
    public void setEmploymentList(List<Employment> employmentList) {
        this._employmentList = employmentList;
    }

    public List<Phone> getPhoneList() {
        return _phoneList;
    }

    @JsonProperty("phones")
    public void setPhoneList(List<Phone> phoneList) {
        this._phoneList = phoneList;
    }

    public List<Email> getEmailList() {
        return _emailList;
    }

    @JsonProperty("emails")
    public void setEmailList(List<Email> emailList) {
        this._emailList = emailList;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        this._firstName = firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        this._lastName = lastName;
    }

    public String getYear() {
        return _year;
    }

    public void setYear(String year) {
        this._year = year;
    }

    public Address getPrimaryAddress() {
        return _primaryAddress;
    }

    /**
     * Converter.fromBundle uses this to restore the primary address from its own Bundle entry
     * rather than by scanning the address list.
     */
    public void setPrimaryAddress(Address primaryAddress) {
        this._primaryAddress = primaryAddress;
    }

    public List<OtherInfo> getOtherInfoList() {
        return _otherInfoList;
    }

    public void setOtherInfoList(List<OtherInfo> otherInfoList) {
        this._otherInfoList = otherInfoList;
    }

    public Boolean getDeceased() {
        return _isDeceased;
    }

    public void setDeceased(Boolean deceased) {
        this._isDeceased = deceased;
    }

    /**
     * Bundle keys are private constants shared by toBundle and fromBundle, so renaming one changes
     * both directions together.
     */
    public static class Converter {

        private static final String FIRST_NAME = "FIRST_NAME";
        private static final String LAST_NAME = "LAST_NAME";
        private static final String DECEASED = "DECEASED";
        private static final String YEAR = "YEAR";
        private static final String ID = "ID";
        private static final String OID = "OID";
        private static final String CREATE_AT = "CREATE_AT";
        private static final String UPDATE_AT = "UPDATE_AT";
        private static final String USER_ID = "USER_ID";
        private static final String ROLES_LIST = "ROLES_LIST";
        private static final String PRIVATE = "PRIVATE";
        private static final String IDENTITY_LIST = "IDENTITY_LIST";
        private static final String PRIMARY_ADDRESS = "PRIMARY_ADDRESS";
        private static final String ADDRESS_LIST = "ADDRESS_LIST";
        private static final String EDUCATIONS = "EDUCATIONS";
        private static final String LINKEDIN = "LINKEDIN";
        private static final String EMPLOYMENTS = "EMPLOYMENTS";
        private static final String PHONES = "PHONES";
        private static final String EMAILS = "EMAILS";
        private static final String OTHER_INFO = "OTHER_INFO";

        /**
         * Writes into the given bundle and returns that same bundle, so a caller can pass a new or
         * an existing Bundle. The optional single objects, primary address and LinkedIn, are
         * written only when non-null. Each list is always written, empty or not, as an ArrayList
         * of nested Bundles. Both dates must be set first, because getTime() is called on them.
         */
        public static Bundle toBundle(Contact contact, Bundle bundle) {

            bundle.putString(FIRST_NAME, contact.getFirstName());
            bundle.putString(LAST_NAME, contact.getLastName());
            // getDeceased() returns a Boolean, which is unboxed here to the primitive putBoolean
            // expects.
            bundle.putBoolean(DECEASED, contact.getDeceased());
            bundle.putString(YEAR, contact.getYear());
            bundle.putBoolean(PRIVATE, contact.getPrivate());

            Address address = contact.getPrimaryAddress();
            if (address != null) {
                Bundle addressBundle = Address.Converter.toBundle(address, new Bundle());
                bundle.putBundle(PRIMARY_ADDRESS, addressBundle);
            }

            bundle.putString(ID, contact.getId());
            bundle.putString(OID, contact.getOid());
            bundle.putString(USER_ID, contact.getUserId());
            // Dates travel as epoch-millisecond longs, and fromBundle turns them back into Date
            // objects through setCreatedAt and setUpdatedAt.
            bundle.putLong(CREATE_AT, contact.getCreatedAt().getTime());
            bundle.putLong(UPDATE_AT, contact.getUpdatedAt().getTime());
            // Copied into a new ArrayList because putIntegerArrayList takes an ArrayList rather
            // than any List.
            bundle.putIntegerArrayList(ROLES_LIST, new ArrayList<>(contact.getRolesList()));

            List<Identity> identityList = contact.getIdentityList();
            ArrayList<Bundle> identityBundleList = new ArrayList<>();
            for (Identity identity : identityList) {
                Bundle identityBundle = Identity.Converter.toBundle(identity, new Bundle());
                identityBundleList.add(identityBundle);
            }
            // Bundle implements Parcelable, so a list of nested Bundles can be stored with
            // putParcelableArrayList.
            bundle.putParcelableArrayList(IDENTITY_LIST, identityBundleList);

            List<Address> addressList = contact.getAddressList();
            ArrayList<Bundle> addressBundleList = new ArrayList<>();
            for (Address a : addressList) {
                Bundle addressBundle = Address.Converter.toBundle(a, new Bundle());
                addressBundleList.add(addressBundle);
            }
            bundle.putParcelableArrayList(ADDRESS_LIST, addressBundleList);

            List<Education> educationList = contact.getEducationList();
            ArrayList<Bundle> educationBundleList = new ArrayList<>();
            for (Education education : educationList) {
                Bundle educationBundle = Education.Converter.toBundle(education, new Bundle());
                educationBundleList.add(educationBundle);
            }
            bundle.putParcelableArrayList(EDUCATIONS, educationBundleList);

            LinkedIn linkedIn = contact.getLinkedIn();
            if (linkedIn != null) {
                Bundle linkedInBundle = LinkedIn.Converter.toBundle(linkedIn, new Bundle());
                bundle.putBundle(LINKEDIN, linkedInBundle);
            }

            List<Employment> employmentList = contact.getEmploymentList();
            ArrayList<Bundle> employmentBundleList = new ArrayList<>();
            for (Employment employment : employmentList) {
                Bundle employmentBundle = Employment.Converter.toBundle(employment, new Bundle());
                employmentBundleList.add(employmentBundle);
            }
            bundle.putParcelableArrayList(EMPLOYMENTS, employmentBundleList);

            List<Phone> phoneList = contact.getPhoneList();
            ArrayList<Bundle> phoneBundleList = new ArrayList<>();
            for (Phone phone : phoneList) {
                Bundle phoneBundle = Phone.Converter.toBundle(phone, new Bundle());
                phoneBundleList.add(phoneBundle);
            }
            bundle.putParcelableArrayList(PHONES, phoneBundleList);

            List<Email> emailList = contact.getEmailList();
            ArrayList<Bundle> emailBundleList = new ArrayList<>();
            for (Email email : emailList) {
                Bundle emailBundle = Email.Converter.toBundle(email, new Bundle());
                emailBundleList.add(emailBundle);
            }
            bundle.putParcelableArrayList(EMAILS, emailBundleList);

            List<OtherInfo> otherInfoList = contact.getOtherInfoList();
            ArrayList<Bundle> otherInfoBundleList = new ArrayList<>();
            for (OtherInfo otherInfo : otherInfoList) {
                Bundle otherInfoBundle = OtherInfo.Converter.toBundle(otherInfo, new Bundle());
                otherInfoBundleList.add(otherInfoBundle);
            }
            bundle.putParcelableArrayList(OTHER_INFO, otherInfoBundleList);

            return bundle;
        }

        /**
         * Reverses toBundle key by key. If a single-object key is missing, the primary address and
         * LinkedIn stay null. Each list loop expects its key to be present, as toBundle always
         * writes it, because getParcelableArrayList returns null for a missing key.
         */
        public static Contact fromBundle(Bundle bundle) {
            Contact contact = new Contact();
            contact.setFirstName(bundle.getString(FIRST_NAME));
            contact.setLastName(bundle.getString(LAST_NAME));
            // getBoolean returns false when the key is absent, and the result is boxed into
            // setDeceased.
            contact.setDeceased(bundle.getBoolean(DECEASED));
            contact.setYear(bundle.getString(YEAR));
            contact.setPrivate(bundle.getBoolean(PRIVATE));

            Bundle addressBundle = bundle.getBundle(PRIMARY_ADDRESS);
            if (addressBundle != null) {
                Address address = Address.Converter.fromBundle(addressBundle);
                contact.setPrimaryAddress(address);
            }

            contact.setId(bundle.getString(ID));
            contact.setOid(bundle.getString(OID));
            contact.setUserId(bundle.getString(USER_ID));
            // getLong returns 0 for a missing key, which turns into the epoch date
            // 1970-01-01T00:00:00Z.
            contact.setCreatedAt(bundle.getLong(CREATE_AT));
            contact.setUpdatedAt(bundle.getLong(UPDATE_AT));
            // The ArrayList from the Bundle is stored as it is, without a copy.
            contact.setRolesList(bundle.getIntegerArrayList(ROLES_LIST));

            List<Identity> identityList = new ArrayList<>();
            List<Bundle> identityBundleList = bundle.getParcelableArrayList(IDENTITY_LIST);
            for (Bundle identityBundle : identityBundleList) {
                Identity identity = Identity.Converter.fromBundle(identityBundle);
                identityList.add(identity);
            }
            contact.setIdentityList(identityList);

            // Each stored address Bundle is rebuilt in the order toBundle wrote them.
            List<Address> addressList = new ArrayList<>();
            List<Bundle> addressListBundleList = bundle.getParcelableArrayList(ADDRESS_LIST);
            for (Bundle addressListBundle : addressListBundleList) {
                Address address = Address.Converter.fromBundle(addressListBundle);
                addressList.add(address);
            }
            // Assigned directly so the restored primary address is kept as is
            contact._addressList = addressList;

            List<Education> educationList = new ArrayList<>();
            List<Bundle> educationBundleList = bundle.getParcelableArrayList(EDUCATIONS);
            for (Bundle educationBundle : educationBundleList) {
                Education education = Education.Converter.fromBundle(educationBundle);
                educationList.add(education);
            }
            contact.setEducationList(educationList);

            List<Employment> employmentList = new ArrayList<>();
            List<Bundle> employmentBundleList = bundle.getParcelableArrayList(EMPLOYMENTS);
            for (Bundle employmentBundle : employmentBundleList) {
                Employment employment = Employment.Converter.fromBundle(employmentBundle);
                employmentList.add(employment);
            }
            contact.setEmploymentList(employmentList);

            List<Phone> phoneList = new ArrayList<>();
            List<Bundle> phoneBundleList = bundle.getParcelableArrayList(PHONES);
            for (Bundle phoneBundle : phoneBundleList) {
                Phone phone = Phone.Converter.fromBundle(phoneBundle);
                phoneList.add(phone);
            }
            contact.setPhoneList(phoneList);

            List<Email> emailList = new ArrayList<>();
            List<Bundle> emailBundleList = bundle.getParcelableArrayList(EMAILS);
            for (Bundle emailBundle : emailBundleList) {
                Email email = Email.Converter.fromBundle(emailBundle);
                emailList.add(email);
            }
            contact.setEmailList(emailList);

            // LinkedIn is read after the lists; every key is read on its own, so the order of
            // these reads does not matter.
            Bundle linkedInBundle = bundle.getBundle(LINKEDIN);
            if (linkedInBundle != null) {
                LinkedIn linkedIn = LinkedIn.Converter.fromBundle(linkedInBundle);
                contact.setLinkedIn(linkedIn);
            }

            List<OtherInfo> otherInfoList = new ArrayList<>();
            List<Bundle> otherInfoBundleList = bundle.getParcelableArrayList(OTHER_INFO);
            for (Bundle otherInfoBundle : otherInfoBundleList) {
                OtherInfo otherInfo = OtherInfo.Converter.fromBundle(otherInfoBundle);
                otherInfoList.add(otherInfo);
            }
            contact.setOtherInfoList(otherInfoList);

            return contact;
        }

        /**
         * This static method will convert a Contact object to a JSONObject
         *
         * @param contact The Contact on which to perform JSON conversion
         * @return Contact JSONObject
         */
        public static JSONObject toJson(Contact contact) {
            // Starts as an empty object, so an exception during serializing or reparsing returns
            // {} rather than null; the error is only printed.
            JSONObject jsonObject = new JSONObject();

            try {
                ObjectMapper objectMapper = new ObjectMapper();

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Jackson serializes through bean introspection of the getters and annotated
                // setters; the bytes are then reparsed into an org.json object.
                objectMapper.writeValue(out, contact);

                byte[] data = out.toByteArray();
                // Decoded with the platform default charset.
                String jsonString = new String(data);

                jsonObject = new JSONObject(jsonString);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Converts a JSONObject to a Contact object
         *
         * @param jsonObject the target JSONObject for conversion
         * @return a Contact object
         */
        public static Contact fromJson(JSONObject jsonObject) {
            // A fresh empty Contact is the fallback, so the caller gets a non-null object even
            // when parsing fails.
            Contact contact = new Contact();
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are skipped, which the class-level @JsonIgnoreProperties
                // also requests.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                // readValue calls the annotated setters, so "properties" and "addresses" go
                // through the unpacking and primary-address selection above.
                contact = mapper.readValue(jsonObject.toString(), Contact.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return contact;
        }
    }

}
