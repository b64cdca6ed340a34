/*
 * Lets the user walk down an organization tree one level per screen to choose a unit. Each
 * instance loads the children of the unit passed as INTENT_UP, or the top level when none is
 * passed. It shows them through OrganizationAdapter together with the current selection from
 * ORGANIZATION_SELECTED. Clicking a non-leaf row opens another instance for that child, while
 * clicking a leaf posts OrganizationCloseEvent on RxBus, and an instance that receives it
 * finishes.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.OrganizationAdapter;
import com.solrelio.zong.event.OrganizationCloseEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.model.http.OrganiziationBean;
import com.solrelio.zong.model.http.SelectBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

public class OrganizationSelectActivity extends BaseActivity {
    public static final String ORGANIZATION_SELECTED = "ORGANIZATION_SELECTED";
    public static final String INTENT_UP = "INTENT_UP";
    public static final int RESULTCODE_ORGANIZATION = 118;
    private PtrRefreshLayout select_item_ptr;
    private RecyclerView select_item_recycler;
    private OrganizationAdapter mAdapter;
    private ArrayList<SelectBean> mList;
    /**
     * The current selection, given to the adapter and passed on unchanged to each deeper screen.
     */
    private OrganiziationBean.ItemsBean mSelectBean;
    /**
     * The parent unit whose children this screen lists; null means the top level.
     */
    private OrganiziationBean.ItemsBean mUpBean;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_select_item);
    }

    @Override
    protected void initData() {
        super.initData();
        mSelectBean = (OrganiziationBean.ItemsBean) getIntent().getSerializableExtra(ORGANIZATION_SELECTED);
        mUpBean = (OrganiziationBean.ItemsBean) getIntent().getSerializableExtra(INTENT_UP);
        mList = new ArrayList<>();
        mAdapter = new OrganizationAdapter(this, mList, mSelectBean);
        mAdapter.setOnItemClickListener(position -> {
            // The cast holds because getData fills mList only with OrganiziationBean items.
            OrganiziationBean.ItemsBean selectBeanItem = (OrganiziationBean.ItemsBean) mList.get(position);
            // A leaf does not open another screen; it posts the close event carrying the chosen
            // item.
            if (selectBeanItem.getIsLast() == 1) {
                RxBus.getDefault().post(new OrganizationCloseEvent(selectBeanItem));
            } else {
                IntentUtil.toOrganizationSelectActivity(this, RegisterActivity.REQUEST_ORGANIZATION, mSelectBean, selectBeanItem);
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A nested screen is titled with its parent's full name, and the top level with a fixed
        // title.
        setTitle(mUpBean == null ? "组织架构" : mUpBean.getFullName());
        select_item_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        select_item_recycler = (RecyclerView) findViewById(R.id.select_item_recycler);
        select_item_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down runs loadData(false) again, which repeats the request for the same
                // level.
                loadData(false);
            }
        });
        select_item_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        select_item_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        if (mUpBean != null) {
            getData(mUpBean.getId(), mUpBean.getLevel() + "");
        } else {
            // The top level is requested with a single-space id and level 0.
            getData(" ", 0 + "");
        }
    }

    private void getData(String id, String level) {
        HttpRequest.getDept(this, id, level, new ResponseSubscriber<OrganiziationBean>() {
            @Override
            public void onSuccess(@NonNull OrganiziationBean organiziationBean) {
                // The list is cleared before the reply is checked, so a null or empty reply
                // empties the screen.
                mList.clear();
                if (organiziationBean != null && organiziationBean.getItems() != null && organiziationBean.getItems().size() > 0) {
                    mList.addAll(organiziationBean.getItems());
                }
                mAdapter.notifyDataSetChanged();
                select_item_ptr.refreshComplete();
                if (mList.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the previous rows are kept, and the view shown depends on whether any
                // rows were loaded before.
                ToastUtil.showToast(msg);
                select_item_ptr.refreshComplete();
                if (mList.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
            }
        });
    }

    @Override
    protected void onEventMainThread(RxEvent event) {
        // Any OrganizationCloseEvent finishes this screen, whatever level posted it, so one leaf
        // click can close the whole chain of selection screens that receive it.
        if (event instanceof OrganizationCloseEvent) {
            finish();
        }
    }
}
