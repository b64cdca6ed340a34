/*
 * Lists UserModel rows, each with a checkbox that stores its state in the model's checked flag.
 * Two text lines combine the id fields and the name fields of each model, and no click listener is
 * passed to the base adapter.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.model.socket.UserModel;

import java.util.List;

public class AlarmAdapter extends BaseRecyclerAdapter<UserModel> {

    public AlarmAdapter(Context context, List<UserModel> list) {
        super(context, list);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(mContext, R.layout.item_alarm, null));
    }

    private class Holder extends BaseViewHolder {
        private TextView item_alarm_text_1;
        private TextView item_alarm_text_2;
        private CheckBox item_alarm_check;

        public Holder(View itemView) {
            super(itemView);
            item_alarm_text_1 = (TextView) itemView.findViewById(R.id.item_alarm_text_1);
            item_alarm_text_2 = (TextView) itemView.findViewById(R.id.item_alarm_text_2);
            item_alarm_check = (CheckBox) itemView.findViewById(R.id.item_alarm_check);
        }

        @Override
        public void onBindViewHolder(final int position) {
            final UserModel model = mList.get(position);

            // Shows UserID followed by BindDeviceNumber in brackets; for example 12 and 34 give
            // "12[34]".
            item_alarm_text_1.setText(String.format("%s[%s]", model.UserID, model.BindDeviceNumber));
            // Shows Name followed by Account in parentheses.
            item_alarm_text_2.setText(String.format("%s(%s)", model.Name, model.Account));

            // Writes the box state back to the model so it is restored when the row is bound
            // again. Set before setChecked, so a recycled row's old listener never writes into the
            // previous model.
            item_alarm_check.setOnCheckedChangeListener((buttonView, isChecked) -> model.checked = isChecked);
            item_alarm_check.setChecked(model.checked);
        }
    }

}
