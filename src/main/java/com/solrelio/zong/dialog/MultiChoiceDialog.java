/*
 * Builds a checkbox list dialog whose rows are added after the content view exists. getContentView
 * inflates the layout and keeps the item container, and each addItem call fills it with one
 * inflated checkbox row. Every row reads the listener only when it is toggled, so
 * setOnItemCheckListener may be called before or after items are added.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.R;

/**
 * 多选Dialog
 */

public class MultiChoiceDialog extends BaseDialog {

    private LinearLayout multi_dialog_items_ll;
    private OnItemCheckListener mOnItemCheckListener;

    public MultiChoiceDialog(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_multi_choice, null);
        // The container width is half of DensityUtil.getShortWidth(); for example, 1080 gives 540
        // pixels.
        multi_dialog_items_ll = view.findViewById(R.id.multi_dialog_items_ll);
        //更改dialog布局大小
        multi_dialog_items_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.5f);
        return view;
    }

    /**
     * 添加选项
     *
     * @param text          选项文本
     * @param defaultChoice 该选项是否默认选中
     */
    public MultiChoiceDialog addItem(String text, boolean defaultChoice) {
        View view = View.inflate(mContext.getApplicationContext(), R.layout.item_multi_choice_dialog, null);
        CheckBox checkBox = view.findViewById(R.id.item_multi_dialog_cb);
        checkBox.setText(text);
        // The default state is set before the listener is attached, so it does not fire
        // onItemClick.
        checkBox.setChecked(defaultChoice);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mOnItemCheckListener != null) {
                // The position is looked up at toggle time, so it is the row's current index in
                // the container.
                mOnItemCheckListener.onItemClick(multi_dialog_items_ll.indexOfChild(view), isChecked);
            }
        });
        multi_dialog_items_ll.addView(view);
        return this;
    }

    public interface OnItemCheckListener {
        void onItemClick(int position, boolean isChecked);
    }

    public MultiChoiceDialog setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        mOnItemCheckListener = onItemCheckListener;
        return this;
    }
}
