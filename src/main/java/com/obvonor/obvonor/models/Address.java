/*
 * Models a postal address with an optional map location and moves it between three forms: a server
 * property list read by Jackson, an Android Bundle, and a JSONObject. Jackson passes the
 * "properties" array to setPropertyList, which routes each named value into the plain setters and
 * builds the LatLng once both coordinates are known. The nested Converter writes every field under
 * fixed Bundle keys and reads them back, using -999 in place of a missing location. Its JSON
 * methods round-trip through an ObjectMapper and return an empty object or a blank Address when
 * that fails.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson ignores the latLng getter and setter when reading and writing. As a result toJson writes
 * no location, and fromJson sets one only from "lat" and "lng" entries inside "properties".
 */
@JsonIgnoreProperties(value = {"latLng"})
public class Address {
    private String _id;
    private String _type;
    private String _address1;
    private String _address2;
    private String _address3;
    private String _city;
    private String _state;
    private String _country;
    private String _zipCode;
    private boolean _primary;
    private boolean _private;
    // Kept as fields so the LatLng can be built after the loop whichever order "lat" and "lng"
    // arrive in; each stays null until its property is seen.
    private Double  _latitude;
    private Double  _longitude;
    private LatLng _latLng;


    public String getId() {
        return _id;
    }

    public boolean isPrivate() {
        return _private;
    }

    public void setPrivate(boolean isPrivate) {
        this._private = isPrivate;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this._id = id;
    }

    // Receives the server's "properties" array of name/value pairs and copies each recognised name
    // into its field. Unknown names are skipped, and a later entry with the same name overwrites
    // an earlier one. Only the "type" entry's private flag is copied to the address. For example,
    // entries lat="51.5" and lng="-0.12", in either order, leave _latitude at 51.5 and _longitude
    // at -0.12 and then set the LatLng.
    @JsonProperty("properties")
    public void setPropertyList(List<Property> propertyList) {
        for(Property property : propertyList) {
            if(property.getName().equals("type")) {
                setType(property.getValue());
                setPrivate(property.isPrivate());
            } else if(property.getName().equals("address_1")) {
                setAddress1(property.getValue());
            } else if(property.getName().equals("address_2")) {
                setAddress2(property.getValue());
            } else if(property.getName().equals("address_3")) {
                setAddress3(property.getValue());
            } else if(property.getName().equals("city")) {
                setCity(property.getValue());
            } else if(property.getName().equals("state")) {
                setState(property.getValue());
            } else if(property.getName().equals("country")) {
                setCountry(property.getValue());
            } else if(property.getName().equals("zip_code")) {
                setZipCode(property.getValue());
            } else if(property.getName().equals("primary")) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
                // value, including null, sets primary to false.
                setPrimary(Boolean.parseBoolean(property.getValue()));
            } else if(property.getName().equals("lat")) {
                // Double.valueOf throws NumberFormatException on text that is not a number, and
                // that exception propagates out of this method, leaving later properties unset.
                _latitude = Double.valueOf(property.getValue());
            } else if(property.getName().equals("lng")) {
                _longitude = Double.valueOf(property.getValue());
            }
        }

