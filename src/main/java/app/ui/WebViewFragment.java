/*
 * Fragment that loads the URL passed under "webViewUrl" in a WebView with JavaScript and DOM
 * storage on, showing a loading indicator while each page loads. Its client keeps links on the
 * loaded page's host inside the view. It opens every other link outside through AppUtils.openUri.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;

import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

public class WebViewFragment extends BaseFragment {
    public String url = null;
    public AVLoadingIndicatorView loadingIndicator;

    public class ExternalLinkWebViewClient extends WebViewClient {
        public final boolean handleUrl(Uri uri) {
            //Links on the host of the loaded page stay in this WebView. All
            //other links are handed off to be opened externally.
            Uri currentUri = Uri.parse(url);
            String currentHost = currentUri.getHost();
            // The host is taken from the fragment's url field, which is the page first loaded, not
            // the page currently shown. If that host is null, every link is handed off. Returning
            // false lets the WebView load the link itself.
            if (currentHost != null && currentHost.equals(uri.getHost())) {
                return false;
            }

            app.util.AppUtils.openUri(getActivity(), uri);
            return true;
        }

        /**
         * The String overload serves older platforms and the WebResourceRequest one newer ones;
         * both use the same host check.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingIndicator.hide();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            loadingIndicator.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.tl_fragment_webview;
    }

    @Override
    public void initViews(ServiceFactory services, View root) {
        WebView webView = root.findViewById(R.id.web_view);
        loadingIndicator = root.findViewById(R.id.av_loading_indicator);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String webUrl = null;
        WebViewClient client = new ExternalLinkWebViewClient();
        // The client is set before loadUrl, so the first page already drives the indicator.
        webView.setWebViewClient(client);

        if (getArguments() != null) {
            webUrl = getArguments().getString("webViewUrl");
        }

        url = webUrl;
        // Without the argument, no page is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

}
