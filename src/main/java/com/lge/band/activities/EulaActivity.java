/*
 * Runs a two-step consent flow. The eula_agreed flag in the com.lge.kidsband preferences decides
 * whether the terms dialog or the privacy dialog opens first. Each dialog shows an inflated detail
 * view whose WebView loads an HTML path from EulaUtils, and whose checkbox enables or disables the
 * dialog's OK button. Accepting the terms stores eula_agreed, rebuilds the view and opens the
 * privacy dialog. Accepting the privacy dialog stores usage_agreed and moves on to
 * IntroductionActivity on first run or BandMainActivity otherwise, while Cancel or Back finishes
 * the activity.
 */
package com.lge.band.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.main.BandMainActivity;
import com.lge.band.utils.EulaUtils;
import com.lge.band.utils.SystemConfig;

/**
 * Shows the terms of use and then the privacy policy dialog, each of which must be
 * agreed to before the application continues.
 */
public class EulaActivity extends BandActivity implements DialogInterface.OnKeyListener {
    private AlertDialog mEulaDialog; // use terms_of_use
    private AlertDialog mConfirmDialog; // use privacy_policy(use contents)

    private WebView mEulaWebView;
    private View mButtonContainer;
    private View mEulaView;
    private View mEulaWebViewContainer;
    private View mGotoTop;
    private View mCheckAgreeSection;
    private ScrollView mScrollView;
    private ProgressBar mLoadProgress;
    private CheckBox mAgree;
    /**
     * True once the terms step has been accepted; it picks the current dialog, the URL the web
     * view loads and what OK does next.
     */
    private boolean mIsEulaAgreed;
    private boolean mIsKorea;
    private Handler mHandler;

    private EulaUtils mEulaUtils;

    private DialogInterface.OnClickListener mPositiveButtonClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OK does nothing while the box is unchecked, a state in which
            // updatePositiveButtonVisibility also keeps the button disabled.
            if (mAgree.isChecked()) {
                SharedPreferences prefs = getSharedPreferences("com.lge.kidsband",
                        MODE_PRIVATE);

                // Defaults to true when the key is absent, so the introduction is shown unless
                // isFirst was stored as false.
                boolean isFirst = prefs.getBoolean("isFirst", true);
                if (mIsEulaAgreed) {
                    SharedPreferences.Editor edit = prefs.edit();
                    // usage_agreed records acceptance of the second dialog, after which the
                    // activity hands off and finishes.
                    edit.putBoolean("usage_agreed", true);
                    edit.apply();
                    
                    Intent intent;
                    if (isFirst) {
                        intent = new Intent(EulaActivity.this, IntroductionActivity.class);
                        intent.putExtra("isInitialGuide", true);
                    } else {
                        intent = new Intent(EulaActivity.this, BandMainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("eula_agreed", true);
                    edit.apply();
                    
                    // Reading back right after apply() gives true, because apply updates the
                    // in-memory preferences before writing to disk.
                    mIsEulaAgreed = prefs.getBoolean("eula_agreed", false);
                    // The flag must be true before the view is rebuilt, because setEulaViewLoadUrl
                    // loads the privacy policy path only when mIsEulaAgreed is set; the new dialog
                    // then gets this fresh view with its own checkbox.
                    setupEulaDetailView();
                    createConfirmUseDialog();
                    updatePositiveButtonVisibility(mConfirmDialog);
                }
            }
        }

    };

    private DialogInterface.OnClickListener mNegativeButtonClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EulaActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Korea SIM state picks the dialog titles and is passed to EulaUtils when choosing
        // HTML paths.
        mIsKorea = SystemConfig.isKoreaSim(this);
        mEulaUtils = EulaUtils.getInstance();
        mIsEulaAgreed = getSharedPreferences("com.lge.kidsband", MODE_PRIVATE)
                .getBoolean("eula_agreed", false);
        mHandler = new Handler();
        setupEulaDetailView();

