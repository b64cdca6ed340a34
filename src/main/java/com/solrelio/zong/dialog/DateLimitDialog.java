/*
 * Dialog that lets the user pick one of three limit options; the second option carries a date
 * chosen through DatePickerDialog. The picked date, or one preset through check(), is kept in
 * mDate and shown as the second button's label. Confirm reports the option number 1 to 3 together
 * with mDate, while cancel forwards to the cancel listener from BaseDialog. Both buttons close the
 * dialog, except when confirm finds nothing checked or the second option has no date.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;

public class DateLimitDialog extends BaseDialog {
    private LinearLayout date_limit_dialog_root_ll;
    private TextView date_limit_dialog_title_tv;
    private RadioGroup date_limit_dialog_rg;
    private RadioButton date_limit_dialog_radio_1;
    private RadioButton date_limit_dialog_radio_2;
    private RadioButton date_limit_dialog_radio_3;
    private TextView date_limit_dialog_cancel_tv;
    private TextView date_limit_dialog_confirm_tv;
    private OnConfirmClickListener mOnConfirmClickListener;
    /**
     * Date string of the second option, null until it is picked in DatePickerDialog or preset by
     * check(); it is not cleared when another option is chosen.
     */
    private String mDate;

    public DateLimitDialog(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_date_limit, null);
        date_limit_dialog_root_ll = (LinearLayout) view.findViewById(R.id.date_limit_dialog_root_ll);
        date_limit_dialog_title_tv = (TextView) view.findViewById(R.id.date_limit_dialog_title_tv);
        date_limit_dialog_rg = (RadioGroup) view.findViewById(R.id.date_limit_dialog_rg);
        date_limit_dialog_radio_1 = (RadioButton) view.findViewById(R.id.date_limit_dialog_radio_1);
        date_limit_dialog_radio_2 = (RadioButton) view.findViewById(R.id.date_limit_dialog_radio_2);
        date_limit_dialog_radio_3 = (RadioButton) view.findViewById(R.id.date_limit_dialog_radio_3);
        date_limit_dialog_cancel_tv = (TextView) view.findViewById(R.id.date_limit_dialog_cancel_tv);
        date_limit_dialog_confirm_tv = (TextView) view.findViewById(R.id.date_limit_dialog_confirm_tv);
        // Dialog width is 70 percent of the value from DensityUtil.getShortWidth, so 1080 becomes
        // 756.
        date_limit_dialog_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.7f);
        Drawable radio1Icon = ResUtil.getDrawable(R.drawable.selector_allocation_radio);
        Drawable radio2Icon = ResUtil.getDrawable(R.drawable.selector_allocation_radio);
        Drawable radio3Icon = ResUtil.getDrawable(R.drawable.selector_allocation_radio);
        // setCompoundDrawables draws with the bounds already on each drawable, so all three get
        // explicit square bounds of this size.
        int size = (int) ResUtil.getDimen(R.dimen.x45);
        radio1Icon.setBounds(0, 0, size, size);
        radio2Icon.setBounds(0, 0, size, size);
        radio3Icon.setBounds(0, 0, size, size);
        date_limit_dialog_radio_1.setCompoundDrawables(radio1Icon, null, null, null);
        date_limit_dialog_radio_2.setCompoundDrawables(radio2Icon, null, null, null);
        date_limit_dialog_radio_3.setCompoundDrawables(radio3Icon, null, null, null);

        date_limit_dialog_radio_2.setOnClickListener(v -> {
            // Each tap on the second option opens a fresh picker whose minimum is the current
            // time, so past days cannot be chosen.
            DatePickerDialog dialog = new DatePickerDialog(mContext)
                    .setMinDate(System.currentTimeMillis())
                    .setOnConfirmClickListener(date -> {
                        mDate = date;
                        date_limit_dialog_radio_2.setText(date);
                    });
            // When a date was picked before, the picker reopens on that date rather than today.
            if (mDate != null) {
                dialog.setCurrentDate(mDate);
            }
            dialog.show();
        });

        date_limit_dialog_confirm_tv.setOnClickListener(v -> {
            int whichLimit = 0;
            int checkedRadioButtonId = date_limit_dialog_rg.getCheckedRadioButtonId();
            // With no option checked the tap does nothing and the dialog stays open.
            if (checkedRadioButtonId == View.NO_ID) {
                return;
            } else if (checkedRadioButtonId == R.id.date_limit_dialog_radio_1) {
                whichLimit = 1;
            } else if (checkedRadioButtonId == R.id.date_limit_dialog_radio_2) {
                whichLimit = 2;
                // The second option needs a date; without one, a toast asks the user to pick it
                // and the dialog stays open.
                if (mDate == null) {
                    ToastUtil.showToast("请选择日期");
                    return;
                }
            } else if (checkedRadioButtonId == R.id.date_limit_dialog_radio_3) {
                whichLimit = 3;
            }
            if (mOnConfirmClickListener != null) {
                // mDate is passed for every option, so for options 1 and 3 it may still hold an
                // earlier date or be null.
                mOnConfirmClickListener.onConfirm(whichLimit, mDate);
            }
            DateLimitDialog.this.dismiss();
        });

        date_limit_dialog_cancel_tv.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onCancel();
            }
            DateLimitDialog.this.dismiss();
        });
        return view;
    }

    public DateLimitDialog setTitle(String title) {
        date_limit_dialog_title_tv.setText(title);
        return this;
    }

    /**
     * Preselects an option using the same numbers onConfirm reports; any other number leaves the
     * group as it is. Only option 2 uses extra, as both its label and mDate.
     */
    public DateLimitDialog check(int whichLimit, String extra) {
        if (whichLimit == 1) {
            date_limit_dialog_rg.check(R.id.date_limit_dialog_radio_1);
        } else if (whichLimit == 2) {
            date_limit_dialog_rg.check(R.id.date_limit_dialog_radio_2);
            date_limit_dialog_radio_2.setText(extra);
            mDate = extra;
        } else if (whichLimit == 3) {
            date_limit_dialog_rg.check(R.id.date_limit_dialog_radio_3);
        }
        return this;
    }

    public DateLimitDialog setConfirmText(String text) {
        date_limit_dialog_confirm_tv.setText(text);
        return this;
    }

    public DateLimitDialog setCancelText(String text) {
        date_limit_dialog_cancel_tv.setText(text);
        return this;
    }

    public interface OnConfirmClickListener {
        void onConfirm(int whichLimit, String extra);
    }

    public DateLimitDialog setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
        return this;
    }
}
