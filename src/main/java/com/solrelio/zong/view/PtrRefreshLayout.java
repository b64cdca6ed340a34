/*
 * Every constructor installs the library's classic header as both the header view and a UI
 * handler, so layouts need no extra setup for it.
 */
package com.solrelio.zong.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新布局：PtrFrameLayout 加上默认的下拉头部
 */
public class PtrRefreshLayout extends PtrFrameLayout {

    public PtrRefreshLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    // The header is added before the XML children, so the inflated content becomes the second child.
    private void initHeader() {
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        setHeaderView(header);
        // Without this registration the header would be shown but would not react to pull or
        // refresh state changes.
        addPtrUIHandler(header);
    }
}
