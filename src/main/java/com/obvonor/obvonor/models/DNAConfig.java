/*
 * A node of filter configuration bound by Jackson, with a name, integer bounds and optional min
 * and max ranges, each of which wraps another DNAConfig. DNAFacet.setDNAConfig reads it, taking
 * bound_min from the min range's config and bound_max from the max range's config when min is
 * present.
 */
package com.obvonor.obvonor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DNAConfig {

    private String _name;
    /**
     * An int field, so it stays 0 when the JSON leaves the bound out.
     */
    private int _boundMin;
    private int _boundMax;
    private DNAConfigRange _min;
    private DNAConfigRange _max;

    public String getName() {
        return _name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this._name = name;
    }

    public int getBoundMin() {
        return _boundMin;
    }

    @JsonProperty("bound_min")
    public void setBoundMin(int boundMin) {
        this._boundMin = boundMin;
    }

    public int getBoundMax() {
        return _boundMax;
    }

    @JsonProperty("bound_max")
    public void setBoundMax(int boundMax) {
        this._boundMax = boundMax;
    }

    public DNAConfigRange getMin() {
        return _min;
    }

    @JsonProperty("min")
    public void setMin(DNAConfigRange min) {
        this._min = min;
    }

    public DNAConfigRange getMax() {
        return _max;
    }

    @JsonProperty("max")
    public void setMax(DNAConfigRange max) {
        this._max = max;
    }
}
