/*
 * Shows a single-choice list built in code, with a one-pixel divider between rows. getContentView
 * keeps the container. Each addItem call first adds a divider when the container already has
 * children, then adds a centred text row styled from resources. Clicking a row dismisses the
 * dialog and then reports the row's item position and text to the listener set by
 * setOnItemCheckListener.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.qiao.util.ResUtil;
import com.solrelio.zong.R;

/**
 * 单选Dialog
 */

public class SingleChoiceDialog2 extends BaseDialog {

    private LinearLayout single_dialog_items_ll;
    private OnItemCheckListener mOnItemCheckListener;

    public SingleChoiceDialog2(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_single_choice_2, null);
        // The container width is half of DensityUtil.getShortWidth(); for example, 1080 gives 540
        // pixels.
        single_dialog_items_ll = view.findViewById(R.id.single_dialog_2_items_ll);
        //更改dialog布局大小
        single_dialog_items_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.5f);
        return view;
    }

    /**
     * 添加所有选项
     *
     * @param texts 选项文本
     */
    public SingleChoiceDialog2 addItems(String[] texts) {
        for (String text : texts) {
            addItem(text);
        }
        return this;
    }

    /**
     * 添加选项
     *
     * @param text 选项文本
     */
    public SingleChoiceDialog2 addItem(String text) {
        // The first item gets no divider, so dividers only ever sit between items.
        if (single_dialog_items_ll.getChildCount() > 0) {
            View view = new View(mContext.getApplicationContext());
            // The divider spans the width and is 1 pixel high.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view.setBackgroundColor(ResUtil.getColor(R.color.colorLine));
            single_dialog_items_ll.addView(view);
        }
        TextView textView = new TextView(mContext.getApplicationContext());
        // Row height and text size come from dimension resources and are applied in raw pixels.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ResUtil.getDimen(R.dimen.y120)));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimen(R.dimen.textSize40));
        textView.setTextColor(ResUtil.getColor(R.color.colorTextDark));
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.selector_press_effect);
        textView.setOnClickListener(v -> {
            // Dismissing comes first, so the dialog closes even when no listener is set.
            dismiss();
            if (mOnItemCheckListener != null) {
                // Children alternate item, divider, item, so an item's child index is twice its
                // position: the third item sits at index 4, and 4 / 2 gives 2.
                mOnItemCheckListener.onItemClick(single_dialog_items_ll.indexOfChild(v) / 2, textView.getText().toString());
            }
        });
        single_dialog_items_ll.addView(textView);
        return this;
    }

    public interface OnItemCheckListener {
        void onItemClick(int position, String text);
    }

    public SingleChoiceDialog2 setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        mOnItemCheckListener = onItemCheckListener;
        return this;
    }
}
