/*
 * Shows a course-steps web page in a WebView under a toolbar, with a progress bar driven by
 * ProgressChromeClient and a button that starts ThrPk and closes this screen. onCreate binds the
 * views through ButterKnife, which must happen after setContentView and before any view field is
 * used. Links the page opens are handed to the system as ACTION_VIEW intents instead of loading in
 * the WebView. Back first walks the WebView history and only falls through to Elephant's back
 * handling when there is none, and the WebView is resumed, paused and destroyed in step with the
 * activity.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.photoinhole.editor.frame.camera.R;

import west.analytics.Analytics;
import west.api.ApiFactory;
import west.util.DisplayUtils;

public class DolphinThr extends Elephant {
    @BindView(R.id.hw)
    protected WebView webView;
    @BindView(R.id.db)
    protected Toolbar mTopToolBar;
    @BindView(R.id.hx)
    protected ProgressBar mProgressBar;

    /**
     * Plain explicit intent with no extras; onCreate reads nothing from it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, DolphinThr.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);
        // Fills webView, mTopToolBar and mProgressBar through DolphinThr_ViewBinding; the layout
        // set just above must already be in place or the required-view lookup throws.
        ButterKnife.bind(this);

        setupToolbar();

        // JavaScript and DOM storage are enabled for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setLoadsImagesAutomatically(true);      //让WebView支持显示HTML的<img>标签  
        // Wide viewport together with overview mode lets a page wider than the screen open zoomed
        // out to fit its width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // The URL joins the API base, a fixed course-steps query and the device language, e.g.
        // base + course/steps?type=3dhome&ver=v1&lang=en when getLanguage returns en.
        webView.loadUrl(ApiFactory.getBaseUrl() + "course/steps?type=3dhome&ver=v1&lang=" + DisplayUtils.getLanguage());
    }

    /**
     * The navigation icon acts as the action bar's home button, so its clicks reach
     * Elephant.onOptionsItemSelected as android.R.id.home.
     */
    public void setupToolbar() {
        setSupportActionBar(mTopToolBar);

        mTopToolBar.setNavigationIcon(R.drawable.gl);
        setTitle(getString(R.string.ft));
    }

    /**
     * Starts ThrPk with fixed arguments, closes this screen, then logs two analytics events with
     * this activity as context.
     */
    @OnClick(R.id.hy)
    protected void onClickView(View view) {
        switch (view.getId()) {
            case R.id.hy:
                startActivity(ThrPk.newIntent(DolphinThr.this, false, null, "enter_3dm", true));
                DolphinThr.this.finish();
                Analytics.logEvent(DolphinThr.this, "startFromGuide");
                Analytics.logEvent(DolphinThr.this, "course3dpage", "startFromGuide");
                break;
        }
    }

    private boolean canGoBackInWeb() {
        return webView.canGoBack();
    }

    private void goBackInWeb() {
        webView.goBack();
    }

    /**
     * Back with WebView history goes back one page and consumes the key; any other key, or Back on
     * the first page, goes to Elephant.onKeyDown, which pops the fragment back stack, finishes, or
     * exits the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (canGoBackInWeb())) {
            goBackInWeb();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The WebView pauses before the activity's own pause, and is destroyed before
        // super.onDestroy runs.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Progress 0 to 99 shows the bar and sets its value; 100 hides it, and a later load reporting
     * lower progress makes it visible again.
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