        if (mIsEulaAgreed) {
            createConfirmUseDialog();
        } else {
            createEulaDialog();
        }
        // The button state is set only after the builders have called create() and show(), because
        // AlertDialog.getButton returns null before the dialog is shown.
        updatePositiveButtonVisibility(mIsEulaAgreed ? mConfirmDialog : mEulaDialog);
    }

    private void setupEulaDetailView() {
        mEulaView = View.inflate(this, R.layout.eula_detail_view, null);
        mEulaWebViewContainer = mEulaView.findViewById(R.id.eula_view);
        mScrollView = (ScrollView) mEulaView.findViewById(R.id.scroller);
        mLoadProgress = (ProgressBar) mEulaView.findViewById(R.id.progress);

        // Shows the progress bar and hides the content until onPageFinished reveals it.
        setLoadingStatus(false);

        mEulaWebView = (WebView) mEulaView.findViewById(R.id.eula);
        if (SystemConfig.isJBModel()) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) mEulaWebView.getLayoutParams();
            layoutParams.setMargins(0, 0, 1, 1);
            mEulaWebView.setLayoutParams(layoutParams);
        }
        setupWebSettings();
        mEulaWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mEulaWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mEulaWebView.setVerticalScrollbarOverlay(false);

        // consume long clicks so no text selection starts
        mEulaWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mEulaWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // Do nothing
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // show the content and scroll to it after a short delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingStatus(true);
                        mScrollView.smoothScrollTo(0, mEulaWebViewContainer.getTop());
                    }
                }, 1000);
            }
        });

        setEulaViewLoadUrl();

        mButtonContainer = mEulaView.findViewById(R.id.btn_container);
        // The layout's own button row and go-to-top view are hidden, and the dialogs supply OK and
        // Cancel.
        mButtonContainer.setVisibility(View.GONE);

        mGotoTop = mEulaView.findViewById(R.id.goto_top);
        mGotoTop.setVisibility(View.GONE);

        mCheckAgreeSection = mEulaView.findViewById(R.id.check_agree_section);
        mAgree = (CheckBox) mEulaView.findViewById(R.id.agree_check);
        // A tap anywhere in the section flips the checkbox, and OK is then re-evaluated on
        // whichever dialog is current.
        mCheckAgreeSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgree.setChecked(!mAgree.isChecked());
                updatePositiveButtonVisibility(mIsEulaAgreed ? mConfirmDialog : mEulaDialog);
            }
        });
    }

    private void setupWebSettings() {
        WebSettings settings = mEulaWebView.getSettings();

        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setDomStorageEnabled(true);
        // No page cache, app cache or saved form data is kept, so each load reads the HTML afresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(false);
    }

    /**
     * The privacy path depends only on mIsKorea, while the terms path also uses the MCC from
     * getCurrentMcc.
     */
    private void setEulaViewLoadUrl() {
        mEulaWebView.loadUrl(
                mIsEulaAgreed
                ? mEulaUtils.getPrivacyPolicyHtmlFilePath(mIsKorea)
                : mEulaUtils.getTermsOfUseHtmlFilePath(getCurrentMcc(), mIsKorea));
    }

    /**
     * A dialog that does not exist yet is skipped; otherwise OK is enabled exactly when the
     * checkbox is ticked.
     */
    private void updatePositiveButtonVisibility(AlertDialog targetDialog) {
        if (targetDialog != null) {
            if (!mAgree.isChecked()) {
                targetDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            } else {
                targetDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

    private void setLoadingStatus(boolean isLoadingFinished) {
        // false: Loading | true: loading finished
        mLoadProgress.setVisibility(isLoadingFinished ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the scroll view's space in the layout while loading.
        mScrollView.setVisibility(isLoadingFinished ? View.VISIBLE : View.INVISIBLE);
    }

    private void createEulaDialog() {
        // The null check means each dialog is built and shown at most once until onDestroy resets
        // it to null.
        if (mEulaDialog == null) {
            // Not cancelable by outside touch or back; back reaches onKey instead, which finishes
            // the activity.
            mEulaDialog = new AlertDialog.Builder(this)
                    .setTitle(mIsKorea ? R.string.help_agreement : R.string.terms_of_use)
                    .setView(mEulaView).setPositiveButton(R.string.ok, mPositiveButtonClickListener)
                    .setNegativeButton(R.string.cancel, mNegativeButtonClickListener)
                    .setCancelable(false).setOnKeyListener(this).create();
            mEulaDialog.show();
        }
    }

    private void createConfirmUseDialog() {
        if (mConfirmDialog == null) {
            mConfirmDialog =
                    new AlertDialog.Builder(this)
                            .setTitle(mIsKorea ? R.string.confirm_use : R.string.privacy_policy)
                            .setView(mEulaView)
                            .setPositiveButton(R.string.ok, mPositiveButtonClickListener)
                            .setNegativeButton(R.string.cancel, mNegativeButtonClickListener)
                            .setCancelable(false).setOnKeyListener(this).create();
            mConfirmDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a dialog that is still showing from outliving its activity window.
        if (mEulaDialog != null) {
            mEulaDialog.dismiss();
            mEulaDialog = null;
        }

        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    /**
     * Back finishes the activity and consumes the key, while any other key returns false so the
     * dialog handles it. The key action is not checked, so this runs for both key down and key up.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int which, KeyEvent event) {
        boolean interruptEvent = false;

        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            finish();
            interruptEvent = true;
        }

        return interruptEvent;
    }
}
