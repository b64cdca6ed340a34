/*
 * Base for the app's screens: its final onCreate fixes the setup order and registers a bus
 * listener, and it supplies shared helpers for state views, the title bar, a loading dialog and
 * request lifetimes. Subclasses supply setContentView and initViews and may override initData,
 * loadData and onEventMainThread. loadData drives the loading, failed, empty and content views,
 * and showViews leaves one of them visible. App bus events arrive on the main thread and either
 * finish screens or update a socket status icon, and the bus subscription and all disposables
 * passed to bindToLifecycle are released in onDestroy.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.MediaCore;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiao.util.ResUtil;
import com.umeng.analytics.MobclickAgent;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.LoadingDialog;
import com.solrelio.zong.event.FinishEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.event.SocketStateEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.net.NetworkLifecycle;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.DragParentLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 功能描述 Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements NetworkLifecycle {

    protected final String TAG = getClass().getSimpleName();
    protected abstract void setContentView();

    @CallSuper
    @Override
    final protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the layout must exist before initCommonView and initViews look up views,
        // initData runs first so subclasses can build the state their views attach, and
        // loadData(true) runs last with the loading view showing.
        super.onCreate(savedInstanceState);

        registerRxBus();
        // White with dark icons is the default; a subclass's setContentView runs afterwards and
        // can replace it.
        setStatusBarColor(R.color.colorWhite, true);

        setContentView();

        initData();
        initCommonView();
        initViews(savedInstanceState);
        loadData(true);
    }

    /**
     * Below Lollipop the status bar is left unchanged. On API 21 and 22 the dark-icon flag is
     * unavailable, so a white request with light bar becomes 0xFFAFAFAF. Any exception is printed
     * and ignored.
     */
    public void setStatusBarColor(int colorId, boolean hasLightStatusBar) {
        int statusColor = ResUtil.getColor(colorId);
        try {
            /* ---设置状态栏颜色--- */
            Window window = getWindow();
            if (hasLightStatusBar) {
            /* ---浅色状态栏使用深色图标，不支持时避免纯白背景--- */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This call replaces the whole system UI visibility with just the
                    // light-status-bar flag.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else if (statusColor == Color.WHITE) {
                    statusColor = 0xFFAFAFAF;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initData() {
    }

    private ImageView socket_status_iv;
    private View common_root_view;
    private View common_empty_view;
    private View common_failed_view;
    private View common_content_view;
    private View common_title_back_iv;
    private TextView common_title_text_tv;
    private TextView common_title_button_tv;
    private View common_loading_view;

    /**
     * Each shared view is looked up only if not yet found and may be absent from a layout; every
     * later use checks for null.
     */
    private void initCommonView() {
        if (common_content_view == null)
            common_content_view = findViewById(R.id.common_content_view);
        if (common_failed_view == null)
            common_failed_view = findViewById(R.id.common_failed_view);
        if (common_loading_view == null)
            common_loading_view = findViewById(R.id.common_loading_view);
        if (common_empty_view == null)
            common_empty_view = findViewById(R.id.common_empty_view);
        if (common_title_back_iv == null)
            common_title_back_iv = findViewById(R.id.common_title_back_iv);
        if (common_title_text_tv == null)
            common_title_text_tv = (TextView) findViewById(R.id.common_title_text_tv);
        if (common_title_button_tv == null)
            common_title_button_tv = (TextView) findViewById(R.id.common_title_button_tv);

        if (common_failed_view != null) {
            // Tapping the failed or empty placeholder retries with the loading view.
            common_failed_view.setOnClickListener(v -> loadData(true));
        }
        if (common_empty_view != null) {
            common_empty_view.setOnClickListener(v -> loadData(true));
        }
        if (common_root_view == null)
            common_root_view = findViewById(R.id.common_root_view);
        if (socket_status_iv == null)
            socket_status_iv = (ImageView) findViewById(R.id.socket_status_iv);
        if (common_root_view != null) {
            // 用可拖动的父布局包裹内容视图，拖动时返回
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View childView = contentView.getChildAt(0);
            DragParentLayout dragParentLayout = new DragParentLayout(getApplicationContext());
            // The child is removed before it is added to the new parent, because a view may have
            // only one parent and adding it first would throw.
            contentView.removeViewAt(0);
            dragParentLayout.addView(childView, 0);
            contentView.addView(dragParentLayout, 0);

            // The drag layout's listener triggers onBackPressed, so a completed drag leaves the
            // screen like the back button does.
            dragParentLayout.setOnActivityListener(() -> onBackPressed());
        }
        if (common_title_back_iv != null) {
            common_title_back_iv.setOnTouchListener(new OnPressEffectTouchListener());
            common_title_back_iv.setOnClickListener(v -> onBackPressed());
        }
        if (common_title_button_tv != null) {
            common_title_button_tv.setOnTouchListener(new OnPressEffectTouchListener());
            common_title_button_tv.setOnClickListener(v -> onTitleButtonClicked(common_title_button_tv));
        }
    }

    protected abstract void initViews(Bundle savedInstanceState);

    @CallSuper
    protected void loadData(boolean showLoading) {
        if (showLoading) {
            showLoadingView();
        }
    }

    protected void onEventMainThread(RxEvent rxEvent) {
    }

    public void showLoadingView() {
        showViews(View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    public void showFailedView() {
        showViews(View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    public void showEmptyView() {
        showViews(View.GONE, View.GONE, View.VISIBLE, View.GONE);
    }

    public void showContentView() {
        showViews(View.GONE, View.GONE, View.GONE, View.VISIBLE);
    }

    /**
     * Arguments are visibility values in the order loading, failed, empty, content; each public
     * show method sets exactly one to VISIBLE, and missing views are skipped.
     */
    private void showViews(int loading, int failed, int empty, int content) {
        if (common_loading_view != null)
            common_loading_view.setVisibility(loading);

        if (common_failed_view != null)
            common_failed_view.setVisibility(failed);

        if (common_empty_view != null)
            common_empty_view.setVisibility(empty);

        if (common_content_view != null)
            common_content_view.setVisibility(content);
    }

    protected void onTitleButtonClicked(View v) {
    }

    public void showLoadingDialog(String text) {
        showLoadingDialog(text, null);
    }

    public void showLoadingDialog(String text, DialogInterface.OnDismissListener dismissListener) {
        showLoadingDialog(text, true, dismissListener);
    }

    private LoadingDialog mLoadingDialog;

    /**
     * Does nothing once the activity is finishing or destroyed. The dialog is created lazily and
     * reused; the two shorter overloads default cancelable to true and the listener to null.
     */
    public void showLoadingDialog(String text, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        if (!isFinishing() && !isDestroyed()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
            }
            mLoadingDialog.setText(text).setCancelable(cancelable).setOnDismissListener(dismissListener).show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            // Nulling the field makes the next show build a fresh dialog.
            mLoadingDialog = null;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitle(title, null);
    }

    public void setTitle(CharSequence title, String button) {
        if (common_title_text_tv != null)
            common_title_text_tv.setText(title);
        if (common_title_button_tv != null) {
            // A null button label hides the title button; any other value, even an empty one,
            // shows it.
            common_title_button_tv.setVisibility(button != null ? View.VISIBLE : View.GONE);
            common_title_button_tv.setText(button);
        }
    }

    protected BaseActivity getActivity() {
        return this;
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed() || isFinishing();
    }

    @Override
    public void finish() {
        // A second finish call is ignored, so the exit animation runs only once.
        if (!isDestroyed()) {
            super.finish();
            IntentUtil.exitActivityAnim(this);
        }
    }

    private Disposable mDisposable;

    private void registerRxBus() {
        // Events are observed on the main thread so handlers can touch views.
        mDisposable = RxBus.getDefault()
                .toObservable(RxEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxEvent -> {
                    if (rxEvent != null) {
                        // FinishEvent closes every open screen except LoginActivity2. A socket
                        // state event first sets the status icon, one drawable for connected and
                        // another otherwise, and is then passed to onEventMainThread like every
                        // other event.
                        if (rxEvent instanceof FinishEvent) {
                            if (!(BaseActivity.this instanceof LoginActivity2))
                                BaseActivity.this.finish();
                        } else if (rxEvent instanceof SocketStateEvent) {
                            if (socket_status_iv != null) {
                                socket_status_iv.setImageResource(((SocketStateEvent) rxEvent).connected ? R.drawable.ico_network_r : R.drawable.ico_network_w);
                            }
                            onEventMainThread(rxEvent);
                        } else {
                            onEventMainThread(rxEvent);
                        }
                    }
                });
    }

    /**
     * Holds disposables handed to bindToLifecycle until onDestroy disposes them.
     */
    protected ListCompositeDisposable mCompositeDisposable = new ListCompositeDisposable();

    @CallSuper
    @Override
    protected void onDestroy() {
        // The bus subscription and every bound request are disposed here, so callbacks stop
        // reaching a destroyed screen; the loading dialog is dismissed as well.
        super.onDestroy();
        dismissLoadingDialog();
        if (!mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void bindToLifecycle(Disposable disposable) {
        // Null disposables are ignored.
        if (disposable != null) {
            mCompositeDisposable.add(disposable);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records this as the most recently resumed screen and reports the resume to the analytics
        // agent; the matching pause is reported in onPause.
        App.setLastActivity(this);
        MobclickAgent.onResume(this);

        if (socket_status_iv != null) {
            // Syncs the icon with the current connection state each time the screen returns to the
            // foreground.
            socket_status_iv.setImageResource(MediaCore.getmIsConnected() ? R.drawable.ico_network_r : R.drawable.ico_network_w);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
