/*
 * Lists province choices from SelectBean items, showing each province's name and a check image on
 * the one equal to the preselected bean. Elements that are not provinces are left as inflated.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.model.http.ProvinceBean;
import com.solrelio.zong.model.http.SelectBean;

import java.util.List;

public class SelectItemAdapter extends BaseRecyclerAdapter<SelectBean> {

    /**
     * The chosen item, which may be null. equals returns false for a null argument, so with no
     * selection no row is checked.
     */
    private SelectBean mSelectBean;

    public SelectItemAdapter(Context context, List<SelectBean> list, SelectBean selectBean) {
        super (context, list);
        mSelectBean = selectBean;
    }


    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder (View.inflate (mContext, R.layout.item_select_item, null));
    }

    private class Holder extends BaseViewHolder {
        private TextView id_select_tv;
        private ImageView id_select_iv;

        Holder(View itemView) {
            super (itemView);
            id_select_tv = (TextView) itemView.findViewById (R.id.id_select_tv);
            id_select_iv = (ImageView) itemView.findViewById (R.id.id_select_iv);
        }

        @Override
        public void onBindViewHolder(int position) {
            SelectBean bean = mList.get (position);
            if (bean instanceof ProvinceBean.ItemsBean) {
                id_select_tv.setText (((ProvinceBean.ItemsBean) bean).provinceName);
                // The selection is decided by the bean's equals, which is object identity unless
                // ProvinceBean.ItemsBean overrides it.
                id_select_iv.setVisibility (bean.equals (mSelectBean) ? View.VISIBLE : View.GONE);
            }
        }
    }

}
