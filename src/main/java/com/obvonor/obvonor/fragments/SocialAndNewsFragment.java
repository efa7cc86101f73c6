/*
 * Shows the social and external modules of the DNA response in a web view, picked through a
 * spinner placed in the options menu. Each time the menu is built with the drawer closed, the
 * spinner is refilled with social submodules followed by external ones. Its listener loads the
 * chosen module's URL and records an engagement event. _shownIndex, reset when the view is
 * created, lets a rebuilt spinner select the shown module again without a second load. The two web
 * clients drive the progress bar, and canGoBack/goBack expose the web view's history to the host.
 */
package com.obvonor.obvonor.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.DNAModule;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.ArrayList;
import java.util.List;

public class SocialAndNewsFragment extends Fragment {
	
	//CLASS VARIABLES
	private IObvonorService _obvonorService;
	private IAndroidManager _androidManager;
	
	private WebView _webView;
	private Spinner _mainSpinner;
	private ProgressBar _progressBar;
	/**
	 * Spinner position of the module the web view shows, -1 while it shows none. A menu rebuilt
	 * with a new spinner selects it again without reloading it.
	 */
	private int _shownIndex;
	
	public static SocialAndNewsFragment getInstance() {
		return new SocialAndNewsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both come from app-wide singletons; the manager is non-null only once its service has
		// bound, and onCreateOptionsMenu reads it later.
		_obvonorService = DomainServices.getInstance().getObvonorService();
		_androidManager = ApplicationManagers.getInstance().getAndroidManager();

		// Without this the fragment never receives onCreateOptionsMenu, so neither the spinner nor
		// the first page load would appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so layout params from the container are not applied to the
		// root view.
		View v = inflater.inflate(R.layout.layout_web_two, null);
		_webView = (WebView) v.findViewById(R.id.webview);
		_progressBar = (ProgressBar) v.findViewById(R.id.progress);
		// Reset for each new view, so a recreated web view, which starts blank, gets its module
		// loaded again by the next spinner selection.
		_shownIndex = -1;


		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		_webView.setWebViewClient(new WBWebViewClient());
		_webView.setWebChromeClient(new WBWebChromeClient());

		MixpanelEvent contentviewed = new MixpanelEvent(getActivity());
		// Fires on every view creation, including each time the view is recreated.
		contentviewed.contentviewedEvent(getString(R.string.Content_viewed_event), getActivity().getApplicationContext());

		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// While the drawer is open no menu is inflated and no spinner is built, so no module load
		// starts from here.
		if(!_androidManager.isDrawerOpen()) {
			inflater.inflate(R.menu.menu_social_news, menu);

			MenuItem item = menu.findItem(R.id.spinner);
			
			//GRAB SPINNER
			_mainSpinner = (Spinner) MenuItemCompat.getActionView(item);
			
			//GRAB BOTH SOCIAL MODULES AND EXTERNAL MODULES
			DNAModule socialModule = _obvonorService.getDnaResponse().getModule("social");
			DNAModule externalModule = _obvonorService.getDnaResponse().getModule("external");

	
			// This order defines spinner positions: with 2 social and 3 external submodules,
			// position 3 is the second external module.
			List<DNAModule> socialAndNewsModules = new ArrayList<DNAModule>();
			socialAndNewsModules.addAll(socialModule.getSubmodules());
			socialAndNewsModules.addAll(externalModule.getSubmodules());
			//CREATE AN ADAPTER WITH ALL THE MODULES CONTAINED INSIDE
			ArrayAdapter<DNAModule> adapter = new ArrayAdapter<DNAModule>(getActivity(), R.layout.spinneritem_map_filter, socialAndNewsModules);
			
			
			//SET ADAPTER TO SPINNER
            _mainSpinner.setAdapter(adapter);
            // On the first build _shownIndex is -1, so position 0 is selected and then loaded by
            // the listener.
            _mainSpinner.setSelection(Math.max(_shownIndex, 0));
            
            //ATTACH LISTENER TO SPINNER
            _mainSpinner.setOnItemSelectedListener(new SocialNewsSpinnerListener());
		}
	}

	private class SocialNewsSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
			// Spinners also report their initial selection, so the first module loads as soon as
			// the adapter is set; a rebuilt menu's spinner reports the module already shown.
			if (index == _shownIndex) return;
			// Recorded before loading, so later reports of the same position leave the page and
			// its history alone.
			_shownIndex = index;
			DNAModule m = (DNAModule) adapterView.getItemAtPosition(index);
			_webView.loadUrl(m.getUrl());
			MixpanelEvent engagedwithcontent = new MixpanelEvent(getActivity());
			// Logged only on an actual module change, never on a skipped repeat selection.
			engagedwithcontent.engagedwithcontentEvent(getString(R.string.Engaged_with_content_event), getActivity().getApplicationContext(), m);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			//Nothing to do
		}
	}

	private class WBWebViewClient extends WebViewClient {


	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        Log.d("OBVONOR", "Loading URL: " + url);
			// Shown at every page start, redirects included; onProgressChanged hides it again.
			_progressBar.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	    }

	}

	private class WBWebChromeClient extends WebChromeClient {

	    @Override
	    public void onProgressChanged(WebView view, int newProgress) {
	        super.onProgressChanged(view, newProgress); 
	        _progressBar.setProgress(newProgress);

			// Only a report of exactly 100 hides the bar; lower values just move it.
			if (newProgress == 100) _progressBar.setVisibility(View.GONE);
	    }
	    
	}

	public boolean canGoBack() {
		return _webView.canGoBack();
	}

	public void goBack() {
		// Does nothing when there is no history, so callers may call it without checking canGoBack
		// first.
		if (_webView.canGoBack()) _webView.goBack();
		
	}
}
