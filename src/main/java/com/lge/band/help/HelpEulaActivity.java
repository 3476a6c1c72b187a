/*
 * Shows the terms of use as an HTML page in a WebView inside a scroll view, with EulaUtils
 * choosing the page from the current MCC and whether a Korean SIM is present. The screen starts
 * with a progress bar and an invisible scroll view. Once the WebView reports the page finished, a
 * handler posts a one-second-delayed step that reveals the scroll view and scrolls it to the
 * WebView container. An OK button closes the activity, and an underlined go-to-top view scrolls
 * back to the container.
 */
package com.lge.band.help;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.utils.EulaUtils;
import com.lge.band.utils.SystemConfig;

public class HelpEulaActivity extends BandActivity {

    Handler mHandler;
    private boolean mIsKorea;

    private WebView mEulaWebView;
    private ScrollView mScrollView;
    private ProgressBar mLoadProgress;
    private View mEulaWebViewContainer;
    private Button mOKButton;
    private View mGotoTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the action bar setup and kept for setEulaViewLoadUrl, which also passes it
        // to EulaUtils.
        mIsKorea = SystemConfig.isKoreaSim(this);

        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
            // Only non-Korean SIMs get the terms-of-use title here; on a Korean SIM this code sets
            // no title.
            if(!mIsKorea)
            {
                getActionBar().setTitle(R.string.terms_of_use);
            }
        }
        setContentView(R.layout.eula_detail_view);

        // Created before setupEulaDetailView because the WebViewClient's onPageFinished posts to
        // it.
        mHandler = new Handler();
        setupEulaDetailView();
    }

    private void setupEulaDetailView() {
        mScrollView = (ScrollView)findViewById(R.id.scroller);
        mLoadProgress = (ProgressBar)findViewById(R.id.progress);
        mEulaWebViewContainer = findViewById(R.id.eula_view);

        // Runs before the page is loaded, so the progress bar shows and the scroll view stays
        // invisible until onPageFinished reveals it.
        setLoadingStatus(false);

        findViewById(R.id.check_agree_section).setVisibility(View.GONE);

        mEulaWebView = (WebView)findViewById(R.id.eula);
        if(SystemConfig.isJBModel()) {   // JB model.
            // The cast needs the WebView's layout parent to be a LinearLayout; any other parent
            // type throws ClassCastException here.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mEulaWebView.getLayoutParams();
            lp.setMargins(0, 0, 1, 1);
            mEulaWebView.setLayoutParams(lp);
        }

        WebSettings ws = mEulaWebView.getSettings();
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(false);
        ws.setDomStorageEnabled(true);
        // With no cache, no app cache and no saved form data, each load reads the HTML file anew.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setSaveFormData(false);
        ws.setAppCacheEnabled(false);

        mEulaWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mEulaWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mEulaWebView.setVerticalScrollbarOverlay(false);

        // so as not to select a text
        mEulaWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mEulaWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a finished load the content appears 1000 ms later, already scrolled so the
                // WebView container's top is at the top of the scroll view.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setLoadingStatus(true);
                        mScrollView.smoothScrollTo(0, mEulaWebViewContainer.getTop());
                    }
                }, 1000);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
            }
        });

        // Runs after the WebViewClient is set, so onPageFinished is in place for this load.
        setEulaViewLoadUrl();

        mOKButton = (Button) findViewById(R.id.ok_btn);

        mOKButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGotoTop = findViewById(R.id.goto_top);
        mGotoTop.setOnClickListener(mGotoTopClickListener);

        // mGotoTop may be a TextView or a layout holding TextViews; both are handled.
        addUnderlineToTextView(mGotoTop);
    }

    private void setEulaViewLoadUrl() {
        mEulaWebView.loadUrl(
                EulaUtils.getInstance().getTermsOfUseHtmlFilePath(
                        getCurrentMcc(), mIsKorea));
    }

    private void setLoadingStatus(boolean isCompleted) {
        mLoadProgress.setVisibility(isCompleted ? View.GONE : View.VISIBLE);
        mScrollView.setVisibility(isCompleted ? View.VISIBLE : View.INVISIBLE);
    }

    private View.OnClickListener mGotoTopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Posted with zero delay, so the scroll runs on a later pass of the UI thread's
            // message queue rather than inside the click.
            mScrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mScrollView.smoothScrollTo(0, mEulaWebViewContainer.getTop());
                }
            }, 0);
        }
    };

    /**
     * Underlines the whole text of a TextView, or of each direct TextView child of a ViewGroup;
     * deeper descendants and other view types are left unchanged.
     */
    private void addUnderlineToTextView(View targetView) {
        if (targetView instanceof TextView) {
            TextView textView = (TextView) targetView;
            SpannableString content = new SpannableString(textView.getText());
            // The span runs from 0 to the text length, so empty text gets an empty span and no
            // visible change.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textView.setText(content);
        }else if (targetView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) targetView;
            int childCount = viewGroup.getChildCount();
            for(int i=0; i<childCount; i++) {
                View childV = viewGroup.getChildAt(i);
                if(childV instanceof TextView) {
                    TextView textView = (TextView) childV;
                    SpannableString content = new SpannableString(textView.getText());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    textView.setText(content);
                }
            }
        }
    }
}
