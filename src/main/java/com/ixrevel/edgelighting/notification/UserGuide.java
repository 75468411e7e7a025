/*
 * Shows a user guide bundled as an HTML asset in a WebView, with a progress bar visible until the
 * page finishes loading. Back presses from both the key listener and onBackPressed step back
 * through the page history first. The screen is left through Main2Activity.BackPressedAd only when
 * no history remains.
 */
package com.ixrevel.edgelighting.notification;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrevel.edgelighting.notification.Utils.adBackScreenListener;

public class UserGuide extends AppCompatActivity {

    WebView privacy_web_view;
    ProgressBar progressBar;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userguide);

        Toolbar toolbar1 = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar1.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progress);
        privacy_web_view = findViewById(R.id.privacy_web_view);
        loadUrl();


        // Replaces the listener set just above, so the up arrow goes through onBackPressed and
        // steps back in the page history before leaving.
        toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Field initializers run at construction, so this is set before onCreate calls loadUrl even
     * though it is declared below it.
     */
    private String strUrl = "file:///android_asset/userguideedge.html";

    /**
     * Needs privacy_web_view and progressBar to be looked up first. Any exception is printed and
     * swallowed, so the screen stays open.
     */
    public void loadUrl() {
        try {
            WebSettings websettings = privacy_web_view.getSettings();
            websettings.setJavaScriptEnabled(true);
            websettings.setLoadWithOverviewMode(true);
            websettings.setUseWideViewPort(true);
            websettings.setBuiltInZoomControls(true);
            websettings.setDisplayZoomControls(false);
            websettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Shown before loading starts; MyCustomizedWebClient hides it in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);

            privacy_web_view.setOnKeyListener(new backInWB());

            privacy_web_view.setWebViewClient(new MyCustomizedWebClient());

            privacy_web_view.loadUrl(strUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class backInWB implements View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keycode, KeyEvent event) {
            //Only handle key-down events
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return false;
            // The cast holds because this listener is attached only to privacy_web_view.
            WebView webView = (WebView) view;
            // Consumes the back key only when there is page history; otherwise it returns false
            // and leaves the key to the activity.
            if (keycode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            // Otherwise allow the OS to handle it
            else
                return false;
        }
    }

    private class MyCustomizedWebClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Without the WebView the press is ignored and the screen stays open.
            if (privacy_web_view == null)
                return;
            if (privacy_web_view.canGoBack()) {
                privacy_web_view.goBack();
            } else {
                // Finishes only when BackPressedAd invokes BackScreen; an exception anywhere in
                // this method is printed and the activity stays.
                Main2Activity.BackPressedAd(new adBackScreenListener() {
                    @Override
                    public void BackScreen() {
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
