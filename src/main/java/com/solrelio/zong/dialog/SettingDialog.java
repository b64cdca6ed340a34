/*
 * Shows an editor for the saved p-IP host and requests the soft keyboard from the constructor.
 * getContentView fills the field from NetworkConfig.getPHost. The confirm button checks that the
 * text is non-empty and a valid host, then saves it with NetworkConfig.savePHost and closes. Any
 * failure shows a toast and keeps the dialog open, and the keyboard's Done or Enter key reuses the
 * confirm handler.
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
import com.solrelio.zong.net.NetworkConfig;

/**
 * 设置Dialog(设置P-IP)
 */

public class SettingDialog extends BaseDialog {

    public SettingDialog(Activity context) {
        super(context);
        showSoftInput();
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_setting, null);
        LinearLayout dialog_setting2_root_ll = view.findViewById(R.id.dialog_setting2_root_ll);
        EditText dialog_setting2_pip_et = view.findViewById(R.id.dialog_setting2_pip_et);
        TextView dialog_setting2_cancel_tv = view.findViewById(R.id.dialog_setting2_cancel_tv);
        TextView dialog_setting2_confirm_tv = view.findViewById(R.id.dialog_setting2_confirm_tv);
        //更改dialog布局大小
        dialog_setting2_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.8f);
        //获取历史保存的PIP
        dialog_setting2_pip_et.setText(NetworkConfig.getPHost());
        // Puts the cursor after the loaded host so typing appends to it.
        dialog_setting2_pip_et.setSelection(dialog_setting2_pip_et.length());
        dialog_setting2_cancel_tv.setOnClickListener(v -> dismiss());
        dialog_setting2_confirm_tv.setOnClickListener(v -> {
            String phost = dialog_setting2_pip_et.getText().toString();
            // The checks run in order and return early, so nothing is saved unless both pass.
            if (TextUtil.isEmpty(phost)) {
                ToastUtil.showToast("请输入p-IP地址");
                return;
            }
            if (!TextUtil.isValidateHost(phost)) {
                ToastUtil.showToast("不合法的p-IP地址");
                return;
            }
            ToastUtil.showToast("已保存");
            NetworkConfig.savePHost(phost);
            dismiss();
        });
        dialog_setting2_pip_et.setOnEditorActionListener((v, actionId, event) -> {
            // IME actions may arrive with a null event, hence the null check; && binds tighter
            // than ||, so either Done or an Enter key event triggers confirm.
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                dialog_setting2_confirm_tv.callOnClick();
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });
        return view;
    }
}
