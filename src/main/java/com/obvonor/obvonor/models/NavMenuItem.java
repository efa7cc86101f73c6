/*
 * Fixes the navigation menu entries, pairing each with a string resource for its name and a
 * drawable resource for its icon, both compile-time ids from R.
 */
package com.obvonor.obvonor.models;

import com.obvonor.obvonor.R;

public enum NavMenuItem {

	NEARBY_ALUMNI(R.string.Nearby_Alumni, R.drawable.ic_nearby),
    PROFESSIONALS_TO_KNOW(R.string.Professionals_To_Know, R.drawable.ic_professionals),
    CLASSMATES(R.string.Classmates, R.drawable.ic_classmates),
    DIRECTORY(R.string.Directory, R.drawable.ic_directory),
    /**
     * The label string for this entry is News_And_Social, not a name matching the constant.
     */
    WHATS_HAPPENING(R.string.News_And_Social, R.drawable.ic_news);

	private final int _nameRes;

	private final int _iconRes;

    NavMenuItem(int nameRes, int iconRes) {
        _nameRes = nameRes;
        _iconRes = iconRes;
    }

    public int getNameRes() {
        return _nameRes;
    }

    public int getIconRes() {
        return _iconRes;
    }
}
