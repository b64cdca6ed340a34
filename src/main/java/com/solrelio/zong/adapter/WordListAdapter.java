/*
 * Shows each WordBean.ItemsBean in the adapter's list as an inflated row with an avatar, name,
 * content text and formatted creation time. The constructor stores the two click listeners and
 * reads one avatar size from a dimension resource. Holder looks up its views once, and
 * onBindViewHolder fills them from the item at the given position. A tap on the reply view reports
 * the row position, and a tap on the avatar reports the item's id.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.DateFormatUtil;
import com.qiao.util.FrescoUtil;
import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnAvatarClickListener;
import com.solrelio.zong.listener.OnItemButtonClickListener;
import com.solrelio.zong.model.http.WordBean;

import java.util.List;

public class WordListAdapter extends BaseRecyclerAdapter<WordBean.ItemsBean> {

    /**
     * Avatar size in pixels, read from R.dimen.x128 and passed to FrescoUtil.display as both width
     * and height, so the image is requested square.
     */
    private final int mSize;
    private final OnAvatarClickListener mOnAvatarClickListener;
    private final OnItemButtonClickListener mOnButtonClickListener;

    public WordListAdapter(Context context, List<WordBean.ItemsBean> list, OnAvatarClickListener onAvatarClickListener, OnItemButtonClickListener onButtonClickListener) {
        super(context, list);
        mOnAvatarClickListener = onAvatarClickListener;
        mOnButtonClickListener = onButtonClickListener;
        mSize = (int) ResUtil.getDimen(R.dimen.x128);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // A null root means the row is created unattached, so the root element's layout_
        // attributes are not resolved against the RecyclerView parent.
        return new Holder(View.inflate(mContext, R.layout.item_word_list, null));
    }

    private class Holder extends BaseViewHolder {

        private SimpleDraweeView item_word_list_avatar_sdv;
        private TextView item_word_list_name_tv;
        private TextView item_word_list_content_tv;
        private TextView item_word_list_reply_tv;
        private TextView item_word_list_time_tv;

        Holder(View itemView) {
            super(itemView);
            item_word_list_avatar_sdv = (SimpleDraweeView) itemView.findViewById(R.id.item_word_list_avatar_sdv);
            item_word_list_name_tv = (TextView) itemView.findViewById(R.id.item_word_list_name_tv);
            item_word_list_content_tv = (TextView) itemView.findViewById(R.id.item_word_list_content_tv);
            item_word_list_reply_tv = (TextView) itemView.findViewById(R.id.item_word_list_reply_tv);
            item_word_list_time_tv = (TextView) itemView.findViewById(R.id.item_word_list_time_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            WordBean.ItemsBean bean = mList.get(position);
            FrescoUtil.display(item_word_list_avatar_sdv, bean.avatarUrl, mSize, mSize);
            item_word_list_name_tv.setText(bean.name);
            item_word_list_content_tv.setText(bean.content);
            // Listeners are set again on every bind, so a recycled row reports the position and id
            // of the item it now shows. The position is captured as it was at bind time.
            item_word_list_reply_tv.setOnClickListener(v -> mOnButtonClickListener.onItemButtonClick(position));
            item_word_list_avatar_sdv.setOnClickListener(v -> mOnAvatarClickListener.onAvatarClick(bean.id));
            item_word_list_content_tv.setOnClickListener(v -> {
            });
            // Focusable, focusable-in-touch-mode and text-selectable are set together so that the
            // content text can be long-pressed and its text selected.
            item_word_list_content_tv.setFocusable(true);
            item_word_list_content_tv.setFocusableInTouchMode(true);
            item_word_list_content_tv.setTextIsSelectable(true);
            item_word_list_time_tv.setText(DateFormatUtil.formatDate2(bean.create_time));
        }
    }
}
