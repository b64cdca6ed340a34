/*
 * Announcement detail screen: it reads a banner id from the launching intent, fetches that
 * banner's detail over HTTP and shows its name, timestamp and HTML remark in a WebView.
 * Pull-to-refresh repeats the same request, and tapping the base class's failed view retries it
 * with the loading view.
 */
package com.solrelio.zong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.http.BannerDetailBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 公告 详情页
 */
public class BannerDetailActivity extends BaseActivity {

    /**
     * Extra key under which callers pass the int banner id; if the extra is missing, the id stays
     * 0.
     */
    public static final String INTENT_BANNER_ID = "INTENT_BANNER_ID";
    private int mBannerId;
    private TextView banner_title_tv;
    private TextView banner_time_tv;
    private WebView banner_web_view;
    private PtrRefreshLayout banner_ptr;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_banner_detail);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mBannerId = extras.getInt(INTENT_BANNER_ID);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Clears the title bar text until the detail arrives and sets the banner name.
        setTitle(null);

        banner_title_tv = (TextView) findViewById(R.id.banner_title_tv);
        banner_time_tv = (TextView) findViewById(R.id.banner_time_tv);
        banner_web_view = (WebView) findViewById(R.id.banner_web_view);
        banner_ptr = (PtrRefreshLayout) findViewById(R.id.banner_ptr);

        banner_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        WebSettings settings = banner_web_view.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//support zoom
        settings.setDisplayZoomControls(false); //no zoom button
        settings.setJavaScriptEnabled(true);
        // Turning the wide viewport off, together with overview mode and the single-column layout,
        // aims to fit the HTML to the screen width.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);

    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        HttpRequest.bannerDetail(this, mBannerId, new ResponseSubscriber<List<BannerDetailBean>>() {
            @Override
            public void onSuccess(@NonNull List<BannerDetailBean> bannerDetailBeans) {
                showContentView();
                banner_ptr.refreshComplete();
                // Only the first item is used; a null or empty list leaves the content view as it
                // was.
                if (bannerDetailBeans != null && bannerDetailBeans.size() > 0) {
                    BannerDetailBean bannerDetailBean = bannerDetailBeans.get(0);
                    setTitle(bannerDetailBean.name);
                    banner_title_tv.setText(bannerDetailBean.name);
                    banner_time_tv.setText(bannerDetailBean.ts);
                    if (!TextUtil.isEmpty(bannerDetailBean.remark)) {
                        // The remark is rendered as HTML; an empty remark skips loading, so any
                        // page loaded earlier stays.
                        banner_web_view.loadData(bannerDetailBean.remark, "text/html;charset=UTF-8", "UTF-8");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                // The failed view's click handler in BaseActivity calls loadData(true), which
                // gives a retry.
                showFailedView();
                banner_ptr.refreshComplete();
            }
        });
    }
}
