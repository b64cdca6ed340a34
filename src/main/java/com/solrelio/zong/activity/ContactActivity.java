/*
 * Hosts three tabs (call records, contacts and dial pad) as fragments in a ViewPager that is kept
 * in step with a RadioGroup of tab buttons. initData reads the starting page from the INTENT_PAGE
 * extra and builds the pager adapter. initViews binds the views and finally checks the starting
 * tab, which moves the pager and sets the title through the checked-change listener. Swipes work
 * the other way: once the pager settles, the page listener checks the matching radio button, which
 * in turn updates the title.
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
import com.solrelio.zong.fragment.CallRecordsFragment;
import com.solrelio.zong.fragment.ContactFragment;
import com.solrelio.zong.fragment.DialPadFragment;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.util.IntentUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 首页-联系人
 * 通话记录
 * 通讯录
 * 拨号盘
 */

public class ContactActivity extends BaseActivity {

    /**
     * Source-only annotation declared without elements; the page values themselves are the int
     * constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Page {
    }

    /**
     * Page indices, which must match the order the fragments are added in initData, because they
     * are passed straight to setCurrentItem and compared with getCurrentItem.
     */
    public static final int PAGE_CALL_RECORD = 0;
    public static final int PAGE_CONTACT = 1;
    public static final int PAGE_DIAL_PAD = 2;
    /**
     * Intent extra key holding one of the PAGE_ values.
     */
    public static final String INTENT_PAGE = "INTENT_PAGE";

    private TextView contact_title_tv;
    private ViewPager contact_pager;
    private RadioGroup contact_rg;
    private RadioButton contact_call_records_rb, contact_contact_rb, contact_dial_pad_rb;
    private TextView myterminal_button_tv;
    private int mPage;
    private FragmentPagerAdapter mFragmentPagerAdapter;


    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_contact);
    }


    @Override
    protected void initData() {
        // With no extra, mPage is PAGE_CONTACT (1).
        mPage = getIntent().getIntExtra(INTENT_PAGE, PAGE_CONTACT);

        // The null check builds the fragments and the adapter only once per instance, even if
        // initData runs again.
        if (mFragmentPagerAdapter == null) {
            ArrayList<BaseFragment> fragments = new ArrayList<>();
            CallRecordsFragment callRecordsFragment = new CallRecordsFragment();
            ContactFragment contactFragment = new ContactFragment();
            DialPadFragment dialPadFragment = new DialPadFragment();
            // The add order sets the page indices: call records at 0, contacts at 1 and dial pad
            // at 2.
            fragments.add(callRecordsFragment);
            fragments.add(contactFragment);
            fragments.add(dialPadFragment);
            mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        }
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        contact_title_tv = (TextView) findViewById(R.id.contact_title_tv);
        contact_pager = (ViewPager) findViewById(R.id.contact_pager);
        contact_rg = (RadioGroup) findViewById(R.id.contact_rg);
        contact_call_records_rb = (RadioButton) findViewById(R.id.contact_call_records_rb);
        contact_contact_rb = (RadioButton) findViewById(R.id.contact_contact_rb);
        contact_dial_pad_rb = (RadioButton) findViewById(R.id.contact_dial_pad_rb);
        myterminal_button_tv = (TextView) findViewById(R.id.myterminal_button_tv);
        myterminal_button_tv.setOnTouchListener(new OnPressEffectTouchListener());
        myterminal_button_tv.setOnClickListener(v -> IntentUtil.toMyTerminalActivity(this, false));

        int paddingTop = DensityUtil.dip2px(8);
        int drawableSize = DensityUtil.dip2px(40);
        Drawable callRecordsDrawable = ResUtil.getDrawable(R.drawable.selector_call_records_tab);
        // The bounds run from paddingTop to drawableSize + paddingTop, so each icon is
        // drawableSize square and sits paddingTop lower; setCompoundDrawables draws with the
        // bounds already set, which is why setBounds comes first.
        callRecordsDrawable.setBounds(0, paddingTop, drawableSize, drawableSize + paddingTop);  //设置图片的大小
        contact_call_records_rb.setCompoundDrawables(null, callRecordsDrawable, null, null);
        Drawable contactDrawable = ResUtil.getDrawable(R.drawable.selector_contact_tab);
        contactDrawable.setBounds(0, paddingTop, drawableSize, drawableSize + paddingTop);  //设置图片的大小
        contact_contact_rb.setCompoundDrawables(null, contactDrawable, null, null);
        Drawable dialPadDrawable = ResUtil.getDrawable(R.drawable.selector_dial_pad_tab);
        dialPadDrawable.setBounds(0, paddingTop, drawableSize, drawableSize + paddingTop);  //设置图片的大小
        contact_dial_pad_rb.setCompoundDrawables(null, dialPadDrawable, null, null);

        // A tab tap switches pages without animation and sets the matching title; any other
        // checked id leaves both unchanged.
        contact_rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.contact_call_records_rb) {
                contact_pager.setCurrentItem(PAGE_CALL_RECORD, false);
                contact_title_tv.setText("通话记录");
            } else if (checkedId == R.id.contact_contact_rb) {
                contact_pager.setCurrentItem(PAGE_CONTACT, false);
                contact_title_tv.setText("通讯录");
            } else if (checkedId == R.id.contact_dial_pad_rb) {
                contact_pager.setCurrentItem(PAGE_DIAL_PAD, false);
                contact_title_tv.setText("拨号盘");
            }

        });
        // With three pages, a limit of 3 keeps the two pages not on screen alive, so switching
        // tabs does not recreate their fragments.
        contact_pager.setOffscreenPageLimit(3);
        contact_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Syncs only once scrolling has stopped, so the tab changes once per swipe rather
                // than during the drag; the check fires the listener above, which sets the title
                // and selects the page already showing.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = contact_pager.getCurrentItem();
                    if (position == PAGE_CALL_RECORD) {
                        contact_rg.check(R.id.contact_call_records_rb);
                    } else if (position == PAGE_CONTACT) {
                        contact_rg.check(R.id.contact_contact_rb);
                    } else if (position == PAGE_DIAL_PAD) {
                        contact_rg.check(R.id.contact_dial_pad_rb);
                    }
                }
            }
        });
        // The adapter must be set before the tab check below, since setCurrentItem has no effect
        // on a ViewPager that has no adapter.
        contact_pager.setAdapter(mFragmentPagerAdapter);

        // The check fires the checked-change listener, which moves the pager and sets the title;
        // an mPage outside 0 to 2 checks nothing, leaving page 0 with the layout's default title.
        if (mPage == PAGE_CALL_RECORD) {
            contact_rg.check(R.id.contact_call_records_rb);
        } else if (mPage == PAGE_CONTACT) {
            contact_rg.check(R.id.contact_contact_rb);
        } else if (mPage == PAGE_DIAL_PAD) {
            contact_rg.check(R.id.contact_dial_pad_rb);
        }
    }

}
