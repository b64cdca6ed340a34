/*
 * Shows the monitors under one monitor-tree level one page at a time. The first page comes in
 * through the intent, and later pages are fetched with HttpRequest.getUserMonitor. The mFrom mode
 * chooses the title format and the request flags, and only in FROM_TANG mode are tick changes
 * saved. Before any page change or exit, calculateChanged compares each row's checked with its
 * selectStatus, saves the differences, then continues through afterUpload. mPage, the page label
 * and mTangData.Count together drive the paging buttons, and the label is the fallback page when a
 * load is cancelled. Tapping a row either starts live play over a socket request or opens an
 * action menu after fetching the last watch status.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.UserMonitorAdapter;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.SingleChoiceDialog2;
import com.solrelio.zong.model.http.BreakdownBean;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.MonitorLevelBean;
import com.solrelio.zong.model.http.TangDataBean;
import com.solrelio.zong.model.http.UploadLevelBean;
import com.solrelio.zong.model.http.UploadMonitorBean;
import com.solrelio.zong.model.http.UserMonitorBean;
import com.solrelio.zong.model.http.WatchStatusOneBean;
import com.solrelio.zong.model.socket.LivePlayModel;
import com.solrelio.zong.net.NetworkConfig;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.treeview.model.TreeNode;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

public class MonitorListActivity extends BaseActivity {

    /**
     * Mode values for INTENT_FROM. The chosen value picks the title format and whether tick
     * changes are saved (FROM_TANG only), and it is also sent as-is in every page request.
     */
    public static final String FROM_USER = "getUserMonitor";
    public static final String FROM_ADMIN_FAVORITE = "getAdminFavoriteNameMonitor";
    public static final String FROM_FAVORITE = "getFavoriteMonitor";
    public static final String FROM_TANG = "getMonitorFromTanggula";
    public static final String FROM_USER_TANG = "getMonitorFromTanggula_";
    public static final String FROM_AREA_TANG = "getMonitorFromTanggula__";

    /**
     * Extra keys read by initData; INTENT_MONITOR_NODE and INTENT_TANG_DATA are dereferenced
     * without a null check, so callers must supply both.
     */
    public static final String INTENT_USER_ID = "INTENT_USER_ID";
    public static final String INTENT_FROM = "INTENT_FROM";
    public static final String INTENT_FAVORITE = "INTENT_FAVORITE";
    public static final String INTENT_MONITOR_NODE = "INTENT_MONITOR_NODE";
    public static final String INTENT_TANG_DATA = "INTENT_TANG_DATA";
    public static final String INTENT_PLAY = "INTENT_PLAY";


    /**
     * Rows per page, also the divisor setPage uses to work out the page count.
     */
    public static final int PAGE_SIZE = 10;
    private int mUserId;
    private String mFrom;
    private String mFavorite;
    private TreeNode mTreeNode;
    /**
     * Value of mTreeNode, supplying the level, level name and platform id sent with each request.
     */
    private MonitorLevelBean mMonitorLevel;
    /**
     * Starts as the first page supplied by the caller; afterwards only Count (from each loaded
     * page) and isSelect (from the title button) are updated.
     */
    private TangDataBean<UserMonitorBean> mTangData;


    private EditText monitor_list_search_et;
    private TextView monitor_list_search_tv;
    private RecyclerView monitor_list_recycler;

    private TextView monitor_list_previous_tv;
    private TextView monitor_list_page_tv;
    private TextView monitor_list_next_tv;

    private ArrayList<UserMonitorBean> mList;
    private UserMonitorAdapter mAdapter;
    /**
     * Running count of selected monitors shown in the FROM_TANG title, adjusted after each
     * successful save.
     */
    private int mSelectedCount;
    /**
     * When true, which is the default if the extra is absent, tapping an online row starts live
     * play at once; otherwise it opens the action menu.
     */
    private boolean mPlay;

    /**
     * Direction passed to calculateChanged and afterUpload: leave the screen, go one page forward,
     * or go one page back.
     */
    public static final int UPLOAD_BACK = 0;
    public static final int UPLOAD_NEXT = 1;
    public static final int UPLOAD_PREVIOUS = -1;
    /**
     * One-based current page; afterUpload moves it ahead of a load, and it is restored from the
     * page label if that load is cancelled.
     */
    private int mPage = 1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_monitor_list);
    }

    @Override
    protected void initData() {
        mUserId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        mFrom = getIntent().getStringExtra(INTENT_FROM);
        mFavorite = getIntent().getStringExtra(INTENT_FAVORITE);
        mTreeNode = getIntent().getParcelableExtra(INTENT_MONITOR_NODE);
        mPlay = getIntent().getBooleanExtra(INTENT_PLAY, true);
        // The node's value must be a MonitorLevelBean or this cast throws.
        mMonitorLevel = (MonitorLevelBean) mTreeNode.getValue();
        mTangData = (TangDataBean<UserMonitorBean>) getIntent().getSerializableExtra(INTENT_TANG_DATA);
        // The field starts at 0, so this takes the caller's selected count as the start value.
        mSelectedCount += mTangData.selectCount;
        // A new list, so later pages can be refilled into it without altering the list held by the
        // extra.
        mList = new ArrayList<>(mTangData.List);
        // checked is transient and comes back false from the extra, so it is seeded again here.
        for (UserMonitorBean bean : mList) {
            bean.checked = bean.selectStatus;
        }
        // The adapter receives mList itself, so later pages are shown by refilling this same
        // instance; the boolean tells it whether the mode is FROM_TANG.
        mAdapter = new UserMonitorAdapter(getApplicationContext(), mList, FROM_TANG.equals(mFrom), this::onItemClick);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // FROM_TANG shows selected/total, for example name(4/25). FROM_AREA_TANG also sets the
        // title button text from isSelect, which onTitleButtonClicked toggles. The other modes
        // show only the total.
        if (FROM_TANG.equals(mFrom)) {
            setTitle(String.format("%s(%s/%s)", mMonitorLevel.getLevelName(), mTangData.selectCount, mTangData.Count));
        } else if (FROM_USER_TANG.equals(mFrom)) {
            setTitle(String.format("%s(%s)", mMonitorLevel.getLevelName(),mTangData.Count));
        } else if (FROM_AREA_TANG.equals(mFrom)) {
            setTitle(String.format("%s(%s)", mMonitorLevel.getLevelName(), mTangData.Count),mTangData.isSelect ? "消目录" : "分目录");
        } else {
            setTitle(String.format("%s(%s)", mMonitorLevel.getLevelName(), mTangData.Count));
        }
        monitor_list_search_et = (EditText) findViewById(R.id.monitor_list_search_et);
        monitor_list_search_tv = (TextView) findViewById(R.id.monitor_list_search_tv);
        monitor_list_recycler = (RecyclerView) findViewById(R.id.monitor_list_recycler);

        monitor_list_previous_tv = (TextView) findViewById(R.id.monitor_list_previous_tv);
        monitor_list_page_tv = (TextView) findViewById(R.id.monitor_list_page_tv);
        monitor_list_next_tv = (TextView) findViewById(R.id.monitor_list_next_tv);

        monitor_list_previous_tv.setOnClickListener(v -> calculateChanged(UPLOAD_PREVIOUS));
        monitor_list_next_tv.setOnClickListener(v -> calculateChanged(UPLOAD_NEXT));
        // setPage(1) resets the page and its label before the search runs, and its return value
        // fills the page argument.
        monitor_list_search_tv.setOnClickListener(v -> getUserMonitor(setPage(1), monitor_list_search_et.getText().toString()));
        monitor_list_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        monitor_list_recycler.setAdapter(mAdapter);
        // The keyboard search action or the search key reuses the search button; returning false
        // leaves the event to default handling.
        monitor_list_search_et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                monitor_list_search_tv.callOnClick();
            }
            return false;
        });
        // Draws the label and button states for the first page, which came with the intent rather
        // than from a request.
        setPage(mPage);
    }

    /**
     * Entry point for every page change and for exit. Outside FROM_TANG nothing is saved and
     * control goes straight to afterUpload. In FROM_TANG it collects the rows on this page whose
     * tick differs from the server state.
     */
    private void calculateChanged(int upload) {
        if (!FROM_TANG.equals(mFrom)) {
            afterUpload(upload);
        } else {
            ArrayList<UploadMonitorBean> add = new ArrayList<>();
            ArrayList<UploadMonitorBean> remove = new ArrayList<>();
            for (UserMonitorBean bean : mList) {
                if (bean.checked != bean.selectStatus) {
                    UploadMonitorBean uploadBean = new UploadMonitorBean(mUserId, bean.groupId, bean.monitorId, bean.monitorName, mMonitorLevel.getLevel());
                    // walk up the tree so every ancestor level is recorded
                    TreeNode treeNode = mTreeNode;
                    // Stops at the level-0 node, so each node from the current one up to just
                    // below the root adds its level to the upload.
                    while (treeNode.getLevel() > 0) {
                        uploadBean.setLevel((MonitorLevelBean) treeNode.getValue());
                        treeNode = treeNode.getParent();
                    }
                    if (bean.checked) {
                        add.add(uploadBean);
                    } else {
                        remove.add(uploadBean);
                    }
                }
            }
            // No differences, so the move or exit happens without a save request.
            if (add.size() == 0 && remove.size() == 0) {
                afterUpload(upload);
            } else {
                // Leaving asks first, and cancel drops the edits and exits; paging saves silently
                // before moving.
                if (upload == UPLOAD_BACK) {
                    new CommonDialog(this)
                            .setTitle("提示")
                            .setMsg("是否保存当前页的更改?")
                            .setConfirmText("保存")
                            .setCancelText("放弃")
                            .setOnConfirmClickListener(() -> uploadChanged(upload, add, remove))
                            .setOnCancelClickListener(() -> afterUpload(upload))
                            .show();
                } else {
                    uploadChanged(upload, add, remove);
                }
            }
        }
    }

    /**
     * Saves the additions and removals in one call. On success the selected count shifts by the
     * net change, e.g. 5 selected with 3 added and 1 removed gives 7, and the move or exit then
     * proceeds. On failure the user stays on the page with the edits kept.
     */
    private void uploadChanged(int upload, ArrayList<UploadMonitorBean> add, ArrayList<UploadMonitorBean> remove) {
        showLoadingDialog("请稍后...");
        HttpRequest.saveMonitor(this, add, remove, new ResponseSubscriber<EmptyBean>() {

            @Override
            public void onSuccess(@NonNull EmptyBean bean) {
                ToastUtil.showToast(bean.errmsg);
                setTitle(String.format("%s(%s/%s)", mMonitorLevel.getLevelName(),
                        mSelectedCount += (add.size() - remove.size()),
                        mTangData.Count));
                // The loading dialog stays open here; afterUpload dismisses it on exit, or the
                // following page load dismisses it when it answers.
                afterUpload(upload);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Moves mPage before the request so the load asks for the new page; the label still shows the
     * old page until that load succeeds.
     */
    private void afterUpload(int upload) {
        if (upload == UPLOAD_NEXT) {
            getUserMonitor(++mPage, monitor_list_search_et.getText().toString());
        } else if (upload == UPLOAD_PREVIOUS) {
            getUserMonitor(--mPage, monitor_list_search_et.getText().toString());
        } else if (upload == UPLOAD_BACK) {
            dismissLoadingDialog();
            finish();
        }
    }

    private void getUserMonitor(int page, String text) {
        // Cancelling the dialog clears mCompositeDisposable and rolls mPage back to the number in
        // the label, undoing afterUpload's step.
        showLoadingDialog("正在获取...", dialog -> {
            // request cancelled: restore the page number still shown
            mCompositeDisposable.clear();
            mPage = getPage();
        });
        // All three tang modes set this flag; FROM_USER and the favorite modes do not.
        boolean isTang = FROM_TANG.equals(mFrom) || FROM_USER_TANG.equals(mFrom) || FROM_AREA_TANG.equals(mFrom);
        // The request sends mPage rather than the page argument, so callers must set mPage first,
        // as setPage and afterUpload do.
        HttpRequest.getUserMonitor(this, mUserId, isTang, mFrom, mMonitorLevel.getLevel(),
                mMonitorLevel.level, text, mFavorite, mMonitorLevel.PlatformID, mPage, PAGE_SIZE,
                new ResponseSubscriber<TangDataBean<UserMonitorBean>>() {
                    @Override
                    public void onSuccess(@NonNull TangDataBean<UserMonitorBean> tangData) {
                        // The page label and buttons change only once the new page has loaded, so
                        // they keep showing the last page that actually loaded, counted by its reply.
                        mTangData.Count = tangData.Count;
                        setPage(mPage);
                        dismissLoadingDialog();
                        // The server selection is copied into checked, so calculateChanged sees no
                        // change until the user ticks a row.
                        for (UserMonitorBean bean : tangData.List) {
                            bean.checked = bean.selectStatus;
                        }
                        // Refilled in place so the field keeps the same instance that was given to
                        // the adapter.
                        mList.clear();
                        mList.addAll(tangData.List);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(msg);
                    }
                });
    }

    /**
     * Total pages are (Count - 1) / PAGE_SIZE + 1: 25 items gives 3, 10 gives 1, and 0 gives 1
     * because -1 / 10 truncates to 0. Previous is enabled above page 1 and next below the last
     * page. mPage is returned so the call can be used as an argument.
     */
    private int setPage(int page) {
        mPage = page;
        monitor_list_previous_tv.setEnabled(page > 1);
        monitor_list_next_tv.setEnabled(page < (mTangData.Count - 1) / PAGE_SIZE + 1);
        monitor_list_page_tv.setText(String.format("%s/%s", page, (mTangData.Count - 1) / PAGE_SIZE + 1));
        return mPage;
    }

    /**
     * Reads the number before '/' in the label, e.g. "3/7" gives 3. An empty label, a missing '/'
     * or a non-number gives 1.
     */
    private int getPage() {
        String pageStr = monitor_list_page_tv.getText().toString();
        if (!TextUtil.isEmpty(pageStr)) {
            try {
                return Integer.valueOf(pageStr.substring(0, pageStr.indexOf('/')));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * An offline row (monitorStauts 0) only shows a toast. Otherwise the row either plays at once
     * with no report flags, or the last watch status is fetched and the menu opens, using "无" when
     * the reply or its items are null.
     */
    private void onItemClick(int position) {
        UserMonitorBean bean = mList.get(position);
        if (bean.monitorStauts == 0) {
            ToastUtil.showToast("该监控已离线");
        } else {
            if (mPlay) {
                livePlayRequest(bean, false, false);
            } else {
                showLoadingDialog("请稍后...");
                HttpRequest.getWatchStatusOne(this, bean.groupId, bean.monitorId, new ResponseSubscriber<WatchStatusOneBean>() {
                    @Override
                    public void onSuccess(@NonNull WatchStatusOneBean watchStatusOneBean) {
                        dismissLoadingDialog();
                        String status;
                        if (watchStatusOneBean != null && watchStatusOneBean.items != null) {
                            status = watchStatusOneBean.items.status;
                        } else {
                            status = "无";
                        }
                        showMonitorDialog(status, bean);
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(msg);
                    }
                });
            }
        }
    }

    /**
     * Menu positions 0 to 4 map to live play, watch history, fault report, push terminal and
     * monitor details; the push option needs a push IP and a non-zero push port set first.
     */
    private void showMonitorDialog(String status, UserMonitorBean bean) {
        new SingleChoiceDialog2(this)
                .addItem("观看监控")
                .addItem(String.format("上次状态: %s", status))
                .addItem("故障上报")
                .addItem("推送终端")
                .addItem("监控信息")
                .addItem("回放(后期)")
                .setOnItemCheckListener((position, text) -> {
                    if (position == 0) {
                        // neverReported is true only when the last status is the "无" placeholder
                        // set in onItemClick.
                        livePlayRequest(bean, true, "无".equals(status));
                    } else if (position == 1) {
                        IntentUtil.toWatchStatusListActivity(this, bean.groupId, bean.monitorId);
                    } else if (position == 2) {
                        IntentUtil.toBreakdownActivity(this, new BreakdownBean(bean.monitorId, bean.groupId), true);
                    } else if (position == 3) {
                        if (TextUtil.isEmpty(NetworkConfig.getWIP()) || NetworkConfig.getWPushPort() == 0) {
                            ToastUtil.showToast("请先在综合里设置唐古拉推流端口");
                        } else {
                            IntentUtil.toPushTerminalActivity(this, String.format("%s#%s", bean.groupId, bean.monitorId));
                        }
                    } else if (position == 4) {
                        IntentUtil.toMonitorDetailActivity(this, bean);
                    }
                })
                .show();
    }

    /**
     * Sends a socket live-play request for channel "groupId#monitorId", with the monitor name as
     * Account. Once it succeeds, the player opens with the same model, and the two flags are only
     * passed on to the player.
     */
    private void livePlayRequest(UserMonitorBean bean, boolean showReported, boolean neverReported) {
        LivePlayModel model = new LivePlayModel();
        model.ChannelNumber = String.format("%s#%s", bean.groupId, bean.monitorId);
        model.Account = bean.monitorName;
        showLoadingDialog("正在请求收看监控...");
        Request.livePlayRequest(model, new SocketCallback() {

            @Override
            public void onSuccess(@android.support.annotation.NonNull PBSignal result) {
                dismissLoadingDialog();
                IntentUtil.toLivePlayActivity(getActivity(), model, true, showReported, neverReported);
            }

            @Override
            public void onFailure(@android.support.annotation.NonNull String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Only FROM_AREA_TANG reacts, toggling whether this whole level is assigned. If it is
     * unassigned, the chain of levels up to the root goes to addMonitorOrg; if it is assigned,
     * deleteMonitorOrg is called. isSelect and the button text change only after the server
     * confirms.
     */
    @Override
    protected void onTitleButtonClicked(View v) {
        if (FROM_AREA_TANG.equals(mFrom)) {
            showLoadingDialog("请稍后...");
            if (!mTangData.isSelect) {
                UploadLevelBean uploadLevelBean = new UploadLevelBean();
                TreeNode treeNode = mTreeNode;
                while (treeNode.getLevel() > 0) {
                    uploadLevelBean.setLevel((MonitorLevelBean) treeNode.getValue());
                    treeNode = treeNode.getParent();
                }
                HttpRequest.addMonitorOrg(this, mUserId, mMonitorLevel.level, mMonitorLevel.PlatformID, uploadLevelBean, new ResponseSubscriber<EmptyBean>() {


                    @Override
                    public void onSuccess(EmptyBean emptyBean) {
                        dismissLoadingDialog();
                        mTangData.isSelect = true;
                        setTitle(String.format("%s(%s)", mMonitorLevel.getLevelName(), mTangData.Count), mTangData.isSelect ? "消目录" : "分目录");
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(msg);
                    }
                });
            } else {
                HttpRequest.deleteMonitorOrg(this, mUserId, mMonitorLevel.level, mMonitorLevel.getLevel(), new ResponseSubscriber<EmptyBean>() {

                    @Override
                    public void onSuccess(EmptyBean emptyBean) {
                        dismissLoadingDialog();
                        mTangData.isSelect = false;
                        setTitle(String.format("%s(%s)", mMonitorLevel.getLevelName(), mTangData.Count), mTangData.isSelect ? "消目录" : "分目录");
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(msg);
                    }
                });
            }
        }
    }

    /**
     * Routed through calculateChanged so unsaved ticks prompt a save; the activity finishes only
     * from afterUpload, so a failed save keeps it open.
     */
    @Override
    public void onBackPressed() {
        calculateChanged(UPLOAD_BACK);
    }
}
