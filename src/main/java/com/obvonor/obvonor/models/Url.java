/*
 * Plain Jackson-bound holder of a link's type, label and url strings, each set from the JSON key
 * of the same name. Unknown keys are ignored, and a field stays null when its key is absent.
 */
package com.obvonor.obvonor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Url {
    private String _type;
    private String _label;
    private String _url;

    public String getType() {
        return _type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        _type = type;
    }

    public String getLabel() {
        return _label;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        _label = label;
    }

    public String getUrl() {
        return _url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        _url = url;
    }
}
