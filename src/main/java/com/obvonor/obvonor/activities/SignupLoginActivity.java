package com.obvonor.obvonor.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.fragments.FragmentListener;
import com.obvonor.obvonor.fragments.LoginFragment;
import com.obvonor.obvonor.fragments.SignupFragment;

/**
 * Email log in and sign up, one action-bar tab each; the fragments report to this screen as their
 * FragmentListener.
 */
public class SignupLoginActivity extends BaseActivity implements FragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments hold this listener in a field, so they are rebuilt, not restored.
        super.onCreate(null);
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.activity_fragment);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.screen_log_in).setTabListener(new TabListener()));
        actionBar.addTab(actionBar.newTab().setText(R.string.screen_sign_up).setTabListener(new TabListener()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getDestoryIntentKey() {
        return "BROADCAST_DESTROY_AUTH";
    }

    private class TabListener implements ActionBar.TabListener {
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            fragmentTransaction.replace(R.id.fragment_container, tab.getPosition() == 0
                    ? LoginFragment.getInstance(SignupLoginActivity.this)
                    : SignupFragment.getInstance(SignupLoginActivity.this));
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }
    }
}
