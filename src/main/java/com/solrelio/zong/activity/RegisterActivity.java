/*
 * Collects a new user's profile, checks it and submits a registration request. The phone number
 * arrives as an intent extra and is shown in a label, not an input. The work unit comes back from
 * a separate organization screen as an OrganizationCloseEvent, and the avatar path is read from
 * the system gallery result. submit checks the fields in turn and hands them to httpRegister; on
 * success it posts a RegisterEvent, and this activity finishes when it receives that event.
 */
package com.solrelio.zong.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.FrescoUtil;
import com.qiao.util.PermissionUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.event.OrganizationCloseEvent;
import com.solrelio.zong.event.RegisterEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.OrganiziationBean;
import com.solrelio.zong.model.http.ProvinceBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;

import io.reactivex.annotations.NonNull;

/**
 * 完善资料页面
 */

public class RegisterActivity extends BaseActivity {

    /**
     * Extra key under which the caller passes the phone number to show.
     */
    public static final String INTENT_PHONE = "INTENT_PHONE";
    private String mPhone;
    /**
     * Request codes that onActivityResult uses to tell results apart; REQUEST_ORGANIZATION is
     * passed to the organization picker.
     */
    private static final int REQUEST_CODE_SELECT = 101;
    private static final int REQUEST_CODE_GALLERY = 102;
    public static final int REQUEST_ORGANIZATION = 103;

    private SimpleDraweeView register_avatar_sdv;
    private EditText register_name_et;
    private TextView register_phone_tv;
    private EditText register_identity_et;
    private EditText register_password_et;
    private EditText register_company_et;
    private EditText register_position_et;
    private TextView register_province_tv;
    private TextView register_organization_tv;
    private LinearLayout register_organization_ll;
    private TextView register_submit_tv;

    /**
     * Set from the province picker's result; its id decides whether the work-unit row is shown.
     */
    private ProvinceBean.ItemsBean mSelectedProvince;
    /**
     * Work unit chosen in the organization screen. submit stops while it is null, and its name and
     * id become the company and unit id sent on registration.
     */
    private OrganiziationBean.ItemsBean mSelectedOrganization;
    /**
     * Local file path of the chosen avatar image; it stays null until one is picked and is passed
     * as is to the register request.
     */
    private String mAvatar;
    private OrganiziationBean.ItemsBean upBean;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initData() {
        mPhone = getIntent().getStringExtra(INTENT_PHONE);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("完善资料");
        register_avatar_sdv = findViewById(R.id.register_avatar_sdv);
        register_name_et = findViewById(R.id.register_name_et);
        register_phone_tv = findViewById(R.id.register_phone_tv);
        register_identity_et = findViewById(R.id.register_identity_et);
        register_password_et = findViewById(R.id.register_password_et);
        register_company_et = findViewById(R.id.register_company_et);
        register_position_et = findViewById(R.id.register_position_et);
        register_province_tv = findViewById(R.id.register_province_tv);
        register_organization_tv = findViewById(R.id.register_organization_tv);
        register_organization_ll = findViewById(R.id.register_organization_ll);
        register_submit_tv = findViewById(R.id.register_submit_tv);

        register_avatar_sdv.setOnClickListener(v -> toGallery());
        register_submit_tv.setOnClickListener(v -> submit());
        // The current selection and upBean go to the picker; the choice returns as an
        // OrganizationCloseEvent, not through onActivityResult.
        register_organization_tv.setOnClickListener(v -> IntentUtil.toOrganizationSelectActivity(RegisterActivity.this, REQUEST_ORGANIZATION, mSelectedOrganization, upBean));

        //设置手机号
        register_phone_tv.setText(mPhone);
    }


