/*
 * Lists favorites, each with a checkbox image, and lets at most one be checked at a time. The
 * checked flag lives on each bean, so the choice survives row recycling and is redrawn on every
 * bind.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnItemClickListener;
import com.solrelio.zong.model.http.AdminFavoriteBean;

import java.util.List;

public class AdminFavoriteAdapter extends BaseRecyclerAdapter<AdminFavoriteBean.ItemsBean> {

    public AdminFavoriteAdapter(Context context, List<AdminFavoriteBean.ItemsBean> list, OnItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(mContext, R.layout.item_admin_favorite, null));
    }

    private class Holder extends BaseViewHolder {
        private ImageView item_admin_favorite_image;
        private TextView item_admin_favorite_text;

        public Holder(View itemView) {
            super(itemView);
            item_admin_favorite_image = (ImageView) itemView.findViewById(R.id.item_admin_favorite_image);
            item_admin_favorite_text = (TextView) itemView.findViewById(R.id.item_admin_favorite_text);
        }

        @Override
        public void onBindViewHolder(int position) {
            final AdminFavoriteBean.ItemsBean bean = mList.get(position);
            item_admin_favorite_text.setText(bean.favoriteName);
            item_admin_favorite_image.setImageResource(bean.checked ? R.drawable.wd_manage_ups_select_1 : R.drawable.wd_manage_ups_select_0);
            item_admin_favorite_image.setOnClickListener(v -> {
                for (AdminFavoriteBean.ItemsBean itemsBean : mList) {
                    // Only the tapped bean can end up checked, and only if it was unchecked
                    // before, so tapping the checked row clears every selection.
                    itemsBean.checked = (itemsBean == bean && !itemsBean.checked);
                }
                // Any row may have changed, so every row is rebound instead of just the tapped
                // one.
                notifyDataSetChanged();
            });
        }
    }
}
