/*
 * A bound service holding app-wide UI state: the current activity, a fragment waiting to be shown
 * and whether the navigation drawer is open. Activities register through setCurrentActivity, and
 * most methods act on that activity, so it must be set before they run. replaceFragment swaps the
 * content fragment when MainActivity is current. Otherwise it stores the fragment and finishes the
 * current activity until checkForAndReplaceWithPendingFragment applies it. Each MainActivity path
 * ends by broadcasting a request to close the navigation menu. It also gives a hashed device ID
 * and keyboard and location-dialog helpers.
 */
package com.obvonor.obvonor.managers;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.fragments.ObvonorMapFragment;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidManager extends Service implements IAndroidManager {
	
	//MANAGER INTERFACE
	public class AndroidManagerBinder extends Binder {
        /**
         * Clients in the same process cast the IBinder to this class and call this method to reach
         * the service object directly.
         */
        public AndroidManager getManager() {
            // Return this instance so clients can call public methods
            return AndroidManager.this;
        }
    }

	//Instance of current activity.
	private ActionBarActivity _currentActivity;
	private Fragment _pendingFragment;
	private boolean _isDrawerOpen;
	
	//IBinder interface.
	private AndroidManagerBinder _binder = new AndroidManagerBinder();
	
	//Getters and setters
	
	@Override
	public ActionBarActivity getCurrentActivity() {return _currentActivity;}
	@Override
	public void setCurrentActivity(ActionBarActivity activity) {_currentActivity = activity;}
	
	@Override
	public void setProgressBarVisibility(boolean enabled) {
		// Toggles the indeterminate action-bar indicator of whichever activity registered last.
		_currentActivity.setSupportProgressBarIndeterminateVisibility(enabled);
	}
	
	@Override
	public void replaceFragment(Fragment fragment) {
		
		//IF THE CURRENT ACTIVITY IS NOT THE MAINACTIVITY, OPEN MAINACTIVITY WITH PENDING FRAGMENT
		//TO LOAD
		if(!_currentActivity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
			// Shown only by a later checkForAndReplaceWithPendingFragment; a second call here
			// before then overwrites it.
			_pendingFragment = fragment;
			_currentActivity.finish();
		}
		else {
			//GRAB FRAGMENT MANAGER AND TRANSACTION OBJECTS
			FragmentManager fManager = _currentActivity.getSupportFragmentManager();
			FragmentTransaction fTransaction = fManager.beginTransaction();
		
			//IF THE FRAGMENT TO BE REPLACED IS THE HOME SCREEN/MAP SCREEN.  POP ALL FRAGMENTS.
			if(fragment.getClass().getSimpleName().equals(ObvonorMapFragment.class.getSimpleName())) {
				Fragment f = fManager.findFragmentByTag(ObvonorMapFragment.class.getSimpleName());
				if(f != null && f.isVisible()) {
					broadcastCloseNav();
				}
				else {
					// The count is read once because each immediate pop shrinks it; with 3 entries
					// the loop pops 3 times and leaves the stack empty.
					int n = fManager.getBackStackEntryCount();
					for(int i = 0; i < n; i++)
						fManager.popBackStackImmediate();
					broadcastCloseNav();
				}
			}
			else {
				//REMOVE FRAGMENT FROM BACKSTACK AND ADD IT AGAIN.
		        fManager.popBackStack(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		        fTransaction.addToBackStack(fragment.getClass().getSimpleName());
		        //REPLACE OR ADD FRAGMENT
				fTransaction.replace(R.id.content_container, fragment, fragment.getClass().getSimpleName());
				// Commits even after the activity has saved its state, though then the change can
				// be lost when the activity is restored.
				fTransaction.commitAllowingStateLoss();
				broadcastCloseNav();
			}
		}
	}
	
	@Override
	public void checkForAndReplaceWithPendingFragment () {
		// MainActivity must be current here; otherwise replaceFragment stores the fragment again
		// and finishes that activity, and the next line clears it.
		if(_pendingFragment != null) {
			replaceFragment(_pendingFragment);
			_pendingFragment = null;
		}
	}
	@Override
	public boolean isDrawerOpen() {
		return _isDrawerOpen;
	}
	@Override
	public void setDrawerOpen(boolean isDrawerOpen) {
		_isDrawerOpen = isDrawerOpen;
	}

	
	@Override
	public String getHashedDeviceId() {
		String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID);
		// ANDROID_ID is hashed with SHA-256, then that digest's hex text is hashed with MD5, so
		// the same ID always gives the same result.
		return md5(getSha256_buggy(androidId));
	}


	@Override
	public void displayKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}
	@Override
	public void hideKeyboard() {
		// The window token comes from the focused view; with nothing focused there is nothing to
		// hide.
		if(_currentActivity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(_currentActivity.getCurrentFocus().getApplicationWindowToken(), 0);
		}
		
	}
	@Override
	public void showLocationDisabledDialog() {
		DialogManager.AlertDialogBuilder adb = new DialogManager.AlertDialogBuilder(_currentActivity);
		adb.setTitle(R.string.Location_Turned_Off);
		adb.setMessage(R.string.Turn_Location_On_Message);
		// Settings open from the current activity, so an activity must still be registered when
		// the button is tapped.
		adb.setPositiveButton(R.string.Go_To_Settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent gpsOptionsIntent = new Intent(
		                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        _currentActivity.startActivity(gpsOptionsIntent);
			}
 	    });
	    adb.setNegativeButton(R.string.Cancel, null);
	    adb.show();
		
	}
	
	//OVERRIDDEN ANDROID METHODS
	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder and so the same service instance.
		return _binder;
	}
	
	//----------------------------HELPER METHODS-------------------
	/**
	 * Sends broadcast to main activity to close navigation menu
	 */
	private void broadcastCloseNav() {
		Intent closeNavIntent = new Intent();
		closeNavIntent.setAction("BROADCAST_NAV_MENU");
		closeNavIntent.putExtra("EXTRA_CLOSE_NAV_MENU", true);
		// Sent through the current activity, so it needs one registered; the action and boolean
		// extra are what receivers match on.
		_currentActivity.sendBroadcast(closeNavIntent); 
	}
	
	private String md5(String s) {
        MessageDigest digest;
        String hash = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes with no charset uses the platform default encoding, unlike the explicit
            // UTF-8 in getSha256_buggy.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            hash = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // On NoSuchAlgorithmException the trace is printed and the empty initial string is
            // returned.
            e.printStackTrace();
        }
        return hash;

    }
	
    private String getSha256_buggy(final String string) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            final byte[] digest = md.digest(string.getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number, so the hex text has no minus sign.
            final BigInteger bigInt = new BigInteger(1,digest);
            return bigInt.toString(16);
        } catch (final NoSuchAlgorithmException e) {
            // Checked failures are rethrown unchecked, so getHashedDeviceId declares no
            // exceptions.
            throw new RuntimeException(e);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


}
