/*
 * Shows a web guide page in a WebView with a progress bar. The page is loaded from the API base
 * url with the device language, and every link the page follows opens in an outside app through
 * ACTION_VIEW. A start button opens the HeronLion screen, closes this one and logs two events.
 * Back steps through the web history before leaving, and the WebView is resumed, paused and
 * destroyed along with the activity.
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

public class DolphinBg extends Elephant {

    @BindView(R.id.db)
    protected Toolbar mTopToolBar;
    @BindView(R.id.hw)
    protected WebView webView;
    @BindView(R.id.hx)
    protected ProgressBar mProgressBar;

    public static Intent createIntent(Context context) {
        return new Intent(context, DolphinBg.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw);
        ButterKnife.bind(this);
        setupToolbar();
        // 需要js支持  
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示

        webView.getSettings().setLoadsImagesAutomatically(true); // 打开被图片
        // A wide viewport together with overview mode lays the page out at its own width and then
        // zooms out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the url itself. The url goes
                // instead to whatever activity handles ACTION_VIEW, and if none does, the
                // exception is only printed.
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
        // The lang parameter makes the guide content match the device language.
        webView.loadUrl(ApiFactory.getBaseUrl() + "course/steps?type=pastehome&ver=v1&lang=" + DisplayUtils.getLanguage());

    }

    public void setupToolbar() {
        setSupportActionBar(mTopToolBar);
        mTopToolBar.setNavigationIcon(R.drawable.gl);
        setTitle(getString(R.string.be));
    }

    @OnClick({R.id.hy})
    protected void onClickView(View view) {
        switch (view.getId()) {
            case R.id.hy:
                startActivity(HeronLion.start(DolphinBg.this, false, "enter_bgm", true));
                // Calling finish after starting the next screen keeps this guide off the back
                // stack.
                finish();
                Analytics.logEvent(this, "startFromGuide");
                Analytics.logEvent(this, "coursebgpage", "startFromGuide");
                break;
        }
    }

    private boolean canGoBackInWeb() {
        return webView.canGoBack();
    }

    private void goBackInWeb() {
        webView.goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back walks the page history first; the activity handles it only when there is no history
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBackInWeb()) {
            goBackInWeb();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the activity, so it stops its work while the activity is
        // still valid.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity so that its resources are released first.
        webView.destroy();
        super.onDestroy();
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; below that it is shown again if it was hidden, so a new page
            // load brings it back.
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
