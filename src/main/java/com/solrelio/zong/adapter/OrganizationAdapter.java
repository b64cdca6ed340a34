/*
 * Lists organization choices from SelectBean items. Each row shows a name, shows a divider unless
 * the item is flagged as last, and shows a check mark when its id equals the preselected
 * organization's id. Elements of other SelectBean types are left as inflated.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.model.http.OrganiziationBean;
import com.solrelio.zong.model.http.SelectBean;

import java.util.List;

public class OrganizationAdapter extends BaseRecyclerAdapter<SelectBean> {

    /**
     * The organization already chosen, or null when none is chosen. Rows are compared with it by
     * id.
     */
    private OrganiziationBean.ItemsBean mSelectBean;

    public OrganizationAdapter(Context context, List<SelectBean> list, OrganiziationBean.ItemsBean selectBean) {
        super (context, list);
        mSelectBean = selectBean;
    }


    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder (View.inflate (mContext, R.layout.item_select_organizition, null));
    }

    private class Holder extends BaseViewHolder {
        private TextView id_select_tv;
        private ImageView id_select_iv;
        private final View id_select_notlast;

        public Holder(View itemView) {
            super (itemView);

            id_select_tv = (TextView) itemView.findViewById (R.id.id_select_tv);
            id_select_iv = (ImageView) itemView.findViewById (R.id.id_select_iv);
            id_select_notlast = itemView.findViewById (R.id.id_select_notlast);
        }

        @Override
        public void onBindViewHolder(int position) {
            SelectBean bean = mList.get (position);
            if (bean instanceof OrganiziationBean.ItemsBean) {
                id_select_tv.setText (((OrganiziationBean.ItemsBean) bean).getName ());
                // A getIsLast() of 1 hides the divider, and any other value shows it.
                id_select_notlast.setVisibility (((OrganiziationBean.ItemsBean) bean).getIsLast () == 1 ? View.GONE : View.VISIBLE);

                // With no preselected organization, the check mark's visibility is left as it is.
                if (mSelectBean != null) {
                    // Ids are compared with equals, so equal ids from different bean instances
                    // still match.
                    if (((OrganiziationBean.ItemsBean) bean).getId ().equals (mSelectBean.getId ())) {
                        id_select_iv.setVisibility (View.VISIBLE);
                    } else {
                        id_select_iv.setVisibility (View.GONE);
                    }
                }
            }
        }
    }

}
