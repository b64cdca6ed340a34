/*
 * Builds a confirmation dialog from the dialog_common layout and keeps references to its title,
 * message, spinner and buttons so the chained setters can fill them. Everything is found and wired
 * in getContentView, which BaseDialog calls from its constructor, so the setters work right after
 * construction.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnPressEffectTouchListener;

/**
 * 通用提示dialog: title, message and two buttons (or one after singleButton()). Confirm and
 * cancel each run their listener and then close the dialog.
 */
public class CommonDialog extends BaseDialog {

    /**
     * Assigned in getContentView during super(); having no initializers, they keep those values
     * afterwards.
     */
    private TextView dialog_common_title_tv;
    private TextView dialog_common_msg_tv;
    private View dialog_common_pb;
    private TextView dialog_common_cancel_tv;
    private TextView dialog_common_confirm_tv;

    public CommonDialog(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_common, null);
        View dialog_common_root_ll = view.findViewById(R.id.dialog_common_root_ll);
        dialog_common_title_tv = (TextView) view.findViewById(R.id.dialog_common_title_tv);
        dialog_common_msg_tv = (TextView) view.findViewById(R.id.dialog_common_msg_tv);
        dialog_common_pb = view.findViewById(R.id.dialog_common_pb);
        dialog_common_cancel_tv = (TextView) view.findViewById(R.id.dialog_common_cancel_tv);
        dialog_common_confirm_tv = (TextView) view.findViewById(R.id.dialog_common_confirm_tv);

        // The root width is 70% of DensityUtil.getShortWidth(), so 1080 gives 756 pixels;
        // BaseDialog's wrap-content window then takes this width.
        dialog_common_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.7f);
        dialog_common_confirm_tv.setOnTouchListener(new OnPressEffectTouchListener());
        dialog_common_cancel_tv.setOnTouchListener(new OnPressEffectTouchListener());
        // The listener runs while the dialog is still showing, and the dialog closes even when no
        // listener is set.
        dialog_common_confirm_tv.setOnClickListener(v -> {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirm();
            }
            dismiss();
        });
        // Only this button calls onCancel; closing by the back key or by an outside touch does
        // not.
        dialog_common_cancel_tv.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onCancel();
            }
            dismiss();
        });
        return view;
    }

    public CommonDialog setTitle(String title) {
        dialog_common_title_tv.setText(title);
        return this;
    }

    public CommonDialog setMsg(String msg) {
        dialog_common_msg_tv.setText(msg);
        return this;
    }

    public CommonDialog setConfirmText(String text) {
        dialog_common_confirm_tv.setText(text);
        return this;
    }

    public CommonDialog setCancelText(String text) {
        dialog_common_cancel_tv.setText(text);
        return this;
    }

    /**
     * Hides the cancel button, leaving only confirm.
     */
    public CommonDialog singleButton() {
        // GONE removes the button from layout as well as hiding it.
        dialog_common_cancel_tv.setVisibility(View.GONE);
        return this;
    }

    /**
     * Shows a progress spinner above the buttons.
     */
    public CommonDialog showLoading() {
        // Nothing in this class hides the spinner again.
        dialog_common_pb.setVisibility(View.VISIBLE);
        return this;
    }
}
