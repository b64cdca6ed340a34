/*
 * A dialog that collects a name, number and ID for a new contact and saves it through
 * ContactDbUtil when confirmed. An empty ID shows the field's hint as a toast and keeps the dialog
 * open, and an empty number is stored as 0. After a successful save the base class's confirm
 * listener is notified and the dialog closes. Pressing Enter or Done in the ID field triggers the
 * same confirm handling.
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
import com.solrelio.zong.db.contact.ContactDbUtil;
import com.solrelio.zong.model.soap.GroupBean;

public class AddContactDialog extends BaseDialog {

    private LinearLayout dialog_add_root_ll;
    private EditText dialog_add_name_et;
    private EditText dialog_add_number_et;
    private EditText dialog_add_id_et;
    private TextView dialog_add_cancel_tv;
    private TextView dialog_add_confirm_tv;

    public AddContactDialog(Activity context) {
        super(context);
        showSoftInput();
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_add_contact, null);
        dialog_add_root_ll = (LinearLayout) view.findViewById(R.id.dialog_add_root_ll);
        dialog_add_name_et = (EditText) view.findViewById(R.id.dialog_add_name_et);
        dialog_add_number_et = (EditText) view.findViewById(R.id.dialog_add_number_et);
        dialog_add_id_et = (EditText) view.findViewById(R.id.dialog_add_id_et);
        dialog_add_cancel_tv = (TextView) view.findViewById(R.id.dialog_add_cancel_tv);
        dialog_add_confirm_tv = (TextView) view.findViewById(R.id.dialog_add_confirm_tv);
        // The root width is 0.8 times DensityUtil.getShortWidth(); for a value of 1080 the width
        // is 864.
        dialog_add_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.8f);
        dialog_add_cancel_tv.setOnClickListener(v -> dismiss());
        dialog_add_confirm_tv.setOnClickListener(v -> {
            String name = dialog_add_name_et.getText().toString();
            String number = dialog_add_number_et.getText().toString();
            String id = dialog_add_id_et.getText().toString();
            // The ID is the only required field, and its hint text doubles as the prompt shown.
            if (TextUtil.isEmpty(id)) {
                ToastUtil.showToast(dialog_add_id_et.getHint().toString());
            } else {
                // An empty number becomes "0" so that Integer.valueOf below can parse it.
                if (TextUtil.isEmpty(number)) {
                    number = "0";
                }
                // Both ID and number are parsed as int: digits beyond int range (a phone number,
                // say) are refused with a toast and the dialog stays open.
                try {
                    ContactDbUtil.insert(new GroupBean(Integer.valueOf(id), Integer.valueOf(number), 1, name, false));
                } catch (NumberFormatException e) {
                    ToastUtil.showToast("编号过长");
                    return;
                }
                ToastUtil.showToast("已保存");
                // The listener is called only after the row has been written, so reloading with
                // ContactDbUtil.queryAll includes the new contact.
                if (mOnConfirmClickListener != null) {
                    mOnConfirmClickListener.onConfirm();
                }
                dismiss();
            }
        });
        dialog_add_id_et.setOnEditorActionListener((v, actionId, event) -> {
            // event is null for plain IME actions, so it is checked before its key code is read;
            // returning false also lets the editor run its default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                dialog_add_confirm_tv.callOnClick();
            }
            return false;
        });
        return view;
    }
}
