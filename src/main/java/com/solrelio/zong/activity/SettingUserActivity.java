/*
 * Edits the signed-in user's profile held in App's UserModel. loadData copies each model field
 * into the form. The area and ID-type rows open single-choice dialogs that write the picked text
 * into the row. submit validates name, ID number, email and phone in that order, stopping at the
 * first failure with a toast. It then fills a clone of the model with the form values and sends it
 * over SOAP. App's model is replaced only after the server reports success.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.SingleChoiceDialog;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.view.SettingUserItemView;

/**
 * @描述 ${设置个人信息}
 */
public class SettingUserActivity extends BaseActivity {

    private TextView setting_user_submit_tv;
    private SettingUserItemView setting_user_name_suiv;
    private RadioGroup setting_user_gender_rg;
    private SettingUserItemView setting_user_area_suiv;
    private SettingUserItemView setting_user_id_type_suiv;
    private SettingUserItemView setting_user_id_number_suiv;
    private SettingUserItemView setting_user_email_suiv;
    private SettingUserItemView setting_user_phone_suiv;
    private SettingUserItemView setting_user_company_suiv;
    private SettingUserItemView setting_user_department_suiv;
    private SettingUserItemView setting_user_position_suiv;

    /**
     * Choices for the area dialog; element 0 is shown when the user's Country is null.
     */
    private final String[] AREAS = {"中国", "英国", "美国", "加拿大", "俄罗斯", "法国", "德国", "日本", "澳大利亚"};
    /**
     * Choices for the ID-type dialog; element 0 is shown when the user's CardType is null.
     */
    private final String[] ID_TYPES = {"身份证", "学生证", "工作证", "士兵证", "军官证", "护照和户口本"};

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_setting_user);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setting_user_submit_tv = (TextView) findViewById(R.id.setting_user_submit_tv);
        setting_user_name_suiv = (SettingUserItemView) findViewById(R.id.setting_user_name_suiv);
        setting_user_gender_rg = (RadioGroup) findViewById(R.id.setting_user_gender_rg);
        setting_user_area_suiv = (SettingUserItemView) findViewById(R.id.setting_user_area_suiv);
        setting_user_id_type_suiv = (SettingUserItemView) findViewById(R.id.setting_user_id_type_suiv);
        setting_user_id_number_suiv = (SettingUserItemView) findViewById(R.id.setting_user_id_number_suiv);
        setting_user_email_suiv = (SettingUserItemView) findViewById(R.id.setting_user_email_suiv);
        setting_user_phone_suiv = (SettingUserItemView) findViewById(R.id.setting_user_phone_suiv);
        setting_user_company_suiv = (SettingUserItemView) findViewById(R.id.setting_user_company_suiv);
        setting_user_department_suiv = (SettingUserItemView) findViewById(R.id.setting_user_department_suiv);
        setting_user_position_suiv = (SettingUserItemView) findViewById(R.id.setting_user_position_suiv);

        setting_user_submit_tv.setOnTouchListener(new OnPressEffectTouchListener());

        setting_user_submit_tv.setOnClickListener(v -> submit());
        // Clicks on the area and ID-type rows open the pickers defined below, which put the chosen
        // text into the row.
        setting_user_area_suiv.setOnClickListener(v -> area());
        setting_user_id_type_suiv.setOnClickListener(v -> idType());
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // Fields other than Country and CardType are copied as they are, so a null value goes
        // straight to setEditText.
        UserModel user = App.getUserModel();
        setting_user_name_suiv.setEditText(user.Name);
        // Any Sex other than "女", null included, checks the male button.
        setting_user_gender_rg.check("女".equals(user.Sex) ? R.id.setting_user_female_rb : R.id.setting_user_male_rb);
        setting_user_area_suiv.setEditText(user.Country == null ? AREAS[0] : user.Country);
        setting_user_id_type_suiv.setEditText(user.CardType == null ? ID_TYPES[0] : user.CardType);
        setting_user_id_number_suiv.setEditText(user.CardID);
        setting_user_email_suiv.setEditText(user.EMail);
        setting_user_phone_suiv.setEditText(user.Phone);
        setting_user_company_suiv.setEditText(user.Company);
        setting_user_department_suiv.setEditText(user.Office);
        setting_user_position_suiv.setEditText(user.Duty);
    }

    /**
     * Only name, ID number, email and phone are validated; company, department, position, area and
     * ID type are sent as they stand, even when empty.
     */
    private void submit() {
        String name = setting_user_name_suiv.getEditText();
        if (TextUtil.isEmpty(name)) {
            ToastUtil.showToast(setting_user_name_suiv.getHint());
        } else {
            String idNumber = setting_user_id_number_suiv.getEditText();
            if (TextUtil.isEmpty(idNumber)) {
                ToastUtil.showToast(setting_user_id_number_suiv.getHint());
            } else if (!TextUtil.isIdentity(idNumber)) {
                ToastUtil.showToast("证件号码格式不正确");
            } else {
                String email = setting_user_email_suiv.getEditText();
                if (TextUtil.isEmpty(email)) {
                    ToastUtil.showToast(setting_user_email_suiv.getHint());
                } else if (!TextUtil.isEmail(email)) {
                    ToastUtil.showToast("邮箱格式不正确");
                } else {
                    String phone = setting_user_phone_suiv.getEditText();
                    if (TextUtil.isEmpty(phone)) {
                        ToastUtil.showToast(setting_user_phone_suiv.getHint());
                    } else if (!TextUtil.isMobileNumber(phone)) {
                        ToastUtil.showToast("手机号码格式不正确");
                    } else {
                        // The edits go into a clone, so App's model stays unchanged unless the
                        // update succeeds.
                        UserModel user = App.getUserModel().clone();
                        user.Name = name;
                        // Sex becomes "男" only when the male button is checked; otherwise,
                        // including when neither button is checked, it becomes "女".
                        user.Sex = setting_user_gender_rg.getCheckedRadioButtonId() == R.id.setting_user_male_rb ? "男" : "女";
                        user.Country = setting_user_area_suiv.getEditText();
                        user.CardType = setting_user_id_type_suiv.getEditText();
                        user.CardID = idNumber;
                        user.EMail = email;
                        user.Phone = phone;
                        user.Company = setting_user_company_suiv.getEditText();
                        user.Office = setting_user_department_suiv.getEditText();
                        user.Duty = setting_user_position_suiv.getEditText();

                        showLoadingDialog("请稍后...");
                        SoapRequest.UpdateUserInfo(this, user, new SoapSubscriber<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                ToastUtil.showToast("用户信息已更新");
                                dismissLoadingDialog();

                                // The clone that was sent becomes App's model, so the next
                                // loadData shows exactly what was submitted.
                                App.setUserModel(user);
                                finish();
                            }

                            @Override
                            public void onFailure(String error) {
                                // On failure nothing is stored and the screen stays open, so the
                                // form can be submitted again.
                                dismissLoadingDialog();
                                ToastUtil.showToast(error);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The chosen text, not its position, goes into the row, and submit later saves it as CardType.
     */
    private void idType() {
        new SingleChoiceDialog(this)
                .addItems(ID_TYPES)
                .setOnItemCheckListener((position, text) -> setting_user_id_type_suiv.setEditText(text))
                .show();
    }

    /**
     * The chosen text goes into the row, and submit later saves it as Country.
     */
    private void area() {
        new SingleChoiceDialog(this)
                .addItems(AREAS)
                .setOnItemCheckListener((position, text) -> setting_user_area_suiv.setEditText(text))
                .show();
    }
}
