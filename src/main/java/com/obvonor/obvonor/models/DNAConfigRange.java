/*
 * Wraps one nested DNAConfig under the key "config", so the min and max of a DNAConfig can each
 * point to a full config of their own.
 */
package com.obvonor.obvonor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DNAConfigRange {

    private DNAConfig _dnaConfig;

    public DNAConfig getDnaConfig() {
        return _dnaConfig;
    }

    @JsonProperty("config")
    public void setDnaConfig(DNAConfig dnaConfig) {
        this._dnaConfig = dnaConfig;
    }
}
