/*
 * Fetches a data page URL over HTTP and shows it in a WebView. loadData requests the base URL and
 * appends a type parameter taken from the user's watch flag. An empty URL opens a non-cancelable
 * dialog whose confirm button finishes the screen. mUrl follows the page being shown, so
 * pull-to-refresh reloads the current page, or refetches the URL when none is known yet. Back
 * steps through web history before leaving, and onDestroy detaches and destroys the WebView.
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
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.global.App;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

public class DataWebActivity extends BaseActivity {

    private WebView data_web_view;
    private ProgressBar data_web_progress;
    private PtrRefreshLayout data_web_ptr;
    private String mUrl;
    /**
     * Reference page size in pixels; the initial zoom is derived from how the screen compares to
     * it.
     */
    private final float WEB_WIDTH = 1920;
    private final float WEB_HEIGHT = 1080;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_data_web);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        data_web_view = (WebView) findViewById(R.id.data_web_view);
        data_web_progress = (ProgressBar) findViewById(R.id.data_web_progress);
        data_web_ptr = (PtrRefreshLayout) findViewById(R.id.data_web_ptr);
        // Pull-to-refresh is ignored during horizontal drags so that sideways panning of a zoomed
        // page is not taken as a pull.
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
        // setInitialScale takes a percentage, hence the factor of 100, and the int cast truncates.
        // For a 1080×1920 portrait screen, widthScale is 0.5625 and heightScale is 1.778, giving
        // 177.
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
                // Stores the URL the WebView reports once loading ends, so a later refresh reloads
                // that page.
                mUrl = data_web_view.getUrl();
                data_web_progress.setVisibility(View.GONE);
                data_web_ptr.refreshComplete();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only records the target; returning super's result leaves the WebView to load the
                // link itself.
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
        // Shown regardless of showLoading, so pull-to-refresh also gets the dialog.
        showLoadingDialog("正在获取...");
        HttpRequest.getUpdate(DataWebActivity.this, new ResponseSubscriber<String>() {
            @Override
            public void onSuccess(@NonNull String url) {
                dismissLoadingDialog();
                data_web_ptr.refreshComplete();
                if (TextUtil.isEmpty(url)) {
                    new CommonDialog(getActivity())
                            .setTitle("提示")
                            .setMsg("暂时还没有大数据")
                            .singleButton()
                            .setCancelable(false)
                            .setOnConfirmClickListener(() -> finish())
                            .show();
                } else {
                    mUrl = String.format("%s&type=%s", url, App.getUserBean().watch == 1 ? 0 : 1);
                    data_web_view.loadUrl(mUrl);
                }
            }

            @Override
            public void onFailure(String msg) {
                // mUrl is left as it was, so a later pull either reloads the known page or repeats
                // this request.
                ToastUtil.showToast(msg);
                dismissLoadingDialog();
                data_web_ptr.refreshComplete();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // data_web_view is nulled in onDestroy, so the check keeps a late back press from touching
        // a destroyed view.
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
            // Loading is stopped and both clients are cleared first, so no callback reaches the
            // progress bar or refresh layout. The view is then removed from its parent before
            // destroy releases it.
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
