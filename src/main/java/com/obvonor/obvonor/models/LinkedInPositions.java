/*
 * Holds one position entry: a current flag, a start date string, a title and the company it
 * belongs to. Jackson maps it from the keys is_current, start_date, title and company. The
 * Converter writes the flag and strings straight into a Bundle and hands the company to
 * LinkedInCompany.Converter, storing the result as a nested Bundle; fromBundle reverses these
 * steps. JSON conversion goes through Jackson text, and on failure it prints the trace and returns
 * empty JSON or a default instance.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedInPositions
{

    // region Private Properties
    private boolean _isCurrent;
    private String _startDate;
    private String _title;
    private LinkedInCompany _linkedInCompany;
    // endregion

    // region Constructor(s)
    public LinkedInPositions()
    {
        // A new position starts not current, with empty strings and an empty company, so JSON that
        // lacks a key keeps these values.
        _isCurrent = false;
        _startDate = "";
        _title = "";
        _linkedInCompany = new LinkedInCompany();
    }
    // endregion

    // region Getters / Setters
    public boolean isCurrent()
    {
        return _isCurrent;
    }

    /**
     * Jackson links isCurrent and setCurrent as one property named current, so this rename also
     * makes toJson write the flag under is_current.
     */
    @JsonProperty("is_current")
    public void setCurrent(boolean current)
    {
        _isCurrent = current;
    }

    public String getStartDate()
    {
        return _startDate;
    }

    @JsonProperty("start_date")
    public void setStartDate(String startDate)
    {
        _startDate = startDate;
    }

    public String getTitle()
    {
        return _title;
    }

    @JsonProperty("title")
    public void setTitle(String title)
    {
        _title = title;
    }

    public LinkedInCompany getLinkedInCompany()
    {
        return _linkedInCompany;
    }

    @JsonProperty("company")
    public void setLinkedInCompany(LinkedInCompany linkedInCompany)
    {
        _linkedInCompany = linkedInCompany;
    }
    // endregion

    public static class Converter
    {
        private static final String IS_CURRENT = "IS_CURRENT";
        private static final String START_DATE = "START_DATE";
        private static final String TITLE = "TITLE";
        private static final String LINKEDIN_COMPANY = "LINKEDIN_COMPANY";

        public static Bundle toBundle(LinkedInPositions linkedInPositions, Bundle bundle)
        {
            // The flag is stored as a primitive, and fromBundle reads it back with getBoolean,
            // whose fallback for an absent key is false.
            bundle.putBoolean(IS_CURRENT, linkedInPositions.isCurrent());
            bundle.putString(START_DATE, linkedInPositions.getStartDate());
            bundle.putString(TITLE, linkedInPositions.getTitle());
            // The company is nested as a child Bundle built by its own Converter, so this method
            // never touches the company's keys.
            bundle.putParcelable(
                    LINKEDIN_COMPANY,
                    LinkedInCompany.Converter.toBundle(linkedInPositions.getLinkedInCompany(), new Bundle()));
            return bundle;
        }

        public static LinkedInPositions fromBundle(Bundle bundle)
        {
            LinkedInPositions linkedInPositions = new LinkedInPositions();
            linkedInPositions.setCurrent(bundle.getBoolean(IS_CURRENT));
            // getString returns null for an absent key, so a bundle missing START_DATE or TITLE
            // leaves null in place of the empty default.
            linkedInPositions.setStartDate(bundle.getString(START_DATE));
            linkedInPositions.setTitle(bundle.getString(TITLE));
            // The cast expects LINKEDIN_COMPANY to hold the child Bundle that toBundle stored.
            linkedInPositions.setLinkedInCompany(
                    LinkedInCompany.Converter.fromBundle((Bundle) bundle.getParcelable(LINKEDIN_COMPANY)));
            return linkedInPositions;
        }

        public static JSONObject toJson(LinkedInPositions linkedInPositions)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                ObjectMapper mapper = new ObjectMapper();

                // serialize the object
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Jackson reads the getters, so keys follow the setter annotations: is_current,
                // start_date, title and company, with the company serialized through its own
                // class.
                mapper.writeValue(out, linkedInPositions);

                byte[] data = out.toByteArray();
                String jsonStr = new String(data);
                // If writing or reparsing throws, the trace is printed and the empty JSONObject
                // created above is returned.
                jsonObject = new JSONObject(jsonStr);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return jsonObject;
        }

        public static LinkedInPositions fromJson(JSONObject jsonObject)
        {
            LinkedInPositions linkedInPositions = new LinkedInPositions();
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                // Keys with no matching setter are skipped instead of failing the read.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                // On success this replaces the default made above; on IOException the default with
                // an empty company is returned.
                linkedInPositions = mapper.readValue(jsonObject.toString(), LinkedInPositions.class);

            } catch (IOException e)
            {
                e.printStackTrace();
            }

            return linkedInPositions;
        }
    }

}
