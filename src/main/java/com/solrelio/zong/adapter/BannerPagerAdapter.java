/*
 * Shows banner pictures in a ViewPager that seems endless: the page count is huge, and each page
 * makes a new Fresco view for the banner at position modulo the list size. Removed pages are
 * simply taken out of the container. Taps report the banner's index in the list, not the page
 * number, so callers can index their own list with it.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.DensityUtil;
import com.qiao.util.FrescoUtil;
import com.solrelio.zong.listener.OnItemClickListener;
import com.solrelio.zong.model.http.BannerBean;

import java.util.ArrayList;

/**
 * Endless banner pager: page i shows banner i % size, and a tap reports that banner's position.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<BannerBean> mList;
    private OnItemClickListener mOnItemClickListener;

    public BannerPagerAdapter(Context context, ArrayList<BannerBean> list, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // An empty list gives no pages at all, so instantiateItem never takes a modulo by zero.
        return mList.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, page 7 shows banner 7 % 3 = 1.
        int index = position % mList.size();
        SimpleDraweeView view = new SimpleDraweeView(mContext);
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // The banner box is the screen width by half of it (HomeActivity).
        FrescoUtil.display(view, mList.get(index).picture_url, DensityUtil.getScreenWidth(), DensityUtil.getScreenWidth() / 2);
        // The lambda captures the banner index, so a tap on page 7 reports 1.
        view.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(index);
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt after notifyDataSetChanged, so a reloaded list shows its new pictures.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
