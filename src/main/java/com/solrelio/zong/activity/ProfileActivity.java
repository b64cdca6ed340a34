/*
 * Shows the profile of one user, chosen by an id from the intent and fetched over HTTP. A missing
 * or non-positive id gives a dialog that closes the screen instead of a request. The title reads
 * "personal info" when the id is the logged-in user's own, and "user info" otherwise. On success
 * the fields are filled in and either the organization row or the company row is shown.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.FrescoUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.InfoBean;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;

import io.reactivex.annotations.NonNull;

public class ProfileActivity extends BaseActivity {

    public static final String INTENT_USER_ID = "INTENT_USER_ID";

    /**
     * Defaults to 0 when the intent has no id, which loadData treats as no user.
     */
    private int mUserID;
    private SimpleDraweeView profile_avatar_sdv;
    private TextView profile_phone_tv;
    private TextView profile_company_tv;
    private TextView profile_account_tv;
    private TextView profile_position_tv;
    private TextView profile_admin_name_tv;
    private TextView profile_admin_num_tv;
    private TextView profile_province_tv;
    private TextView profile_organization_tv;
    private LinearLayout profile_organization_ll;
    private LinearLayout profile_company_ll;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void initData() {
        mUserID = getIntent().getIntExtra(INTENT_USER_ID, 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("用户信息");

        profile_avatar_sdv = findViewById(R.id.profile_avatar_sdv);

        profile_phone_tv = findViewById(R.id.profile_phone_tv);
        profile_company_tv = findViewById(R.id.profile_company_tv);
        profile_account_tv = findViewById(R.id.profile_account_tv);
        profile_position_tv = findViewById(R.id.profile_position_tv);
        profile_admin_name_tv = findViewById(R.id.profile_admin_name_tv);
        profile_admin_num_tv = findViewById(R.id.profile_admin_num_tv);
        profile_province_tv = findViewById(R.id.profile_province_tv);
        profile_organization_tv = findViewById(R.id.profile_organization_tv);
        profile_organization_ll = findViewById(R.id.profile_organization_ll);
        profile_company_ll = findViewById(R.id.profile_company_ll);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // Ids of 0 or below mean no user. The dialog can't be dismissed, and its single button
        // closes the activity.
        if (mUserID <= 0) {
            new CommonDialog(this)
                    .setTitle("提示")
                    .setMsg("用户不存在")
                    .singleButton()
                    .setCancelable(false)
                    .setOnConfirmClickListener(this::finish)
                    .show();
        } else {
            UserBean.ItemsBean user = App.getUserBean();
            // Compares against the logged-in user held by App to pick the title.
            if (user.id == mUserID) {
                setTitle("个人信息");
            } else {
                setTitle("用户信息");
            }
            showLoadingDialog("正在获取用户信息...");
            HttpRequest.detail(this, mUserID, new ResponseSubscriber<InfoBean>() {

                @Override
                public void onSuccess(@NonNull InfoBean info) {
                    dismissLoadingDialog();
                    // An empty response only shows a toast; the fields keep their layout defaults.
                    if (info == null || info.items == null) {
                        ToastUtil.showToast("用户信息为空");
                        return;
                    }
                    UserBean.ItemsBean user = info.items;
                    // The same dimension is used for width and height, so the avatar is decoded as
                    // a square.
                    int size = (int) ResUtil.getDimen(R.dimen.x170);
                    FrescoUtil.display(profile_avatar_sdv, user.avatarUrl, size, size);
                    profile_phone_tv.setText(user.phone);
                    // The company text is always set, even when the deptName branch below hides
                    // its row.
                    profile_company_tv.setText(user.dept);
                    profile_account_tv.setText(user.account);
                    profile_position_tv.setText(user.job);
                    profile_admin_name_tv.setText(user.adminName);
                    profile_admin_num_tv.setText(user.adminPhone);
                    profile_province_tv.setText(user.provinceName);

                    // A non-null deptName shows the organization row and hides the company row;
                    // otherwise the reverse.
                    if (user.deptName != null) {
                        profile_organization_tv.setText(user.deptName);
                        profile_organization_ll.setVisibility(View.VISIBLE);
                        profile_company_ll.setVisibility(View.GONE);
                    } else {
                        profile_organization_ll.setVisibility(View.GONE);
                        profile_company_ll.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        }
    }
}
