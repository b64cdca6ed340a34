/*
 * Shows a list of tappable text rows where one tap picks an item. getContentView keeps the row
 * container, addItem inflates one row per text, and addItems repeats that over an array. Each
 * row's click reports its position and text to the stored listener and then dismisses the dialog.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.R;

/**
 * 单选Dialog
 */

public class SingleChoiceDialog extends BaseDialog {

    private LinearLayout single_dialog_items_ll;
    private OnItemCheckListener mOnItemCheckListener;

    public SingleChoiceDialog(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_single_choice, null);
        // The container width is half of DensityUtil.getShortWidth(); for example, 720 gives 360
        // pixels.
        single_dialog_items_ll = view.findViewById(R.id.single_dialog_items_ll);
        //更改dialog布局大小
        single_dialog_items_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.5f);
        return view;
    }

    /**
     * 添加所有选项
     *
     * @param texts 选项文本
     */
    public SingleChoiceDialog addItems(String[] texts) {
        // A null array throws a NullPointerException here, and an empty one adds nothing.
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
    public SingleChoiceDialog addItem(String text) {
        View view = View.inflate(mContext.getApplicationContext(), R.layout.item_single_choice_dialog, null);
        view.setOnClickListener(v -> {
            // With no listener set, a tap neither reports anything nor dismisses the dialog.
            if (mOnItemCheckListener != null) {
                // The index is read at click time, so the first row added reports 0 and the second
                // reports 1.
                mOnItemCheckListener.onItemClick(single_dialog_items_ll.indexOfChild(v), text);
                dismiss();
            }
        });
        TextView textView = view.findViewById(R.id.item_single_dialog_tv);
        textView.setText(text);
        single_dialog_items_ll.addView(view);
        return this;
    }

    public interface OnItemCheckListener {
        void onItemClick(int position, String text);
    }

    public SingleChoiceDialog setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        mOnItemCheckListener = onItemCheckListener;
        return this;
    }
}
