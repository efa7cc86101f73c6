/*
 * Shows one URL in a web view and hands off when the page navigates to the verification prefix.
 * Cookies are removed and caching is turned off before the load. Progress is shown both in the
 * fragment's bar and, through the Android manager, in the activity's indeterminate indicator. A
 * navigation matching the prefix is not loaded; its code and state query values go to the auth
 * activity, and the host activity is finished.
 */
package com.obvonor.obvonor.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.LinkedInAuthActivity;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IAndroidManager;

public class WebBridgeFragment extends Fragment {

	private WebView _webView; //The webview used to display the main web content.
	private ProgressBar _progressBar;
	private boolean _instantiated;
	private String _url; //URL that gets loaded into webview

	private IAndroidManager _androidManager;

	public static WebBridgeFragment getInstance(String url) {
		WebBridgeFragment frag = new WebBridgeFragment();
		// The URL is held only in this field, so an instance built any other way has none to load.
		frag._url = url;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The web clients use it to toggle the activity's progress indicator, so it must be set
        // before the first page starts.
        _androidManager = ApplicationManagers.getInstance().getAndroidManager();
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_webbridge, container, false);
		_instantiated = false;
		_progressBar = (ProgressBar) view.findViewById(R.id.progress);

		_webView = (WebView) view.findViewById(R.id.web);
		_progressBar.setVisibility(View.VISIBLE);
		_progressBar.setProgress(0);

		// Clear cookies and disable the Webview cache, so old URLs are not saved in local
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every cookie in the app-wide store, not just this page's, so each view starts
        // without cookies from earlier pages.
        if (cookieManager.hasCookies()) {
            cookieManager.removeAllCookie();
        }
        // With no cache, every page is fetched from the network.
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setWebChromeClient(new WBWebChromeClient());
		_webView.setWebViewClient(new WBWebViewClient());
		// Both clients are attached before this load so the first page's start and progress
		// callbacks reach them.
		_webView.loadUrl(_url);
			
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
	
	public void onBackPressed() {
		if(_webView.canGoBack()) {
			_webView.goBack();
		}
	}
	public boolean canGoBack() {
		return _webView.canGoBack();
	}
	public void goBack() {
		// Unlike onBackPressed this does not check canGoBack; callers check it first, or the bar
		// stays visible at 0 with no page loading.
		_progressBar.setProgress(0);
		_progressBar.setVisibility(View.VISIBLE);
		_webView.goBack();
	}
	
	private class WBWebChromeClient extends WebChromeClient {
 		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress); 
	        _progressBar.setProgress(newProgress);
	        
            if(newProgress == 100) {

				_progressBar.setVisibility(View.GONE);
				// Both indicators are cleared together, matching onPageStarted, which turns both
				// on.
				_androidManager.setProgressBarVisibility(false);
				
			}
		}
		
	}
	
	private class WBWebViewClient extends WebViewClient {
		
		int urlCounter = 0;

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			urlCounter++;
			
			_androidManager.setProgressBarVisibility(true);
			_progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			boolean override = false;
			// A matching URL is never loaded: if its query is code=abc&state=xyz, "abc" and "xyz"
			// are passed on and true is returned; a missing parameter arrives as null. Any other
			// URL returns false and loads normally.
			if (url.startsWith("https://verify.app.example")) {
				Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                String state = uri.getQueryParameter("state");
                goToLinkedInAuth(code, state);
                override = true;
			}
			
			return override;
	    }
	}
	
	private void goToLinkedInAuth(String code,
			String state) {
		//OPEN NEW INTENT TO GO TO LINKEDIN AUTH ACTIVITY.
		Intent linkedInAuthIntent = new Intent(getActivity(), LinkedInAuthActivity.class);
		linkedInAuthIntent.putExtra("code", code);
		linkedInAuthIntent.putExtra("state", state);
		// The host activity is finished right after, with a slide animation, so the auth activity
		// takes its place instead of stacking above it.
		startActivity(linkedInAuthIntent);
		
		//CLOSE ACTIVITY TO REMOVE IT FROM THE STACK.
		getActivity().finish();
		
		//ANIMATE TO NEW ACTIVITY
    	getActivity().overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
		
	}
}
