/*
 * Shows a web page in a WebView built from fragment arguments: onCreate reads the URI, title and
 * analytics name, onCreateView configures the view and loads the URI, and an inner WebViewClient
 * keeps a progress bar visible while pages load. Navigations passed to the client are loaded in
 * the same WebView. A back press first tries to step back through WebView history before falling
 * through to the host. A missing argument bundle or blank URI shows a toast and finishes the
 * activity.
 */
package com.bratavio.platform.contacts;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.resources.AppResources.IdRes;
import com.bratavio.platform.resources.AppResources.LayoutRes;
import com.bratavio.platform.resources.AppResources.StringRes;
import com.bratavio.platform.utils.ToastUtils;

public class WebViewFragment extends BaseFragment {

    private String screenAnalyticsName;
    private ProgressBar progressBar;
    /**
     * pageFinished and redirected are shared by the client callbacks to tell a redirect from a
     * finished load, so the progress bar is not hidden by the page that redirected away.
     */
    private boolean pageFinished = true;
    private boolean redirected = false;
    private WebView webView;
    private String url;

    public WebViewFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics name is read before the super call because BaseFragment.onCreate
        // sends the screen view through getScreenName(). Reading it later would report a null
        // name.
        Bundle args = getArguments();
        if(args != null) {
            screenAnalyticsName = args.getString("SCREEN_ANALYTICS_NAME");
        }
        super.onCreate(savedInstanceState);
        if(args != null){
            url = args.getString("URI");
            String SCREEN_TITLE  = args.getString("SCREEN_TITLE");
            if(!StringUtils.isBlank(SCREEN_TITLE)){
                // A blank title leaves the activity's current title in place.
                getActivity().setTitle(SCREEN_TITLE);
            }

        }else {
            ToastUtils.makeToastById(StringRes.toast_msg_invalid_url, Toast.LENGTH_LONG);
            getActivity().finish();
        }
    }

    /**
     * Called only from onPageStarted, which cannot fire before onCreateView assigns progressBar
     * ahead of loadUrl.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    private void hideProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        View root = inflater.inflate(LayoutRes.frg_base_webview, container, false);
        webView = (WebView)  root.findViewById(IdRes.wvBase);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewPageClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        progressBar = (ProgressBar) root.findViewById(IdRes.pbFragmentIndicator);

        if(!StringUtils.isBlank(url)) {
            webView.loadUrl(url);
        } else {
            ToastUtils.makeToastById(StringRes.toast_msg_invalid_url, Toast.LENGTH_LONG);
            getActivity().finish();
        }
        return root;
    }

    @Override
    public boolean onBackPressed() {
        // Following BaseFragment's contract, false means the WebView went back and consumed the
        // press; true lets the host handle it.
        boolean canConsume = true;
        if(LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "onBackPressed 1 ");
        }

        if(goBack())
            canConsume = false;
        else if(LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "onBackPressed  2");
        }

        return canConsume;
    }

    private boolean goBack () {
        boolean canGoBack = false;
        if(LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "GoBack.");
        }
        if (webView != null) {
            // History is stepped back only when the current URL is null or differs from
            // getOriginalUrl and canGoBack is true; if they are equal the method returns false and
            // the host handles the press.
            if (webView.getUrl() != null && webView.getUrl().equals(webView.getOriginalUrl())) {
                if(LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL", 1, "Going back because current url and original url are same.");
                }
            } else {
                if (webView.canGoBack()) {
                    if(LogHelper.enabled) {
                        LogHelper.logMessage("GENERAL", 1, "Going back.");
                    }
                    webView.goBack();
                    canGoBack = true;
                }
            }
        }
        return canGoBack;
    }

    @Override
    public String getScreenName() {
        // Null when no arguments or no SCREEN_ANALYTICS_NAME entry were given, and that null is
        // what BaseFragment sends as the screen view.
        return screenAnalyticsName;
    }

    private class WebViewPageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageFinished = false;
            showProgress();
            if(LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 1, "page loading started : url : " + url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Trace for a redirect from A to B: started(A) clears pageFinished; override(B) sets
            // redirected; finished(A) resets redirected and keeps the bar; started(B) and
            // finished(B) then set pageFinished and hide it.
            if(!redirected) {
                pageFinished = true;
            }
            if (pageFinished && !redirected) {
                if(LogHelper.enabled) {
                    LogHelper.logMessage("GENERAL", 1, "page loading finished url : " + url);
                }
                hideProgress();
            } else {
                redirected = false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(LogHelper.enabled) {
                LogHelper.logMessage("GENERAL", 1, "shouldOverrideUrlLoading url : " + url);
            }
            // A new URL requested while the current page is still loading counts as a redirect; a
            // click on a finished page does not.
            if(!pageFinished) {
                redirected = true;
            }
            pageFinished = false;
            // Loading here and returning true keeps the navigation inside this WebView and runs it
            // through the same progress callbacks.
            view.loadUrl(url);
            return true;
        }
    }
}
