/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvonor.obvonor.adapters;

public class SharedConnectionsPreviewAdapter {
}