    /**
     * Checks fields in screen order and stops at the first failure with a toast, so only one
     * message shows at a time. The phone comes from the label and also serves as the alias
     * argument. The company argument is the selected work unit's name, not the text of the company
     * field.
     */
    private void submit() {
        String name = register_name_et.getText().toString();
        if (TextUtil.isEmpty(name)) {
            ToastUtil.showToast("请输入姓名");
            return;
        }
        String phone = register_phone_tv.getText().toString();
        if (TextUtil.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!TextUtil.isMobileNumber(phone)) {
            ToastUtil.showToast("不合法的手机号");
            return;
        }
        String identity = register_identity_et.getText().toString();
        if (TextUtil.isEmpty(identity)) {
            ToastUtil.showToast("请输入身份证号");
            return;
        }
        if (!TextUtil.isIdentity(identity)) {
            ToastUtil.showToast("不合法的身份证号");
            return;
        }
        String password = register_password_et.getText().toString();
        if (TextUtil.isEmpty(password)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        String position = register_position_et.getText().toString();
        if (TextUtil.isEmpty(position)) {
            ToastUtil.showToast("请输入职务");
            return;
        }

        if (mSelectedOrganization == null) {
            ToastUtil.showToast("请选择工作单位");
            return;
        }
        // A null work-unit name is sent as a single space.
        httpRegister(name, phone, identity, phone, password, mSelectedOrganization.getName()==null?" ":mSelectedOrganization.getName(), position);
    }

    private void httpRegister(String name, String phone, String identity, String alias, String password, String company, String position) {
        showLoadingDialog("正在注册...");
        // A null unit id is likewise sent as a single space; on success the toast shows the
        // server's errmsg text.
        HttpRequest.register(this, name, phone, identity, alias, password, company, position, 32, mAvatar, mSelectedOrganization.getId()==null?" ":mSelectedOrganization.getId(), new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean registerBean) {
                ToastUtil.showToast(registerBean.errmsg);
                dismissLoadingDialog();

                // This activity closes when its onEventMainThread receives this event; other
                // subscribers on the bus can react to it too.
                RxBus.getDefault().post(new RegisterEvent(phone));
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                dismissLoadingDialog();
            }
        });
    }
    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        if (rxEvent instanceof RegisterEvent) {
            finish();
        } else if (rxEvent instanceof OrganizationCloseEvent) {
            OrganizationCloseEvent event = (OrganizationCloseEvent) rxEvent;
            // The chosen unit replaces any earlier one, and its name fills the label.
            mSelectedOrganization = event.body;
            register_organization_tv.setText(mSelectedOrganization.getName());
        }

    }

    /**
     * 跳转至相册
     */
    private void toGallery() {
        // Without storage permission only the request is made; the gallery opens on a later tap
        // once permission is held.
        if (!PermissionUtil.hasExternalStoragePermission()) {
            PermissionUtil.requestExternalStoragePermission(this);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a province result, id 32 shows the work-unit row; any other province hides it and
        // shows a toast.
        if (requestCode == REQUEST_CODE_SELECT) {
            if (resultCode == SelectItemActivity.TYPE_PROVINCE) {
                mSelectedProvince = (ProvinceBean.ItemsBean) data.getSerializableExtra(SelectItemActivity.INTENT_SELECTED);
                register_province_tv.setText(mSelectedProvince.provinceName);
                if (mSelectedProvince.id == 32) {
                    // 当前选中的省份有成员单位，显示工作单位选取
                    register_organization_ll.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showToast("该省份没有成员单位");
                    register_organization_ll.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            //系统相册返回逻辑
            if (resultCode == RESULT_OK && data != null) {
                // 获取选中图片的路径
                Uri selectedImage = data.getData();
                // The gallery returns a content URI; querying the DATA column turns it into a file
                // path that both Fresco and the register request take.
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                if (c != null) {
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    // An empty cursor, or one without the path column, keeps the earlier avatar.
                    if (c.moveToFirst() && columnIndex != -1) {
                        mAvatar = c.getString(columnIndex);
                        // The preview is decoded at a square size taken from the x208 dimension
                        // resource.
                        int size = (int) ResUtil.getDimen(R.dimen.x208);
                        FrescoUtil.displayFromFile(register_avatar_sdv, mAvatar, size, size);
                    }
                    // Once the query returns a cursor, it is closed whether or not a path was
                    // found.
                    c.close();
                }
            }
        }

    }
}
