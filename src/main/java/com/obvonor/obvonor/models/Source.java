/*
 * Lists the places a record can come from, each pairing a lowercase name with a drawable resource
 * id; Work.setSource matches incoming names against getName case-insensitively.
 */
package com.obvonor.obvonor.models;

import com.obvonor.obvonor.R;

/**
 * This class represents the source of a piece of information.
 */
public enum Source {
    LINKEDIN("linkedin", R.drawable.ic_linkedin),
    FACEBOOK("facebook", R.drawable.ic_fb);

    private String _name;
    private int _drawableRes;

    private Source(String name, int drawableRes) {
        _name = name;
        _drawableRes = drawableRes;
    }

    public String getName() {
        return _name;
    }

    public int getDrawableRes() {
        return _drawableRes;
    }
}
