/*
 * Lists users for review and lets the operator approve or reject each one. search fetches users
 * from the server, drops those with role 0 and refills the one list that the adapter displays.
 * Opening the page, pull-to-refresh and clearing the search box all load the full list with a null
 * keyword, and typed searches pass the text. An item's check action leads to showCheck, which
 * calls check to approve or showReject, then reject to decline with a reason. After a successful
 * request the item's state is changed in place and the adapter is redrawn, without reloading from
 * the server.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.MonitorUserAdapter;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.EditDialog;
import com.solrelio.zong.listener.OnTextChangedListener;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

public class CheckUserActivity extends BaseActivity {

    private EditText check_user_search_et;
    private TextView check_user_search_tv;
    private PtrRefreshLayout check_user_ptr;
    private RecyclerView check_user_recycler;

    private MonitorUserAdapter mAdapter;

    /**
     * The adapter holds this same instance and item positions index into it, so search refills it
     * with clear and addAll instead of replacing it.
     */
    private ArrayList<UserBean.ItemsBean> mList;
    /**
     * Holds the last reason entered, which pre-fills the next reject dialog; it is kept even if
     * that reject request fails.
     */
    private String mRejectReason;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_check_user);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        // Item clicks open the user's profile by id, and the check action passes the list position
        // to showCheck.
        mAdapter = new MonitorUserAdapter(getApplicationContext(), mList, MonitorUserAdapter.TYPE_USER_CHECK,
                id -> IntentUtil.toProfileActivity(this, id), this::showCheck);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("人员审核");

        check_user_search_et = (EditText) findViewById(R.id.check_user_search_et);
        check_user_search_tv = (TextView) findViewById(R.id.check_user_search_tv);
        check_user_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        check_user_recycler = (RecyclerView) findViewById(R.id.check_user_recycler);

        check_user_search_tv.setOnClickListener(v -> search(check_user_search_et.getText().toString()));
        check_user_search_et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                search(check_user_search_et.getText().toString());
            }
            // Returning false leaves the editor action to the default handling as well.
            return false;
        });
        check_user_search_et.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    // Clearing the box brings back the full, unfiltered list.
                    search(null);
                }
            }
        });
        check_user_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads the full list without a loading dialog.
                loadData(false);
            }
        });

        check_user_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        check_user_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);

        search(null);
    }

    /**
     * 搜索人员
     */
    private void search(String keyword) {
        // An empty string is ignored, so pressing search on an empty box does nothing; clearing
        // the box goes through the text listener, which passes null instead.
        if ("".equals(keyword)) {
            return;
        }

        // Only keyword searches show the loading dialog.
        if (keyword != null) {
            showLoadingDialog("请稍后...");
        }
        HttpRequest.getUserListByCondition(this, keyword, new ResponseSubscriber<UserBean>() {
            @Override
            public void onSuccess(@NonNull UserBean userBean) {
                dismissLoadingDialog();
                // The list is cleared first, so a response without items leaves it empty and leads
                // to the empty view.
                mList.clear();

                if (userBean != null && userBean.items != null) {
                    // Filtering through the iterator allows safe removal during iteration; for
                    // example, items with roles 0, 1 and 2 leave two entries.
                    Iterator<UserBean.ItemsBean> it = userBean.items.iterator();
                    while (it.hasNext()) {
                        UserBean.ItemsBean item = it.next();
                        // 过滤掉 role 为 0 的用户
                        if (item.role == 0) {
                            it.remove();
                        }
                    }

                    mList.addAll(userBean.items);
                }
                mAdapter.notifyDataSetChanged();
                check_user_ptr.refreshComplete();

                // The empty view is shown only when no user remains after filtering.
                if (mList.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
                check_user_ptr.refreshComplete();
                // A failed request keeps any list already shown and falls back to the failed view
                // only when there is nothing to show.
                if (mList.size() == 0) {
                    showFailedView();
                } else {
                    showContentView();
                }
            }

        });
    }

    /**
     * 弹出审核对话框
     */
    private void showCheck(int position) {
        // Confirm approves and cancel opens the reject dialog; tapping outside does not dismiss
        // it.
        new CommonDialog(this)
                .setTitle("审核")
                .setMsg("确定审核用户通过?")
                .setConfirmText("通过")
                .setCancelText("驳回")
                .setCanceledOnTouchOutside(false)
                .setOnConfirmClickListener(() -> {
                    check(position);
                })
                .setOnCancelClickListener(() -> {
                    showReject(position);
                })
                .show();
    }

    /**
     * 弹出驳回理由确认对话框
     */
    private void showReject(int position) {
        new EditDialog(this)
                .setTitle("驳回")
                .setMsg(mRejectReason)
                .setHint("请输入驳回原因")
                .setOnConfirmClickListener((text) -> {
                    // The entered text is passed as the rejection reason and saved in
                    // mRejectReason by reject.
                    reject(position, text);
                })
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * 审核通过
     */
    private void check(int position) {
        showLoadingDialog("正在审核...");
        // The item is taken at call time, and the callback updates that same object.
        UserBean.ItemsBean user = mList.get(position);
        HttpRequest.appAccess(CheckUserActivity.this, user.id, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean empty) {
                ToastUtil.showToast(empty.errmsg);
                dismissLoadingDialog();
                // Only the local item state is changed and the adapter redrawn, so the list is not
                // fetched again.
                user.check();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 审核驳回
     */
    private void reject(int position, String reason) {
        // The reason is saved before the request so it can pre-fill the dialog the next time.
        mRejectReason = reason;
        showLoadingDialog("正在审核...");
        UserBean.ItemsBean user = mList.get(position);
        HttpRequest.appUnAccess(CheckUserActivity.this, user.id, reason, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean empty) {
                ToastUtil.showToast(empty.errmsg);
                dismissLoadingDialog();
                // As in check, the item is updated in place rather than by reloading the list.
                user.reject();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                dismissLoadingDialog();
            }
        });
    }
}
