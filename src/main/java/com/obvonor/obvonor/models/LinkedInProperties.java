/*
 * Holds a person's profile fields: names, headline, location, country, a connection count with a
 * capped flag, three URL strings, a list of positions and an industry. Jackson fills them from
 * snake_case keys such as first_name and connection_count. The Converter writes the scalar fields
 * straight into a Bundle and nests the industry and each position as child Bundles built by their
 * own Converters, so LinkedInIndustry and LinkedInPositions own their key layouts. fromBundle
 * reads everything back in the same way. JSON conversion passes through Jackson text and an
 * org.json JSONObject, and returns empty JSON or a default instance on failure.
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
public class LinkedInProperties
{

    // region Private Properties
    private String _firstName;
    private String _lastName;
    private String _maidenName;
    private String _headline;
    private String _location;
    private String _country;
    private int _connectionCount;
    private boolean _connectionCountCapped;
    private String _pictureUrl;
    private String _profileUrl;
    private String _standardProfileUrl;
    private List<LinkedInPositions> _linkedInPositionList;
    private LinkedInIndustry _industry;
    // endregion

    // region Constructor(s)
    public LinkedInProperties()
    {
        // String fields start empty, so a JSON object without one of these keys leaves that field
        // as an empty string.
        _firstName = "";
        _lastName = "";
        _maidenName = "";
        _headline = "";
        _location = "";
        _country = "";
        _connectionCount = 0;
        _connectionCountCapped = false;
        _pictureUrl = "";
        _profileUrl = "";
        _standardProfileUrl = "";

        // The position list starts null rather than empty, so JSON without positions leaves it
        // null, while the industry gets an empty instance that JSON can replace.
        _linkedInPositionList = null;
        _industry = new LinkedInIndustry();
    }
    // endregion

    // region Getters / Setters
    public String getFirstName()
    {
        return _firstName;
    }

    @JsonProperty("first_name")
    public void setFirstName(String firstName)
    {
        _firstName = firstName;
    }

    public String getLastName()
    {
        return _lastName;
    }

    @JsonProperty("last_name")
    public void setLastName(String lastName)
    {
        _lastName = lastName;
    }

    public String getMaidenName()
    {
        return _maidenName;
    }

    @JsonProperty("maiden_name")
    public void setMaidenName(String maidenName)
    {
        _maidenName = maidenName;
    }

    public String getHeadline()
    {
        return _headline;
    }

    @JsonProperty("headline")
    public void setHeadline(String headline)
    {
        _headline = headline;
    }

    public String getLocation()
    {
        return _location;
    }

    @JsonProperty("location")
    public void setLocation(String location)
    {
        _location = location;
    }

    public String getCountry()
    {
        return _country;
    }

    /**
     * Jackson matches accessors by name and annotation, not by their place in the class, so this
     * pair sitting between the country getter and setter has no effect on mapping.
     */
    @JsonProperty("industry")
    public void setIndustry(LinkedInIndustry industry)
    {
        _industry = industry;
    }

    public LinkedInIndustry getIndustry()
    {
        return _industry;
    }

    @JsonProperty("country")
    public void setCountry(String country)
    {
        _country = country;
    }

    public int getConnectionCount()
    {
        return _connectionCount;
    }

    /**
     * Jackson converts the JSON number to an int; a value too large for an int fails the read, and
     * fromJson then returns the default instance.
     */
    @JsonProperty("connection_count")
    public void setConnectionCount(int connectionCount)
    {
        _connectionCount = connectionCount;
    }

    public boolean isConnectionCountCapped()
    {
        return _connectionCountCapped;
    }

    @JsonProperty("connection_count_capped")
    public void setConnectionCountCapped(boolean connectionCountCapped)
    {
        _connectionCountCapped = connectionCountCapped;
    }

    public String getPictureUrl()
    {
        return _pictureUrl;
    }

    @JsonProperty("picture_url")
    public void setPictureUrl(String pictureUrl)
    {
        _pictureUrl = pictureUrl;
    }

    public String getProfileUrl()
    {
        return _profileUrl;
    }

    @JsonProperty("profile_url")
    public void setProfileUrl(String profileUrl)
    {
        _profileUrl = profileUrl;
    }

    public String getStandardProfileUrl()
    {
        return _standardProfileUrl;
    }

    @JsonProperty("standard_profile_url")
    public void setStandardProfileUrl(String standardProfileUrl)
    {
        _standardProfileUrl = standardProfileUrl;
    }

    public List<LinkedInPositions> getLinkedInPositionList()
    {
        return _linkedInPositionList;
    }

    /**
     * The positions key holds a JSON array, and each element is read as a LinkedInPositions
     * through that class's own annotations.
     */
    @JsonProperty("positions")
    public void setLinkedInPositionList(List<LinkedInPositions> linkedInPositionList)
    {
        _linkedInPositionList = linkedInPositionList;
    }
    // endregion

    public static class Converter
    {

        private static final String FIRST_NAME = "FIRST_NAME";
        private static final String LAST_NAME = "LAST_NAME";
        private static final String MAIDEN_NAME = "MAIDEN_NAME";
        private static final String HEADLINE = "HEADLINE";
        private static final String LOCATION = "LOCATION";
        private static final String COUNTRY = "COUNTRY";
        private static final String CONNECTION_COUNT = "CONNECTION_COUNT";
        private static final String CONNECTION_COUNT_CAPPED = "CONNECTION_COUNT_CAPPED";
        private static final String PICTURE_URL = "PICTURE_URL";
        private static final String PROFILE_URL = "PROFILE_URL";
        private static final String STANDARD_PROFILE_URL = "STANDARD_PROFILE_URL";
        private static final String POSITIONS = "POSITIONS";
        private static final String LINKEDIN_INDUSTRY = "LINKEDIN_INDUSTRY";

        public static Bundle toBundle(LinkedInProperties linkedInProperties, Bundle bundle)
        {
            // Each scalar goes under its own constant key; a null string is stored as null and
            // comes back as null.
            bundle.putString(FIRST_NAME, linkedInProperties.getFirstName());
            bundle.putString(LAST_NAME, linkedInProperties.getLastName());
            bundle.putString(MAIDEN_NAME, linkedInProperties.getMaidenName());
            bundle.putString(HEADLINE, linkedInProperties.getHeadline());
            bundle.putString(LOCATION, linkedInProperties.getLocation());
            bundle.putString(COUNTRY, linkedInProperties.getCountry());
            bundle.putInt(CONNECTION_COUNT, linkedInProperties.getConnectionCount());
            bundle.putBoolean(CONNECTION_COUNT_CAPPED, linkedInProperties.isConnectionCountCapped());
            bundle.putString(PICTURE_URL, linkedInProperties.getPictureUrl());
            bundle.putString(PROFILE_URL, linkedInProperties.getProfileUrl());
            bundle.putString(STANDARD_PROFILE_URL, linkedInProperties.getStandardProfileUrl());

            // The industry key is written only when an industry is set; fromBundle otherwise keeps
            // the constructor's empty industry, so a null industry comes back as an empty one.
            if (linkedInProperties.getIndustry() != null)
            {
                bundle.putParcelable(
                        LINKEDIN_INDUSTRY,
                        LinkedInIndustry.Converter.toBundle(linkedInProperties.getIndustry(), new Bundle()));
            }
            // POSITIONS is written every time, as an empty list when the position list is null or
            // empty, so a null list comes back from fromBundle as an empty list.
            ArrayList<Bundle> positionsBundleList = new ArrayList<Bundle>();
            List<LinkedInPositions> linkedInPositionList = linkedInProperties.getLinkedInPositionList();
            // the position list stays null when the source had no positions
            if (linkedInPositionList != null)
            {
                for (LinkedInPositions linkedInPositions : linkedInPositionList)
                {
                    // Each position becomes its own child Bundle, in list order, so fromBundle
                    // rebuilds the list in the same order.
                    positionsBundleList.add(LinkedInPositions.Converter.toBundle(linkedInPositions, new Bundle()));
                }
            }
            bundle.putParcelableArrayList(POSITIONS, positionsBundleList);
            return bundle;
        }

        public static LinkedInProperties fromBundle(Bundle bundle)
        {
            LinkedInProperties linkedInProperties = new LinkedInProperties();
            // Strings come back as stored; an absent key gives null rather than the constructor's
            // empty string.
            linkedInProperties.setFirstName(bundle.getString(FIRST_NAME));
            linkedInProperties.setLastName(bundle.getString(LAST_NAME));
            linkedInProperties.setMaidenName(bundle.getString(MAIDEN_NAME));
            linkedInProperties.setHeadline(bundle.getString(HEADLINE));
            linkedInProperties.setLocation(bundle.getString(LOCATION));
            linkedInProperties.setCountry(bundle.getString(COUNTRY));
            // getInt and getBoolean fall back to 0 and false for an absent key, the same values
            // the constructor sets.
            linkedInProperties.setConnectionCount(bundle.getInt(CONNECTION_COUNT));
            linkedInProperties.setConnectionCountCapped(bundle.getBoolean(CONNECTION_COUNT_CAPPED));
            linkedInProperties.setPictureUrl(bundle.getString(PICTURE_URL));
            linkedInProperties.setProfileUrl(bundle.getString(PROFILE_URL));
            linkedInProperties.setStandardProfileUrl(bundle.getString(STANDARD_PROFILE_URL));
            // This is null when toBundle skipped a null industry, and then the constructor's empty
            // industry is kept.
            Bundle linkedinIndustry = bundle.getParcelable(LINKEDIN_INDUSTRY);
            if (linkedinIndustry != null)
            {
                linkedInProperties.setIndustry(LinkedInIndustry.Converter.fromBundle(linkedinIndustry));
            }
            List<LinkedInPositions> positionList = new ArrayList<LinkedInPositions>();
            // This expects the POSITIONS key that toBundle writes; for example, two stored child
            // Bundles give a two-element list in their stored order.
            List<Bundle> positionBundleList = bundle.getParcelableArrayList(POSITIONS);
            for (Bundle positionBundle : positionBundleList)
            {
                positionList.add(LinkedInPositions.Converter.fromBundle(positionBundle));
            }
            linkedInProperties.setLinkedInPositionList(positionList);
            return linkedInProperties;
        }

        public static JSONObject toJson(LinkedInProperties linkedInProperties)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                ObjectMapper mapper = new ObjectMapper();

                // serialize the object
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Serialization uses the getters, so keys follow the setter annotations; for
                // example, getLinkedInPositionList is written as positions and
                // isConnectionCountCapped as connection_count_capped.
                mapper.writeValue(out, linkedInProperties);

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

        public static LinkedInProperties fromJson(JSONObject jsonObject)
        {
            LinkedInProperties linkedInProperties = new LinkedInProperties();
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                // Keys with no matching setter are skipped instead of failing the read, and keys
                // absent from the JSON keep the constructor defaults.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                linkedInProperties = mapper.readValue(jsonObject.toString(), LinkedInProperties.class);

            } catch (IOException e)
            {
                e.printStackTrace();
            }

            // On IOException this is the default instance, with empty strings, a zero count, an
            // empty industry and a null position list.
            return linkedInProperties;
        }
    }

}
