/*
 * Checkable list dialog: row taps flip checked flags on the items in data, and confirm turns those
 * flags into indices for whichever listener matches the mode. Single mode reports the first
 * checked index and multi mode reports every checked index; the listener for the other mode is
 * never called. addItem appends rows after getContentView has built the list, and both buttons
 * close the dialog.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.DialogListAdapter;
import com.solrelio.zong.model.http.DataPemissionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表dialog，支持单选和多选
 * <p>
 * List dialog with checkable rows; the mode is fixed at construction. Single mode reports one
 * index, multi mode a list of indices.
 */
public class ListDialog extends BaseDialog {
    private LinearLayout allocation_dialog_root_ll;
    private TextView allocation_dialog_title_tv;
    private ListView allocation_dialog_lv;
    private TextView allocation_dialog_cancel_tv;
    private TextView allocation_dialog_confirm_tv;
    private DialogListAdapter adapter;
    /**
     * Rows shown by the adapter. Each item's checked flag is the only selection state; the list is
     * created empty in getContentView when none was set.
     */
    private List<DataPemissionBean.ItemsBean> data;
    /**
     * Fixed by the constructor; chooses both how taps change flags and which confirm listener
     * fires.
     */
    private boolean mMulti;
    private OnConfirmClickListener mOnConfirmClickListener;
    private OnMultiConfirmClickListener mOnMultiConfirmClickListener;

    public ListDialog(Activity activity) {
        this(activity, false);
    }

    /**
     * ListDialog(activity) delegates here with single mode.
     */
    public ListDialog(Activity activity, boolean multi) {
        super(activity);
        mMulti = multi;
    }

    @NonNull
    @Override
    protected View getContentView() {
        View view = View.inflate(mContext, R.layout.dialog_list, null);
        allocation_dialog_root_ll = (LinearLayout) view.findViewById(R.id.allocation_dialog_root_ll);
        allocation_dialog_title_tv = (TextView) view.findViewById(R.id.allocation_dialog_title_tv);
        allocation_dialog_lv = (ListView) view.findViewById(R.id.allocation_dialog_lv);
        allocation_dialog_cancel_tv = (TextView) view.findViewById(R.id.allocation_dialog_cancel_tv);
        allocation_dialog_confirm_tv = (TextView) view.findViewById(R.id.allocation_dialog_confirm_tv);
        allocation_dialog_root_ll.getLayoutParams().width = (int) (DensityUtil.getShortWidth() * 0.7f);

        if (data == null) {
            data = new ArrayList<>();
        }
        adapter = new DialogListAdapter(mContext, data);
        allocation_dialog_lv.setAdapter(adapter);
        allocation_dialog_lv.setOnItemClickListener((parent, itemView, position, id) -> {
            if (mMulti) {
                data.get(position).checked = !data.get(position).checked;
            } else {
                // Single mode clears every flag first, so at most one row is checked after a tap.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).checked = false;
                }
                data.get(position).checked = true;
            }
            // Redraws the rows so the changed flags show.
            adapter.notifyDataSetChanged();
        });

        allocation_dialog_confirm_tv.setOnClickListener(v -> {
            if (!mMulti && mOnConfirmClickListener != null) {
                // -1 is reported when no row is checked, so the listener must handle it.
                int whichChecked = -1;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).checked) {
                        whichChecked = i;
                        break;
                    }
                }
                mOnConfirmClickListener.onConfirm(whichChecked);
            }
            if (mMulti && mOnMultiConfirmClickListener != null) {
                // If rows 0 and 2 are checked, the listener gets [0, 2]; if none are checked, it
                // gets an empty list.
                ArrayList<Integer> checkedWhich = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).checked) {
                        checkedWhich.add(i);
                    }
                }
                mOnMultiConfirmClickListener.onConfirm(checkedWhich);
            }
            // Closes even when no listener is set for the current mode.
            ListDialog.this.dismiss();
        });

        // Cancel only notifies the BaseDialog cancel listener; flags changed by taps stay on the
        // items.
        allocation_dialog_cancel_tv.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onCancel();
            }
            ListDialog.this.dismiss();
        });
        return view;
    }

    public ListDialog setTitle(String title) {
        allocation_dialog_title_tv.setText(title);
        return this;
    }

    public ListDialog addItem(List<DataPemissionBean.ItemsBean> items) {
        // Needs data and adapter from getContentView. Items go after any rows already present, so
        // their indices continue from the end of the list.
        data.addAll(items);
        adapter.notifyDataSetChanged();
        return this;
    }

    public ListDialog setConfirmText(String text) {
        allocation_dialog_confirm_tv.setText(text);
        return this;
    }

    public ListDialog setCancelText(String text) {
        allocation_dialog_cancel_tv.setText(text);
        return this;
    }

    /**
     * whichChecked is a zero-based row index in data, or -1.
     */
    public interface OnConfirmClickListener {
        void onConfirm(int whichChecked);
    }

    public ListDialog setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
        return this;
    }

    public interface OnMultiConfirmClickListener {
        void onConfirm(ArrayList<Integer> checkedWhich);
    }

    public ListDialog setOnMultiConfirmClickListener(OnMultiConfirmClickListener onMultiConfirmClickListener) {
        mOnMultiConfirmClickListener = onMultiConfirmClickListener;
        return this;
    }

}
