/*
 * Four filter kinds whose lowercase names are their external form, so YEARRANGE becomes yearrange.
 */
package com.obvonor.obvonor.commons;

import java.util.Locale;

/**
 * Kind of a search filter. getName is the DNA facet "class" value; it equals name() ignoring case,
 * which the Bundle and JSON round trips rely on.
 */
public enum FilterType {
    TEXTFIELD,
    SELECTFIELD,
    SELECTFIELDLINKEDIN,
    YEARRANGE;

    public String getName() {
        // Locale.US keeps lowercasing the same on every device; under a Turkish locale the I's
        // would not become plain i's.
        return name().toLowerCase(Locale.US);
    }
}
