package com.obvonor.obvonor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.dialogs.CreatePinDialog;
import com.obvonor.obvonor.fragments.NavMenuFragment;
import com.obvonor.obvonor.fragments.ObvonorMapFragment;
import com.obvonor.obvonor.fragments.SocialAndNewsFragment;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.models.Affiliation;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;

/**
 * Hub every login ends in: the map as home fragment in R.id.content_container, the navigation
 * menu in a drawer. AndroidManager swaps the other fragments into the container.
 */
public class MainActivity extends BaseActivity {

    private IAuthService _authService;
    private IContactService _contactService;
    private IObvonorService _obvonorService;
    private IAndroidManager _androidManager;

    private DrawerLayout _drawerLayout;
    private ActionBarDrawerToggle _drawerToggle;
    private BroadcastReceiver _navMenuReceiver = new NavMenuReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are built by initializeView each time, not restored: their state lives in
        // fields set by getInstance.
        super.onCreate(null);
        registerReceiver(_navMenuReceiver, new IntentFilter("BROADCAST_NAV_MENU"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(_navMenuReceiver);
        super.onDestroy();
    }

    @Override
    protected void initializeServices() {
        super.initializeServices();
        _authService = _domainServices.getAuthService();
        _contactService = _domainServices.getContactService();
        _obvonorService = _domainServices.getObvonorService();
        _androidManager = _applicationManagers.getAndroidManager();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.activity_main);

        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerToggle = new DrawerToggle();
        _drawerLayout.setDrawerListener(_drawerToggle);
        _androidManager.setDrawerOpen(false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        _drawerToggle.syncState();

        // The map is home and stays off the back stack: AndroidManager pops the whole stack to
        // get back to it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_menu_container, NavMenuFragment.getInstance())
                .replace(R.id.content_container, ObvonorMapFragment.getInstance(), ObvonorMapFragment.class.getSimpleName())
                .commit();

        loadUserContact();

        // BaseActivity's EnterPinDialog needs a stored PIN to check against.
        if (_obvonorService.getDnaResponse().getPincode() && PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.Pincode_sharedpreferences), "").equals("")) {
            new CreatePinDialog(this).show();
        }
    }

    @Override
    protected void onServicesReadyResume() {
        super.onServicesReadyResume();
        _androidManager.checkForAndReplaceWithPendingFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return _drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (_drawerLayout.isDrawerOpen(GravityCompat.START)) {
            _drawerLayout.closeDrawers();
        } else if (fragment instanceof SocialAndNewsFragment && ((SocialAndNewsFragment) fragment).canGoBack()) {
            ((SocialAndNewsFragment) fragment).goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The user's own contact (drawer profile, classmates, professionals, hide profile, analytics)
     * is the contact of their affiliation with the current organization.
     */
    private void loadUserContact() {
        Affiliation affiliation = _authService.getCurrentUser().getAffiliation(_authService.getOrganization().getId());
        if (affiliation != null) {
            _contactService.getContactById(affiliation.getContactId(), new UserContactCallback());
        }
    }

    private class UserContactCallback extends DefaultCallback<Contact> {
        @Override
        public void onSuccess(Contact response) {
            _contactService.setUserContact(response);
        }
    }

    private class DrawerToggle extends ActionBarDrawerToggle {
        DrawerToggle() {
            super(MainActivity.this, _drawerLayout, R.string.screen_open_nav_menu, R.string.screen_close_nav_menu);
        }

        // NavMenuFragment and the content fragments pick their menus by the drawer state.
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            _androidManager.setDrawerOpen(true);
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            _androidManager.setDrawerOpen(false);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * AndroidManager sends BROADCAST_NAV_MENU after each fragment swap.
     */
    private class NavMenuReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("EXTRA_CLOSE_NAV_MENU", false)) {
                _drawerLayout.closeDrawers();
                _androidManager.setDrawerOpen(false);
            }
        }
    }
}
