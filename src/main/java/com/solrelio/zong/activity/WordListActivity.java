/*
 * Shows a paged list of word items fetched with HttpRequest.searchSuggest, with pull-to-refresh
 * and load-more on scroll. Both triggers set mIsRefresh and then call loadData, which works out
 * the page number from how many items mList already holds. A successful response replaces or
 * extends mList, and a failure shows a toast and marks the footer as failed. The adapter is built
 * in initData over the same mList and is attached to the RecyclerView in initViews, so initData
 * must have run before initViews.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.WordListAdapter;
import com.solrelio.zong.listener.OnRecyclerScrollListener;
import com.solrelio.zong.model.http.WordBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

public class WordListActivity extends BaseActivity {
    private PtrRefreshLayout word_list_ptr;
    private RecyclerView word_list_recycler;
    private ArrayList<WordBean.ItemsBean> mList;
    private WordListAdapter mAdapter;
    /**
     * True for a pull-to-refresh load and false for a load-more; the response callback reads it
     * again when the result arrives.
     */
    private boolean mIsRefresh;
    public static final int PAGE_SIZE = 20;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_word_list);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        // The adapter holds this same mList, so items added or cleared below appear once the
        // adapter is notified; a profile click opens the profile screen with the item id, and the
        // other click only shows a toast.
        mAdapter = new WordListAdapter(getApplicationContext(), mList, id -> IntentUtil.toProfileActivity(WordListActivity.this, id), position -> ToastUtil.showToast("程序猿加班加点开发中"));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("监控留言区");
        word_list_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        word_list_recycler = (RecyclerView) findViewById(R.id.word_list_recycler);

        word_list_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mIsRefresh = true;
                loadData(false);
            }
        });
        word_list_recycler.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                mIsRefresh = false;
                loadData(false);
            }
        });

        word_list_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        word_list_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // On load-more, a size that is not a multiple of PAGE_SIZE means the last page came back
        // short, so nothing is requested; for example 45 items gives 45 % 20 = 5, which shows the
        // no-more footer. An empty list (0 % 20 = 0) still requests a page.
        if (!mIsRefresh && mList.size() % PAGE_SIZE != 0) {
            mAdapter.footerNoMoreData();
        } else {
            // Load-more asks for the page after the full pages already held; for example 40 items
            // gives 40 / 20 + 1 = 3.
            int pageNo = mIsRefresh ? 1 : (mList.size() / PAGE_SIZE + 1);
            HttpRequest.searchSuggest(this, pageNo, PAGE_SIZE, new ResponseSubscriber<WordBean>() {
                @Override
                public void onSuccess(@NonNull WordBean wordBean) {
                    // The list is cleared only when the response arrives, so the old rows stay on
                    // screen while a refresh is in flight.
                    if (mIsRefresh) {
                        mList.clear();
                    }
                    if (wordBean != null && wordBean.items != null) {
                        mList.addAll(wordBean.items);
                    }
                    // Stops the pull-to-refresh indicator for both refresh and load-more results.
                    word_list_ptr.refreshComplete();
                    mAdapter.footerLoadCompleted();
                    if (mList.size() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(msg);
                    word_list_ptr.refreshComplete();
                    mAdapter.footerFailed();
                    // The failed view replaces the list only when there is nothing to show;
                    // otherwise the rows already loaded stay visible.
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
