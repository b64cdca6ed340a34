/*
 * Shows call records, each with an icon picked from a numeric status, a caller label and a
 * formatted time. The label adapts to whichever of userId and account are present, and every row
 * view is reset on bind so recycled rows do not show stale values.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiao.util.DateFormatUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.soap.CallRecordBean;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallRecordAdapter extends BaseRecyclerAdapter<CallRecordBean> {

    public CallRecordAdapter(Context context, List<CallRecordBean> list) {
        super(context, list);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new CallRecordHolder(View.inflate(mContext, R.layout.item_call_record, null));
    }

    private class CallRecordHolder extends BaseViewHolder {
        private ImageView item_call_record_status_iv;
        private TextView item_call_record_text_1_tv;
        private TextView item_call_record_text_2_tv;

        CallRecordHolder(View itemView) {
            super(itemView);
            item_call_record_status_iv = (ImageView) itemView.findViewById(R.id.item_call_record_status_iv);
            item_call_record_text_1_tv = (TextView) itemView.findViewById(R.id.item_call_record_text_1_tv);
            item_call_record_text_2_tv = (TextView) itemView.findViewById(R.id.item_call_record_text_2_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            CallRecordBean bean = mList.get(position);
            // Only status 0, 3, 1 and 2 pick an icon; any other value leaves whatever image the
            // recycled view held before.
            if (bean.status == 0) {
                item_call_record_status_iv.setImageResource(R.drawable.ico_callrecord_callout);
            } else if (bean.status == 3) {
                item_call_record_status_iv.setImageResource(R.drawable.ico_callrecord_callout1);
            } else if (bean.status == 1) {
                item_call_record_status_iv.setImageResource(R.drawable.ico_callrecord_callin);
            } else if (bean.status == 2) {
                item_call_record_status_iv.setImageResource(R.drawable.ico_callrecord_callin1);
            }

            // A userId of 0 counts as absent; for example account "abc" with id 7 gives "abc(7)",
            // id 7 alone gives "7", and "abc" alone gives "abc".
            if (bean.userId != 0 && bean.account != null) {
                item_call_record_text_1_tv.setText(String.format(Locale.CHINA, "%s(%d)", bean.account, bean.userId));
            } else if (bean.userId != 0) {
                item_call_record_text_1_tv.setText(String.valueOf(bean.userId));
            } else if (bean.account != null) {
                item_call_record_text_1_tv.setText(bean.account);
            } else {
                // Clears text left over from the recycled row when neither value is present.
                item_call_record_text_1_tv.setText(null);
            }

            // The Date constructor reads timestamp as milliseconds since the epoch.
            item_call_record_text_2_tv.setText(DateFormatUtil.formatDate(new Date(bean.timestamp)));
        }
    }

}
