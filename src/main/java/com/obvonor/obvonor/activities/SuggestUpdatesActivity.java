package com.obvonor.obvonor.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.utils.KeyboardUtils;

/**
 * Lets the user suggest a correction to the target contact's profile.
 */
public class SuggestUpdatesActivity extends BaseActivity {

    private IContactService _contactService;
    private IAndroidManager _androidManager;
    private EditText _suggestionView;
    private String _targetContactId;
    private String _oid;
    private MenuItem _sendButton;

    @Override
    protected void initializeServices() {
        super.initializeServices();
        _contactService = _domainServices.getContactService();
        _androidManager = _applicationManagers.getAndroidManager();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.activity_suggest_updates);

        Intent intent = getIntent();
        _targetContactId = intent.getStringExtra("EXTRA_TARGET_CONTACT_ID");
        _oid = intent.getStringExtra("oid");
        _suggestionView = (EditText) findViewById(R.id.suggested_update);
        _suggestionView.setHint(_domainServices.getObvonorService().getDnaResponse().getProfileUpdatePlaceholder());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        _sendButton = menu.findItem(R.id.send);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                // Disabled while the request is pending; only failure re-enables, success finishes.
                _androidManager.setProgressBarVisibility(true);
                _suggestionView.setEnabled(false);
                _sendButton.setEnabled(false);
                _contactService.postSuggestedUpdate(_suggestionView.getText().toString(), _targetContactId, _oid,
                        new PostSuggestedUpdateCallback());
                KeyboardUtils.hideKeyboard(this);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PostSuggestedUpdateCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(ObvonorResponse response) {
            Toast.makeText(SuggestUpdatesActivity.this, R.string.screen_suggested_update_sent, Toast.LENGTH_SHORT).show();
            _androidManager.setProgressBarVisibility(false);
            finish();
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            Toast.makeText(SuggestUpdatesActivity.this, R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            _androidManager.setProgressBarVisibility(false);
            _suggestionView.setEnabled(true);
            _sendButton.setEnabled(true);
        }
    }
}
