/*
 * Shows a paged list of users fetched over HTTP and lets an administrator act on each one, either
 * as a browse screen for one of ten type modes or as a search screen opened from the browse
 * screen's search box. The type read from the intent sets the title and decides what row taps and
 * row buttons do: contact mode dials a user, the monitor modes open a monitor group screen, and
 * the permission modes fetch a user's current setting, show an allocation dialog and post the
 * choice back. mList is the adapter's backing list; search() fills it page by page, and in contact
 * mode getOnlineUser() then patches each row's userID from the socket's online list. initViews
 * attaches the adapter built in initData, so initData must run first.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiao.util.GsonUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.MonitorUserAdapter;
import com.solrelio.zong.dialog.AllocationDialog;
import com.solrelio.zong.dialog.ListDialog;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnRecyclerScrollListener;
import com.solrelio.zong.model.http.AuthorizeBean;
import com.solrelio.zong.model.http.DataPemissionBean;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.ServerBean;
import com.solrelio.zong.model.http.TangBean;
import com.solrelio.zong.model.http.TangDetailBean;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.NetworkConfig;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MonitorUserActivity extends BaseActivity {

    /**
     * Mode values read from INTENT_TYPE. A missing extra gives 0, which is TYPE_CONTACT. The value
     * is also handed to the adapter, and the click handlers branch on it.
     */
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_USER_CHECK = 1;
    public static final int TYPE_MONITOR = 2;
    public static final int TYPE_AREA_MONITOR = 3;
    public static final int TYPE_DATA = 4;
    public static final int TYPE_TERMINAL_CONTACT = 5;
    public static final int TYPE_ALARM = 6;
    public static final int TYPE_ALL_MONITOR = 7;
    public static final int TYPE_SERVER = 8;
    public static final int TYPE_TANGIP = 9;

    /**
     * Intent extra keys read in initData: the mode type and whether this instance is the search
     * screen.
     */
    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final String INTENT_IS_SEARCH = "INTENT_IS_SEARCH";

    /**
     * Page length sent with each request, and also the test for the last page. A list size that is
     * not a multiple of it means the final page came back short.
     */
    private static final int PAGE_SIZE = 20;

    private RelativeLayout monitor_user_search_rl;
    private EditText monitor_user_search_et;
    private TextView monitor_user_search_tv;
    private PtrRefreshLayout monitor_user_ptr;
    private RecyclerView monitor_user_recycler;

    /**
     * True on the search screen: no list is loaded until a query is typed, and pull-to-refresh is
     * off.
     */
    private boolean mIsSearch;
    private int mType;
    /**
     * Backing rows given to the adapter in initData; search() clears and appends to it, and
     * getOnlineUser() edits rows in place.
     */
    private ArrayList<UserBean.ItemsBean> mList;

    private MonitorUserAdapter mMonitorUserAdapter;

    //数据分配使用对象
    private DataPemissionBean.ItemsBean mAssignedData;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_monitor_user);
    }

    @Override
    protected void initData() {
        // Missing extras give the browse screen in TYPE_CONTACT mode.
        mIsSearch = getIntent().getBooleanExtra(INTENT_IS_SEARCH, false);
        mType = getIntent().getIntExtra(INTENT_TYPE, 0);
        mList = new ArrayList<>();
        // Adapter callbacks: one opens the profile screen for an id, the other routes row-button
        // taps by position to buttonClick; plain row taps go to itemClick.
        mMonitorUserAdapter = new MonitorUserAdapter(getApplicationContext(), mList, mType,
                id -> IntentUtil.toProfileActivity(this, id),
                this::buttonClick);
        mMonitorUserAdapter.setOnItemClickListener(this::itemClick);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        monitor_user_search_rl = (RelativeLayout) findViewById(R.id.monitor_user_search_rl);
        monitor_user_search_et = (EditText) findViewById(R.id.monitor_user_search_et);
        monitor_user_search_tv = (TextView) findViewById(R.id.monitor_user_search_tv);
        monitor_user_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        monitor_user_recycler = (RecyclerView) findViewById(R.id.monitor_user_recycler);

        // setCompoundDrawables uses the drawable's own bounds, so the icon is given an x36-by-x36
        // box first, or it would not be drawn at a usable size.
        Drawable drawable = ResUtil.getDrawable(R.drawable.icon_search);
        int size = (int) ResUtil.getDimen(R.dimen.x36);
        drawable.setBounds(0, 0, size, size);
        monitor_user_search_et.setCompoundDrawables(drawable, null, null, null);
        monitor_user_search_et.setCompoundDrawablePadding((int) ResUtil.getDimen(R.dimen.x20));

        // Pulling down reloads from page 1.
        monitor_user_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                search(true);
            }
        });

        monitor_user_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        monitor_user_recycler.setAdapter(mMonitorUserAdapter);
        // Reaching the list end asks for the next page; search(false) decides whether one is still
        // due.
        monitor_user_recycler.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                search(false);
            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)monitor_user_search_et.getLayoutParams();
        if (mIsSearch) {
            // The search screen opens with the soft keyboard shown.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            setTitle("搜索");
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            monitor_user_search_et.setHint("请输入姓名或手机号");
            monitor_user_search_et.setInputType(InputType.TYPE_CLASS_TEXT);
            monitor_user_search_tv.setVisibility(View.VISIBLE);
            monitor_user_search_tv.setOnClickListener(v -> search(true));

            // Pull-to-refresh is off here, so results only come from the search button or the
            // keyboard's search action.
            monitor_user_ptr.setEnabled(false);

            // Accepts the IME search action or a hardware search key, and returns false so the
            // editor's default handling still runs.
            monitor_user_search_et.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    search(true);
                }
                return false;
            });
        } else {

            // Only contact mode gets a title button, handled in onTitleButtonClicked. A type
            // outside 0 to 9 leaves the title unset.
            if (mType == TYPE_CONTACT) {
                setTitle("联系人", "拨号键盘");
            } else if (mType == TYPE_USER_CHECK) {
                setTitle("人员审核");
            } else if (mType == TYPE_MONITOR) {
                setTitle("监控权限分配");
            } else if (mType == TYPE_AREA_MONITOR) {
                setTitle("地区监控权限分配");
            }  else if (mType == TYPE_DATA) {
                setTitle("大数据权限分配");
            } else if (mType == TYPE_TERMINAL_CONTACT) {
                setTitle("终端通讯录权限分配");
            } else if (mType == TYPE_ALARM) {
                setTitle("一键报警权限分配");
            } else if (mType == TYPE_ALL_MONITOR) {
                setTitle("全部监控权限分配");
            } else if (mType == TYPE_SERVER) {
                setTitle("流媒体服务器分配");
            } else if (mType == TYPE_TANGIP) {
                setTitle("唐古拉地址分配");
            }

            // On the browse screen the box is only a tap target. TYPE_NULL and no touch focus keep
            // the keyboard away, and a tap opens a new instance of this screen in search mode with
            // the same type.
            monitor_user_search_et.setInputType(InputType.TYPE_NULL);
            monitor_user_search_et.setClickable(true);
            monitor_user_search_et.setFocusableInTouchMode(false);
            monitor_user_search_et.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, mType, true));
            monitor_user_search_rl.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, mType, true));
        }
    }

    @Override
    protected void loadData(boolean refresh) {
        super.loadData(refresh);
        if (mIsSearch) {
            showContentView();
        } else {
            search(true);
        }
    }

    /**
     * Loads one page into mList. A refresh asks for page 1; a load-more asks for size / PAGE_SIZE
     * + 1. For example, 40 rows request page 3, while 45 rows fail the multiple-of-20 test, so no
     * request is sent and the footer shows no more data. An empty list with isRefresh false passes
     * the test and asks for page 1. On the search screen an empty query is ignored for both kinds
     * of call.
     */
    private void search(final boolean isRefresh) {
        String searchText = monitor_user_search_et.getText().toString();
        if (mIsSearch && TextUtil.isEmpty(searchText))
            return;

        int size = mList.size();
        if (!isRefresh && (size % PAGE_SIZE != 0)) {
            mMonitorUserAdapter.footerNoMoreData();
        } else {
            // The blocking dialog is shown only for a fresh search; both callbacks dismiss it,
            // which is harmless when none is showing.
            if (mIsSearch && isRefresh) {
                showLoadingDialog("正在搜索...");
            }
            HttpRequest.getMonitorUser(this, searchText, isRefresh ? 1 : size / PAGE_SIZE + 1, PAGE_SIZE, new ResponseSubscriber<UserBean>() {
                @Override
                public void onSuccess(@NonNull UserBean bean) {
                    dismissLoadingDialog();
                    // Old rows are cleared only once the new first page has arrived, so a failed
                    // refresh keeps the previous list on screen.
                    if (isRefresh) {
                        mList.clear();
                    }
                    if (bean != null && bean.items != null) {
                        mList.addAll(bean.items);
                    }
                    monitor_user_ptr.refreshComplete();
                    mMonitorUserAdapter.footerLoadCompleted();

                    if (mList.size() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                    // In contact mode, each page that arrives triggers a new online-list query,
                    // which fills userID for rows whose accounts are online.
                    if (mType == TYPE_CONTACT) {
                        getOnlineUser();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                    monitor_user_ptr.refreshComplete();
                    mMonitorUserAdapter.footerFailed();

                    // The failure view replaces the list only when there is nothing to show;
                    // otherwise the old rows stay and only the footer shows the failure.
                    if (mList.size() == 0) {
                        showFailedView();
                    } else {
                        showContentView();
                    }
                }
            });
        }
    }

    /**
     * Acts on a row tap by mode. In contact mode, a userID of 0 is treated as offline. Otherwise
     * the account and userID go out as a DialEvent on the RxBus. The monitor modes load the stream
     * address before opening the group screen. Other modes ignore row taps.
     */
    private void itemClick(int position) {
        UserBean.ItemsBean bean = mList.get(position);
        if (mType == TYPE_CONTACT) {
            if (bean.userID == 0) {
                ToastUtil.showToast("被叫用户已离线");
            } else {
                UserModel user = new UserModel();
                user.Account = bean.account;
                user.UserID = bean.userID;
                RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_USER));
            }
        } else if (mType == TYPE_MONITOR || mType == TYPE_AREA_MONITOR) {
            showLoadingDialog("请稍后...");
            HttpRequest.getTang(this, App.getUserBean().id, new ResponseSubscriber<TangDetailBean>() {
                @Override
                public void onSuccess(@NonNull TangDetailBean tangDetailBean) {
                    if (tangDetailBean != null && tangDetailBean.getItems() != null) {
                        TangDetailBean.ItemsBean item = tangDetailBean.getItems();
                        NetworkConfig.saveWIP(item.tangIp);
                        NetworkConfig.saveWPort(item.tangPort);
                        NetworkConfig.saveWPushPort(item.streamPort);
                    } else {
                        NetworkConfig.saveWIP("");
                        NetworkConfig.saveWPort(0);
                        NetworkConfig.saveWPushPort(0);
                        UserBean.ItemsBean user = App.getUserBean();
                        ToastUtil.showToast(user.role == 0 ? "请先在综合里分配唐古拉地址" : "请联系管理员分配唐古拉地址");
                    }
                    dismissLoadingDialog();

                    // Reads back what was just saved, so a missing reply, or an item with an empty
                    // IP or port 0, stops here. Otherwise the group screen opens for the tapped
                    // user, tagged as user-admin or area-admin by mode.
                    if (TextUtil.isEmpty(NetworkConfig.getWIP()) || NetworkConfig.getWPort() == 0)
                        return;

                    IntentUtil.toMonitorGroupActivity2(MonitorUserActivity.this, bean.id, mType == TYPE_MONITOR ? MonitorGroupActivity2.FROM_USER_ADMIN : MonitorGroupActivity2.FROM_AREA_ADMIN, null);
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Handles a row's button by mode. Each branch shows a wait dialog, fetches the tapped user's
     * current setting, and then opens a dialog to change it. Contact, user-check and the two
     * monitor modes have no branch, so the button does nothing there.
     */
    private void buttonClick(int position) {
        UserBean.ItemsBean bean = mList.get(position);
        // Two chained requests: the user's current data assignment, then every assignable entry;
        // the dialog opens only after both succeed.
        if (mType == MonitorUserActivity.TYPE_DATA) {
            showLoadingDialog("请稍后...");
            HttpRequest.getUserData(this, bean.id, new ResponseSubscriber<DataPemissionBean>() {
                @Override
                public void onSuccess(@NonNull DataPemissionBean dataPemissionBean) {

                    // Takes the first returned assignment, or builds a "无" placeholder with id 0
                    // and pid 0 when there is none.
                    if (dataPemissionBean != null && dataPemissionBean.getItems() != null && dataPemissionBean.getItems().size() > 0) {
                        mAssignedData = dataPemissionBean.getItems().get(0);
                    } else {
                        mAssignedData = new DataPemissionBean.ItemsBean(0, "无", "无");
                        mAssignedData.pid = 0;
                    }

                    HttpRequest.getListData(MonitorUserActivity.this, new ResponseSubscriber<DataPemissionBean>() {
                        @Override
                        public void onSuccess(@NonNull DataPemissionBean dataPemissionBean) {
                            if (dataPemissionBean != null && dataPemissionBean.getItems() != null && dataPemissionBean.getItems().size() > 0) {
                                List<DataPemissionBean.ItemsBean> items = dataPemissionBean.getItems();
                                // Index 0 of items always becomes a "none" row whose id is 0. With
                                // an assigned pid, for example 7, the entry whose id is 7 is
                                // pre-checked and a fresh unchecked "无" row is inserted in front.
                                // With pid 0, mAssignedData itself is checked, its id is forced to
                                // 0, and it is inserted in front.
                                if (mAssignedData.pid != 0) {
                                    for (DataPemissionBean.ItemsBean item : items) {
                                        if (mAssignedData.pid == item.id) {
                                            item.checked = true;
                                            break;
                                        }
                                    }
                                    items.add(0, new DataPemissionBean.ItemsBean(0, "无", "无"));
                                } else {
                                    mAssignedData.checked = true;
                                    mAssignedData.id = 0;
                                    items.add(0, mAssignedData);
                                }
                                new ListDialog(MonitorUserActivity.this).setTitle("分配").addItem(items)
                                        .setOnConfirmClickListener(selectPosition -> {
                                            // The dialog position indexes items including the
                                            // inserted row, so choosing position 0 sends id 0 with
                                            // that row's andversion and andcontent.
                                            DataPemissionBean.ItemsBean selectBean = items.get(selectPosition);
                                            showLoadingDialog("分配中...");
                                            HttpRequest.updateUserData(MonitorUserActivity.this, bean.id, selectBean.id, selectBean.andversion, selectBean.andcontent, new ResponseSubscriber<EmptyBean>() {
                                                @Override
                                                public void onSuccess(@NonNull EmptyBean emptyBean) {
                                                    ToastUtil.showToast("分配成功");
                                                    dismissLoadingDialog();
                                                }

                                                @Override
                                                public void onFailure(String msg) {
                                                    ToastUtil.showToast(msg);
                                                    dismissLoadingDialog();
                                                }
                                            });
                                        }).show();
                            } else {
                                ToastUtil.showToast("没有可分配的数据");
                            }
                            // The wait dialog from the first request closes here whether or not
                            // the list dialog opened; confirming shows a new one.
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtil.showToast(msg);
                            dismissLoadingDialog();
                        }
                    });
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                    dismissLoadingDialog();
                }
            });
        } else if (mType == MonitorUserActivity.TYPE_TERMINAL_CONTACT) {
            showLoadingDialog("请稍后...");
            // The current grant is read from the first item's yes(). A null reply, a missing or
            // empty list, or a null first item all count as not granted; the alarm and all-monitor
            // branches below use the same test.
            HttpRequest.getBooksAuth(this, bean.id, new ResponseSubscriber<AuthorizeBean>() {
                @Override
                public void onSuccess(@NonNull AuthorizeBean authorizeBean) {
                    dismissLoadingDialog();
                    authorize(bean.id, authorizeBean != null
                            && authorizeBean.items != null
                            && authorizeBean.items.size() > 0
                            && authorizeBean.items.get(0) != null
                            && authorizeBean.items.get(0).yes());
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        } else if (mType == MonitorUserActivity.TYPE_ALARM) {
            showLoadingDialog("请稍后...");
            HttpRequest.getWarningAuth(this, bean.id, new ResponseSubscriber<AuthorizeBean>() {
                @Override
                public void onSuccess(@NonNull AuthorizeBean authorizeBean) {
                    dismissLoadingDialog();
                    authorize(bean.id, authorizeBean != null
                            && authorizeBean.items != null
                            && authorizeBean.items.size() > 0
                            && authorizeBean.items.get(0) != null
                            && authorizeBean.items.get(0).yes());
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        } else if (mType == MonitorUserActivity.TYPE_ALL_MONITOR) {
            showLoadingDialog("请稍后...");
            HttpRequest.getMonitorAuth(this, bean.id, new ResponseSubscriber<AuthorizeBean>() {
                @Override
                public void onSuccess(@NonNull AuthorizeBean authorizeBean) {
                    dismissLoadingDialog();
                    authorize(bean.id, authorizeBean != null
                            && authorizeBean.items != null
                            && authorizeBean.items.size() > 0
                            && authorizeBean.items.get(0) != null
                            && authorizeBean.items.get(0).yes());
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        } else if (mType == MonitorUserActivity.TYPE_SERVER) {
            showLoadingDialog("请稍后...");
            // The whole reply is passed on; allocateServerAccess builds one dialog row per server.
            HttpRequest.getUserStream(this, bean.id, new ResponseSubscriber<ServerBean>() {
                @Override
                public void onSuccess(@NonNull ServerBean serverBean) {
                    dismissLoadingDialog();
                    allocateServerAccess(bean.id, serverBean);
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        } else if (mType == MonitorUserActivity.TYPE_TANGIP) {
            showLoadingDialog("请稍后...");
            // The reply is passed on; allocateTangAccess builds one dialog row per address.
            HttpRequest.getTangList(this, bean.id, new ResponseSubscriber<TangBean>() {
                @Override
                public void onSuccess(@NonNull TangBean tangBean) {
                    dismissLoadingDialog();
                    allocateTangAccess(bean.id, tangBean);
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    /**
     * Shows a two-row dialog for the current mode. The first row is pre-checked when isCheck is
     * true, and the second when it is false. The confirmed value is sent as "yes" only when it
     * equals 1, and "no" for anything else. The server's errmsg is shown on success. Modes other
     * than these three do nothing.
     */
    private void authorize(int id, boolean isCheck) {
        if (mType == MonitorUserActivity.TYPE_TERMINAL_CONTACT) {
            new AllocationDialog(MonitorUserActivity.this)
                    .setTitle("分配")
                    .addItem("查看全部", isCheck)
                    .addItem("不让查看", !isCheck)
                    .setOnConfirmClickListener(checked -> {
                        showLoadingDialog("正在分配权限...");
                        HttpRequest.setBooksAuth(getActivity(), id, checked == 1 ? "yes" : "no", new ResponseSubscriber<EmptyBean>() {
                            @Override
                            public void onSuccess(@NonNull EmptyBean emptyBean) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(emptyBean.errmsg);
                            }

                            @Override
                            public void onFailure(String msg) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(msg);
                            }
                        });
                    }).show();
        } else if (mType == MonitorUserActivity.TYPE_ALARM) {
            new AllocationDialog(MonitorUserActivity.this)
                    .setTitle("分配")
                    .addItem("允许一键报警", isCheck)
                    .addItem("禁止一键报警", !isCheck)
                    .setOnConfirmClickListener(checked -> {
                        showLoadingDialog("正在分配权限...");
                        HttpRequest.setWarningAuth(getActivity(), id, checked == 1 ? "yes" : "no", new ResponseSubscriber<EmptyBean>() {
                            @Override
                            public void onSuccess(@NonNull EmptyBean emptyBean) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(emptyBean.errmsg);
                            }

                            @Override
                            public void onFailure(String msg) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(msg);
                            }
                        });
                    }).show();
        } else if (mType == MonitorUserActivity.TYPE_ALL_MONITOR) {
            new AllocationDialog(MonitorUserActivity.this)
                    .setTitle("分配")
                    .addItem("允许查看所有监控", isCheck)
                    .addItem("禁止查看所有监控", !isCheck)
                    .setOnConfirmClickListener(checked -> {
                        showLoadingDialog("正在分配权限...");
                        HttpRequest.setMonitorAuth(getActivity(), id, checked == 1 ? "yes" : "no", new ResponseSubscriber<EmptyBean>() {
                            @Override
                            public void onSuccess(@NonNull EmptyBean emptyBean) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(emptyBean.errmsg);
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

    /**
     * Three-row dialog pre-checked from watch: 1, 2 or 3. Any other value pre-checks nothing. The
     * confirmed value goes to appRole unchanged, and only after the server accepts it is it stored
     * on the row with user.watch.
     */
    private void allocateDataAccess(UserBean.ItemsBean user, int watch) {
        new AllocationDialog(MonitorUserActivity.this)
                .setTitle("分配")
                .addItem("查看全部", watch == 1)
                .addItem("只查看点位分布信息", watch == 2)
                .addItem("无", watch == 3)
                .setOnConfirmClickListener(checked -> {
                    showLoadingDialog("正在分配权限...");
                    HttpRequest.appRole(MonitorUserActivity.this, user.id, checked, new ResponseSubscriber<EmptyBean>() {
                        @Override
                        public void onSuccess(@NonNull EmptyBean emptyBean) {
                            ToastUtil.showToast(emptyBean.errmsg);
                            dismissLoadingDialog();
                            user.watch(checked);
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtil.showToast(msg);
                            dismissLoadingDialog();
                        }
                    });
                }).show();
    }

    /**
     * Multi-select dialog (second argument true). Rows are pre-checked where STATUS is 1.
     */
    private void allocateServerAccess(int userId, ServerBean serverBean) {
        AllocationDialog dialog = new AllocationDialog(MonitorUserActivity.this, true)
                .setTitle("分配");
        // Rows are added in list order, so a dialog position is used directly as an index into
        // servers. A reply without a list shows no rows.
        List<ServerBean.ItemsBean> servers = serverBean.items == null ? new ArrayList<>() : serverBean.items;
        for (ServerBean.ItemsBean bean : servers) {
            dialog.addItem(String.format("%s (%s:%s)", bean.place, bean.streamIp, bean.streamPort), bean.STATUS == 1);
        }
        dialog.setOnMultiConfirmClickListener(list -> {
            showLoadingDialog("正在分配权限...");
            // Joins the selected servers' ids with a trailing comma. For example, positions 0 and
            // 2 holding ids 3 and 5 give "3,5,", and an empty selection sends an empty string.
            StringBuilder idStr = new StringBuilder();
            for (Integer position : list) {
                idStr.append(servers.get(position).id).append(",");
            }
            HttpRequest.saveStream(getActivity(), userId, idStr.toString(), new ResponseSubscriber<EmptyBean>() {
                @Override
                public void onSuccess(@NonNull EmptyBean emptyBean) {
                    ToastUtil.showToast(emptyBean.errmsg);
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                    dismissLoadingDialog();
                }
            });
        }).show();
    }

    /**
     * Single-select dialog with one row per address, pre-checked where state is 1.
     */
    private void allocateTangAccess(int userId, TangBean tangBean) {
        AllocationDialog dialog = new AllocationDialog(MonitorUserActivity.this)
                .setTitle("分配");
        List<TangBean.ItemsBean> items = tangBean.getItems() == null ? new ArrayList<>() : tangBean.getItems();
        for (TangBean.ItemsBean bean : items) {
            dialog.addItem(String.format("%s (%s:%s)(%s)", bean.name, bean.tangIp, bean.tangPort, bean.streamPort), bean.state == 1);
        }
        dialog.setOnConfirmClickListener(position -> {
            showLoadingDialog("正在分配权限...");
            // The confirmed position is used as one-based here: position 1 maps to items[0].
            TangBean.ItemsBean bean = items.get(position - 1);
            HttpRequest.saveTang(getActivity(), userId, bean.id, new ResponseSubscriber<EmptyBean>() {
                @Override
                public void onSuccess(@NonNull EmptyBean emptyBean) {
                    ToastUtil.showToast(emptyBean.errmsg);
                    // After a successful save, the chosen address is also written to
                    // NetworkConfig, the same settings itemClick reads before opening a monitor
                    // group.
                    NetworkConfig.saveWIP(bean.tangIp);
                    NetworkConfig.saveWPort(bean.tangPort);
                    NetworkConfig.saveWPushPort(bean.streamPort);
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                    dismissLoadingDialog();
                }
            });
        }).show();
    }

    /**
     * Asks the media socket for the online list and decodes its "__jsonModel" parameter into
     * UserModel objects. For each online user, the first row with an equal account gets that
     * UserID; unmatched rows keep their previous value. A list that fails to decode leaves mList
     * and the adapter unchanged.
     */
    private void getOnlineUser() {
        Request.onLineList(new SocketCallback() {
            @Override
            public void onSuccess(@android.support.annotation.NonNull PBSignal result) {
                List<UserModel> userModels = GsonUtil.fromJsonList(result.Params.get("__jsonModel"), UserModel.class);
                if (userModels != null) {
                    for (UserModel userModel : userModels) {
                        for (UserBean.ItemsBean monitorUser : mList) {
                            if (TextUtil.equals(userModel.Account, monitorUser.account)) {
                                monitorUser.userID = userModel.UserID;
                                break;
                            }
                        }
                    }
                    mMonitorUserAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@android.support.annotation.NonNull String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Only contact mode reacts to the title button, opening the contact screen on its dial-pad
     * page.
     */
    @Override
    protected void onTitleButtonClicked(View v) {
        if (mType == TYPE_CONTACT) {
            IntentUtil.toContactActivity(this, ContactActivity.PAGE_DIAL_PAD);
        }
    }

}
