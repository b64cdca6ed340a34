/*
 * Shows a paged list of the current user's terminals, or, when started with INTENT_IS_SEARCH set
 * to true, a keyword search over them. initViews wires the pull-to-refresh handler, the load-more
 * scroll listener and the search controls to search(), which asks the server for one page and
 * replaces or extends mList, the list the adapter was built over. In list mode the search box only
 * opens a second instance of this activity in search mode, and the title button adds a terminal
 * and then reloads. Tapping a row posts a dial event on RxBus, and a long press confirms and then
 * deletes the terminal on the server.
 */
package com.solrelio.zong.activity;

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

import com.qiao.util.ResUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.MyTeminalAdapter;
import com.solrelio.zong.dialog.AddTeminalDialog;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnRecyclerScrollListener;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.TerminalListBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

/**
 * 我的终端：
 * 同时用于终端的搜索和显示我的终端
 */
public class MyTerminalActivity extends BaseActivity {
    public static final String INTENT_IS_SEARCH = "INTENT_IS_SEARCH";
    private PtrRefreshLayout monitor_user_ptr;
    private RecyclerView monitor_user_recycler;
    private EditText monitor_user_search_et;
    private TextView monitor_user_search_tv;
    private RelativeLayout monitor_user_search_rl;
    /**
     * Read once from the intent in initData and never changed, so it fixes the mode of this
     * activity for its whole life.
     */
    private boolean mIsSearch;
    private MyTeminalAdapter myTeminalAdapter;
    /**
     * The adapter holds this same list, so search() and deletion change it in place and then
     * refresh the adapter or its footer.
     */
    private ArrayList<TerminalListBean.ItemsBean> mList;
    /**
     * Rows requested per page; a list whose size is not a multiple of it is treated as already
     * holding the last, partial page.
     */
    private static final int PAGE_SIZE = 20;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_monitor_user);
    }

    @Override
    protected void initData() {
        mIsSearch = getIntent().getBooleanExtra(INTENT_IS_SEARCH, false);
        mList = new ArrayList<>();
        myTeminalAdapter = new MyTeminalAdapter(getApplicationContext(), mList);
        myTeminalAdapter.setOnItemClickListener(this::itemClick);
        myTeminalAdapter.setOnItemLongClickListener(this::itemLongClick);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        monitor_user_search_rl = (RelativeLayout) findViewById(R.id.monitor_user_search_rl);
        monitor_user_search_et = (EditText) findViewById(R.id.monitor_user_search_et);
        monitor_user_search_tv = (TextView) findViewById(R.id.monitor_user_search_tv);
        monitor_user_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        monitor_user_recycler = (RecyclerView) findViewById(R.id.monitor_user_recycler);

        Drawable drawable = ResUtil.getDrawable(R.drawable.icon_search);
        // Bounds must be set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable that has no bounds.
        int drawableSize = (int) ResUtil.getDimen(R.dimen.x36);
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        monitor_user_search_et.setCompoundDrawables(drawable, null, null, null);
        monitor_user_search_et.setCompoundDrawablePadding((int) ResUtil.getDimen(R.dimen.x20));
        monitor_user_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                search(true);
            }
        });
        monitor_user_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        monitor_user_recycler.setAdapter(myTeminalAdapter);
        monitor_user_recycler.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page; search(false) stops early with a no-more footer when the
                // last page came back partial.
                search(false);
            }
        });

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) monitor_user_search_et.getLayoutParams();
        // Search mode opens the keyboard on entry and widens the box. The search button, the
        // keyboard's search action and the hardware search key each start a fresh search from page
        // 1.
        if (mIsSearch) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            setTitle("搜索");
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            monitor_user_search_et.setHint("请输入终端名或终端号");
            monitor_user_search_et.setInputType(InputType.TYPE_CLASS_TEXT);
            monitor_user_search_tv.setVisibility(View.VISIBLE);
            monitor_user_search_tv.setOnClickListener(v -> {
                search(true);
            });
            // Pull-to-refresh is turned off in this mode, so new results come only from an
            // explicit search.
            monitor_user_ptr.setEnabled(false);
            monitor_user_search_et.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    search(true);
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            });
        } else {
            // TYPE_NULL and no focus in touch mode keep the keyboard from opening, so the box and
            // its container act as buttons that start this activity again in search mode.
            monitor_user_search_et.setInputType(InputType.TYPE_NULL);
            monitor_user_search_et.setClickable(true);
            monitor_user_search_et.setFocusableInTouchMode(false);
            monitor_user_search_et.setOnClickListener(v -> {
                IntentUtil.toMyTerminalActivity(this, true);
            });
            monitor_user_search_rl.setOnClickListener(v -> {
                IntentUtil.toMyTerminalActivity(this, true);
            });
            // The second label is for the title button, whose clicks arrive in
            // onTitleButtonClicked.
            setTitle("我的终端", "添加");
        }
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // Search mode shows an empty list and sends no request at first, because search() with an
        // empty keyword would only show the toast.
        if (mIsSearch) {
            showContentView();
        } else {
            search(true);
        }
    }

    /**
     * Loads one page of terminals for the current user, filtered by the text in the search box. A
     * refresh always asks for page 1. Otherwise the page is derived from the list size: with 40
     * rows loaded, load-more requests 40 / 20 + 1 = 3. With 35 rows, 35 % 20 is 15, so the last
     * page is taken to be partial and no request is sent.
     */
    private void search(boolean isRefresh) {
        String keyword = monitor_user_search_et.getText().toString();
        // Only search mode requires a keyword; list mode sends whatever the box holds.
        if (mIsSearch && TextUtil.isEmpty(keyword)) {
            ToastUtil.showToast("请输入终端名或终端号");
            return;
        }
        int listSize = mList.size();
        if (!isRefresh && listSize % PAGE_SIZE != 0) {
            myTeminalAdapter.footerNoMoreData();
            return;
        }
        if (mIsSearch && isRefresh) {
            showLoadingDialog("正在搜索...");
        }
        HttpRequest.getTerminalList(this, App.getUserBean().id, keyword, isRefresh ? 1 : listSize / PAGE_SIZE + 1, PAGE_SIZE, new ResponseSubscriber<TerminalListBean>() {
            @Override
            public void onSuccess(@NonNull TerminalListBean terminalListBean) {
                dismissLoadingDialog();
                // The list is cleared inside the callback, so the old rows stay on screen until
                // the new page arrives.
                if (isRefresh) {
                    mList.clear();
                }
                if (terminalListBean != null && terminalListBean.getItems() != null) {
                    // An empty page on load-more means the list ended exactly on a page boundary.
                    // An empty page on refresh goes to addAll instead and leaves mList empty,
                    // which leads to the empty view below.
                    if (terminalListBean.getItems().size() == 0 && !isRefresh) {
                        myTeminalAdapter.footerNoMoreData();
                    } else {
                        mList.addAll(terminalListBean.getItems());
                        myTeminalAdapter.footerLoadCompleted();
                    }
                }
                // Both callbacks stop the refresh animation and choose the empty or content view
                // from the list size after the update.
                monitor_user_ptr.refreshComplete();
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
                monitor_user_ptr.refreshComplete();
                // Rows that are already loaded are kept. Only the footer shows that the page
                // failed.
                myTeminalAdapter.footerFailed();
                if (mList.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
            }
        });
    }

    private void itemClick(int position) {
        ToastUtil.showToast("开始拨打号码");
        // The dial event depends on the terminal number. Exactly four characters are parsed as a
        // numeric UserID and sent as TO_PHONE. A number containing '#' is sent as Account with
        // TO_USER_IN_OTHER_SERVER. Any other number is sent as Account with TO_SLW.
        TerminalListBean.ItemsBean bean = mList.get(position);
        UserModel userModel=new UserModel();
        if(bean.terminalNo.length()==4){
            userModel.UserID= Integer.valueOf(bean.terminalNo);
            RxBus.getDefault().post(new DialEvent(userModel, DialEvent.TO_PHONE));
        }else if(bean.terminalNo.contains("#")){
            userModel.Account=bean.terminalNo;
            RxBus.getDefault().post(new DialEvent(userModel, DialEvent.TO_USER_IN_OTHER_SERVER));
        }else{
            userModel.Account=bean.terminalNo;
            RxBus.getDefault().post(new DialEvent(userModel, DialEvent.TO_SLW));
        }

    }

    /**
     * Asks for confirmation, then deletes the terminal on the server by its id. The row is removed
     * from mList and the adapter refreshed only after the server reports success; on failure the
     * list is left unchanged.
     */
    private void itemLongClick(int position) {
        TerminalListBean.ItemsBean bean = mList.get(position);
        CommonDialog dialog = new CommonDialog(this)
                .setTitle("提示")
                .setMsg("是否确定删除这个终端？");
        dialog.setOnConfirmClickListener(() -> {
            showLoadingDialog("正在删除...");
            HttpRequest.delTerminal(this, App.getUserBean().id, bean.id, new ResponseSubscriber<EmptyBean>() {
                @Override
                public void onSuccess(@NonNull EmptyBean emptyBean) {
                    dismissLoadingDialog();
                    ToastUtil.showToast("删除成功");
                    mList.remove(position);
                    myTeminalAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        }).show();
    }


    @Override
    protected void onTitleButtonClicked(View view) {
        // The dialog returns a name and a number. After a successful add the whole list is fetched
        // again through loadData(true), instead of inserting the new row locally.
        AddTeminalDialog dialog = new AddTeminalDialog(this);
        dialog.setOnConfirmClickListener((terminalName, terminalNo) -> {
            showLoadingDialog("正在添加...");
            HttpRequest.addTerminal(this, App.getUserBean().id, terminalName, terminalNo, new ResponseSubscriber<EmptyBean>() {
                @Override
                public void onSuccess(@NonNull EmptyBean emptyBean) {
                    ToastUtil.showToast("添加成功");
                    dismissLoadingDialog();
                    loadData(true);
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
