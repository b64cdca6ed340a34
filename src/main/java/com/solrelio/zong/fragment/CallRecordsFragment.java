/*
 * Shows the call records from the local database in a list that has two tabs and a pull-to-refresh
 * layout. loadData reads every record into mCallRecordBeans. check then copies either all of those
 * records or only the ones with status 2 into mAdapterList, which is the list the adapter was
 * built on, and shows the empty view or the content view. Tapping a row turns its record into a
 * UserModel and posts a DialEvent on RxBus. A long press asks for confirmation, then deletes the
 * record from the database and from both lists.
 */
package com.solrelio.zong.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.solrelio.zong.R;
import com.solrelio.zong.adapter.CallRecordAdapter;
import com.solrelio.zong.db.callrecord.CallRecordDbUtil;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.model.soap.CallRecordBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 类描述：通话记录Fragment
 */
public class CallRecordsFragment extends BaseFragment {
    private RadioGroup fragment_records_tab_rg;
    private RecyclerView fragment_records_rv;
    private PtrRefreshLayout fragment_records_ptr;
    /**
     * Every record read from the database; mAdapterList holds the subset that the current tab
     * shows.
     */
    private ArrayList<CallRecordBean> mCallRecordBeans;
    private ArrayList<CallRecordBean> mAdapterList;
    private CallRecordAdapter mCallRecordAdapter;

    @Override
    @NonNull
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_records, container, false);
    }

    @Override
    protected void initData() {
        // Each object is created only while it is still null, so a repeated call never replaces
        // the list the adapter was built on. check and the delete handler change that list in
        // place.
        if (mCallRecordBeans == null) {
            mCallRecordBeans = new ArrayList<>();
        }
        if (mAdapterList == null) {
            mAdapterList = new ArrayList<>();
        }
        if (mCallRecordAdapter == null) {
            mCallRecordAdapter = new CallRecordAdapter(getContext(), mAdapterList);
            mCallRecordAdapter.setOnItemClickListener(this::onItemClick);
            mCallRecordAdapter.setOnItemLongClickListener(this::onItemLongClick);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        fragment_records_tab_rg = (RadioGroup) view.findViewById(R.id.fragment_records_tab_rg);
        fragment_records_ptr = (PtrRefreshLayout) view.findViewById(R.id.common_content_view);
        fragment_records_rv = (RecyclerView) view.findViewById(R.id.fragment_records_rv);

        fragment_records_ptr.disableWhenHorizontalMove(true);
        // A pull reloads from the database without the loading indicator; check ends the refresh
        // animation.
        fragment_records_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        fragment_records_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // mCallRecordAdapter must already have been built by initData, or the list has no adapter
        // to show rows.
        fragment_records_rv.setAdapter(mCallRecordAdapter);
        fragment_records_rv.setItemAnimator(new DefaultItemAnimator());
        fragment_records_tab_rg.setOnCheckedChangeListener((group, checkedId) -> check(checkedId));
    }

    private void check(int checkedId) {
        mAdapterList.clear();
        // Any id other than the all button, including -1 when no button is checked, keeps only the
        // records with status 2.
        if (checkedId == R.id.fragment_records_all_rb) {
            mAdapterList.addAll(mCallRecordBeans);
        } else {
            for (CallRecordBean bean : mCallRecordBeans) {
                if (bean.status == 2) {
                    mAdapterList.add(bean);
                }
            }
        }
        mCallRecordAdapter.notifyDataSetChanged();
        // Runs after every reload, so a pull-to-refresh started by the handler in initViews
        // finishes here.
        fragment_records_ptr.refreshComplete();
        if (mAdapterList.size() == 0) {
            showEmptyView();
        } else {
            showContentView();
        }
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // The database result replaces the old records. A null result leaves the list empty, and
        // check then shows the empty view.
        mCallRecordBeans.clear();
        ArrayList<CallRecordBean> been = CallRecordDbUtil.queryAll();
        if (been != null) {
            mCallRecordBeans.addAll(been);
        }
        // Filters again with whichever tab is checked, so a reload keeps the current tab.
        check(fragment_records_tab_rg.getCheckedRadioButtonId());
    }

    private void onItemLongClick(int position) {
        new CommonDialog(getActivity())
                .setTitle("确定删除？")
                .setMsg("将删除该条通话记录")
                .setOnConfirmClickListener(() -> {
                    // The bean is looked up when the dialog is confirmed, using the position
                    // captured at the long press. It is removed from both lists by object, so the
                    // record also leaves the full list when the filtered tab is showing.
                    CallRecordBean bean = mAdapterList.get(position);
                    CallRecordDbUtil.delete(bean);
                    mAdapterList.remove(bean);
                    mCallRecordBeans.remove(bean);
                    mCallRecordAdapter.notifyItemRemoved(position);
                    // Rebinds the rows from the removed position onward so they match the
                    // shortened list.
                    mCallRecordAdapter.notifyItemRangeChanged(position, mAdapterList.size());
                })
                .show();
    }

    private void onItemClick(int position) {
        CallRecordBean recordBean = mAdapterList.get(position);

        UserModel user = new UserModel();
        user.UserID = recordBean.userId;
        user.Account = recordBean.account;
        user.Name = recordBean.name;

        // The dial target depends on which fields the record has. An id plus an account gives
        // TO_USER, and an id alone gives TO_PHONE. An account alone gives TO_SLW when it is 5
        // characters long, e.g. "12345", and TO_USER_IN_OTHER_SERVER otherwise, e.g. "123456".
        // With UserID 0 and a null account, nothing is posted.
        if (user.UserID != 0 && user.Account != null) {
            RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_USER));
        } else if (user.UserID != 0) {
            RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_PHONE));
        } else if (user.Account != null) {
            if (user.Account.length() == 5) {
                RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_SLW));
            } else {
                RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_USER_IN_OTHER_SERVER));
            }
        }
    }
}
