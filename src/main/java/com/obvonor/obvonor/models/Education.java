/*
 * Holds one education entry: school, degree key, major, graduation year, a privacy flag and an id.
 * When Jackson reads JSON, the id comes from "id" and the other values come from a "properties"
 * list of name/value entries, which setPropertyList sorts into fields. The nested Converter copies
 * the flat fields to and from an Android Bundle under fixed keys. It also converts to and from an
 * org.json JSONObject through Jackson.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Education {

    private String _schoolName;
    private String _degreeKey;
    private String _major;
    private String _year;
    /**
     * Defaults to false. During JSON reading it is set only from the privacy flag of the
     * school_name property.
     */
    private boolean _private;
    private String _id;

    public Education() {

    }

    public String getSchoolName() {
        return _schoolName;
    }

    public void setSchoolName(String school) {
        this._schoolName = school;
    }

    public String getDegreeKey() {
        return _degreeKey;
    }

    public void setDegreeKey(String degreeKey) {
        this._degreeKey = degreeKey;
    }

    public String getMajor() {
        return _major;
    }

    public void setMajor(String major) {
        this._major = major;
    }

    public String getYear() {
        return _year;
    }

    public void setYear(String gradYear) {
        this._year = gradYear;
    }

    public void setPrivate(boolean isPrivate) {
        this._private = isPrivate;
    }

    public boolean isPrivate() {
        return this._private;
    }

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Matches each entry's name exactly: school_name, year, degree_key and majors fill their
     * fields, and any other name is ignored. A later entry with the same name overwrites the
     * earlier value. Only the school_name entry sets the privacy flag. For example, entries
     * [year=2010, school_name=X marked private] make the whole record private. Every Property
     * needs a non-null name, because equals is called on it.
     */
    @JsonProperty("properties")
    public void setPropertyList(List<Property> propertyList) {

        for (Property property : propertyList) {
            if (property.getName().equals("school_name")) {
                setSchoolName(property.getValue());
                setPrivate(property.isPrivate());
            } else if (property.getName().equals("year")) {
                setYear(property.getValue());
            } else if (property.getName().equals("degree_key")) {
                setDegreeKey(property.getValue());
            } else if(property.getName().equals("majors")) {
                setMajor(property.getValue());
            }
        }

    }

    public static class Converter {

        private static final String ID = "ID";
        private static final String SCHOOL_NAME = "SCHOOL_NAME";
        private static final String YEAR = "YEAR";
        private static final String DEGREE_KEY = "DEGREE_KEY";
        private static final String MAJOR = "MAJOR";
        private static final String PRIVATE = "PRIVATE";

        /**
         * Stores each field under its own key and returns b itself, so calls can be chained or the
         * result passed on directly.
         */
        public static Bundle toBundle(Education education, Bundle b) {

            b.putString(SCHOOL_NAME, education.getSchoolName());
            b.putString(YEAR, education.getYear());
            b.putString(DEGREE_KEY, education.getDegreeKey());
            b.putString(MAJOR, education.getMajor());
            b.putString(ID, education.getId());
            b.putBoolean(PRIVATE, education.isPrivate());

            return b;
        }

        /**
         * Keys missing from b come back as null strings and a false privacy flag, since those are
         * the Bundle defaults for getString and getBoolean.
         */
        public static Education fromBundle(Bundle b) {

            Education education = new Education();
            education.setSchoolName(b.getString(SCHOOL_NAME));
            education.setYear(b.getString(YEAR));
            education.setDegreeKey(b.getString(DEGREE_KEY));
            education.setMajor(b.getString(MAJOR));
            education.setId(b.getString(ID));
            education.setPrivate(b.getBoolean(PRIVATE));
            return education;
        }

        /**
         * Jackson writes the values its getters return, so the result is a flat object with no
         * "properties" list, unlike the JSON that setPropertyList reads. On an IOException or
         * JSONException the stack trace is printed and the empty JSONObject is returned.
         */
        public static JSONObject toJson(Education education) {
            JSONObject result = new JSONObject();

            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, education);
                byte[] byteArray = os.toByteArray();
                String jsonStr = new String(byteArray);
                result = new JSONObject(jsonStr);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * A "properties" array in the input is routed through setPropertyList, and "id" goes to
         * setId. On an IOException a blank Education is returned, with null strings and a false
         * flag.
         */
        public static Education fromJson(JSONObject jsonObject) {
            Education result = new Education();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                result = mapper.readValue(jsonObject.toString(), Education.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

    }


}
