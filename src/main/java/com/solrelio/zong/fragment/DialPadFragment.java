/*
 * Runs a phone-style dial pad: each key press appends one character to the mNumbers buffer, and
 * the number view is redrawn from that buffer after every click. The call button reads the typed
 * number and sorts it by its shape. Most shapes post a DialEvent on RxBus straight away. An
 * 11-character number instead goes through an HTTP lookup by phone and then a socket online-list
 * check, and a DialEvent is posted only if the user is found online. A loading dialog covers that
 * chain, and every ending of the chain dismisses it.
 */
package com.solrelio.zong.fragment;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiao.util.GsonUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.PhoneBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.socket.PBSignal;

import java.util.List;

/**
 * Describe: 拨号键盘
 */

public class DialPadFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the online user matched in getOnlineUsers; it is reset to null each time an online
     * list arrives, so a stale match from an earlier call is never reused.
     */
    private UserModel userModel;

    private View dial_pad_delete_iv;
    private TextView dial_pad_number_tv;
    private View dial_pad_key_1_tv;
    private View dial_pad_key_2_tv;
    private View dial_pad_key_3_tv;
    private View dial_pad_key_4_tv;
    private View dial_pad_key_5_tv;
    private View dial_pad_key_6_tv;
    private View dial_pad_key_7_tv;
    private View dial_pad_key_8_tv;
    private View dial_pad_key_9_tv;
    private View dial_pad_key_star_tv;
    private View dial_pad_key_0_tv;
    private View dial_pad_key_chop_tv;
    private View dial_pad_call_iv;

    //拼接的字符串
    private StringBuilder mNumbers;

    /**
     * 初始化view
     */
    @Override
    @NonNull
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dial_pad, container, false);
    }

    @Override
    protected void initData() {
        // The key, delete and long-press listeners all use this buffer, so it has to exist before
        // any click arrives.
        mNumbers = new StringBuilder();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        dial_pad_delete_iv = view.findViewById(R.id.dial_pad_delete_iv);
        dial_pad_number_tv = (TextView) view.findViewById(R.id.dial_pad_number_tv);
        dial_pad_key_1_tv = view.findViewById(R.id.dial_pad_key_1_tv);
        dial_pad_key_2_tv = view.findViewById(R.id.dial_pad_key_2_tv);
        dial_pad_key_3_tv = view.findViewById(R.id.dial_pad_key_3_tv);
        dial_pad_key_4_tv = view.findViewById(R.id.dial_pad_key_4_tv);
        dial_pad_key_5_tv = view.findViewById(R.id.dial_pad_key_5_tv);
        dial_pad_key_6_tv = view.findViewById(R.id.dial_pad_key_6_tv);
        dial_pad_key_7_tv = view.findViewById(R.id.dial_pad_key_7_tv);
        dial_pad_key_8_tv = view.findViewById(R.id.dial_pad_key_8_tv);
        dial_pad_key_9_tv = view.findViewById(R.id.dial_pad_key_9_tv);
        dial_pad_key_0_tv = view.findViewById(R.id.dial_pad_key_0_tv);
        dial_pad_key_star_tv = view.findViewById(R.id.dial_pad_key_star_tv);
        dial_pad_key_chop_tv = view.findViewById(R.id.dial_pad_key_chop_tv);
        dial_pad_call_iv = view.findViewById(R.id.dial_pad_call_iv);

        dial_pad_delete_iv.setOnClickListener(this);
        dial_pad_key_1_tv.setOnClickListener(this);
        dial_pad_key_2_tv.setOnClickListener(this);
        dial_pad_key_3_tv.setOnClickListener(this);
        dial_pad_key_4_tv.setOnClickListener(this);
        dial_pad_key_5_tv.setOnClickListener(this);
        dial_pad_key_6_tv.setOnClickListener(this);
        dial_pad_key_7_tv.setOnClickListener(this);
        dial_pad_key_8_tv.setOnClickListener(this);
        dial_pad_key_9_tv.setOnClickListener(this);
        dial_pad_key_0_tv.setOnClickListener(this);
        dial_pad_key_star_tv.setOnClickListener(this);
        dial_pad_key_chop_tv.setOnClickListener(this);
        dial_pad_call_iv.setOnClickListener(this);

        // A long press empties the whole buffer. Returning true consumes the press, so the
        // ordinary click handler does not also delete a single character.
        dial_pad_delete_iv.setOnLongClickListener(v -> {
            int length = mNumbers.length();
            if (length > 0) {
                mNumbers.delete(0, length);
                dial_pad_number_tv.setText(mNumbers);
            }
            return true;
        });
    }

    @Override
    public void onClick(View v) {
        // The key branches only append and fall through to the shared setText at the end. The call
        // branch returns early on a short or empty number, and on a self-call, so those paths
        // leave the display untouched.
        switch (v.getId()) {
            case R.id.dial_pad_key_1_tv:  //1
                mNumbers.append('1');
                break;
            case R.id.dial_pad_key_2_tv:  //2
                mNumbers.append('2');
                break;
            case R.id.dial_pad_key_3_tv:  //3
                mNumbers.append('3');
                break;
            case R.id.dial_pad_key_4_tv:  //4
                mNumbers.append('4');
                break;
            case R.id.dial_pad_key_5_tv:  //5
                mNumbers.append('5');
                break;
            case R.id.dial_pad_key_6_tv:  //6
                mNumbers.append('6');
                break;
            case R.id.dial_pad_key_7_tv:  //7
                mNumbers.append('7');
                break;
            case R.id.dial_pad_key_8_tv:  //8
                mNumbers.append('8');
                break;
            case R.id.dial_pad_key_9_tv:  //9
                mNumbers.append('9');
                break;
            case R.id.dial_pad_key_star_tv:  //*
                mNumbers.append('*');
                break;
            case R.id.dial_pad_key_0_tv:  //0
                mNumbers.append('0');
                break;
            case R.id.dial_pad_key_chop_tv:  //#
                mNumbers.append('#');
                break;
            case R.id.dial_pad_call_iv:  //拨号
                // Reads the view rather than the buffer; both hold the same text because every
                // change to mNumbers is followed by setText.
                String number = dial_pad_number_tv.getText().toString();
                if (!TextUtil.isEmpty(number)) {
                    // A number shorter than 4 characters, such as "123", is rejected with a hint
                    // before any dialling is tried.
                    if (number.length() < 4) {
                        ToastUtil.showToast("请输入4位数字手机编号或5位数字以上频道编号");
                        return;
                    } else {
                        ToastUtil.showToast("开始拨打号码");
                        UserModel user = new UserModel();
                        // The checks run in this order: exactly 4 digits, then a '#', then 11
                        // characters, then anything else. For example, "1234" dials user ID 1234
                        // as TO_PHONE, "56789#" goes out as TO_USER_IN_OTHER_SERVER, and "56789"
                        // as TO_SLW.
                        if (number.length() == 4 && TextUtils.isDigitsOnly(number)) {  //4位数为用户编号
                            // A 4-digit string is at most 9999, so the parse always fits in an
                            // int.
                            user.UserID = Integer.valueOf(number);
                            RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_PHONE));
                        } else if (number.contains("#")) {  //包含'#'号为频道号
                            user.Account = number;
                            RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_USER_IN_OTHER_SERVER));
                        } else if (number.length() == 11) {  //11位数为手机号码
                            // Compares against the logged-in user's phone so that an 11-character
                            // number cannot dial the caller's own account.
                            if (TextUtil.equals(number, App.getUserBean().phone)) {
                                ToastUtil.showToast("不能呼叫自己");
                                return;
                            }
                            // The dialog opened here is closed by getUserData or getOnlineUsers on
                            // every success and failure path, not by this method.
                            showLoadingDialog("开始呼叫");
                            getUserData(number);
                        } else {  //其他为账号编号
                            user.Account = number;
                            RxBus.getDefault().post(new DialEvent(user, DialEvent.TO_SLW));
                        }
                    }
                    // After dialling, control reaches the setText below with the buffer unchanged,
                    // so the typed number stays on screen.
                    break;
                }
                // Reached only when the number is empty; nothing is dialled and nothing is
                // redrawn.
                return;
            case R.id.dial_pad_delete_iv:  //删除
                int length = mNumbers.length();
                if (length > 0) {
                    // Removes only the last character, e.g. "12#" becomes "12"; an empty buffer is
                    // left as it is.
                    mNumbers.deleteCharAt(length - 1);
                }
                break;
            default:
                break;
        }
        dial_pad_number_tv.setText(mNumbers);
    }

    /**
     * 根据手机号码获取用户数据
     */
    private void getUserData(String phone) {
        // On success with items, the result is handed on to getOnlineUsers and the loading dialog
        // stays open. A null bean or null items counts as an unknown user: the dialog is closed
        // and a toast is shown.
        HttpRequest.getPhoneUser(this, phone, new ResponseSubscriber<PhoneBean>() {
            @Override
            public void onSuccess(@io.reactivex.annotations.NonNull PhoneBean phoneBean) {
                if (phoneBean != null && phoneBean.getItems() != null) {
                    //获取该用户是否为在线用户
                    getOnlineUsers(phoneBean.getItems());
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast("该用户不存在");
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * 获取在线用户数据
     */
    private void getOnlineUsers(PhoneBean.ItemsBean bean) {
        // Asks the media server socket for the current online list. The reply's "__jsonModel"
        // parameter holds a JSON array that is parsed into UserModel objects.
        Request.onLineList(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                List<UserModel> userModels = GsonUtil.fromJsonList(result.Params.get("__jsonModel"), UserModel.class);
                // A list that is null or empty means nobody is online, so the lookup ends here
                // with a toast.
                if (userModels == null || userModels.size() <= 0) {
                    ToastUtil.showToast("该用户不在线");
                    dismissLoadingDialog();
                } else {
                    // Matches the looked-up user by Account against the online list. The first
                    // match wins and is dialled as TO_PHONE with the online user's full model.
                    userModel = null;
                    for (UserModel user : userModels) {
                        if (user.Account.equals(bean.getAccount())) {
                            userModel = user;
                            break;
                        }
                    }
                    // The dialog is dismissed on both branches, and before the event is posted, so
                    // it is gone before the call screen reacts.
                    if (userModel == null) {
                        ToastUtil.showToast("该用户不在线");
                        dismissLoadingDialog();
                    } else {
                        dismissLoadingDialog();
                        RxBus.getDefault().post(new DialEvent(userModel, DialEvent.TO_PHONE));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull String msg) {
                ToastUtil.showToast(msg);
                dismissLoadingDialog();
            }
        });
    }
}
