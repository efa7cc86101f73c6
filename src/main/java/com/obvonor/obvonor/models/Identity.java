/*
 * Empty model for a contact identity, with a Converter that keeps Bundle round trips working
 * without storing anything.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of a contact's "identities" list. The app reads none of its fields, so none are kept;
 * the class annotation lets Jackson write it as {}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Identity {

    public static class Converter {

        /**
         * Writes nothing and returns the same bundle, so calls can still be chained.
         */
        public static Bundle toBundle(Identity identity, Bundle bundle) {
            return bundle;
        }

        /**
         * Ignores the bundle; every read yields a fresh empty Identity.
         */
        public static Identity fromBundle(Bundle bundle) {
            return new Identity();
        }
    }
}
