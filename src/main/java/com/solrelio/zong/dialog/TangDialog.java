/*
 * Edits the saved IP, port and push port, any of which may be left blank. getContentView loads the
 * values from NetworkConfig and treats a stored port of 0 as unset, leaving its field empty. The
 * confirm button validates the three fields in order and stops with a toast at the first bad one.
 * When all pass, it saves all three and closes; a blank port is stored as 0 and a blank IP as
 * empty text. Done or Enter on the push port field reuses the confirm handler.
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
 * 设置Dialog(设置IP和端口)
 */

public class TangDialog extends BaseDialog {

    private EditText dialog_tang_ip_et;
    private TextView dialog_tang_ip_tv;
    private EditText dialog_tang_port_et;
    private TextView dialog_tang_port_tv;
    private EditText dialog_tang_push_port_et;
    private TextView dialog_tang_push_port_tv;
    private TextView dialog_tang_cancel_tv;
    private TextView dialog_tang_confirm_tv;
    private LinearLayout dialog_tang_root_ll;

    public TangDialog(Activity context) {
        super(context);
        showSoftInput();
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_tang, null);
        // The root is later sized to 0.8 of DensityUtil.getShortWidth(); for example, 1080 gives
        // 864 pixels.
        dialog_tang_root_ll = view.findViewById(R.id.dialog_tang_root_ll);
        dialog_tang_ip_tv = view.findViewById(R.id.dialog_tang_ip_tv);
        dialog_tang_ip_et = view.findViewById(R.id.dialog_tang_ip_et);
        dialog_tang_port_tv = view.findViewById(R.id.dialog_tang_port_tv);
        dialog_tang_port_et = view.findViewById(R.id.dialog_tang_port_et);
        dialog_tang_push_port_tv = view.findViewById(R.id.dialog_tang_push_port_tv);
        dialog_tang_push_port_et = view.findViewById(R.id.dialog_tang_push_port_et);
        dialog_tang_cancel_tv = view.findViewById(R.id.dialog_tang_cancel_tv);
        dialog_tang_confirm_tv = view.findViewById(R.id.dialog_tang_confirm_tv);
        //更改dialog布局大小
        dialog_tang_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.8f);
        dialog_tang_ip_et.setText(NetworkConfig.getWIP());
        int port = NetworkConfig.getWPort();
        // Ports of 0 are skipped, so an unset port shows an empty field rather than 0.
        if (port != 0) {
            dialog_tang_port_et.setText(String.valueOf(port));
        }
        int pushPort = NetworkConfig.getWPushPort();
        if (pushPort != 0) {
            dialog_tang_push_port_et.setText(String.valueOf(pushPort));
        }
        // Each cursor goes to the end of its loaded text.
        dialog_tang_ip_et.setSelection(dialog_tang_ip_et.length());
        dialog_tang_port_et.setSelection(dialog_tang_port_et.length());
        dialog_tang_push_port_et.setSelection(dialog_tang_push_port_et.length());
        dialog_tang_cancel_tv.setOnClickListener(v -> dismiss());
        dialog_tang_confirm_tv.setOnClickListener(v -> {
            String ip = dialog_tang_ip_et.getText().toString();
            // An empty IP passes; only non-empty text must satisfy isValidateIP.
            if (!TextUtil.isEmpty(ip) && !TextUtil.isValidateIP(ip)) {
                ToastUtil.showToast("不合法的IP地址");
                return;
            }
            String portText = dialog_tang_port_et.getText().toString();
            if (!TextUtil.isEmpty(portText) && !TextUtil.isValidatePort(portText)) {
                ToastUtil.showToast("不合法的端口号");
                return;
            }
            String pushPortText = dialog_tang_push_port_et.getText().toString();
            // The push port reuses the port check and message, so the toast does not say which
            // field failed.
            if (!TextUtil.isEmpty(pushPortText) && !TextUtil.isValidatePort(pushPortText)) {
                ToastUtil.showToast("不合法的端口号");
                return;
            }
            // Saving starts only after every check passes, so a bad field leaves all stored values
            // unchanged.
            NetworkConfig.saveWIP(ip);
            if (!TextUtil.isEmpty(portText)) {
                // Integer.valueOf is reached only after isValidatePort accepted the text; for
                // example, "8080" is stored as 8080.
                NetworkConfig.saveWPort(Integer.valueOf(portText));
            } else {
                NetworkConfig.saveWPort(0);
            }
            if (!TextUtil.isEmpty(pushPortText)) {
                NetworkConfig.saveWPushPort(Integer.valueOf(pushPortText));
            } else {
                NetworkConfig.saveWPushPort(0);
            }
            ToastUtil.showToast("已保存");
            dismiss();
        });
        dialog_tang_push_port_et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Enter or Done on the last field acts like the confirm button.
                dialog_tang_confirm_tv.callOnClick();
            }
            return false;
        });
        return view;
    }
}
