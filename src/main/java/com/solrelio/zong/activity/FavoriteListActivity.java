/*
 * Shows a pull-to-refresh list of one user's favorite names fetched over HTTP, and lets the
 * operator clone or delete the first checked entry or open an entry's monitor group screen.
 * initData builds mList and the adapter before initViews attaches them to the RecyclerView.
 * loadData, also run by pulling to refresh, replaces mList's contents and then chooses the empty,
 * failed or content view. Clone and delete both find their target by scanning mList for the first
 * checked item. A successful clone closes the screen, while a successful delete removes the item
 * locally without reloading.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.AdminFavoriteAdapter;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.model.http.AdminFavoriteBean;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

public class FavoriteListActivity extends BaseActivity {
    /**
     * Intent extra key for the user id; a missing extra makes mUserId 0, and that 0 is sent as is
     * to every request.
     */
    public static final String INTENT_USER_ID = "INTENT_USER_ID";

    private PtrRefreshLayout favorite_list_ptr;
    private RecyclerView favorite_list_recycler;
    private TextView favorite_list_delete_tv;
    private TextView favorite_list_clone_tv;

    private int mUserId;
    private AdminFavoriteAdapter mAdapter;
    /**
     * The adapter is given this same list, so it is changed in place (clear, addAll, remove) and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<AdminFavoriteBean.ItemsBean> mList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_favorite_list);
    }

    @Override
    protected void initData() {
        mUserId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        mList = new ArrayList<>();
        // The adapter's click callback passes a row position, which onItemClick uses as an index
        // into mList.
        mAdapter = new AdminFavoriteAdapter(getApplicationContext(), mList, this::onItemClick);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("收藏夹");
        favorite_list_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        favorite_list_recycler = (RecyclerView) findViewById(R.id.favorite_list_recycler);
        favorite_list_delete_tv = (TextView) findViewById(R.id.favorite_list_delete_tv);
        favorite_list_clone_tv = (TextView) findViewById(R.id.favorite_list_clone_tv);

        favorite_list_delete_tv.setOnClickListener(v -> delete());
        favorite_list_clone_tv.setOnClickListener(v -> cloneFavorite());

        favorite_list_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        favorite_list_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        favorite_list_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        HttpRequest.getAdminFavoriteNameList(this, mUserId, new ResponseSubscriber<AdminFavoriteBean>() {
            @Override
            public void onSuccess(@NonNull AdminFavoriteBean adminFavoriteBean) {
                // Clearing first makes a reload replace the rows rather than append to them; a
                // null bean or null items leaves the list empty, which leads to the empty view.
                mList.clear();
                if (adminFavoriteBean != null && adminFavoriteBean.items != null) {
                    mList.addAll(adminFavoriteBean.items);
                }
                mAdapter.notifyDataSetChanged();
                // refreshComplete is called on success and on failure so the pull header closes
                // either way.
                favorite_list_ptr.refreshComplete();
                if (mList.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                favorite_list_ptr.refreshComplete();
                // Rows from an earlier load are kept on failure; only an empty list switches to
                // the failed view, so a failed refresh of a filled list just shows the toast.
                if (mList.size() == 0) {
                    showFailedView();
                } else {
                    showContentView();
                }
            }
        });
    }

    private void cloneFavorite() {
        // Only the first checked item is used; with nothing checked the button does nothing and
        // gives no feedback.
        AdminFavoriteBean.ItemsBean bean = getSelectedBean();
        if (bean != null) {
            showLoadingDialog("请稍后...");
            HttpRequest.saveFavoriteNameClone(this, mUserId, bean.favoriteName, new ResponseSubscriber<EmptyBean>() {
                @Override
                public void onSuccess(@NonNull EmptyBean bean) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(bean.errmsg);
                    // The screen closes on success instead of reloading, so the cloned favorite is
                    // not shown here.
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    private void delete() {
        AdminFavoriteBean.ItemsBean bean = getSelectedBean();
        if (bean != null) {
            // Deleting needs confirmation; the request is sent only from the confirm callback.
            new CommonDialog(this)
                    .setTitle("提示")
                    .setMsg(String.format("确定删除收藏夹\"%s\"?", bean.favoriteName))
                    .setOnConfirmClickListener(() -> {
                        showLoadingDialog("请稍后...");
                        HttpRequest.deleteFavoriteName(getActivity(), mUserId, bean.favoriteName
                                , new ResponseSubscriber<EmptyBean>() {
                            @Override
                            public void onSuccess(@NonNull EmptyBean empty) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(empty.errmsg);
                                // The item is removed from the local list instead of reloading
                                // from the server.
                                mList.remove(bean);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String msg) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(msg);
                            }
                        });
                    }).show();
        }
    }

    @Nullable
    private AdminFavoriteBean.ItemsBean getSelectedBean() {
        AdminFavoriteBean.ItemsBean bean = null;
        for (AdminFavoriteBean.ItemsBean b : mList) {
            if (b.checked) {
                bean = b;
                break;
            }
        }
        return bean;
    }

    private void onItemClick(int position) {
        // position must be a valid index into mList, otherwise get throws.
        AdminFavoriteBean.ItemsBean bean = mList.get(position);
        IntentUtil.toMonitorGroupActivity2(this, mUserId, MonitorGroupActivity2.FROM_ADMIN_FAVORITE, bean.favoriteName);
    }
}