        // Runs after the whole list so that coordinates found anywhere in it produce one LatLng;
        // if either coordinate is missing, the current LatLng is left as it was.
        if(_latitude != null && _longitude != null)
            setLatLng(new LatLng(_latitude, _longitude));
    }


    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getAddress1() {
        return _address1;
    }

    public void setAddress1(String address1) {
        this._address1 = address1;
    }

    public String getAddress2() {
        return _address2;
    }

    public void setAddress2(String address2) {
        this._address2 = address2;
    }

    public String getAddress3() {
        return _address3;
    }

    public void setAddress3(String address3) {
        this._address3 = address3;
    }

    public String getCity() {
        return _city;
    }

    public void setCity(String city) {
        this._city = city;
    }

    public String getState() {
        return _state;
    }

    public void setState(String state) {
        this._state = state;
    }

    public String getCountry() {
        return _country;
    }

    public void setCountry(String country) {
        this._country = country;
    }

    public String getZipCode() {
        return _zipCode;
    }

    public void setZipCode(String zipCode) {
        this._zipCode = zipCode;
    }

    public boolean isPrimary() {
        return _primary;
    }

    public void setPrimary(boolean primary) {
        this._primary = primary;
    }


    public LatLng getLatLng() {
        return _latLng;
    }

    public void setLatLng(LatLng latLng) {
        this._latLng = latLng;
    }

    // Joins the non-null parts in the order address lines, city, state, country, zip, with a space
    // after each part except the zip. For example, address1 "1 Main St" and city "Springfield"
    // alone give "1 Main St Springfield " with a trailing space. All-null fields give an empty
    // string.
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if(getAddress1() != null) {
            stringBuilder.append(getAddress1()).append(" ");
        }
        if(getAddress2() != null) {
            stringBuilder.append(getAddress2()).append(" ");
        }
        if(getAddress3() != null) {
            stringBuilder.append(getAddress3()).append(" ");
        }
        if(getCity() != null) {
            stringBuilder.append(getCity()).append(" ");
        }
        if(getState() != null) {
            stringBuilder.append(getState()).append(" ");
        }
        if(getCountry() != null) {
            stringBuilder.append(getCountry()).append(" ");
        }
        if(getZipCode() != null) {
            stringBuilder.append(getZipCode());
        }
        return stringBuilder.toString();
    }

    // Fixed Bundle key names; toBundle and fromBundle must use the same constant for each field,
    // or the value is lost on the way back.
    public static class Converter {
        private static final String ID = "ID";
        private static final String TYPE = "TYPE";
        private static final String ADDRESS1 = "ADDRESS1";
        private static final String ADDRESS2 = "ADDRESS2";
        private static final String ADDRESS3 = "ADDRESS3";
        private static final String CITY = "CITY";
        private static final String STATE = "STATE";
        private static final String COUNTRY = "COUNTRY";
        private static final String ZIPCODE = "ZIPCODE";
        private static final String PRIMARY = "PRIMARY";
        private static final String PRIVATE = "PRIVATE";
        private static final String LATITUDE = "LATITUDE";
        private static final String LONGITUDE = "LONGITUDE";

        /**
         * Writes every field into the given bundle and returns that same bundle, so callers can
         * pass a fresh Bundle or add to one they already hold; null strings are stored as null.
         */
        public static Bundle toBundle(Address address, Bundle bundle) {
            bundle.putString(Converter.TYPE, address.getType());
            bundle.putString(Converter.ADDRESS1, address.getAddress1());
            bundle.putString(Converter.ADDRESS2, address.getAddress2());
            bundle.putString(Converter.ADDRESS3, address.getAddress3());
            bundle.putString(Converter.CITY, address.getCity());
            bundle.putString(Converter.STATE, address.getState());
            bundle.putString(Converter.COUNTRY, address.getCountry());
            bundle.putString(Converter.ZIPCODE, address.getZipCode());
            bundle.putBoolean(Converter.PRIMARY, address.isPrimary());
            bundle.putBoolean(Converter.PRIVATE, address.isPrivate());
            if(address.getLatLng() != null) {
                bundle.putDouble(Converter.LATITUDE, address.getLatLng().latitude);
                bundle.putDouble(Converter.LONGITUDE, address.getLatLng().longitude);
            } else {
                // -999 marks a missing location
                bundle.putDouble(Converter.LATITUDE, -999);
                bundle.putDouble(Converter.LONGITUDE, -999);
            }
            bundle.putString(Converter.ID, address.getId());
            return bundle;
        }

        /**
         * Rebuilds an Address from the keys written by toBundle; absent keys give null strings and
         * false flags. If either coordinate is absent or equal to -999, the LatLng is left null,
         * and no real latitude (range -90 to 90) can equal -999. _latitude and _longitude
         * themselves are not set here.
         */
        public static Address fromBundle(Bundle bundle) {
            Address address = new Address();
            address.setType(bundle.getString(Converter.TYPE));
            address.setAddress1(bundle.getString(Converter.ADDRESS1));
            address.setAddress2(bundle.getString(Converter.ADDRESS2));
            address.setAddress3(bundle.getString(Converter.ADDRESS3));
            address.setCity(bundle.getString(Converter.CITY));
            address.setState(bundle.getString(Converter.STATE));
            address.setCountry(bundle.getString(Converter.COUNTRY));
            address.setZipCode(bundle.getString(Converter.ZIPCODE));
            address.setPrimary(bundle.getBoolean(Converter.PRIMARY));
            address.setPrivate(bundle.getBoolean(Converter.PRIVATE));
            Double latitude = bundle.getDouble(Converter.LATITUDE, -999);
            Double longitude = bundle.getDouble(Converter.LONGITUDE, -999);
            if(latitude != -999 && longitude != -999) {
                address.setLatLng(new LatLng(latitude, longitude));
            } else {
                address.setLatLng(null);
            }
            address.setId(bundle.getString(Converter.ID));
            return address;
        }

        /**
         * Serialises through the getters with Jackson, so keys such as "address1" and "private"
         * follow their names. The bytes are then decoded with the platform default charset and
         * reparsed as a JSONObject. On an IOException or JSONException the stack trace is printed
         * and an empty JSONObject is returned.
         */
        public static JSONObject toJson(Address address) {
            JSONObject jsonObject = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                mapper.writeValue(outputStream, address);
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
         * Parses the object's text into a new Address and skips unknown keys: "properties" goes
         * through setPropertyList and other keys go through matching setters. If parsing throws an
         * IOException, the trace is printed and a blank Address is returned.
         */
        public static Address fromJson(JSONObject jsonObject) {
            Address address = new Address();
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                address =  mapper.readValue(jsonObject.toString(), Address.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return address;
        }
    }
}
