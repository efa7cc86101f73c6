/*
 * Holds one node of a module tree read from JSON by Jackson: a URL, an id, a label, a type and a
 * list of child modules that are themselves DNAModule objects. The nested Converter copies a whole
 * tree into an Android Bundle, giving each child its own nested Bundle, and reads it back the same
 * way. It also converts to and from an org.json JSONObject by running Jackson over the text form.
 * fromBundle expects exactly the keys that toBundle writes, so the two are used as a pair.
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
public class DNAModule {

    private String _url = "";
    private String _id = "";
    private String _label = "";
    private String _type = "";
    /**
     * Starts as an empty list rather than null, so toBundle can loop over a module that never
     * received children. setSubmodules replaces this reference with the caller's list, and
     * getSubmodules returns that same list.
     */
    private List<DNAModule> _submodules = new ArrayList<>();

    public DNAModule() {
        _submodules = new ArrayList<>();
    }


    public String getUrl() {
        return _url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        _url = url;
    }

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        _id = id;
    }

    public String getLabel() {
        return _label;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        _label = label;
    }

    public String getType() {
        return _type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        _type = type;
    }

    public List<DNAModule> getSubmodules() {
        return _submodules;
    }

    /**
     * Jackson fills this from the JSON key "modules" and builds each child with the same rules as
     * this class, so nesting can go to any depth.
     */
    @JsonProperty("modules")
    public void setSubmodules(List<DNAModule> submodules) {
        _submodules = submodules;
    }

    @Override
    public String toString() {
        return _label;
    }

    public static class Converter {

        private static final String URL = "URL";
        private static final String ID = "ID";
        private static final String LABEL = "LABEL";
        private static final String TYPE = "TYPE";
        private static final String SUBMODULE = "SUBMODULE";

        /**
         * Writes the four strings, then recurses into each child with a fresh Bundle. For example,
         * a module with two children that each have one child yields two Bundles in its SUBMODULE
         * list, and each of those holds one more. The tree must not contain a cycle, or the
         * recursion never ends. Returns the same b it was given.
         */
        public static Bundle toBundle(DNAModule dnaModule, Bundle b) {

            // Store values at the given key.
            b.putString(URL, dnaModule.getUrl());
            b.putString(ID, dnaModule.getId());
            b.putString(LABEL, dnaModule.getLabel());
            b.putString(TYPE, dnaModule.getType());

            ArrayList<Bundle> moduleBundleList = new ArrayList<>();
            List<DNAModule> submodules = dnaModule.getSubmodules();
            for (DNAModule module : submodules) {
                Bundle moduleBundle = new Bundle();
                moduleBundleList.add(toBundle(module, moduleBundle));
            }

            b.putParcelableArrayList(SUBMODULE, moduleBundleList);

            // Return the bundle.
            return b;
        }

        /**
         * The SUBMODULE list is iterated without a check, so b must come from toBundle. Children
         * are rebuilt recursively in their stored order.
         */
        public static DNAModule fromBundle(Bundle b) {

            DNAModule dnaModule = new DNAModule();

            dnaModule.setUrl(b.getString(URL));
            dnaModule.setId(b.getString(ID));
            dnaModule.setLabel(b.getString(LABEL));
            dnaModule.setType(b.getString(TYPE));

            ArrayList<Bundle> moduleBundleList = b.getParcelableArrayList(SUBMODULE);
            List<DNAModule> submodules = new ArrayList<>();

            for (Bundle moduleBundle : moduleBundleList) {
                submodules.add(fromBundle(moduleBundle));
            }

            dnaModule.setSubmodules(submodules);
            return dnaModule;
        }

        /**
         * Jackson serializes the module, and its text is parsed again as a JSONObject. On an
         * IOException or JSONException the stack trace is printed and the empty JSONObject created
         * above is returned.
         */
        public static JSONObject toJson(DNAModule dnaModule) {
            JSONObject result = new JSONObject();

            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, dnaModule);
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
         * On an IOException the default module is returned instead of a parsed one. That module
         * has empty strings and no children.
         */
        public static DNAModule fromJson(JSONObject jsonObject) {
            DNAModule result = new DNAModule();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                result = mapper.readValue(jsonObject.toString(), DNAModule.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

    }

}
