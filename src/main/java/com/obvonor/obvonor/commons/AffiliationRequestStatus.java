/*
 * Three request states kept as constants, whose names serve as both wire and Bundle form.
 */
package com.obvonor.obvonor.commons;

/**
 * Status of an affiliation request, named exactly as the server sends it (parsed with valueOf).
 */
public enum AffiliationRequestStatus {
    APPROVED,
    PENDING,
    DENIED;

    /**
     * Same as name(), so Bundles read back through valueOf.
     */
    public String getName() {
        return name();
    }
}
