/*
 * Lets the user edit and send a LinkedIn connection request to one contact. The subject and
 * starting body come from the DNA response, and the target contact id and oid come from the
 * starting intent. Sending disables the body field and the send menu item and shows progress.
 * Success shows a toast and closes the screen, while failure shows an error toast and re-enables
 * both so the user can edit and retry.
 */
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
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;
import com.obvonor.obvonor.utils.KeyboardUtils;

public class ConnectLinkedInActivity extends BaseActivity {

    private ILidsService _lids;
    private IObvonorService _obvonorService;
    private IAndroidManager _androidManager;
    private EditText _connectMessage;
    private String _connectSubject;
    private String _targetContactId;
    /**
     * Read from the "oid" intent extra and passed on unchanged with the connect request.
     */
    private String _oid;
    private MenuItem _sendButton;

    @Override
    protected void initializeServices() {
        super.initializeServices();
        _lids = _domainServices.getLidsService();
        _obvonorService = _domainServices.getObvonorService();
        _androidManager = _applicationManagers.getAndroidManager();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.layout_connect_linkedin);

        Intent intent = getIntent();
        _targetContactId = intent.getStringExtra("EXTRA_TARGET_CONTACT_ID");
        _oid = intent.getStringExtra("oid");
        // The subject is fixed from the DNA response; only the body below is editable.
        _connectSubject = _obvonorService.getDnaResponse().getInviteLinkedInSubject();
        _connectMessage = (EditText) findViewById(R.id.connection_body);
        _connectMessage.setText(_obvonorService.getDnaResponse().getInviteLinkedInBody());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Captured here so sending and its callback can toggle the item;
        // sendLinkedInConnectRequest runs only from this item's selection, so the field is set by
        // then.
        _sendButton = menu.findItem(R.id.send);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.send:
                sendLinkedInConnectRequest();
                // The keyboard is hidden after the request has been started.
                KeyboardUtils.hideKeyboard(this);
                break;
            case android.R.id.home:
                finish();
                // The closing transition slides this screen down while the one beneath stays
                // still.
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_off_screen);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendLinkedInConnectRequest() {
        // The text is read before the field is disabled and passed by value, so edits cannot
        // change a request in flight.
        String message = _connectMessage.getText().toString();
        _androidManager.setProgressBarVisibility(true);
        _connectMessage.setEnabled(false);
        _sendButton.setEnabled(false);
        _lids.postConnectRequest(_targetContactId, _oid, _connectSubject, message, new PostLinkedInConnectCallback());
    }

    private class PostLinkedInConnectCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(ObvonorResponse response) {

            Toast.makeText(ConnectLinkedInActivity.this, R.string.LinkedIn_Connect_Success, Toast.LENGTH_SHORT).show();
            _androidManager.setProgressBarVisibility(false);
            finish();
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            Toast.makeText(ConnectLinkedInActivity.this, R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            _androidManager.setProgressBarVisibility(false);
            // Both controls are re-enabled so the same message can be edited and sent again.
            _connectMessage.setEnabled(true);
            _sendButton.setEnabled(true);
        }
    }
}
