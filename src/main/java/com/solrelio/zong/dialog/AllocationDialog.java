/*
 * A dialog that builds a list of choices at run time inside a RadioGroup and reports the user's
 * pick. In single mode each item is a RadioButton, and confirm passes the checked id to
 * OnConfirmClickListener. In multi mode each item is a CheckBox, and confirm passes every checked
 * position to OnMultiConfirmClickListener. addItem puts a divider before each button and derives
 * the button's id from the group's child count. The setters and addItem use views assigned in
 * getContentView, so they work only after that method has run.
 */
package com.solrelio.zong.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.qiao.util.ResUtil;
import com.solrelio.zong.R;

import java.util.ArrayList;

public class AllocationDialog extends BaseDialog {

    private LinearLayout allocation_dialog_root_ll;
    private TextView allocation_dialog_title_tv;
    private RadioGroup allocation_dialog_rg;
    private TextView allocation_dialog_cancel_tv;
    private TextView allocation_dialog_confirm_tv;
    /**
     * Set in the constructor; addItem reads it to choose the button type, so items added
     * afterwards follow the mode.
     */
    private boolean mMulti;
    private OnMultiConfirmClickListener mOnMultiConfirmClickListener;
    private AllocationDialog.OnConfirmClickListener mOnConfirmClickListener;

    public AllocationDialog(Activity context) {
        this(context, false);
    }

    public AllocationDialog(Activity context, boolean multi) {
        super(context);
        mMulti = multi;
    }

    @SuppressLint("ResourceType")
    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_allocation, null);
        allocation_dialog_root_ll = (LinearLayout) view.findViewById(R.id.allocation_dialog_root_ll);
        allocation_dialog_title_tv = (TextView) view.findViewById(R.id.allocation_dialog_title_tv);
        allocation_dialog_rg = (RadioGroup) view.findViewById(R.id.allocation_dialog_rg);
        allocation_dialog_cancel_tv = (TextView) view.findViewById(R.id.allocation_dialog_cancel_tv);
        allocation_dialog_confirm_tv = (TextView) view.findViewById(R.id.allocation_dialog_confirm_tv);
        allocation_dialog_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.8f);
        allocation_dialog_confirm_tv.setOnClickListener(v -> {
            // With nothing checked the handler returns before dismiss, so the dialog stays open;
            // with no listener set, this branch is skipped and the dialog closes.
            if (!mMulti && mOnConfirmClickListener != null) {
                int checkedRadioButtonId = allocation_dialog_rg.getCheckedRadioButtonId();
                if (checkedRadioButtonId == View.NO_ID) {
                    return;
                }
                mOnConfirmClickListener.onConfirm(checkedRadioButtonId);
            }
            // Multi mode reports even an empty list and then closes.
            if (mMulti && mOnMultiConfirmClickListener != null) {
                ArrayList<Integer> checkedIds = new ArrayList<>();
                // Dividers are plain Views and fail the instanceof test. Subtracting 1 turns the
                // 1-based id into a 0-based position: for items A, B, C with B checked, B's id 2
                // is reported as 1.
                for (int i = 0; i < allocation_dialog_rg.getChildCount(); i++) {
                    View childAt = allocation_dialog_rg.getChildAt(i);
                    if (childAt instanceof CheckBox) {
                        boolean checked = ((CheckBox) childAt).isChecked();
                        if (checked) {
                            checkedIds.add(childAt.getId() - 1);
                        }
                    }
                }
                mOnMultiConfirmClickListener.onConfirm(checkedIds);
            }
            dismiss();
        });
        // Cancel notifies the base class's cancel listener, if one is set, before closing.
        allocation_dialog_cancel_tv.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onCancel();
            }
            dismiss();
        });
        return view;
    }

    public AllocationDialog setTitle(String title) {
        allocation_dialog_title_tv.setText(title);
        return this;
    }

    public AllocationDialog addItem(String content) {
        return addItem(content, false);
    }

    public AllocationDialog addItem(String content, boolean selected) {
        // Each item, including the first, is preceded by a 1-pixel line, so the group always holds
        // pairs of divider and button.
        View lineView = new View(mContext.getApplicationContext());
        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineView.setLayoutParams(lineLP);
        lineView.setBackgroundResource(R.color.colorLine);
        allocation_dialog_rg.addView(lineView);
        CompoundButton radioButton;
        // CheckBoxes are not included in the RadioGroup's single-selection handling, so in multi
        // mode several items can be checked at once.
        if (mMulti) {
            radioButton = new CheckBox(mContext.getApplicationContext());
        } else {
            radioButton = new RadioButton(mContext.getApplicationContext());
        }
        Drawable drawable = ResUtil.getDrawable(R.drawable.selector_allocation_radio);
        int dimen = (int) ResUtil.getDimen(R.dimen.x45);
        // A square indicator of the x45 size is drawn at the left and replaces the default button
        // drawable, which is removed below.
        drawable.setBounds(0, 0, dimen, dimen);
        radioButton.setCompoundDrawables(drawable, null, null, null);
        LinearLayout.LayoutParams rbLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ResUtil.getDimen(R.dimen.y120));
        radioButton.setLayoutParams(rbLP);
        radioButton.setButtonDrawable(null);
        radioButton.setBackgroundResource(R.drawable.selector_press_effect);
        int riPadding = (int) ResUtil.getDimen(R.dimen.x20);
        radioButton.setCompoundDrawablePadding(riPadding);
        radioButton.setPadding(riPadding, 0, 0, 0);
        radioButton.setTextColor(ResUtil.getColor(R.color.colorTextDark));
        // The dimension is already in pixels, so the size is given as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ResUtil.getDimen(R.dimen.textSize42));
        radioButton.setText(content);
        allocation_dialog_rg.addView(radioButton);
        // After addView the child count is even, so halving it gives 1 for the first item, 2 for
        // the second, and so on. The id is set before setChecked so that the group records this id
        // as the checked one.
        radioButton.setId(allocation_dialog_rg.getChildCount() / 2);
        // In single mode, adding a later item with selected set to true unchecks any earlier
        // selected RadioButton.
        radioButton.setChecked(selected);
        return this;
    }

    /**
     * Uses a view assigned in getContentView, like setTitle and setCancelText.
     */
    public AllocationDialog setConfirmText(String text) {
        allocation_dialog_confirm_tv.setText(text);
        return this;
    }

    public AllocationDialog setCancelText(String text) {
        allocation_dialog_cancel_tv.setText(text);
        return this;
    }

    public AllocationDialog setOnConfirmClickListener(AllocationDialog.OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
        return this;
    }

    public AllocationDialog setOnMultiConfirmClickListener(OnMultiConfirmClickListener onMultiConfirmClickListener) {
        mOnMultiConfirmClickListener = onMultiConfirmClickListener;
        return this;
    }

    public interface OnConfirmClickListener {

        /**
         * 点击回调
         *
         * @param id id值 1,2,3...
         */
        void onConfirm(int id);
    }

    /**
     * The ids delivered here are 0-based item positions, one less than the 1-based ids that single
     * mode reports.
     */
    public interface OnMultiConfirmClickListener {

        /**
         * 多选模式时使用
         *
         * @param ids id集合
         */
        void onConfirm(ArrayList<Integer> ids);
    }

}
