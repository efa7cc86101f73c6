/*
 * Declares app-wide UI operations: tracking the current activity and drawer state, replacing
 * fragments, showing and hiding the keyboard and progress bar, giving a hashed device id, and
 * showing a location-disabled dialog.
 */
package com.obvonor.obvonor.managers;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public interface IAndroidManager
{
    ActionBarActivity getCurrentActivity();
    void setCurrentActivity(ActionBarActivity activity);
    boolean isDrawerOpen();
    void setDrawerOpen(boolean isDrawerOpen);
    void replaceFragment(Fragment fragment);
    void checkForAndReplaceWithPendingFragment();
    void hideKeyboard();
    void setProgressBarVisibility(boolean visible);
    void displayKeyboard(View keyboardView);
    String getHashedDeviceId();
    void showLocationDisabledDialog();
}
