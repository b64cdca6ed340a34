/*
 * Shows the contents of one group passed in the intent, either the users currently online or the
 * subordinate groups of a group, chosen by the group's ID. loadData routes to one of two paths.
 * For ID -1, a socket request returns the online users, whose JSON goes to an HTTP call that
 * returns display items. For any other ID, a SOAP call returns the child groups. Both paths
 * replace the contents of the one shared list the adapter renders, so a row is either a GroupBean
 * or a CovertBean.ItemsBean, and the row type decides whether a tap drills into a group or posts a
 * DialEvent.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qiao.util.GsonUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.CovertUserAdapter;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.GroupCloseEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.model.http.CovertBean;
import com.solrelio.zong.model.soap.GroupBean;
import com.solrelio.zong.model.socket.CovertUserModel;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CovertUserActivity extends BaseActivity {
    /**
     * Rows shown by the adapter, which holds this same instance. Results are therefore cleared and
     * refilled in place rather than assigned a new list, followed by notifyDataSetChanged.
     */
    private List mAdapterList;
    private GroupBean mGroupBean;
    private CovertUserAdapter mCovertUserAdapter;

    public static final String INTENT_GROUP = "INTENT_GROUP";

    // 返回|关闭
    private View group_back_iv, group_close_iv;
    // 标题
    private TextView group_title_tv;
    // 下拉
    private PtrRefreshLayout group_ptr;
    // 人员的列表
    private RecyclerView group_rv;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_covert_user);
    }

    @Override
    protected void initData() {
        // A missing extra leaves this null; the title stays unset and loadData only shows a toast.
        mGroupBean = (GroupBean) getIntent().getSerializableExtra(INTENT_GROUP);
        // The null guards keep the existing list and adapter if initData runs again, so the
        // adapter never loses the list it was built on.
        if (mAdapterList == null) {
            mAdapterList = new ArrayList();
        }
        if (mCovertUserAdapter == null) {
            // The third argument receives a user id from a row and opens that user's profile
            // screen.
            mCovertUserAdapter = new CovertUserAdapter(getApplicationContext(), mAdapterList, userId -> {
                IntentUtil.toProfileActivity(CovertUserActivity.this, userId);
            });
            // Any row that is not a GroupBean is cast to CovertBean.ItemsBean, so only these two
            // types may ever be put into mAdapterList.
            mCovertUserAdapter.setOnItemClickListener(position -> {
                Object object = mAdapterList.get(position);
                if (object instanceof GroupBean) {
                    toGroup((GroupBean) object);
                } else {
                    CovertBean.ItemsBean itemsBean = (CovertBean.ItemsBean) object;
                    callUser(itemsBean);
                }
            });
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        group_back_iv = findViewById(R.id.group_back_iv);
        group_close_iv = findViewById(R.id.group_close_iv);
        group_title_tv = (TextView) findViewById(R.id.group_title_tv);
        group_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        group_rv = (RecyclerView) findViewById(R.id.group_rv);

        group_back_iv.setOnTouchListener(new OnPressEffectTouchListener());
        group_close_iv.setOnTouchListener(new OnPressEffectTouchListener());
        group_back_iv.setOnClickListener(v -> onBackPressed());
        // The close button does not finish directly: it posts GroupCloseEvent, and
        // onEventMainThread reacts by finishing.
        group_close_iv.setOnClickListener(v -> RxBus.getDefault().post(new GroupCloseEvent()));
        group_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });
        group_rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // mCovertUserAdapter is created in initData; if it were still null here, the list would
        // have no adapter.
        group_rv.setAdapter(mCovertUserAdapter);

        if (mGroupBean != null) {
            group_title_tv.setText(mGroupBean.Name);
        }
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        if (mGroupBean != null) {
            // ID -1 marks the online-users group; every other ID is treated as a parent whose
            // subordinate groups are fetched.
            if (mGroupBean.ID == -1) {
                getOnlineUsers();
            } else {
                getGroups();
            }
        } else {
            ToastUtil.showToast("空的分组");
        }
    }

    /**
     * 获得当前在线的人
     */
    private void getOnlineUsers() {
        Request.onLineList(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                // A null or empty list (nobody online) clears the rows and shows the empty view.
                // Only a non-empty list goes on to name conversion.
                List<CovertUserModel> covertUserModelList = GsonUtil.fromJsonList(result.Params.get("__jsonModel"), CovertUserModel.class);
                if (covertUserModelList != null && covertUserModelList.size() > 0) {
                    // The parsed list is serialized again, so the HTTP request carries only the
                    // fields CovertUserModel declares.
                    String jsonData = GsonUtil.toJson(covertUserModelList);
                    Log.i("devtag", "json=" + jsonData);
                    convertData(jsonData);
                } else {
                    mAdapterList.clear();
                    mCovertUserAdapter.notifyDataSetChanged();
                    group_ptr.refreshComplete();
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(@NonNull String msg) {
                // On failure, rows already on screen stay visible; the failed view appears only
                // when there is nothing to show.
                ToastUtil.showToast(msg);
                group_ptr.refreshComplete();
                if (mAdapterList.size() > 0) {
                    showContentView();
                } else {
                    showFailedView();
                }
            }
        });
    }

    /**
     * 转换名称
     */
    private void convertData(String jsonData) {
        HttpRequest.getLinkDetailList(this, jsonData, new ResponseSubscriber<CovertBean>() {

            @Override
            public void onSuccess(@io.reactivex.annotations.NonNull CovertBean covertBean) {
                // The list is cleared before the result is checked, so a null or empty response
                // shows the empty view rather than stale rows.
                mAdapterList.clear();
                if (covertBean != null && covertBean.getItems() != null && covertBean.getItems().size() > 0) {
                    mAdapterList.addAll(covertBean.getItems());
                }
                group_ptr.refreshComplete();
                mCovertUserAdapter.notifyDataSetChanged();
                if (mAdapterList.size() > 0) {
                    showContentView();
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                group_ptr.refreshComplete();
                if (mAdapterList.size() > 0) {
                    showContentView();
                } else {
                    showFailedView();
                }
            }
        });
    }

    /**
     * 获取当前组的子组
     */
    private void getGroups() {
        SoapRequest.GetSubordinateGroupsByUser(this, mGroupBean.ID, new SoapSubscriber<List<GroupBean>>() {
            @Override
            public void onSuccess(List<GroupBean> groups) {
                mAdapterList.clear();
                if (groups != null) {
                    mAdapterList.addAll(groups);
                }
                // Moves the logged-in user's own entry (IsUser 1 and ID equal to the current
                // UserID) to the top without changing the list's length. Example: [A, B, Me] at
                // i=2 becomes [Me, A, B], and the loop ends at i=3. For [A, Me, B], i=1 moves Me
                // and i=2 then checks B.
                for (int i = 0; i < mAdapterList.size(); i++) {
                    if (mAdapterList.get(i) instanceof GroupBean) {
                        GroupBean group = (GroupBean) mAdapterList.get(i);
                        if (group.IsUser == 1 && group.ID == App.getUserModel().UserID) {
                            // remove(Object) drops the first equal element, which here is the one
                            // at index i, so the following add(0, …) does not duplicate it.
                            mAdapterList.remove(group);
                            mAdapterList.add(0, group);
                        }
                    }
                }
                mCovertUserAdapter.notifyDataSetChanged();
                group_ptr.refreshComplete();
                if (mAdapterList.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showToast(error);
                group_ptr.refreshComplete();
                if (mAdapterList.size() == 0) {
                    showFailedView();
                } else {
                    showContentView();
                }
            }
        });
    }

    /**
     * 打开分组
     */
    private void toGroup(GroupBean group) {
        IntentUtil.toGroupActivity(CovertUserActivity.this, group);
    }

    /**
     * 呼叫用户
     */
    private void callUser(CovertBean.ItemsBean itemsBean) {
        // Builds a UserModel carrying only id, name and account; the call itself is left to
        // whatever subscribes to DialEvent on RxBus.
        UserModel userModel = new UserModel();
        userModel.UserID = itemsBean.getUserId();
        userModel.Name = itemsBean.getUserName();
        userModel.Account = itemsBean.getAccount();
        RxBus.getDefault().post(new DialEvent(userModel, DialEvent.TO_USER));
    }

    @Override
    protected void onEventMainThread(RxEvent event) {
        if (event instanceof GroupCloseEvent) {
            // 关闭当前界面
            finish();
        }
    }
}
