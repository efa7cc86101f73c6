package com.obvonor.obvonor.activities;

import android.os.Bundle;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.fragments.WebBridgeFragment;

/**
 * Shows the LinkedIn authorization page; WebBridgeFragment moves on to LinkedInAuthActivity and
 * finishes this screen on the redirect.
 */
public class WebActivity extends BaseActivity {

    private WebBridgeFragment _webBridgeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is rebuilt from the extra by initializeView, not restored.
        super.onCreate(null);
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.activity_fragment);

        _webBridgeFragment = WebBridgeFragment.getInstance(getIntent().getStringExtra("EXTRA_WEB_URL"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, _webBridgeFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (_webBridgeFragment.canGoBack()) {
            _webBridgeFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getDestoryIntentKey() {
        return "BROADCAST_DESTROY_AUTH";
    }
}
