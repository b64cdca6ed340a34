/*
 * Shared frame for the app's dialogs. The constructor builds an untitled, transparent window
 * around the subclass's view and places it at the bottom or the centre, and the public methods
 * forward to the wrapped Dialog. The confirm and cancel listeners are only stored here; subclasses
 * decide when to call them.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs. It wraps an android.app.Dialog so that its setters can return the
 * dialog for chaining. The content comes from getContentView(), called in the constructor, so
 * subclasses can use their views right after super(). The window wraps the content with a
 * transparent background, so the width a subclass gives its root layout is the dialog's width.
 */
public abstract class BaseDialog {

    protected Activity mContext;
    protected OnConfirmClickListener mOnConfirmClickListener;
    protected OnCancelClickListener mOnCancelClickListener;

    private final Dialog mDialog;

    public BaseDialog(Activity context) {
        // The one-argument form centres the dialog.
        this(context, false);
    }

    /**
     * @param bottom true shows the dialog at the bottom of the screen (DatePickerDialog, whose
     *               content is as wide as the screen); false centres it.
     */
    public BaseDialog(Activity context, boolean bottom) {
        // Set first because getContentView runs inside this constructor and subclasses inflate
        // with mContext. That call happens before the subclass's own field initializers run, so
        // fields it assigns there must have no initializer.
        mContext = context;
        // Theme.Dialog has no minimum width, so the window is exactly as wide as the content.
        mDialog = new Dialog(context, android.R.style.Theme_Dialog);
        // Window features must be requested before content is set, otherwise Dialog throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(getContentView());
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Wrap-content on both axes lets the root layout's own size decide the window size.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(bottom ? Gravity.BOTTOM : Gravity.CENTER);
        }
    }

    @NonNull
    protected abstract View getContentView();

    /**
     * Subclasses call this to have the keyboard shown when the window gains focus.
     */
    protected void showSoftInput() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * These setters return BaseDialog, so a chain has to call subclass setters, such as
     * CommonDialog's, first.
     */
    public BaseDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public BaseDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BaseDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
        return this;
    }

    public BaseDialog setOnConfirmClickListener(OnConfirmClickListener listener) {
        mOnConfirmClickListener = listener;
        return this;
    }

    public BaseDialog setOnCancelClickListener(OnCancelClickListener listener) {
        mOnCancelClickListener = listener;
        return this;
    }

    public interface OnConfirmClickListener {
        void onConfirm();
    }

    public interface OnCancelClickListener {
        void onCancel();
    }
}
