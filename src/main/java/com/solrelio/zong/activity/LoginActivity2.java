/*
 * Logs a user in through a chain of asynchronous steps, each callback starting the next. The steps
 * are: HTTP login, fetching the user's stream servers, choosing one, SOAP register and login, then
 * socket connect and login. Each step shows the loading dialog, whose cancel listener clears
 * mCompositeDisposable. Each failure dismisses the dialog, shows a toast and ends the chain. The
 * steps share state through App (the user bean and user model) and NetworkConfig (the saved
 * hosts); everything after the first step reads the user bean the first step stored. Full success
 * starts the heartbeat and the network listener, opens the home screen and finishes this activity.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiao.util.ResUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.solrelio.zong.R;
import com.solrelio.zong.db.callrecord.CallRecordDbUtil;
import com.solrelio.zong.db.contact.ContactDbUtil;
import com.solrelio.zong.db.upload.UploadDbUtil;
import com.solrelio.zong.dialog.AllocationDialog;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.SettingDialog;
import com.solrelio.zong.event.RegisterEvent;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.model.http.ServerBean;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.NetworkConfig;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.IntentUtil;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class LoginActivity2 extends BaseActivity {

    private EditText login2_account_et;
    private EditText login2_password_et;
    private TextView login2_register_tv;

    private ImageView login2_account_clear_iv;
    private ImageView login2_password_clear_iv;
    private CheckBox login2_remember_cb;
    private TextView login2_setting_tv;
    private TextView login2_enter_tv;

    @Override
    protected void setContentView() {
        // Sets the status bar colour before the layout is inflated.
        setStatusBarColor(R.color.colorLoginStatus, false);
        setContentView(R.layout.activity_login2);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        login2_account_et = findViewById(R.id.login2_account_et);
        login2_account_clear_iv = findViewById(R.id.login2_account_clear_iv);
        login2_password_et = findViewById(R.id.login2_password_et);
        login2_password_clear_iv = findViewById(R.id.login2_password_clear_iv);
        login2_remember_cb = findViewById(R.id.login2_remember_cb);
        login2_register_tv = findViewById(R.id.login2_register_tv);
        login2_setting_tv = findViewById(R.id.login2_setting_tv);
        login2_enter_tv = findViewById(R.id.login2_enter_tv);

        {//记住密码
            // setCompoundDrawables ignores intrinsic size, so the selector gets an explicit x45
            // square with x30 padding from the text. The checked state comes from the stored
            // remember-password preference.
            Drawable drawable = ResUtil.getDrawable(R.drawable.selector_remember_pwd);
            int size = (int) ResUtil.getDimen(R.dimen.x45);
            drawable.setBounds(0, 0, size, size);
            login2_remember_cb.setCompoundDrawables(drawable, null, null, null);
            login2_remember_cb.setCompoundDrawablePadding((int) ResUtil.getDimen(R.dimen.x30));
            login2_remember_cb.setChecked(Config.rememberPassword());
        }
        {
            // Each clear icon is shown only while its own field has focus.
            login2_account_et.setOnFocusChangeListener((v, hasFocus) -> login2_account_clear_iv.setVisibility(hasFocus ? View.VISIBLE : View.GONE));
            login2_password_et.setOnFocusChangeListener((v, hasFocus) -> login2_password_clear_iv.setVisibility(hasFocus ? View.VISIBLE : View.GONE));
            login2_account_clear_iv.setOnTouchListener(new OnPressEffectTouchListener());
            login2_password_clear_iv.setOnTouchListener(new OnPressEffectTouchListener());
            login2_account_clear_iv.setOnClickListener(v -> login2_account_et.getText().clear());
            login2_password_clear_iv.setOnClickListener(v -> login2_password_et.getText().clear());
            login2_register_tv.setOnClickListener(v -> register());
            login2_setting_tv.setOnClickListener(v -> new SettingDialog(this).setCanceledOnTouchOutside(false).show());
            login2_enter_tv.setOnClickListener(v -> login());
            // Logs in on the IME done action or a hardware enter key. It returns false so the
            // event is not consumed and default handling still runs.
            login2_password_et.setOnEditorActionListener((v, actionId, event) -> {//键盘弹出点击回车键和Android机的enter键监听
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    login();
                }
                return false;
            });
        }

        // Prefills from the last stored user; the password is filled only when remember-password
        // is on.
        if (App.getUserBean() != null) {
            login2_account_et.setText(App.getUserBean().phone);
            if (Config.rememberPassword()) {
                login2_password_et.setText(App.getUserBean().password);
            }
        }
    }

    //方法库-------------------------------------------------------------------------------------------------------------

    private void register() {
        // Registration needs a configured server host. The typed account text is passed on to the
        // verify screen.
        String phost = NetworkConfig.getPHost();
        if (TextUtil.isEmpty(phost)) {
            ToastUtil.showToast("请设置服务器地址");
        } else {
            IntentUtil.toVerifyActivity(this, login2_account_et.getText().toString());
        }
    }

    private void login() {
        // Checks run in this order: account not empty, valid mobile number, password not empty,
        // host configured. The first failing check shows a toast and stops. For an empty field the
        // message is that field's hint text.
        String account = login2_account_et.getText().toString();
        if (TextUtil.isEmpty(account)) {
            ToastUtil.showToast(login2_account_et.getHint().toString());
        } else if (!TextUtil.isMobileNumber(account)) {
            ToastUtil.showToast("不合法的手机号码");
        } else {
            String password = login2_password_et.getText().toString();
            if (TextUtil.isEmpty(password)) {
                ToastUtil.showToast(login2_password_et.getHint().toString());
            } else {
                String phost = NetworkConfig.getPHost();
                if (TextUtil.isEmpty(phost)) {
                    ToastUtil.showToast("请设置服务器地址");
                } else {
                    // Cancelling this dialog clears mCompositeDisposable; each later step repeats
                    // the same pattern.
                    showLoadingDialog("正在登录...", true, dialog -> mCompositeDisposable.clear());
                    HttpRequest.login(this, account, password, new ResponseSubscriber<UserBean>() {
                        @Override
                        public void onSuccess(@NonNull UserBean userBean) {
                            // Only the first item of the response becomes the current user. A null
                            // bean or an empty items list is treated as a login error, and the
                            // chain stops.
                            if (userBean != null && userBean.items != null && userBean.items.size() > 0) {
                                App.setUserBean(userBean.items.get(0));//保存当前登录用户信息
                                getMediaServer();
                            } else {
                                dismissLoadingDialog();
                                ToastUtil.showToast("登录错误1");
                            }
                            // Runs after both branches of a successful response, so the checkbox
                            // choice is saved even for the "登录错误1" case. It is not saved in
                            // onFailure.
                            Config.rememberPassword(login2_remember_cb.isChecked());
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
    }

    /**
     * Role 0 uses getUserStream and any other role uses getUserStreamByRole. Both pass the server
     * list to showSwitchServer. It reads App.getUserBean, which login set just before calling.
     */
    private void getMediaServer() {//获取流服务器
        showLoadingDialog("正在登录....", true, dialog -> mCompositeDisposable.clear());
        if (App.getUserBean().role == 0) {
            HttpRequest.getUserStream(this, App.getUserBean().id, new ResponseSubscriber<ServerBean>() {
                @Override
                public void onSuccess(@NonNull ServerBean serverBean) {
                    showSwitchServer(serverBean.items);
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        } else {
            HttpRequest.getUserStreamByRole(this, App.getUserBean().id, new ResponseSubscriber<ServerBean>() {
                @Override
                public void onSuccess(@NonNull ServerBean serverBean) {
                    showSwitchServer(serverBean.items);
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    /**
     * Chooses what to ask the user. A null or empty list ends the chain. An empty saved ip or a
     * port of 0 goes to the list. If the saved server is in the list and is the only entry, it
     * registers at once; if it is among others, a keep-or-switch dialog appears. If it is not in
     * the list, the list is shown. For example, a saved port of 0 always leads to the list.
     */
    private void showSwitchServer(List<ServerBean.ItemsBean> servers) {
        if (servers == null || servers.size() <= 0) {
            ToastUtil.showToast("您还没有分配流服务器,请联系管理员");
            dismissLoadingDialog();
        } else {//判断当前NetworkConfig.getMIP()是否在servers中
            String ip = NetworkConfig.getMIP();
            int port = NetworkConfig.getMPort();
            // The saved port is turned into a string so this bean can be matched against entries
            // by ItemsBean.equals. Both contains and the list's pre-selection rely on that
            // equality.
            ServerBean.ItemsBean localBean = new ServerBean.ItemsBean(String.valueOf(port), ip);
            if (TextUtil.isEmpty(ip) || port == 0) {
                showServerList(servers, localBean);
            } else {
                if (servers.contains(localBean)) {
                    if (servers.size() == 1) {
                        registerSLWServer();
                    } else {
                        // The confirm button keeps the current server and registers; the cancel
                        // button opens the list. The dialog cannot be dismissed, so one of those
                        // two paths continues the chain.
                        new CommonDialog(getActivity())
                                .setTitle("是否切换流服务器?")
                                .setMsg(String.format("当前流服务器: %s", NetworkConfig.getMName()))
                                .setConfirmText("不切换")
                                .setCancelText("切换")
                                .setOnConfirmClickListener(this::registerSLWServer)
                                .setOnCancelClickListener(() -> showServerList(servers, localBean))
                                .setCancelable(false)
                                .show();
                    }
                } else {
                    showServerList(servers, localBean);
                }
            }
        }
    }

    private void showServerList(List<ServerBean.ItemsBean> servers, ServerBean.ItemsBean localBean) {
        AllocationDialog allocationDialog = new AllocationDialog(getActivity()).setTitle("选择流服务器");
        for (ServerBean.ItemsBean bean : servers) {
            // Each entry is labelled by its place, and the entry equal to the saved server is
            // pre-marked.
            allocationDialog.addItem(String.format("%s", bean.place), localBean.equals(bean));
        }
        allocationDialog
                .setOnConfirmClickListener(position -> {
                    // The dialog position is treated as one-based: position 1 selects
                    // servers.get(0).
                    ServerBean.ItemsBean selectedBean = servers.get(position - 1);
                    // Builds "ip:port" and validates it. Only a valid host is saved, together with
                    // the place as "ip:port,place", before registration. An invalid host ends the
                    // chain with a toast.
                    String host = String.format("%s:%s", selectedBean.streamIp, selectedBean.streamPort);
                    if (!TextUtil.isValidateHost(host)) {
                        ToastUtil.showToast("不合法的主机地址");
                        dismissLoadingDialog();
                    } else {
                        NetworkConfig.saveMHostConfig(String.format("%s,%s", host, selectedBean.place));
                        registerSLWServer();
                    }
                })
                .setOnCancelClickListener(this::dismissLoadingDialog)
                .setCancelable(false)
                .show();
    }

    /**
     * Registration is tried before every SOAP login. The "账号已存在" error counts as success and goes
     * straight on to loginSLWServer. Only a new registration also calls HttpRequest.addStream,
     * with a null callback and without waiting for it.
     */
    private void registerSLWServer() {//注册到视联网服务器
        showLoadingDialog("正在登录流媒体服务器...", true, dialog -> mCompositeDisposable.clear());
        String account = App.getUserBean().account;
        String password = App.getUserBean().password;
        SoapRequest.UserRegister(this, account, password, App.getUserBean().phone, new SoapSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {
                loginSLWServer(account, password);
                HttpRequest.addStream(App.getInstance(), null);//保存视联网账号
            }

            @Override
            public void onFailure(String error) {
                if ("账号已存在".equals(error)) {
                    loginSLWServer(account, password);
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(error);
                }
            }
        });
    }

    private void loginSLWServer(String account, String password) {//登录视联网服务器
        showLoadingDialog("正在登录流媒体服务器....", true, dialog -> mCompositeDisposable.clear());
        // Logs in with the account and password taken from the stored user bean in
        // registerSLWServer.
        SoapRequest.UserLogin1(this, account, password, new SoapSubscriber<UserModel>() {
            @Override
            public void onSuccess(UserModel userModel) {
                if (userModel != null) {
                    // A user model unequal to the stored one, including the first login when none
                    // is stored, means another account. Call records, contacts and uploads are
                    // then deleted before the new model is saved. This depends on
                    // UserModel.equals.
                    if (!userModel.equals(App.getUserModel())) {//切换账号,清除之前数据库信息
                        CallRecordDbUtil.deleteAll();
                        ContactDbUtil.deleteAll();
                        UploadDbUtil.deleteAll();
                    }
                    App.setUserModel(userModel);
                    // Starts the socket login, the SOAP heartbeat and the analytics sign-in with
                    // the account. The loading dialog is not dismissed here; the next step takes
                    // it over.
                    loginMediaServer();
                    SoapRequest.heart();
                    MobclickAgent.onProfileSignIn(userModel.Account);//友盟统计:设置登录账号
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast("登录错误2");
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                ToastUtil.showToast(error);
            }
        });
    }

    private void loginMediaServer() {//登录混合服务器(媒体流服务器)
        showLoadingDialog("正在登录流媒体服务器.....", false, dialog -> mCompositeDisposable.clear());
        // The socket login is sent only after connect succeeds. The network listener and the
        // socket heartbeat start only after both steps succeed. finish then removes the login
        // screen so back does not return to it.
        Request.connect(new SocketCallback() {
            @Override
            public void onSuccess(@android.support.annotation.NonNull PBSignal result) {
                Request.login(new SocketCallback() {
                    @Override
                    public void onSuccess(@android.support.annotation.NonNull PBSignal result) {
                        dismissLoadingDialog();
                        ToastUtil.showToast("登录成功");
                        App.getInstance().registerNetworkListener();
                        Request.heart();//开启心跳
                        IntentUtil.toHomeActivity(LoginActivity2.this);
                        finish();
                    }

                    @Override
                    public void onFailure(@android.support.annotation.NonNull String msg) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(msg);
                    }
                });
            }

            @Override
            public void onFailure(@android.support.annotation.NonNull String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    //-------------------------------------------------------------------------------------------------------------|方法库

    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        // A RegisterEvent fills the account field with the phone from that event.
        if (rxEvent instanceof RegisterEvent) {
            login2_account_et.setText(((RegisterEvent) rxEvent).phone);
        }
    }

    public void hide(View view) {

    }
}
