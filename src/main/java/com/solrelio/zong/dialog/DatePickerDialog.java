/*
 * Shows a date picker as wide as the screen and hands the chosen day to the listener as a
 * yyyy-MM-dd string. Callers may set a minimum date and a starting date before show(). Confirm
 * formats the picker's year, month and day through the shared formatter, and both buttons close
 * the dialog.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnPressEffectTouchListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择器dialog
 * <p>
 * Date picker dialog that returns the picked day as a yyyy-MM-dd string.
 */
public class DatePickerDialog extends BaseDialog {
    public static final String TAG = "DatePickerDialog";
    private DatePicker dialog_picker_date;
    private TextView dialog_picker_confirm_tv;
    private TextView dialog_picker_cancel_tv;
    private View date_picker_dialog_root_ll;
    /**
     * One formatter both formats the result and parses setCurrentDate input, so both use the same
     * yyyy-MM-dd pattern.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private OnConfirmClickListener mOnConfirmClickListener;

    DatePickerDialog(Activity activity) {
        super(activity, true);
    }

    public interface OnConfirmClickListener {
        void onConfirm(String date);
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext.getApplicationContext(), R.layout.dialog_date_picker, null);
        dialog_picker_date = (DatePicker) view.findViewById(R.id.dialog_picker_date);
        // Blocking focus on the picker's children keeps its inner fields from taking focus.
        dialog_picker_date.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        dialog_picker_confirm_tv = (TextView) view.findViewById(R.id.dialog_picker_confirm_tv);
        dialog_picker_cancel_tv = (TextView) view.findViewById(R.id.dialog_picker_cancel_tv);
        date_picker_dialog_root_ll = view.findViewById(R.id.date_picker_dialog_root_ll);
        date_picker_dialog_root_ll.getLayoutParams().width = DensityUtil.getScreenWidth();

        dialog_picker_confirm_tv.setOnClickListener(v -> {
            if (mOnConfirmClickListener != null) {
                Calendar c = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through.
                // The time of day stays as getInstance set it, but the pattern drops it.
                c.set(dialog_picker_date.getYear(), dialog_picker_date.getMonth(), dialog_picker_date.getDayOfMonth());
                mOnConfirmClickListener.onConfirm(mSimpleDateFormat.format(c.getTime()));
            }
            DatePickerDialog.this.dismiss();
        });
        dialog_picker_cancel_tv.setOnClickListener(v -> DatePickerDialog.this.dismiss());
        // Both buttons also get a press-effect touch listener on top of their click handlers.
        dialog_picker_confirm_tv.setOnTouchListener(new OnPressEffectTouchListener());
        dialog_picker_cancel_tv.setOnTouchListener(new OnPressEffectTouchListener());
        return view;
    }

    public DatePickerDialog setCurrentDate(String date) {
        // Input must match yyyy-MM-dd; otherwise the ParseException is printed and the picker
        // keeps its current date.
        try {
            Date d = mSimpleDateFormat.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            dialog_picker_date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return this;
    }

    public DatePickerDialog setMinDate(long date) {
        // The minimum is set 10000 ms, ten seconds, before the given time, so that moment itself
        // lies after the limit.
        dialog_picker_date.setMinDate(date - 10000L);
        return this;
    }

    public DatePickerDialog setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
        return this;
    }
}
