/*
 * Shows a web page whose address comes from the INTENT_URL extra instead of an HTTP request. When
 * the address is empty, loadData opens a non-cancelable dialog whose confirm button finishes the
 * screen. mUrl starts as the extra and is then updated on each navigation and page finish, so
 * pull-to-refresh reloads the page currently shown. Back walks the WebView history before leaving,
 * and onDestroy tears the view down.
 */
package com.solrelio.zong.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qiao.util.DensityUtil;
import com.qiao.util.LogUtil;
import com.qiao.util.TextUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class DataWebActivity2 extends BaseActivity {

    private WebView data_web_view;
    private ProgressBar data_web_progress;
    private PtrRefreshLayout data_web_ptr;
    private final float WEB_WIDTH = 1920;
    private final float WEB_HEIGHT = 1080;

    private String mUrl;

    public static final String INTENT_URL = "INTENT_URL";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_data_web);
    }

    @Override
    protected void initData() {
        // The extra may be absent, leaving mUrl null; the first refresh then goes through loadData
        // and shows the closing dialog.
        mUrl = getIntent().getStringExtra(INTENT_URL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        data_web_view = (WebView) findViewById(R.id.data_web_view);
        data_web_progress = (ProgressBar) findViewById(R.id.data_web_progress);
        data_web_ptr = (PtrRefreshLayout) findViewById(R.id.data_web_ptr);
        // Horizontal drags are kept from triggering refresh so a zoomed page can still be panned
        // sideways.
        data_web_ptr.disableWhenHorizontalMove(true);
        data_web_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (mUrl == null) {
                    loadData(false);
                } else {
                    data_web_view.loadUrl(mUrl);
                }
            }
        });
        WebSettings settings = data_web_view.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);

        // 计算scale
        float widthScale = DensityUtil.getScreenWidth() / WEB_WIDTH;
        float heightScale = DensityUtil.getScreenHeight() / WEB_HEIGHT;
        // Uses the larger of the two screen-to-page ratios, as a percentage for setInitialScale. A
        // 1280×720 screen gives 0.667 for both, so the scale is 66.
        float scale = Math.max(widthScale, heightScale) * 100;
        data_web_view.setInitialScale((int) scale);

        // 设置WebViewClient
        data_web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d(TAG, "onPageStarted:" + url);
                data_web_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d(TAG, "onPageFinished:" + url);
                // Saves the URL the WebView ends on, replacing the intent value once any page
                // finishes.
                mUrl = data_web_view.getUrl();
                data_web_progress.setVisibility(View.GONE);
                data_web_ptr.refreshComplete();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The target is recorded before the default handling, so a refresh started during
                // navigation uses the newer address.
                mUrl = url;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // 设置WebChromeClient
        data_web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.d(TAG, "onProgressChanged:" + newProgress);
                data_web_progress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.d(TAG, "onReceivedTitle:" + title);
                setTitle(title);
            }
        });
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // No request is made here, so any loading dialog is dismissed at once.
        dismissLoadingDialog();
        if (TextUtil.isEmpty(mUrl)) {
            new CommonDialog(getActivity())
                    .setTitle("提示")
                    .setMsg("暂时还没有大数据")
                    .singleButton()
                    .setCancelable(false)
                    .setOnConfirmClickListener(() -> finish())
                    .show();
        } else {
            data_web_view.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // data_web_view is nulled in onDestroy, so the null check keeps a late back press away
        // from a destroyed view.
        if (data_web_view != null && data_web_view.canGoBack()) {
            data_web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (data_web_view != null) {
            // Callbacks are cut before removal and destroy so nothing updates views after
            // teardown.
            data_web_view.stopLoading();
            data_web_view.setWebChromeClient(null);
            data_web_view.setWebViewClient(null);
            data_web_ptr.removeView(data_web_view);
            data_web_view.removeAllViews();
            data_web_view.destroy();
            data_web_view = null;
        }
    }
}
