/*
 * Shows a tree of areas for one user and opens a monitor list when an area is tapped. The
 * INTENT_FROM mode string decides four things: the title, which buttons and popups appear, the
 * flags and api names sent to HttpRequest, and whether the tree reloads on every resume. Children
 * are fetched one level at a time by getNodeData. That method always attaches the results to
 * mCurrentNode, so callers set mCurrentNode to the target parent before calling it. Admin modes
 * also load a priority flag into mPriority, which the priority label and its toggle dialog share.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.ButtonPopupWindow;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.DateLimitDialog;
import com.solrelio.zong.dialog.EditDialog;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.MonitorLevelBean;
import com.solrelio.zong.model.http.PriorityBean;
import com.solrelio.zong.model.http.TangDataBean;
import com.solrelio.zong.model.http.UseDateBean;
import com.solrelio.zong.model.http.UserMonitorBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.treenode.TreeNodeHolder;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.treeview.model.TreeNode;
import com.solrelio.zong.view.treeview.view.AndroidTreeView;

import io.reactivex.annotations.NonNull;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MonitorGroupActivity2 extends BaseActivity {
    /**
     * Values of INTENT_FROM. Each one selects a mode, and several of them are also passed to
     * HttpRequest.getUserCatalog as the mFrom argument.
     */
    public static final String FROM_USER = "getUserCatalog";//监控调度catalog
    public static final String FROM_TANGGULA = "getCatalogFromTanggula";//筛选监控catalog
    public static final String FROM_AREA = "getCatalogOrg";
    public static final String FROM_USER_ADMIN = "getUserCatalog_";//管理员关联监控catalog
    public static final String FROM_USER_TANGGULA = "getCatalogFromTanggula_";//全部监控
    public static final String FROM_AREA_ADMIN = "getCatalogOrg_";
    public static final String FROM_AREA_TANGGULA = "getCatalogFromTanggula__";
    public static final String FROM_FAVORITE = "getFavoriteCatalog";//收藏catalog
    public static final String FROM_ADMIN_FAVORITE = "getAdminFavoriteNameCatalog";//管理员收藏
    /**
     * Intent extra keys read in initData. A missing user id becomes 0, and a missing mode or
     * favorite becomes null, which matches no mode branch.
     */
    public static final String INTENT_USER_ID = "INTENT_USER_ID";
    public static final String INTENT_FROM = "INTENT_FROM";
    public static final String INTENT_FAVORITE = "INTENT_FAVORITE";

    private RelativeLayout monitor_group_container;
    private View monitor_group_buttons_ll, monitor_group_favor_tv, monitor_group_create_iv;
    private TextView monitor_group_priority_tv;
    /**
     * mAndroidTree renders the node tree inside monitor_group_container. mCurrentNode is the
     * parent that the next getNodeData response is attached to.
     */
    private AndroidTreeView mAndroidTree;
    private TreeNode mCurrentNode;

    private int mUserId;
    private String mFrom, mFavorite;
    /**
     * Stays null until getPriority succeeds. Until then priority() does nothing when the label is
     * tapped.
     */
    private PriorityBean mPriority;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_monitor_group_2);
    }

    @Override
    protected void initData() {
        // initData reads the extras into fields. initViews and the loaders then branch on mFrom
        // without touching the intent again.
        mUserId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        mFrom = getIntent().getStringExtra(INTENT_FROM);
        mFavorite = getIntent().getStringExtra(INTENT_FAVORITE);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        monitor_group_container = findViewById(R.id.monitor_group_container);
        monitor_group_buttons_ll = findViewById(R.id.monitor_group_buttons_ll);
        monitor_group_favor_tv = findViewById(R.id.monitor_group_favor_tv);
        monitor_group_create_iv = findViewById(R.id.monitor_group_create_iv);
        monitor_group_priority_tv = findViewById(R.id.monitor_group_priority_tv);

        // The tree starts from an empty root, and mCurrentNode points at it, so the first
        // getNodeData call fills the top level.
        mCurrentNode = TreeNode.root();
        mAndroidTree = new AndroidTreeView(getApplicationContext(), mCurrentNode);
        mAndroidTree.setDefaultAnimation(false);
        mAndroidTree.setUse2dScroll(true);
        mAndroidTree.setDefaultContainerStyle(R.style.TreeNodeStyle1, true);
        // A tap on a node's own click target opens that area's monitors. Expanding and collapsing
        // is handled by the holder callback built in getNodeData, since auto toggle is turned off
        // below.
        mAndroidTree.setDefaultNodeClickListener((node, value) -> onNodeClick(node, (MonitorLevelBean) value));//点击具体区域
        mAndroidTree.setDefaultViewHolder(TreeNodeHolder.class);
        monitor_group_container.addView(mAndroidTree.getView());
        mAndroidTree.setUseAutoToggle(false);
        // Only the FROM_USER_ADMIN/FROM_AREA_ADMIN branch shows the priority label, and only
        // FROM_TANGGULA shows the favorite buttons. In every other mode those views keep their
        // layout visibility.
        if (FROM_USER.equals(mFrom) || FROM_AREA.equals(mFrom)) {
            setTitle("监控调度", "可切");
        } else if (FROM_FAVORITE.equals(mFrom)) { //收藏夹
            setTitle("收藏");
        } else if (FROM_ADMIN_FAVORITE.equals(mFrom)) {
            setTitle("收藏夹");
        } else if (FROM_USER_ADMIN.equals(mFrom) || FROM_AREA_ADMIN.equals(mFrom)) {
            setTitle("关联监控", "筛选");
            monitor_group_priority_tv.setVisibility(View.VISIBLE);
            monitor_group_priority_tv.setOnClickListener(v -> priority());
        } else if (FROM_USER_TANGGULA.equals(mFrom)) {
            setTitle("全部监控");
        } else if (FROM_TANGGULA.equals(mFrom)) {
            setTitle("筛选监控", "可切");
            monitor_group_buttons_ll.setVisibility(View.VISIBLE);
            //收藏
            monitor_group_favor_tv.setOnClickListener(v -> IntentUtil.toFavoriteListActivity(this, mUserId));
            //添加收藏
            monitor_group_create_iv.setOnClickListener(v -> showEditDialog());
        } else if (FROM_AREA_TANGGULA.equals(mFrom)) {
            setTitle("筛选监控", "可切");
        }
    }

    @Override
    protected void loadData(boolean isFirst) {
        super.loadData(isFirst);
        // Modes listed in needRefresh load in onResume instead, so this call is skipped for them
        // to avoid loading twice. "0" and 1 are the level and platform id sent for the top-level
        // request.
        if (!needRefresh()) {
            getNodeData("0", 1);//获取列表第一个
        }

        // The priority label is only visible in these two modes, so the flag is fetched only for
        // them.
        if (FROM_USER_ADMIN.equals(mFrom) || FROM_AREA_ADMIN.equals(mFrom)) {
            getPriority();
        }
    }

    //获取消优、优先
    private void getPriority() {
        showLoadingDialog("请稍候...");
        HttpRequest.getPriority(this, mUserId, new ResponseSubscriber<PriorityBean>() {
            @Override
            public void onSuccess(PriorityBean priorityBean) {
                dismissLoadingDialog();
                mPriority = priorityBean;
                if (FROM_AREA_ADMIN.equals(mFrom)) {
                    // The same flag gives opposite labels in the two admin modes. If
                    // isAreaPriority() is true, FROM_AREA_ADMIN shows "消优" and FROM_USER_ADMIN
                    // shows "优先".
                    monitor_group_priority_tv.setText(priorityBean.isAreaPriority() ? "消优" : "优先");
                } else {
                    monitor_group_priority_tv.setText(!priorityBean.isAreaPriority() ? "消优" : "优先");
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In these modes the tree is emptied and rebuilt from the top level on each resume.
        // Changes made in screens opened from here then show up on return.
        if (needRefresh()) {//这四个页面需要刷新
            // mCurrentNode is pointed back at the root before deleting, because getNodeData
            // attaches to whatever mCurrentNode holds at that moment.
            mCurrentNode = mAndroidTree.getRoot();
            mCurrentNode.deleteAll();
            getNodeData("0", 1);//获得第一个二级列表
        }
    }

    private boolean needRefresh() {//需要进行刷新
        return FROM_USER_ADMIN.equals(mFrom) || FROM_AREA_ADMIN.equals(mFrom)
                || FROM_FAVORITE.equals(mFrom) || FROM_TANGGULA.equals(mFrom);
    }
    //获取二级列表级联数据
    private void getNodeData(String level, int platformId) {
        showLoadingDialog("请稍后...");
        // Every returned entry is stamped with this level. It also decides whether the title is
        // updated: for example, a root at level 0 gives childLevel 1.
        final int childLevel = mCurrentNode.getLevel() + 1;//获取父级别+1
        final boolean isUserTang = FROM_USER_TANGGULA.equals(mFrom);
        final boolean isTang = FROM_TANGGULA.equals(mFrom);
        final boolean isArea = FROM_AREA.equals(mFrom);
        final boolean isAreaAdmin = FROM_AREA_ADMIN.equals(mFrom);
        final boolean isAreaTang = FROM_AREA_TANGGULA.equals(mFrom);
        // The boolean argument is true only in the five modes FROM_TANGGULA, FROM_USER_TANGGULA,
        // FROM_AREA, FROM_AREA_ADMIN and FROM_AREA_TANGGULA.
        HttpRequest.getUserCatalog(this,
                mUserId,
                isTang || isUserTang || isArea || isAreaAdmin || isAreaTang,
                mFrom,
                childLevel,
                level,
                mFavorite,
                platformId,
                new ResponseSubscriber<TangDataBean<MonitorLevelBean>>() {
                    @Override
                    public void onSuccess(@NonNull TangDataBean<MonitorLevelBean> tangDataBean) {
                        dismissLoadingDialog();
                        // The returned entries are shown even when they are leaves: a leaf area is
                        // the one whose monitors are opened.
                        if (tangDataBean == null
                                || tangDataBean.List == null
                                || tangDataBean.List.size() == 0) {
                            // With an empty answer nothing is added and the parent is not
                            // expanded, so a tapped node stays collapsed.
                            ToastUtil.showToast("没有子地区");
                            return;
                        }
                        // A mode code handed to each row's TreeNodeHolder. It is 1 for
                        // FROM_TANGGULA, 2 for the two whole-catalog tanggula modes, 3 for the two
                        // area modes, and 0 otherwise.
                        byte from = 0;
                        if (isTang) {
                            from = 1;
                        } else if (isUserTang || isAreaTang) {
                            from = 2;
                        } else if (isArea || isAreaAdmin) {
                            from = 3;
                        }
                        for (MonitorLevelBean bean : tangDataBean.List) {
                            bean.level = childLevel;
                            //将获取的一个新的节点添加到子节点中
                            mCurrentNode.addChild(new TreeNode(bean, null)
                                    .setViewHolder(new TreeNodeHolder<MonitorLevelBean>(getApplicationContext(), from, (node, dataBean) -> {
                                        // The holder callback switches mCurrentNode to this node
                                        // before anything else, so a following getNodeData call
                                        // attaches its results here.
                                        mCurrentNode = node;
                                        // Old children are cleared on each toggle. A later expand
                                        // therefore re-fetches the list instead of appending a
                                        // second copy of it.
                                        node.deleteAll();
                                        if (node.isExpanded()) {
                                            mAndroidTree.collapseNode(node);
                                        } else {
                                            // Expanding always asks the server again, using this
                                            // entry's own level string and PlatformID as the
                                            // parent keys.
                                            getNodeData(dataBean.getLevel(), dataBean.PlatformID);
                                        }
                                    })));
                        }
                        //根节点
                        if (childLevel == 1) {
                            if (isTang) {
                                // The selection count comes from the server field userSelectCount
                                // and is shown only when the top level loads.
                                setTitle(String.format("筛选监控(已选%s)", tangDataBean.userSelectCount), "可切");
                            } else if (FROM_USER_ADMIN.equals(mFrom)) {
                                // Here the count is summed from the entries. For example, two top
                                // areas with getLevelCount() of 3 and 5 make the title show 8.
                                int selectCount = 0;
                                for (MonitorLevelBean bean : tangDataBean.List) {
                                    selectCount += bean.getLevelCount();
                                }
                                setTitle(String.format("关联监控(已选%s)", selectCount), "筛选");
                            }
                        }
                        // Expanding mCurrentNode shows the newly attached children. If a second
                        // request finished after a toggle changed mCurrentNode, its rows would go
                        // under the node current at that time.
                        mAndroidTree.expandNode(mCurrentNode);
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(msg);
                    }
                });
    }

    @Override
    protected void onTitleButtonClicked(View v) {
        // FROM_USER and FROM_AREA get a popup whose item positions 0 to 3 match the branches in
        // onUserPopupClick. The two admin modes open this screen again in their tanggula filter
        // mode for the same user.
        if (FROM_USER.equals(mFrom) || FROM_AREA.equals(mFrom)) {
            new ButtonPopupWindow(this)
                    .add("查看收藏")
                    .add("留言")
                    .add("我的期限")
                    .add("故障列表")
                    .setOnItemClickListener(this::onUserPopupClick)
                    .show(v);
        } else if (FROM_USER_ADMIN.equals(mFrom)) {
            IntentUtil.toMonitorGroupActivity2(this,
                    mUserId, MonitorGroupActivity2.FROM_TANGGULA, null);
        } else if (FROM_AREA_ADMIN.equals(mFrom)) {
            IntentUtil.toMonitorGroupActivity2(this,
                    mUserId, MonitorGroupActivity2.FROM_AREA_TANGGULA, null);
        } else if (FROM_TANGGULA.equals(mFrom) || FROM_AREA_TANGGULA.equals(mFrom)) {
            // Positions 0 (保存) and 1 (查看期限) are handled in onAdminPopupClick.
            new ButtonPopupWindow(this)
                    .add("保存")
                    .add("查看期限")
                    .setOnItemClickListener(this::onAdminPopupClick)
                    .show(v);
        }
    }

    //查看收藏  留言  我的期限  故障列表
    private void onUserPopupClick(int position) {
        if (position == 0) {//查看收藏
            IntentUtil.toMonitorGroupActivity2(this,
                    mUserId, MonitorGroupActivity2.FROM_FAVORITE, null);
        } else if (position == 1) {//留言
            IntentUtil.toLeaveWordActivity(this);
        } else if (position == 2) {
            showLoadingDialog("请稍后...");
            // The lookup uses the logged-in user's id from App, not mUserId, so it reports the
            // viewer's own term.
            HttpRequest.getMonitorUseDate(this, App.getUserBean().id, new ResponseSubscriber<UseDateBean>() {
                @Override
                public void onSuccess(@NonNull UseDateBean date) {
                    dismissLoadingDialog();
                    // type 3 means expired, type 2 means a fixed end date and type 1 means no
                    // limit. Any other type shows no toast at all.
                    if (date == null || date.items == null) {
                        ToastUtil.showToast("没有分配监控");
                    } else if (date.items.type == 3) {
                        ToastUtil.showToast("已过期，请续费");
                    } else if (date.items.type == 2) {
                        try {
                            Long now = System.currentTimeMillis();
                            // The date is parsed as midnight at the start of the end day. Any time
                            // later on that same day is already past end, so the "(已过期)" form is
                            // shown.
                            Long end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date.items.endDate).getTime();
                            if (now > end) {
                                ToastUtil.showToast(String.format("我的期限: %s(已过期)", date.items.endDate));
                            } else {
                                ToastUtil.showToast(String.format("我的期限: %s", date.items.endDate));
                            }
                        } catch (Exception e) {
                            // This catches a parse failure and also a null endDate. Either way it
                            // shows the raw value instead of crashing.
                            ToastUtil.showToast("无效的日期: " + date.items.endDate);
                        }
                    } else if (date.items.type == 1) {
                        ToastUtil.showToast("我的期限: 无期限");
                    }
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        } else if (position == 3) {
            IntentUtil.toBreakdownListActivity(this);
        }
    }

    //管理员视角：查看期限和保存
    private void onAdminPopupClick(int position) {
        showLoadingDialog("请稍后...");
        // The term is fetched before the position is checked, so both items wait for the server.
        // Each item then works from the same current values.
        HttpRequest.getMonitorUseDate(this, mUserId, new ResponseSubscriber<UseDateBean>() {
            @Override
            public void onSuccess(@NonNull UseDateBean date) {
                dismissLoadingDialog();
                if (position == 0) {//保存
                    // If no term exists, the dialog starts with type 0 and no date. Its confirm
                    // button posts the chosen type and date through postDateLimit.
                    boolean isEmpty = date == null || date.items == null;
                    new DateLimitDialog(MonitorGroupActivity2.this.getActivity())
                            .setTitle("设置日期")
                            .check(isEmpty ? 0 : date.items.type, isEmpty ? null : date.items.endDate)
                            .setOnConfirmClickListener(MonitorGroupActivity2.this::postDateLimit)
                            .show();
                } else if (position == 1) {//查看期限
                    // These branches mirror onUserPopupClick but describe mUserId's term, with the
                    // id shown in each message.
                    if (date == null || date.items == null) {
                        ToastUtil.showToast(String.format("没有为%s分配监控", mUserId));
                    } else if (date.items.type == 3) {
                        ToastUtil.showToast(String.format("%s的期限: 已过期", mUserId));
                    } else if (date.items.type == 2) {
                        try {
                            Long now = System.currentTimeMillis();
                            Long end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date.items.endDate).getTime();
                            if (now > end) {
                                ToastUtil.showToast(String.format("%s的期限: %s(已过期)", mUserId, date.items.endDate));
                            } else {
                                ToastUtil.showToast(String.format("%s的期限: %s", mUserId, date.items.endDate));
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("无效的日期: " + date.items.endDate);
                        }
                    } else if (date.items.type == 1) {
                        ToastUtil.showToast(String.format("%s的期限: 无期限", mUserId));
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    //保存期限日期
    private void postDateLimit(int type, String date) {
        showLoadingDialog("请稍后...");
        HttpRequest.saveMonitorUseDate(this, mUserId, type, date, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean bean) {
                dismissLoadingDialog();
                // The server's errmsg is shown as the result, even on success.
                ToastUtil.showToast(bean.errmsg);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }
    //点击区域节点，获取该区域的监控列表
    private void onNodeClick(TreeNode node, MonitorLevelBean bean) {
        showLoadingDialog("请稍后...");
        boolean isTang = FROM_TANGGULA.equals(mFrom);
        // api stays "" and isLimit stays true for any mode not listed here.
        String api = "";
        boolean isLimit = true;
        // The api name chosen here is both sent with the monitor request and passed on to
        // MonitorListActivity. The later list screen therefore keeps using the same source.
        if (FROM_USER.equals(mFrom)) {
            api = MonitorListActivity.FROM_USER;
            isLimit = false;
        } else if (FROM_FAVORITE.equals(mFrom)) {
            api = MonitorListActivity.FROM_FAVORITE;
            isLimit = false;
        } else if (FROM_ADMIN_FAVORITE.equals(mFrom)) {
            api = MonitorListActivity.FROM_ADMIN_FAVORITE;
        } else if (FROM_USER_ADMIN.equals(mFrom)) {
            api = MonitorListActivity.FROM_USER;
        } else if (FROM_TANGGULA.equals(mFrom)) {
            api = MonitorListActivity.FROM_TANG;
        } else if (FROM_USER_TANGGULA.equals(mFrom)) {
            api = MonitorListActivity.FROM_USER_TANG;
        } else if (FROM_AREA.equals(mFrom)) {
            api = MonitorListActivity.FROM_USER_TANG;
            isLimit = false;
        } else if (FROM_AREA_ADMIN.equals(mFrom)) {
            api = MonitorListActivity.FROM_USER_TANG;
        } else if (FROM_AREA_TANGGULA.equals(mFrom)) {
            api = MonitorListActivity.FROM_AREA_TANG;
        }
        // The same five modes that set the tanggula flag in getNodeData.
        final boolean needFav = isTang
                || FROM_USER_TANGGULA.equals(mFrom)
                || FROM_AREA.equals(mFrom)
                || FROM_AREA_ADMIN.equals(mFrom)
                || FROM_AREA_TANGGULA.equals(mFrom);
        final String finalApi = api;
        final boolean finalIsLimit = isLimit;
        // getLevel() and the level number stamped in getNodeData are both sent. The empty string,
        // mFavorite, PlatformID and the two numbers are passed to the server as they are.
        HttpRequest.getUserMonitor(this,
                mUserId,
                needFav,
                finalApi,
                bean.getLevel(),//当前级别
                bean.level,
                "",
                mFavorite,
                bean.PlatformID,
                1,
                10,
                new ResponseSubscriber<TangDataBean<UserMonitorBean>>() {
                    @Override
                    public void onSuccess(@NonNull TangDataBean<UserMonitorBean> dataBean) {
                        dismissLoadingDialog();
                        if (dataBean == null || dataBean.List == null || dataBean.List.size() == 0) {
                            ToastUtil.showToast("无监控信息");
                            return;
                        }
                        for (UserMonitorBean monitorBean : dataBean.List) {
                            // Seeds each row's checked state from the server's selectStatus, so
                            // the list screen opens with the existing selections ticked.
                            monitorBean.checked = monitorBean.selectStatus;
                        }
                        // If the server reports a total of 0, the area's own getLevelCount() is
                        // used instead. For example, an area whose count is 12 then shows 12.
                        if (dataBean.Count == 0) {
                            dataBean.Count = bean.getLevelCount();
                        }
                        // The tapped node, the first response and the chosen api and limit flag
                        // are handed to the list screen together.
                        IntentUtil.toMonitorListActivity(getActivity(),
                                mUserId,//获取mUserId实现携带下去
                                node,
                                dataBean,
                                finalApi,
                                finalIsLimit,
                                mFavorite);
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(msg);
                    }
                });
    }
    //创建收藏夹
    private void showEditDialog() {
        // Tapping outside does not dismiss the dialog, so a name is only lost through the dialog's
        // own controls. The confirmed text goes to createFavorite.
        new EditDialog(this)
                .setTitle("创建收藏夹")
                .setHint("请输入收藏夹名称")
                .setOnConfirmClickListener(this::createFavorite)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    //上传收藏夹名称
    private void createFavorite(String name) {
        showLoadingDialog("请稍后...");
        HttpRequest.saveAdminFavorite(this, mUserId, name, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean bean) {
                dismissLoadingDialog();
                ToastUtil.showToast(bean.errmsg);
                // After the server confirms, the favorite list is opened so the new folder can be
                // seen.
                IntentUtil.toFavoriteListActivity(getActivity(), mUserId);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }
    //消优选项
    private void priority() {
        // Nothing happens until getPriority has filled mPriority.
        if (mPriority != null) {
            new CommonDialog(this)
                    .setTitle("调整优先级")
                    .setMsg(String.format("%s地区优先?", mPriority.isAreaPriority() ? "取消" : "设置"))
                    .setOnConfirmClickListener(() -> {
                        showLoadingDialog("请稍后...");
                        // The request sends only the user id. The local flag is flipped with
                        // toggle() only after the server reports success, which keeps the label
                        // from changing when the call fails.
                        HttpRequest.setPriority(this, mUserId, new ResponseSubscriber<EmptyBean>() {
                            @Override
                            public void onSuccess(EmptyBean emptyBean) {
                                dismissLoadingDialog();
                                // The label follows the value of toggle(), with the same per-mode
                                // inversion used in getPriority.
                                if (FROM_AREA_ADMIN.equals(mFrom)) {
                                    // The label is set from toggle()'s result. In FROM_AREA_ADMIN,
                                    // a true result shows "消优".
                                    monitor_group_priority_tv.setText(mPriority.toggle() ? "消优" : "优先");
                                } else {
                                    monitor_group_priority_tv.setText(!mPriority.toggle() ? "消优" : "优先");
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(msg);
                            }
                        });
                    })
                    .show();
        }
    }
}
