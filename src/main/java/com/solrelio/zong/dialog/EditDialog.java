/*
 * Dialog with a title and one text field whose confirm button passes the typed text to a listener.
 * The soft keyboard is requested as soon as the dialog is built. setMsg prefills and selects the
 * text. The dialog closes on cancel, or on confirm only when the field is not empty.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.qiao.util.TextUtil;
import com.solrelio.zong.R;

/**
 * 编辑dialog
 * <p>
 * Dialog with one text field; confirm hands the entered text to the listener.
 */
public class EditDialog extends BaseDialog {
    private TextView edit_dialog_title_tv;
    private EditText edit_dialog_msg_et;
    private TextView edit_dialog_confirm_tv;
    private TextView edit_dialog_cancel_tv;
    /**
     * Receives the text on confirm; with none set, confirm still closes the dialog when text is
     * present.
     */
    private OnConfirmClickListener mOnConfirmClickListener;

    public EditDialog(Activity context) {
        super(context);
        // Called after super(), so it runs once BaseDialog's constructor has returned.
        showSoftInput();
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_edit, null);
        LinearLayout edit_dialog_root_ll = (LinearLayout) view.findViewById(R.id.edit_dialog_root_ll);
        edit_dialog_title_tv = (TextView) view.findViewById(R.id.edit_dialog_title_tv);
        edit_dialog_msg_et = (EditText) view.findViewById(R.id.edit_dialog_msg_et);
        edit_dialog_confirm_tv = (TextView) view.findViewById(R.id.edit_dialog_confirm_tv);
        edit_dialog_cancel_tv = (TextView) view.findViewById(R.id.edit_dialog_cancel_tv);
        // Width is 70 percent of DensityUtil.getShortWidth, matching the other dialogs here.
        edit_dialog_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.7f);

        edit_dialog_confirm_tv.setOnClickListener(v -> {
            String msg = edit_dialog_msg_et.getText().toString();
            // When TextUtil.isEmpty reports the text empty, the tap is ignored and the dialog
            // stays open without calling the listener.
            if (TextUtil.isEmpty(msg)) {
                return;
            }
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirm(msg);
            }
            EditDialog.this.dismiss();
        });
        // Cancel notifies BaseDialog's cancel listener, if any, before closing.
        edit_dialog_cancel_tv.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onCancel();
            }
            EditDialog.this.dismiss();
        });
        return view;
    }

    public EditDialog setTitle(String title) {
        edit_dialog_title_tv.setText(title);
        return this;
    }

    public EditDialog setMsg(String msg) {
        edit_dialog_msg_et.setText(msg);
        // Selecting the whole prefilled text means the first keystroke replaces it instead of
        // appending to it.
        edit_dialog_msg_et.setSelection(0, edit_dialog_msg_et.length());
        return this;
    }

    public EditDialog setHint(String msg) {
        edit_dialog_msg_et.setHint(msg);
        return this;
    }

    public EditDialog setConfirmText(String text) {
        edit_dialog_confirm_tv.setText(text);
        return this;
    }

    public EditDialog setCancelText(String text) {
        edit_dialog_cancel_tv.setText(text);
        return this;
    }

    public interface OnConfirmClickListener {
        void onConfirm(String msg);
    }

    public EditDialog setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
        return this;
    }
}
