/*
 * Shows three fragment pages in a ViewPager and keeps them in step with a RadioGroup of three tabs
 * and a title TextView. initData builds the pager adapter once. initViews binds the views, sizes
 * the tab icons, then links the two controls both ways: a checked tab moves the pager, and a
 * settled swipe checks the matching tab. Page indexes 0, 1 and 2 map to the live, common and mine
 * tabs in both listeners and in the fragment list order.
 */
package com.solrelio.zong.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.FragmentPagerAdapter;
import com.solrelio.zong.fragment.BaseFragment;
import com.solrelio.zong.fragment.LiveCommonFragment;
import com.solrelio.zong.fragment.LiveListFragment;
import com.solrelio.zong.fragment.LiveMineFragment;

import java.util.ArrayList;

/**
 * 直播列表页面
 */
public class LiveListActivity extends BaseActivity {

    private TextView live_list_title_tv;
    private ViewPager live_list_pager;
    private RadioGroup live_list_rg;
    private RadioButton live_list_live_rb;
    private RadioButton live_list_common_rb;
    private RadioButton live_list_mine_rb;
    /**
     * Built in initData and given to the pager at the end of initViews, so initData is expected to
     * have run before initViews.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_live_list);
    }

    @Override
    protected void initData() {
        // The null check keeps the first adapter and its fragments if initData runs again.
        if (mFragmentPagerAdapter == null) {
            // The order of this list fixes the page indexes that both tab listeners rely on.
            ArrayList<BaseFragment> fragments = new ArrayList<>();
            fragments.add(new LiveListFragment());
            fragments.add(new LiveCommonFragment());
            fragments.add(new LiveMineFragment());
            mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        live_list_title_tv = (TextView) findViewById(R.id.live_list_title_tv);
        live_list_pager = (ViewPager) findViewById(R.id.live_list_pager);
        live_list_rg = (RadioGroup) findViewById(R.id.live_list_rg);
        live_list_live_rb = (RadioButton) findViewById(R.id.live_list_live_rb);
        live_list_common_rb = (RadioButton) findViewById(R.id.live_list_common_rb);
        live_list_mine_rb = (RadioButton) findViewById(R.id.live_list_mine_rb);

        // setCompoundDrawables draws with each drawable's own bounds, so each icon gets an
        // explicit square shifted down by top; if dip2px(8) returns 16 and dip2px(40) returns 80,
        // the bounds are (0, 16, 80, 96).
        int top = DensityUtil.dip2px(8);
        int size = DensityUtil.dip2px(40);
        Drawable liveDrawable = ResUtil.getDrawable(R.drawable.selector_live_list_live_tab);
        liveDrawable.setBounds(0, top, size, top + size);
        live_list_live_rb.setCompoundDrawables(null, liveDrawable, null, null);
        Drawable commonDrawable = ResUtil.getDrawable(R.drawable.selector_live_list_common_tab);
        commonDrawable.setBounds(0, top, size, top + size);
        live_list_common_rb.setCompoundDrawables(null, commonDrawable, null, null);
        Drawable mineDrawable = ResUtil.getDrawable(R.drawable.selector_live_list_mine_tab);
        mineDrawable.setBounds(0, top, size, top + size);
        live_list_mine_rb.setCompoundDrawables(null, mineDrawable, null, null);

        // Passing false to setCurrentItem jumps to the page without a scroll animation, and the
        // title changes with it.
        live_list_rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.live_list_live_rb) {
                live_list_pager.setCurrentItem(0, false);
                live_list_title_tv.setText("实时频道");
            } else if (checkedId == R.id.live_list_common_rb) {
                live_list_pager.setCurrentItem(1, false);
                live_list_title_tv.setText("公共资源");
            } else if (checkedId == R.id.live_list_mine_rb) {
                live_list_pager.setCurrentItem(2, false);
                live_list_title_tv.setText("我的资源");
            }
        });
        // With three pages, a limit of 3 keeps every fragment alive instead of recreating it on a
        // swipe.
        live_list_pager.setOffscreenPageLimit(3);
        // Waiting for SCROLL_STATE_IDLE makes the tab follow only the page a swipe settles on, not
        // pages passed mid-scroll. Calling check fires the listener above, which sets the same
        // page again and refreshes the title.
        live_list_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = live_list_pager.getCurrentItem();
                    if (currentItem == 0) {
                        live_list_rg.check(R.id.live_list_live_rb);
                    } else if (currentItem == 1) {
                        live_list_rg.check(R.id.live_list_common_rb);
                    } else if (currentItem == 2) {
                        live_list_rg.check(R.id.live_list_mine_rb);
                    }
                }
            }
        });
        // The adapter is attached only after both listeners are in place.
        live_list_pager.setAdapter(mFragmentPagerAdapter);
    }
}
