/*
 * Builds the rows of a single-column check list over permission items. Each row is a
 * CheckedTextView with a radio-style drawable on the left and the item's andcontent as text. Rows
 * are reused through convertView, so only the first build sets the look. Every call sets the text
 * and checked state again from the item at that position.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.http.DataPemissionBean;

import java.util.List;

/**
 * ListDialog's rows: each shows an item's andcontent with a check mark that follows its checked
 * flag. Rows look like AllocationDialog's radio rows.
 */
public class DialogListAdapter extends BaseAdapter {

    private Context mContext;
    private List<DataPemissionBean.ItemsBean> mList;

    public DialogListAdapter(Context context, List<DataPemissionBean.ItemsBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DataPemissionBean.ItemsBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns CheckedTextView rows.
        CheckedTextView textView = (CheckedTextView) convertView;
        if (textView == null) {
            // The application context is used so recycled rows hold no reference to the dialog's
            // activity.
            textView = new CheckedTextView(mContext.getApplicationContext());
            // The row height comes from the y120 dimension.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ResUtil.getDimen(R.dimen.y120)));
            Drawable drawable = ResUtil.getDrawable(R.drawable.selector_allocation_radio);
            int dimen = (int) ResUtil.getDimen(R.dimen.x45);
            // setCompoundDrawables draws the drawable with the bounds it already has, so without
            // setBounds the check mark would have no size.
            drawable.setBounds(0, 0, dimen, dimen);
            textView.setCompoundDrawables(drawable, null, null, null);
            int padding = (int) ResUtil.getDimen(R.dimen.x20);
            textView.setCompoundDrawablePadding(padding);
            // The left padding equals the gap between mark and text, so both use the x20
            // dimension.
            textView.setPadding(padding, 0, 0, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(ResUtil.getColor(R.color.colorTextDark));
            // The size is given in pixels because ResUtil.getDimen already returns pixels; the
            // default unit would scale it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ResUtil.getDimen(R.dimen.textSize42));
        }
        DataPemissionBean.ItemsBean bean = mList.get(position);
        textView.setText(bean.andcontent);
        // The checked state is set on every bind because a recycled row still shows the mark of
        // the item it last held.
        textView.setChecked(bean.checked);
        return textView;
    }
}
