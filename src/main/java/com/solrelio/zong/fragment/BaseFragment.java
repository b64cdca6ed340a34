/*
 * Base fragment that sets a fixed order for view creation, a four-state display (loading, failed,
 * empty, content), a reusable loading dialog and lifecycle-bound Rx subscriptions. From onCreate
 * to onDestroy it listens on RxBus for RxEvent and passes each one to onEventMainThread on the
 * main thread. Disposables given to bindToLifecycle are cleared in onDestroy, so requests a
 * subclass starts end with the fragment.
 */
package com.solrelio.zong.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrelio.zong.R;
import com.solrelio.zong.dialog.LoadingDialog;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.net.NetworkLifecycle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 功能描述 Fragment基类, the fragment counterpart of BaseActivity. Each time its view is made the
 * order is: inflateView, initData, the shared state views, initViews, then a first load with the
 * loading view.
 */
public abstract class BaseFragment extends Fragment implements NetworkLifecycle {

    /**
     * The runtime subclass's simple name, so each subclass logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    private View common_empty_view;
    private View common_failed_view;
    private View common_content_view;
    private View common_loading_view;

    /**
     * The RxBus subscription made in onCreate; onDestroy assumes it is set.
     */
    private Disposable mDisposable;
    protected ListCompositeDisposable mCompositeDisposable = new ListCompositeDisposable();
    private LoadingDialog mLoadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerRxBus();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflateView(inflater, container, savedInstanceState);
        initData();
        // The common views are looked up after initData and before initViews, so initViews can
        // already switch the display state.
        initCommonView(view);
        initViews(view, savedInstanceState);
        loadData(true);
        return view;
    }

    @NonNull
    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initData() {
    }

    protected abstract void initViews(View view, Bundle savedInstanceState);

    /**
     * Subclasses override this and call super first: with true it shows the loading view. The
     * subclass then starts its request and later picks one of the show states.
     */
    @CallSuper
    protected void loadData(boolean showLoading) {
        if (showLoading) {
            showLoadingView();
        }
    }

    protected void onEventMainThread(RxEvent rxEvent) {
    }

    /**
     * Any of the four ids may be missing from a layout; showViews skips the missing ones.
     */
    private void initCommonView(View view) {
        common_content_view = view.findViewById(R.id.common_content_view);
        common_failed_view = view.findViewById(R.id.common_failed_view);
        common_loading_view = view.findViewById(R.id.common_loading_view);
        common_empty_view = view.findViewById(R.id.common_empty_view);
        // The failed and empty views both retry with the loading view shown.
        if (common_failed_view != null) {
            common_failed_view.setOnClickListener(v -> loadData(true));
        }
        if (common_empty_view != null) {
            common_empty_view.setOnClickListener(v -> loadData(true));
        }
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
     * The arguments are visibilities in the order loading, failed, empty, content; each caller
     * makes exactly one of them VISIBLE.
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

    public void showLoadingDialog(String text) {
        // A finishing activity cannot show a window, so the dialog is skipped then.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The dialog is reused while it exists, so repeated calls only change its text.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(getActivity());
            }
            mLoadingDialog.setText(text).show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            // Dropped after dismissing, so the next show builds a fresh dialog.
            mLoadingDialog = null;
        }
    }

    private void registerRxBus() {
        mDisposable = RxBus.getDefault()
                .toObservable(RxEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxEvent -> {
                    if (rxEvent != null) {
                        onEventMainThread(rxEvent);
                    }
                });
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (!mCompositeDisposable.isDisposed()) {
            // clear disposes the bound calls; dispose then makes any later bindToLifecycle
            // addition be disposed at once.
            mCompositeDisposable.clear();
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void bindToLifecycle(Disposable disposable) {
        if (disposable != null) {
            mCompositeDisposable.add(disposable);
        }
    }
}
