package com.belritra.anyukit.view.browser;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.belritra.anyukit.MainActivity;
import com.belritra.anyukit.net.CookiesManagerUtils;

/**
 * A site's login page. Once a page shows that the user is logged in, the site's cookies are kept
 * for its downloads, the app is told, and with EXTRA_FLAG_AUTO_CLOSE the page closes.
 */
public class ItemLoginDiscoverActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The login page runs with script and DOM storage turned on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        final boolean autoClose = getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Checked after every finished page, so a redirect that follows the login is
                // caught too.
                if (CookiesManagerUtils.setInstagramCookies(ItemLoginDiscoverActivity.this, url)) {
                    // The main screen may not exist, and then it is not told.
                    if (MainActivity.Instance() != null) {
                        MainActivity.Instance().isNotifyItemLogin = true;
                    }
                    if (autoClose) {
                        finish();
                    }
                }
            }
        });
        // The page comes from the "url_extra" extra.
        webView.loadUrl(getIntent().getStringExtra("url_extra"));
    }
}
