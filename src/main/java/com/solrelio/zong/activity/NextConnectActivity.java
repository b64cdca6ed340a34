/*
 * Lists, page by page, the sub-units and contacts linked to the organization unit passed as
 * INTENT_BEAN. getData requests a page and fills mList, an untyped list shared with the adapter
 * that holds both ItemsBean unit rows and ExtraBean contact rows. When a page brings contacts,
 * getOnlineUser fetches the online user list over the media socket. It copies the account, user id
 * and name of each online user onto the matching contact row. The adapter's callback opens a
 * profile for the id it reports.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.qiao.util.GsonUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.NextConnectAdapter;
import com.solrelio.zong.listener.OnRecyclerScrollListener;
import com.solrelio.zong.model.http.NextConnectBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NextConnectActivity extends BaseActivity {
    public static final String INTENT_BEAN = "INTENT_BEAN";
    private PtrRefreshLayout monitor_user_ptr;
    private RecyclerView monitor_user_recycler;
    private NextConnectAdapter mAdapter;
    /**
     * Raw type so that unit rows and contact rows can sit in one list; the adapter reads this same
     * instance.
     */
    private ArrayList mList;
    /**
     * Stays null if the extra is missing or of another type. In that case no title is set and
     * getData sends nothing, so the list stays empty.
     */
    private NextConnectBean.ItemsBean bean;
    private int page = 1;
    /**
     * Also the load-more threshold: a list size that is not a multiple of it ends paging.
     */
    private int pagesize = 20;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_next_connect);
    }

    @Override
    protected void initData() {
        super.initData();
        Serializable bean = getIntent().getSerializableExtra(INTENT_BEAN);
        if (bean instanceof NextConnectBean.ItemsBean) {
            this.bean = (NextConnectBean.ItemsBean) bean;
        }
        mList = new ArrayList();

        mAdapter = new NextConnectAdapter(this, mList, id -> IntentUtil.toProfileActivity(this, id));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        monitor_user_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        monitor_user_recycler = (RecyclerView) findViewById(R.id.monitor_user_recycler);
        if (bean != null) {
            // The count in the title comes from the passed bean, not from the rows loaded later.
            setTitle(bean.getName() + String.format("共%s人", bean.getNum() + ""));
        }
        monitor_user_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getData(true);
            }
        });
        monitor_user_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        monitor_user_recycler.setAdapter(mAdapter);
        monitor_user_recycler.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                getData(false);
            }
        });
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        getData(true);
    }

    /**
     * Sends every numeric argument as a string. The page follows from the current size: 20 rows
     * loaded gives page 20 / 20 + 1 = 2, while 25 rows gives 25 % 20 = 5, which shows a no-more
     * footer without a request. The size counts unit rows and contact rows together.
     */
    private void getData(boolean isRefresh) {
        if (bean != null) {
            int listSize = mList.size();
            if (!isRefresh && listSize % pagesize != 0) {
                mAdapter.footerNoMoreData();
                return;
            } else {
                HttpRequest.getlinkuser(this, bean.getId(), bean.getLevel() + "", isRefresh ? 1 + "" : listSize / pagesize + 1 + "", pagesize + "", bean.getIsUse() + "", bean.getIsLast() + "", new ResponseSubscriber<NextConnectBean>() {
                    @Override
                    public void onSuccess(@NonNull NextConnectBean nextConnectBean) {
                        if (isRefresh) {
                            mList.clear();
                        }
                        List<NextConnectBean.ItemsBean> units = new ArrayList<>();
                        List<NextConnectBean.ExtraBean> contacts = new ArrayList<>();
                        if (nextConnectBean != null) {
                            // Only for a unit marked last, and only on refresh, an empty contact
                            // list brings a toast saying that this unit has no contacts.
                            if (NextConnectActivity.this.bean.getIsLast() == 1 && nextConnectBean.getExtra().size() == 0 && isRefresh) {
                                Toast.makeText(NextConnectActivity.this, "本单位暂无联系人", Toast.LENGTH_SHORT).show();
                            }
                            // The footer depends only on the contact list: an empty extra on
                            // load-more ends paging even if units came back.
                            if (nextConnectBean.getExtra().size() == 0 && !isRefresh) {
                                mAdapter.footerNoMoreData();
                            } else {
                                mAdapter.footerLoadCompleted();
                            }
                            // Units are appended before contacts, so within each page sub-units
                            // come first.
                            units.addAll(nextConnectBean.getItems());
                            contacts.addAll(nextConnectBean.getExtra());
                            if (units.size() > 0) {
                                mList.addAll(units);
                            }
                            if (contacts.size() > 0) {
                                mList.addAll(contacts);
                            }
                        }
                        monitor_user_ptr.refreshComplete();
                        if (mList.size() == 0) {
                            showEmptyView();
                        } else {
                            showContentView();
                        }
                        // Online status is fetched only when this page brought contacts, but the
                        // lookup then scans every contact row in mList, including rows from
                        // earlier pages.
                        if (contacts.size() != 0) {
                            getOnlineUser();
                        }

                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(msg);
                        monitor_user_ptr.refreshComplete();
                        mAdapter.footerFailed();
                        if (mList.size() == 0) {
                            // With nothing loaded, a failure shows the failed view rather than the
                            // empty view.
                            showFailedView();
                        } else {
                            showContentView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Parses the JSON list stored under the __jsonModel key of the socket reply. For each online
     * user it overwrites the account, user id and name of the first contact row with the same
     * account. The break stops at that first match, so later rows with the same account are left
     * as they are. A single notifyDataSetChanged follows all the updates.
     */
    private void getOnlineUser() {
        Request.onLineList(new SocketCallback() {
            @Override
            public void onSuccess(@android.support.annotation.NonNull PBSignal result) {
                String jsonModel = result.Params.get("__jsonModel");
                List<UserModel> onlineUsers = GsonUtil.fromJsonList(jsonModel, UserModel.class);
                if (onlineUsers != null) {
                    for (UserModel model : onlineUsers) {
                        for (Object o : mList) {
                            if (o instanceof NextConnectBean.ExtraBean) {
                                if (TextUtil.equals(model.Account, ((NextConnectBean.ExtraBean) o).getAccount())) {
                                    ((NextConnectBean.ExtraBean) o).setAccount(model.Account);
                                    ((NextConnectBean.ExtraBean) o).setUserID(model.UserID);
                                    ((NextConnectBean.ExtraBean) o).setUserName(model.Name);
                                    break;
                                }

                            }

                        }
                    }
                    mAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(@android.support.annotation.NonNull String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

}
