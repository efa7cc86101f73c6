/*
 * Wraps three parts (identity, properties and relationship) as a subclass of ObvonorResponse, and
 * Jackson fills them from the keys identities, properties and relationship. The nested Converter
 * stores each part as its own child Bundle by delegating to that part's Converter, and it rebuilds
 * the parts the same way. As a result, each part's class owns its own Bundle layout and this class
 * only knows the three outer keys. JSON conversion runs the whole object through Jackson text and
 * an org.json JSONObject. On failure the trace is printed and an empty JSON object or a default
 * instance is returned.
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

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedInObject extends ObvonorResponse
{

    // region Private Properties
    private LinkedInIdentity _linkedInIdentity;
    private LinkedInProperties _linkedInProperties;
    private LinkedInRelationship _linkedInRelationship;
    // endregion

    // region Constructor(s)
    public LinkedInObject()
    {
        // No defaults are set here, so each part stays null until a setter or Jackson supplies it.
        super();
    }
    // endregion

    // region Getters / Setters
    public LinkedInIdentity getLinkedInIdentity()
    {
        return _linkedInIdentity;
    }

    /**
     * The JSON key identities maps to a single identity object, not to a list.
     */
    @JsonProperty("identities")
    public void setLinkedInIdentity(LinkedInIdentity identity)
    {
        _linkedInIdentity = identity;
    }

    public LinkedInProperties getLinkedInProperties()
    {
        return _linkedInProperties;
    }

    @JsonProperty("properties")
    public void setLinkedInProperties(LinkedInProperties properties)
    {
        _linkedInProperties = properties;
    }

    public LinkedInRelationship getLinkedInRelationship()
    {
        return _linkedInRelationship;
    }

    @JsonProperty("relationship")
    public void setLinkedInRelationship(LinkedInRelationship linkedInRelationship)
    {
        _linkedInRelationship = linkedInRelationship;
    }
    // endregion

    public static class Converter
    {

        private static final String LINKEDIN_IDENTITIES = "LINKEDIN_IDENTITIES";
        private static final String LINKEDIN_PROPERTIES = "LINKEDIN_PROPERTIES";
        private static final String LINKEDIN_RELATIONSHIP = "LINKEDIN_RELATIONSHIP";

        public static Bundle toBundle(LinkedInObject linkedInObject, Bundle bundle)
        {
            // Each part is optional: an unset part's key is left out of the bundle.
            if (linkedInObject.getLinkedInIdentity() != null)
            {
                // The part is flattened into a fresh child Bundle by its own Converter, then
                // stored as a Parcelable inside the outer bundle under LINKEDIN_IDENTITIES.
                bundle.putParcelable(
                        LINKEDIN_IDENTITIES,
                        LinkedInIdentity.Converter.toBundle(linkedInObject.getLinkedInIdentity(), new Bundle()));
            }
            if (linkedInObject.getLinkedInProperties() != null)
            {
                bundle.putParcelable(
                        LINKEDIN_PROPERTIES,
                        LinkedInProperties.Converter.toBundle(linkedInObject.getLinkedInProperties(), new Bundle()));
            }
            if (linkedInObject.getLinkedInRelationship() != null)
            {
                bundle.putParcelable(
                        LINKEDIN_RELATIONSHIP,
                        LinkedInRelationship.Converter.toBundle(linkedInObject.getLinkedInRelationship(), new Bundle()));
            }
            return bundle;
        }

        public static LinkedInObject fromBundle(Bundle bundle)
        {
            LinkedInObject linkedInObject = new LinkedInObject();

            // A part toBundle left out stays null.
            if (bundle.containsKey(LINKEDIN_IDENTITIES))
            {
                // The child Bundle is read back with getParcelable and cast, the counterpart of
                // putParcelable in toBundle, then handed to the part's own Converter to rebuild.
                linkedInObject.setLinkedInIdentity(
                        LinkedInIdentity.Converter.fromBundle((Bundle) bundle.getParcelable(LINKEDIN_IDENTITIES)));
            }
            if (bundle.containsKey(LINKEDIN_PROPERTIES))
            {
                linkedInObject.setLinkedInProperties(
                        LinkedInProperties.Converter.fromBundle((Bundle) bundle.getParcelable(LINKEDIN_PROPERTIES)));
            }
            linkedInObject.setLinkedInRelationship(
                    LinkedInRelationship.Converter.fromBundle((Bundle) bundle.getParcelable(LINKEDIN_RELATIONSHIP)));
            return linkedInObject;
        }

        public static JSONObject toJson(LinkedInObject linkedInObject)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                ObjectMapper mapper = new ObjectMapper();

                // serialize the object
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Jackson serializes through the getters, so the parts appear under identities,
                // properties and relationship, along with any properties the ObvonorResponse base
                // exposes.
                mapper.writeValue(out, linkedInObject);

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

        public static LinkedInObject fromJson(JSONObject jsonObject)
        {
            LinkedInObject linkedInObject = new LinkedInObject();
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                // Keys with no matching setter are skipped instead of failing the read.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                // readValue builds a new instance through the no-arg constructor, replacing the
                // default made above; on IOException that default, with all three parts null, is
                // returned.
                linkedInObject = mapper.readValue(jsonObject.toString(), LinkedInObject.class);

            } catch (IOException e)
            {
                e.printStackTrace();
            }

            return linkedInObject;
        }
    }

}
