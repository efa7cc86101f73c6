/*
 * Holds one industry entry (a code, a list of group strings and a description) and moves it
 * between three forms. Jackson fills it from JSON through the annotated setters and ignores other
 * keys. The nested Converter copies the three fields into and out of an Android Bundle under fixed
 * keys. It also turns the object into or from an org.json JSONObject by passing it through
 * Jackson-written text.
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

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedInIndustry
{

    // region Properties
    private String _code;
    private List<String> _groupList;
    private String _description;
    // endregion

    // region Constructor(s)
    public LinkedInIndustry()
    {
        // These defaults stand until a setter runs, so a JSON object that lacks a key leaves that
        // field empty rather than null.
        _code = "";
        _groupList = new ArrayList<String>();
        _description = "";
    }
    // endregion

    // region Getters / Setters
    public String getCode()
    {
        return _code;
    }

    @JsonProperty("code")
    public void setCode(String code)
    {
        _code = code;
    }

    public List<String> getGroupList()
    {
        return _groupList;
    }

    /**
     * Jackson ties getGroupList to the same logical property, so this rename also makes toJson
     * write the list under group.
     */
    @JsonProperty("group")
    public void setGroupList(List<String> groupList)
    {
        _groupList = groupList;
    }

    public String getDescription()
    {
        return _description;
    }

    @JsonProperty("description")
    public void setDescription(String description)
    {
        _description = description;
    }
    // endregion

    public static class Converter
    {

        private static final String CODE = "CODE";
        private static final String GROUP_LIST = "GROUP_LIST";
        private static final String DESCRIPTION = "DESCRIPTION";

        public static Bundle toBundle(LinkedInIndustry linkedInIndustry, Bundle bundle)
        {
            bundle.putString(CODE, linkedInIndustry.getCode());
            // The cast requires the stored list to be an ArrayList, as the constructor's list and
            // Jackson's default List type both are; any other List type throws ClassCastException
            // here.
            bundle.putStringArrayList(GROUP_LIST, (ArrayList<String>) linkedInIndustry.getGroupList());
            bundle.putString(DESCRIPTION, linkedInIndustry.getDescription());
            return bundle;
        }

        public static LinkedInIndustry fromBundle(Bundle bundle)
        {
            LinkedInIndustry linkedInIndustry = new LinkedInIndustry();
            // Bundle getters return null for an absent key, so a bundle not built by toBundle
            // yields null fields instead of the constructor's empty defaults.
            linkedInIndustry.setCode(bundle.getString(CODE));
            linkedInIndustry.setGroupList(bundle.getStringArrayList(GROUP_LIST));
            linkedInIndustry.setDescription(bundle.getString(DESCRIPTION));
            return linkedInIndustry;
        }

        public static JSONObject toJson(LinkedInIndustry linkedInIndustry)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                ObjectMapper mapper = new ObjectMapper();

                // serialize the object
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Jackson reads through the getters and the setter annotations, so the written
                // keys are code, group and description.
                mapper.writeValue(out, linkedInIndustry);

                byte[] data = out.toByteArray();
                String jsonStr = new String(data);
                // Reparsing the text gives an org.json object; if writing or parsing throws, the
                // trace is printed and the empty object made at the start is returned.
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

        public static LinkedInIndustry fromJson(JSONObject jsonObject)
        {
            LinkedInIndustry linkedInIndustry = new LinkedInIndustry();
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown keys are skipped both by this setting and by the class annotation, and
                // keys missing from the JSON keep the constructor defaults.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                linkedInIndustry = mapper.readValue(jsonObject.toString(), LinkedInIndustry.class);

            } catch (IOException e)
            {
                e.printStackTrace();
            }

            // On an IOException this is still the fresh default instance, never partial data.
            return linkedInIndustry;
        }
    }

}
