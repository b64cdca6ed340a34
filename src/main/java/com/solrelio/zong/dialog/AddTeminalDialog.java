/*
 * A dialog that asks for a terminal name and number and passes both strings, unchanged, to its own
 * OnConfirmClickListener. Nothing is stored here. Either field left empty shows a toast and keeps
 * the dialog open, while a filled-in pair is delivered and the dialog closes. Pressing Enter or
 * Done in the number field runs the same confirm handling.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;

public class AddTeminalDialog extends BaseDialog {
    /**
     * This listener is separate from any listener the base dialog holds; only this one receives
     * the name and number.
     */
    private AddTeminalDialog.OnConfirmClickListener onConfirmClickListener;

    public AddTeminalDialog(Activity context) {
        super(context);
        showSoftInput();
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_addteminal, null);
        LinearLayout dialog_temimal_root_ll = (LinearLayout) view.findViewById(R.id.dialog_temimal_root_ll);
        EditText dialog_temimal_name_et = (EditText) view.findViewById(R.id.dialog_temimal_name_et);
        EditText dialog_temimal_num_et = (EditText) view.findViewById(R.id.dialog_temimal_num_et);
        TextView dialog_setting2_cancel_tv = (TextView) view.findViewById(R.id.dialog_setting2_cancel_tv);
        TextView dialog_setting2_confirm_tv = (TextView) view.findViewById(R.id.dialog_setting2_confirm_tv);
        // The root width is 0.8 times DensityUtil.getShortWidth(), so 1080 gives 864.
        dialog_temimal_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.8f);
        dialog_setting2_cancel_tv.setOnClickListener(v -> dismiss());
        dialog_setting2_confirm_tv.setOnClickListener(v -> {
            final String name = dialog_temimal_name_et.getText().toString();
            final String num = dialog_temimal_num_et.getText().toString();
            //判断终端名和终端号是否为空
            if (TextUtil.isEmpty(name)) {
                ToastUtil.showToast("请输入终端名");
                return;
            }
            if (TextUtil.isEmpty(num)) {
                ToastUtil.showToast("请输入终端号");
                return;
            }

            // The listener is optional; without one the entered values are dropped and the dialog
            // still closes.
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onConfirm(name, num);
            }
            dismiss();
        });
        // event is null for plain IME actions, so it is checked before use; returning false keeps
        // the editor's own handling as well.
        dialog_temimal_num_et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                dialog_setting2_confirm_tv.callOnClick();
            }
            return false;
        });
        return view;
    }

    /**
     * The listener is read when confirm is clicked, so it can be set any time before that;
     * returning this allows chaining after construction.
     */
    public AddTeminalDialog setOnConfirmClickListener(AddTeminalDialog.OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
        return this;
    }

    public interface OnConfirmClickListener {

        /**
         * 点击确定回调
         */
        void onConfirm(String name, String num);
    }
}
