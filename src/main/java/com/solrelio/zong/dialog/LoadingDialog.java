/*
 * Dialog made from the dialog_loading layout whose only adjustable part is its message text.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.solrelio.zong.R;

/**
 * 加载dialog
 * <p>
 * Dialog showing a loading message.
 */
public class LoadingDialog extends BaseDialog {
    private TextView dialog_loading_tv;

    public LoadingDialog(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_loading, null);
        dialog_loading_tv = (TextView) view.findViewById(R.id.dialog_loading_tv);
        return view;
    }

    /**
     * Needs getContentView to have run, since dialog_loading_tv is assigned there; returns this
     * for chaining.
     */
    public LoadingDialog setText(String text) {
        dialog_loading_tv.setText(text);
        return this;
    }
}
