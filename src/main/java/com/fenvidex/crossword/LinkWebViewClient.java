/*
 * Keeps tapped links out of the WebView: one fixed URL opens a chooser for a feedback intent,
 * another opens the configured website, and any other URL goes to an ACTION_VIEW intent. Returning
 * true in every branch means the WebView never loads a link itself.
 */
package com.fenvidex.crossword;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LinkWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, String url) {
        if( url.equals("http://www.publisher.example/about.html") ) {
            Intent intent = Intent.createChooser( BaseActivity.buildFeedbackIntent( wv.getContext() , "" ),  wv.getContext().getString(R.string.feedback_choice_title));
            wv.getContext().startActivity(intent);
            return true;
        } else if( url.equals("http://www.publisher.example/products.html") ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.websiteUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            wv.getContext().startActivity(intent);
            return true;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            wv.getContext().startActivity(intent);
            return true;
        }
    }
}
