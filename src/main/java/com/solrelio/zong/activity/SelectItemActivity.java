/*
 * Shows a pull-to-refresh list of choices fetched from the server and hands the tapped entry back
 * to the caller. initData reads the list type and the current selection from the launching intent,
 * then builds mAdapter over mList. mAdapter must exist before initViews, which attaches it to the
 * RecyclerView and hooks pull-to-refresh to loadData. loadData refills mList in place and switches
 * between the empty, content and failed views.
 */
package com.solrelio.zong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.SelectItemAdapter;
import com.solrelio.zong.model.http.ProvinceBean;
import com.solrelio.zong.model.http.SelectBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class SelectItemActivity extends BaseActivity {

    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final String INTENT_SELECTED = "INTENT_SELECTED";

    public static final int TYPE_PROVINCE = 12306;

    @IntDef({TYPE_PROVINCE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private PtrRefreshLayout select_item_ptr;
    private RecyclerView select_item_recycler;

    private SelectItemAdapter mAdapter;
    private ArrayList<SelectBean> mList;

    private @Type
    int mType;
    private SelectBean mSelectBean;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_select_item);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, which matches no type: no title is set and loadData sends no
        // request.
        mType = getIntent().getIntExtra(INTENT_TYPE, 0);
        // getSerializableExtra returns null when the caller passes no selection; the adapter
        // receives whatever came in.
        mSelectBean = (SelectBean) getIntent().getSerializableExtra(INTENT_SELECTED);

        mList = new ArrayList();

        mAdapter = new SelectItemAdapter(getApplicationContext(), mList, mSelectBean);

        // The position indexes mList, so it stays valid only while the adapter shows that same
        // list.
        mAdapter.setOnItemClickListener(position -> {
            Intent data = new Intent();
            data.putExtra(INTENT_SELECTED, mList.get(position));
            // The result code is TYPE_PROVINCE rather than RESULT_OK, so the caller has to compare
            // against that value to read INTENT_SELECTED.
            setResult(TYPE_PROVINCE, data);
            finish();
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (mType == TYPE_PROVINCE) {
            setTitle("选择省份");
        }

        select_item_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        select_item_recycler = (RecyclerView) findViewById(R.id.select_item_recycler);

        select_item_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull refresh passes false, so only the pull header shows progress.
                loadData(false);
            }
        });

        select_item_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        select_item_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);

        if (mType == TYPE_PROVINCE) {
            HttpRequest.province(this, new ResponseSubscriber<ProvinceBean>() {
                @Override
                public void onSuccess(@NonNull ProvinceBean provinceBean) {
                    // The pull header is stopped first, whatever the payload holds.
                    select_item_ptr.refreshComplete();

                    mList.clear();

                    // A null bean or null items leaves mList empty, which leads to the empty view
                    // below.
                    if (provinceBean != null && provinceBean.items != null) {
                        mList.addAll(provinceBean.items);
                    }

                    mAdapter.notifyDataSetChanged();

                    if (mList.size() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                    select_item_ptr.refreshComplete();

                    // Previously loaded rows stay visible after a failed refresh; the failed view
                    // appears only when nothing was loaded.
                    if (mList.size() == 0) {
                        showFailedView();
                    } else {
                        showContentView();
                    }
                }
            });
        }
    }
}
