/*
 * Holds a relationship record read from JSON by Jackson: a distance, a count of related
 * connections and a list of shared connections, with unknown keys ignored. The nested Converter
 * flattens this state into an Android Bundle under fixed upper-case keys and rebuilds it. Each
 * shared connection is handed to LinkedInObject.Converter, so the list travels as an ArrayList of
 * nested Bundles. Its JSON helpers instead round-trip LinkedInProperties values through an
 * ObjectMapper and org.json. They print parse errors and return a fallback object rather than
 * throwing.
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
public class LinkedInRelationship {

    /**
     * Stays -1 whenever the JSON has no "distance" field, so an unset distance is distinguishable
     * from a real 0.
     */
    private int _distance = -1;

    private int _relatedConnectionCount = 0;

    /**
     * Starts empty rather than null, so toBundle can iterate it even when the JSON never supplied
     * "shared_connections".
     */
    private List<LinkedInObject> _sharedConnections = new ArrayList<LinkedInObject>();

    public int getDistance() {

        return _distance;
    }

    @JsonProperty("distance")
    public void setDistance(int distance) {

        _distance = distance;
    }

    public int getRelatedConnectionCount() {

        return _relatedConnectionCount;
    }

    @JsonProperty("related_connection_count")
    public void setRelatedConnectionCount(int relatedConnectionCount) {

        _relatedConnectionCount = relatedConnectionCount;
    }

    public List<LinkedInObject> getSharedConnections() {

        return _sharedConnections;
    }

    @JsonProperty("shared_connections")
    public void setSharedConnections(List<LinkedInObject> sharedConnections) {

        _sharedConnections = sharedConnections;
    }

    public static class Converter {

        private static final String DISTANCE = "DISTANCE";

        private static final String RELATED_CONNECTION_COUNT = "RELATED_CONNECTION_COUNT";

        private static final String SHARED_CONNECTIONS = "SHARED_CONNECTIONS";

        /**
         * Writes into the caller's bundle and returns that same bundle. Each shared connection
         * becomes its own Bundle, so three connections give a three-element list under
         * SHARED_CONNECTIONS.
         */
        public static Bundle toBundle(LinkedInRelationship linkedInRelationship, Bundle bundle) {

            bundle.putInt(DISTANCE, linkedInRelationship.getDistance());

            bundle.putInt(RELATED_CONNECTION_COUNT, linkedInRelationship.getRelatedConnectionCount());

            ArrayList<Bundle> sharedConnectionsBundleList = new ArrayList<Bundle>();

            List<LinkedInObject> sharedConnectionsList = linkedInRelationship.getSharedConnections();

            for (LinkedInObject linkedInObject : sharedConnectionsList) {

                sharedConnectionsBundleList.add(LinkedInObject.Converter.toBundle(linkedInObject, new Bundle()));
            }

            bundle.putParcelableArrayList(SHARED_CONNECTIONS, sharedConnectionsBundleList);

            return bundle;
        }

        /**
         * Returns null for a null bundle. Missing int keys read back as 0 through Bundle.getInt,
         * so a bundle without DISTANCE yields distance 0, not the field default of -1.
         */
        public static LinkedInRelationship fromBundle(Bundle bundle) {

            LinkedInRelationship relationship = null;

            if (bundle != null) {

                relationship = new LinkedInRelationship();

                relationship.setDistance(bundle.getInt(DISTANCE));

                relationship.setRelatedConnectionCount(bundle.getInt(RELATED_CONNECTION_COUNT));

                List<LinkedInObject> sharedConnectionList = new ArrayList<LinkedInObject>();

                // The nested bundles are read back in stored order, so shared connections keep the
                // order toBundle wrote them in.
                List<Bundle> sharedConnectionsBundleList = bundle.getParcelableArrayList(SHARED_CONNECTIONS);

                for (Bundle sharedConnectionsBundle : sharedConnectionsBundleList) {

                    sharedConnectionList.add(LinkedInObject.Converter.fromBundle(sharedConnectionsBundle));
                }

                relationship.setSharedConnections(sharedConnectionList);
            }

return relationship;
		}

		/**
		 * Serialises with Jackson to bytes, decodes them with the platform default charset and
		 * re-parses the text as org.json. On IOException or JSONException the stack trace is
		 * printed and an empty JSONObject is returned.
		 */
		public static JSONObject toJson(LinkedInProperties linkedInProperties) {

			JSONObject jsonObject = new JSONObject();

			try {

				ObjectMapper mapper = new ObjectMapper();

				ByteArrayOutputStream out = new ByteArrayOutputStream();

				mapper.writeValue(out, linkedInProperties);

				byte[] data = out.toByteArray();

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
		 * Unknown JSON fields are ignored. If Jackson fails, the freshly constructed default
		 * LinkedInProperties is returned instead of null.
		 */
		public static LinkedInProperties fromJson(JSONObject jsonObject) {

			LinkedInProperties linkedInProperties = new LinkedInProperties();

			try {

				ObjectMapper mapper = new ObjectMapper();

				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

				linkedInProperties = mapper.readValue(jsonObject.toString(), LinkedInProperties.class);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return linkedInProperties;
		}
	}
}
