/*
 * Registers a new account from the login screen and checks its refusals. The flow takes the phone
 * and SMS code on VerifyActivity, then the profile and organisation on RegisterActivity. Approval
 * is done by setting the user's status on the test server, after which login succeeds.
 * registerScreen is the shared path through the code check and keeps the VerifyActivity in mVerify
 * so the test can later check that it finished. pick taps organisation rows once they have loaded.
 * A further test checks that the province picker's pull-to-refresh ends after the server stops.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.util.IntentUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

    private static final String PHONE = "13900000009";
    /**
     * Set by registerScreen, so it is null until that helper has run.
     */
    private VerifyActivity mVerify;

    /** From the login screen's 注册 through the code check to 完善资料. */
    private RegisterActivity registerScreen(LoginActivity2 login) {
        type(login.findViewById(R.id.login2_account_et), PHONE);
        click(login.findViewById(R.id.login2_register_tv));
        VerifyActivity verify = mVerify = next(login, VerifyActivity.class);
        // The phone typed on the login screen is carried into the verify screen.
        assertEquals(PHONE, ((TextView) verify.findViewById(R.id.verify_phone_et)).getText().toString());
        TextView getCode = verify.findViewById(R.id.verify_get_code_tv);
        click(getCode);
        waitForToast("验证码已发送");
        assertFalse(getCode.isEnabled());
        // The button disables itself and counts down; the wait is for its first tick.
        waitFor("the countdown", () -> "正在获取(59)".equals(getCode.getText().toString()));
        // The code is read from the test server's record for PHONE, so the test never depends on a
        // fixed value.
        type(verify.findViewById(R.id.verify_code_et), mServers.smsCode(PHONE));
        click(verify.findViewById(R.id.verify_next_tv));
        return waitForNext(verify, RegisterActivity.class);
    }

    /** Taps row `index` of an organisation level once its rows from P are shown. */
    private static void pick(OrganizationSelectActivity level, int index) {
        RecyclerView list = level.findViewById(R.id.select_item_recycler);
        // Waits until index + 1 rows exist, so getChildAt(index) is never null.
        waitFor("departments", () -> list.getChildCount() > index);
        click(list.getChildAt(index));
    }

    @Test
    public void registersWithAnOrganisationThenLogsInOnceApproved() {
        LoginActivity2 login = loginScreen();
        RegisterActivity register = registerScreen(login);
        type(register.findViewById(R.id.register_name_et), "张卫东");
        type(register.findViewById(R.id.register_identity_et), "32010219850505003X");
        type(register.findViewById(R.id.register_password_et), "abc123");
        type(register.findViewById(R.id.register_position_et), "调度员");

        click(register.findViewById(R.id.register_organization_tv));
        OrganizationSelectActivity root = next(register, OrganizationSelectActivity.class);
        // Row 0 of the root level opens a city level titled with that department.
        pick(root, 0);
        OrganizationSelectActivity city = next(root, OrganizationSelectActivity.class);
        assertEquals("南京市应急管理局", ((TextView) city.findViewById(R.id.common_title_text_tv)).getText().toString());
        pick(city, 1);
        // Picking a leaf finishes both levels and fills the chosen department into the register
        // field.
        assertTrue(root.isFinishing() && city.isFinishing());
        assertEquals("玄武区应急办", ((TextView) register.findViewById(R.id.register_organization_tv)).getText().toString());

        click(register.findViewById(R.id.register_submit_tv));
        waitForToast("注册成功");
        // Success finishes both registration screens and returns to the login screen with the
        // phone filled in.
        assertTrue(register.isFinishing() && mVerify.isFinishing());
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.login2_account_et)).getText().toString());

        enter(login, PHONE, "abc123");
        // An account with an unapproved status is refused at login with the under-review toast.
        waitForToast("账号正在审核中,请耐心等待");
        mServers.set("users", "phone", PHONE, "status", 1); // an admin approves it in 人员审核
        HomeActivity home = home(PHONE, "abc123");
        assertEquals("张卫东", App.getUserBean().name);
        // The logged-in user bean carries the name and department given at registration.
        assertEquals("玄武区应急办", App.getUserBean().deptName);
        assertTrue(home.findViewById(R.id.home_monitor_sdv).isShown());
    }

    @Test
    public void provincePickerEndsAFailedRefresh() {
        LoginActivity2 login = loginScreen();
        // Opens the province picker directly rather than through the registration flow.
        IntentUtil.toSelectItemActivity(login, 101, SelectItemActivity.TYPE_PROVINCE, null);
        SelectItemActivity select = next(login, SelectItemActivity.class);
        RecyclerView provinces = select.findViewById(R.id.select_item_recycler);
        row(provinces, "江苏省");
        mServers.stop();
        PtrFrameLayout ptr = select.findViewById(R.id.common_content_view);
        // The toast count is taken before the pull, so the wait needs a toast shown after the
        // server stopped.
        int toasts = ShadowToast.shownToastCount();
        pullToRefresh(ptr);
        waitFor("refresh failed", () -> ShadowToast.shownToastCount() > toasts);
        waitForRefreshEnd(ptr);
        // The rows loaded before the failure stay shown once refreshing ends.
        assertTrue(shows(provinces, "江苏省"));
    }

    @Test
    public void refusesBadPhoneWrongCodeBadIdentityAndNoOrganisation() {
        LoginActivity2 login = loginScreen();
        type(login.findViewById(R.id.login2_account_et), "1390000");
        click(login.findViewById(R.id.login2_register_tv));
        VerifyActivity verify = next(login, VerifyActivity.class);
        type(verify.findViewById(R.id.verify_phone_et), "1390000");
        click(verify.findViewById(R.id.verify_get_code_tv));
        assertEquals("手机号码不合法", toast());

        type(verify.findViewById(R.id.verify_phone_et), PHONE);
        click(verify.findViewById(R.id.verify_get_code_tv));
        waitForToast("验证码已发送");
        String code = mServers.smsCode(PHONE);
        // Chooses a code that is guaranteed to differ from the real one.
        type(verify.findViewById(R.id.verify_code_et), code.equals("000000") ? "111111" : "000000");
        click(verify.findViewById(R.id.verify_next_tv));
        waitForToast("验证码错误");
        type(verify.findViewById(R.id.verify_code_et), code);
        click(verify.findViewById(R.id.verify_next_tv));
        RegisterActivity register = waitForNext(verify, RegisterActivity.class);

        type(register.findViewById(R.id.register_name_et), "张卫东");
        type(register.findViewById(R.id.register_identity_et), "3201021985");
        type(register.findViewById(R.id.register_password_et), "abc123");
        type(register.findViewById(R.id.register_position_et), "调度员");
        click(register.findViewById(R.id.register_submit_tv));
        // A short identity number is refused before the organisation is checked.
        assertEquals("不合法的身份证号", toast());
        type(register.findViewById(R.id.register_identity_et), "32010219850505003X");
        click(register.findViewById(R.id.register_submit_tv));
        // With a valid identity number, the missing organisation is refused and the form stays
        // open.
        assertEquals("请选择工作单位", toast());
        assertFalse(register.isFinishing());
    }
}
