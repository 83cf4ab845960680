/*
 * Shows a full-window WebView, without a title bar, that loads the address held in the content_url
 * string resource.
 */
package com.ixleto.telescope.cpu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixleto.telescope.R;

/**
 * The content page opened by the camera screen's menu button.
 */
public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_content);
        WebView webView = (WebView) findViewById(R.id.content_web);
        // Keeps followed links inside this page instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is not enabled here, so the page runs with the WebView default of it switched
        // off.
        webView.loadUrl(getString(R.string.content_url));
    }
}
