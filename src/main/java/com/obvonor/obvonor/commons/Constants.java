/*
 * Holds app-wide constants; here only the side-menu list built from the NavMenuItem enum.
 */
package com.obvonor.obvonor.commons;

import com.obvonor.obvonor.models.NavMenuItem;

import java.util.Arrays;
import java.util.List;

public class Constants {

    /**
     * Side-menu entries in NavMenuItem declaration order; read-only.
     */
    public static final List<NavMenuItem> NAV_MENU_LIST = Arrays.asList(NavMenuItem.values());
}
