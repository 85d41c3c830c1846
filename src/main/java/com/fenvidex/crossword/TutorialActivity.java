/*
 * Shows the tutorial page in a WebView, preferring a flavor-specific asset and falling back to
 * tutorial.html. One button opens the website URI and, in lite builds only, a second button opens
 * the full version's store page; both read URIs that initFlavor sets at the start of onCreate.
 * Across recreation the scroll position is saved as a fraction of the scrollable height. It is
 * restored after a delay by multiplying that fraction by the heights measured then.
 */
package com.fenvidex.crossword;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import java.io.IOException;

public class TutorialActivity extends BaseActivity implements View.OnClickListener {
    
    private WebView webView;
    private Button moreGamesButton;
    private Button buyGamesButton;
    private int displayHeight;

    private ScrollView scrollView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs before the flavor name, the lite check and the URIs below are used; it does not
        // clear the flag that isLiteBuild checks, so that call may run the detection once more,
        // with the same result.
        AppConfig.initFlavor(getApplicationInfo());

        setContentView(R.layout.helpactivity);

        scrollView = (ScrollView)findViewById(R.id.scroll);
        webView = (WebView)findViewById(R.id.webview);

        webView.setWebViewClient(new LinkWebViewClient());
        boolean loadedFlavor = false;
        // With flavor "gm" this looks for tutorial_gm.html.
        String specificTutorialPageName = "tutorial_"+AppConfig.flavor+".html";
        
        AssetManager assetManager = getResources().getAssets();
        try { 
            // Opening and closing the asset only tests that it exists; a missing file throws
            // IOException and leaves loadedFlavor false.
            assetManager.open(specificTutorialPageName).close();
            webView.loadUrl("file:///android_asset/"+specificTutorialPageName);
            loadedFlavor = true;
        } catch( IOException ioe ) {
            // allow fallback to standard template
        }
        
        if( !loadedFlavor ) {
            webView.loadUrl("file:///android_asset/tutorial.html");
        }
        
        moreGamesButton = (Button)findViewById(R.id.moreGames);
        buyGamesButton = (Button)findViewById(R.id.buyGames);
        moreGamesButton.setOnClickListener(this);
        // Only lite builds route the buy button to onClick; full builds hide it.
        if( AppConfig.isLiteBuild(getApplicationInfo()) ) {
            buyGamesButton.setOnClickListener(this);
        } else {
            buyGamesButton.setVisibility(View.GONE);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        int backgroundColour = ContextCompat.getColor(this, R.color.actionBarBackground);
        actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColour));
        String tutorial = (String)getResources().getText(R.string.tutorial);
        setTitle(tutorial);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        loadPreferences();
        applyStatusBarFlags();
        
        Display display = getWindowManager().getDefaultDisplay(); 
        // The full display height serves as the screen height in the scroll math, and
        // onRestoreInstanceState runs before onResume, so the delayed restore relies on this being
        // set by the time it runs.
        displayHeight = display.getHeight();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // findItem returns null for an absent item, so the menu must contain all four of these
        // ids.
        MenuItem tutorial = menu.findItem(R.id.action_tutorial);
        tutorial.setVisible(false);

        MenuItem clearAll = menu.findItem(R.id.action_clear_all);
        clearAll.setVisible(false);

        MenuItem backup = menu.findItem(R.id.action_backup);
        backup.setVisible(false);

        MenuItem restore = menu.findItem(R.id.action_restore);
        restore.setVisible(false);

        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search UI from opening on this screen.
        return false;
    }
    
    @Override
    public void onClick(View v) {
        if( v==moreGamesButton ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.websiteUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity( intent );
        } else if( v==buyGamesButton ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.fullMarketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity( intent );
        }
    }
    
    private float scrollFraction(ScrollView sv) {
        float pageHeight = webView.getHeight();
        float screenHeight = displayHeight;
        // When the page is exactly as tall as the display, 0/0 gives NaN; the restore then
        // computes NaN again and Math.round of NaN is 0, so the view goes back to the top.
        float fraction = sv.getScrollY()/(pageHeight-screenHeight);
        return fraction;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Saving a fraction rather than pixels lets the restore scale it to the heights measured
        // after recreation, which can differ, for example after rotation.
        float scrollPosition = scrollFraction(scrollView);
        outState.putFloat("SCROLL_POSITION", scrollPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // getFloat returns 0 when the key is absent, which scrolls to the top.
        final float scrollPosition = savedInstanceState.getFloat("SCROLL_POSITION");

        // The heights are read when the runnable runs, not now: 500 ms before Honeycomb, 300 ms
        // otherwise.
        long delay = 500;
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB ) {
            delay = 300;
        }
        
        // scroll back to the saved fraction of the page after a short delay
        scrollView.postDelayed(new Runnable(){
            @Override
            public void run() {
                float pageHeight = webView.getHeight();
                float screenHeight = displayHeight;
                float distanceScrolled = scrollPosition*(pageHeight-screenHeight);
                // For example, fraction 0.25 with page 3000 and screen 1000 scrolls back to 500,
                // the scrollY that was saved.
                int target = Math.round(distanceScrolled);
                scrollView.scrollTo(0, target);
            }
        }, delay);
    }
}
