/*
 * Shows help HTML from the app assets in a WebView inside a ScrollView. The page is
 * "help_<flavor>.html" when that asset exists, else help.html. One button opens the website; a
 * second, wired only in lite builds, opens the full-version store page. Scroll position survives
 * recreation as a fraction of the scrollable height: it is saved in onSaveInstanceState and
 * reapplied after a delay in onRestoreInstanceState. Both steps use displayHeight, which onResume
 * sets.
 */
package com.fenvidex.crossword;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import java.io.IOException;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private ScrollView helpScrollView;
	private WebView helpWebView;

	private Button moreGamesButton;
	private Button buyGamesButton;

	/**
	 * Screen height, refreshed on each resume and subtracted from the web view height to get the
	 * scroll range.
	 */
	private int displayHeight;	

	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // Must run before AppConfig.flavor is read to build the page name.
        AppConfig.initFlavor(getApplicationInfo());
        
        setContentView(R.layout.helpactivity);
        helpScrollView = (ScrollView)findViewById(R.id.scroll);
        helpWebView = (WebView)findViewById(R.id.webview);
        
        helpWebView.setWebViewClient( new LinkWebViewClient() );     
    
        String page_name = "help_" + AppConfig.flavor + ".html";
               
	    AssetManager assetManager = this.getResources().getAssets();
	    
	    try{
		    // Opening and closing the asset only tests that it exists; an IOException switches to
		    // the generic help.html.
		    assetManager.open(page_name).close();
		    helpWebView.loadUrl("file:///android_asset/" + page_name);	
	    }
	    catch (IOException e)
	    {
		    helpWebView.loadUrl("file:///android_asset/help.html");	    
	    }
	    
		moreGamesButton = (Button)findViewById(R.id.moreGames);
		buyGamesButton = (Button)findViewById(R.id.buyGames);

	    moreGamesButton.setOnClickListener(this);
	    // Outside lite builds the buy button is removed from the layout and gets no listener.
	    if (AppConfig.isLiteBuild(this.getApplicationInfo()))
	    {
	    	buyGamesButton.setOnClickListener(this);	
	    }
	    else 
	    {
	    	buyGamesButton.setVisibility(View.GONE);	    	
	    	} 
	    
		ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
		// current theme's action bar color
		int actionBarColor = ContextCompat.getColor(this, R.color.actionBarBackground);
		ColorDrawable actionBarDrawable = new ColorDrawable(actionBarColor);
		actionBar.setBackgroundDrawable(actionBarDrawable);


        Resources r = getResources();        
        CharSequence titleCharSequence = r.getText(R.string.help);        
        setTitle(titleCharSequence);
        
	}	

	@Override
	protected void onResume()
	  {
	    super.onResume();
	    loadPreferences();
		applyStatusBarFlags();
		Display display = getWindowManager().getDefaultDisplay();
		displayHeight = display.getHeight();
	  }
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    
	    // Hides the help, clear-all, backup and restore items from the menu built by the base
	    // class.
	    menu.findItem(R.id.action_help).setVisible(false);
	    menu.findItem(R.id.action_clear_all).setVisible(false);
	    menu.findItem(R.id.action_backup).setVisible(false);
	    menu.findItem(R.id.action_restore).setVisible(false); 
	    
	    return true;    
	}

	@Override
	public void onClick(View v) {
		if (v == moreGamesButton) {
			Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, AppConfig.websiteUri);
			moreAppsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(moreAppsIntent);
		} else if (v == buyGamesButton) {
			Intent fullVersionIntent = new Intent(Intent.ACTION_VIEW, AppConfig.fullMarketUri);
			fullVersionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(fullVersionIntent);
		}  
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		float position = scrollFraction(helpScrollView);
		outState.putFloat("SCROLL_POSITION", position);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		final float savedFraction = savedInstanceState.getFloat("SCROLL_POSITION");
		
		// The restore runs after 500 ms before Honeycomb and 300 ms otherwise, so it reads the web
		// view height at that later time.
		long delay = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 500 : 300;
		
		helpScrollView.postDelayed( new Runnable() {
			
			@Override
			public void run() {
				
				// For example, a 3000 px web view on a 1000 px display with a saved fraction of
				// 0.25 scrolls to 500.
				int scrollMax = helpWebView.getHeight() - displayHeight;
				float newY = scrollMax * savedFraction;				
				
				int roundedNewY = Math.round(newY);
				helpScrollView.scrollTo(0, roundedNewY );
			}
		},delay);
		
		
	}
	
	/**
	 * Gives scroll offset divided by (web view height minus display height). With a 3000 px page,
	 * a 1000 px display and scrollY 500, this is 500 / 2000 = 0.25.
	 */
	private float scrollFraction(ScrollView sv) {
		float scrollY = sv.getScrollY();
		float yMax = helpWebView.getHeight();
		float sMax = yMax - displayHeight;
		float fraction = scrollY / sMax;
		return fraction;
	}

	@Override
	public boolean onSearchRequested() {
	   return false;
	}

	
}
