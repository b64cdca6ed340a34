/*
 * Shows upload progress with a title, a message, a progress bar and a percentage label.
 * getContentView inflates the layout, sizes its root to 0.7 of DensityUtil.getShortWidth() and
 * wires the cancel button to the inherited mOnConfirmClickListener. The chained setters then
 * update the views, so they work only after getContentView has assigned them.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.R;

import java.util.Locale;

public class UploadDialog extends BaseDialog {

    private View upload_dialog_root_ll;
    private TextView upload_dialog_msg_tv;
    private ProgressBar upload_dialog_progress;
    private TextView upload_dialog_progress_tv;
    private TextView upload_dialog_cancel_tv;
    private TextView upload_dialog_title_tv;

    public UploadDialog(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_upload, null);
        upload_dialog_title_tv = view.findViewById(R.id.upload_dialog_title_tv);
        upload_dialog_root_ll = view.findViewById(R.id.upload_dialog_root_ll);
        upload_dialog_msg_tv = view.findViewById(R.id.upload_dialog_msg_tv);
        upload_dialog_progress = view.findViewById(R.id.upload_dialog_progress);
        upload_dialog_progress_tv = view.findViewById(R.id.upload_dialog_progress_tv);
        upload_dialog_cancel_tv = view.findViewById(R.id.upload_dialog_cancel_tv);
        upload_dialog_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.7f);
        upload_dialog_cancel_tv.setOnClickListener(v -> {
            if (mOnConfirmClickListener != null) {
                // The cancel button reports through onConfirm, and nothing here dismisses the
                // dialog.
                mOnConfirmClickListener.onConfirm();
            }
        });
        return view;
    }

    public UploadDialog setTitle(String title) {
        upload_dialog_title_tv.setText(title);
        return this;
    }

    public UploadDialog setMsg(String msg) {
        upload_dialog_msg_tv.setText(msg);
        return this;
    }

    public UploadDialog setProgress(int progress, int max) {
        // Float division is followed by truncation: 37 of 200 gives 18.5, shown as 18. With max 0,
        // a positive progress gives infinity, which casts to Integer.MAX_VALUE, and progress 0
        // gives NaN, which casts to 0.
        int percent = (int) (progress * 100f / max);
        upload_dialog_progress_tv.setText((String.format(Locale.CHINA, "%d%%", percent)));
        // The bar receives the percentage, so it matches the label when the bar's maximum is 100.
        upload_dialog_progress.setProgress(percent);
        return this;
    }
}
