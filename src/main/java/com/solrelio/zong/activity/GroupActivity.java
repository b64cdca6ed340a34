/*
 * Browses a tree of contacts: each screen lists the children of one GroupBean passed in the
 * intent, where entries with IsUser 1 are users and all others are subgroups. Tapping a subgroup
 * opens another instance of this screen, and tapping a user posts a DialEvent on the RxBus to
 * place a call. loadData picks a source by the group's ID: -1 lists online users through a socket
 * request, and any other ID fetches subordinate groups through a SOAP request. Both paths refill
 * mAdapterList, which ContactAdapter shares, move the current user to the front and choose the
 * empty, failed or content view. The close button posts a GroupCloseEvent, and onEventMainThread
 * finishes on receiving one.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qiao.util.GsonUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.ContactAdapter;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.GroupCloseEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.model.soap.GroupBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity {
    /**
     * Intent extra key for a serializable GroupBean; without it the title stays unset and loadData
     * only shows a toast.
     */
    public static final String INTENT_GROUP = "INTENT_GROUP";

    private View group_back_iv;
    private View group_close_iv;
    private TextView group_title_tv;
    private PtrRefreshLayout group_ptr;
    private RecyclerView group_rv;

    private GroupBean mGroupBean;
    private ArrayList<GroupBean> mAdapterList;
    private ContactAdapter mContactAdapter;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_group);
    }

    @Override
    protected void initData() {
        mGroupBean = (GroupBean) getIntent().getSerializableExtra(INTENT_GROUP);

        // The null checks keep an existing list and adapter if initData runs again, so the
        // RecyclerView keeps the same adapter and backing list.
        if (mAdapterList == null) {
            mAdapterList = new ArrayList<>();
        }
        if (mContactAdapter == null) {
            mContactAdapter = new ContactAdapter(getApplicationContext(), mAdapterList);
            mContactAdapter.setOnItemClickListener(position -> {
                GroupBean group = mAdapterList.get(position);
                // IsUser of 1 marks a user entry; any other value is treated as a group to open.
                if (group.IsUser == 1) {
                    callUser(group);
                } else {
                    toGroup(group);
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
        // The close button posts an event instead of calling finish, so every subscriber that
        // handles GroupCloseEvent can close, this screen included through onEventMainThread.
        group_close_iv.setOnClickListener(v -> RxBus.getDefault().post(new GroupCloseEvent()));

        group_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        group_rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        group_rv.setAdapter(mContactAdapter);

        if (mGroupBean != null) {
            group_title_tv.setText(mGroupBean.Name);
        }
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        if (mGroupBean != null) {
            // ID -1 selects the list of online users instead of a server group query.
            if (mGroupBean.ID == -1) {
                getOnlineUsers();
            } else {
                getGroups();
            }
        } else {
            // No request is made for a null group, so the pull header and the current view are
            // left as they are.
            ToastUtil.showToast("空的分组");
        }
    }

    private void getGroups() {
        SoapRequest.GetSubordinateGroupsByUser(this, mGroupBean.ID, new SoapSubscriber<List<GroupBean>>() {
            @Override
            public void onSuccess(List<GroupBean> groups) {
                mAdapterList.clear();
                if (groups != null) {
                    mAdapterList.addAll(groups);
                }

                //把自己排到最前面
                for (int i = 0; i < mAdapterList.size(); i++) {
                    GroupBean group = mAdapterList.get(i);
                    // Both IsUser and ID must match, so a group whose ID equals the current user's
                    // ID is not moved.
                    if (group.IsUser == 1 && group.ID == App.getUserModel().UserID) {
                        mAdapterList.remove(group);
                        mAdapterList.add(0, group);
                    }
                }

                mContactAdapter.notifyDataSetChanged();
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

    private void getOnlineUsers() {
        Request.onLineList(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                mAdapterList.clear();

                // The online list arrives as JSON text in the "__jsonModel" parameter; a null
                // parse result leaves the list empty and leads to the empty view.
                List<UserModel> userModels = GsonUtil.fromJsonList(result.Params.get("__jsonModel")
                        , UserModel.class);
                if (userModels != null) {
                    for (UserModel userModel : userModels) {
                        if (userModel.UserID == App.getUserModel().UserID) {
                            // Online users are wrapped as GroupBean entries so the same adapter
                            // and click handling apply; the current user goes to index 0 and
                            // everyone else is appended in arrival order.
                            mAdapterList.add(0, new GroupBean(userModel.UserID, 1, userModel.Name, true));
                        } else {
                            mAdapterList.add(new GroupBean(userModel.UserID, 1, userModel.Name, true));
                        }
                    }
                }

                group_ptr.refreshComplete();

                mContactAdapter.notifyDataSetChanged();
                if (mAdapterList.size() > 0) {
                    showContentView();
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(@NonNull String msg) {
                ToastUtil.showToast(msg);
                group_ptr.refreshComplete();
                // As in getGroups, a failed refresh keeps existing rows visible and shows the
                // failed view only when the list is empty.
                if (mAdapterList.size() > 0) {
                    showContentView();
                } else {
                    showFailedView();
                }
            }
        });
    }

    private void toGroup(GroupBean group) {
        // Opens a new instance of this screen for the subgroup, one level deeper in the tree.
        IntentUtil.toGroupActivity(this, group);
    }

    private void callUser(GroupBean group) {
        // Builds a minimal UserModel from the entry, with Account filled from Name as well as Name
        // itself.
        UserModel user = new UserModel();
        user.UserID = group.ID;
        user.Name = group.Name;
        user.Account = group.Name;
        // Only posts the DialEvent; the call itself is started by whatever subscribes to it on the
        // bus.
        RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_USER));
    }

    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        // Any other event type is ignored here.
        if (rxEvent instanceof GroupCloseEvent) {
            finish();
        }
    }
}
