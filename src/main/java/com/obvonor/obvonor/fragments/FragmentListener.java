package com.obvonor.obvonor.fragments;

/**
 * Lets a parent, whether an activity or a fragment, switch a child fragment's input off and on
 * again.
 */
public interface FragmentListener {

    /**
     * Disables interactions from a parent listener to a fragment, parent can
     * be an activity or fragment
     * */
    public void disableInteractions();

    /**
     * Enables interactions from a parent listener to a fragment, parent can
     * be an activity or fragment
     * */
    public void enableInteractions();
}
