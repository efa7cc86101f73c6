/*
 * Maps show and hide to the integer codes 1 and 0 that getCode returns.
 */
package com.obvonor.obvonor.commons;

/**
 * Visibility of a work entry, sent as an integer code.
 */
public enum Visibility {
    SHOW(1),
    HIDE(0);

    private final int _code;

    Visibility(int code) {
        _code = code;
    }

    public int getCode() {
        return _code;
    }
}
