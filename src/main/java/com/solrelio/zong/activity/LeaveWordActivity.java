/*
 * Feedback screen: the user types a message into one text field and sends it by tapping the title
 * button or by pressing done or enter on the keyboard. Non-empty text is posted through
 * HttpRequest.saveSuggest. On success the server's errmsg is shown and the screen closes; on
 * failure the error is shown and the text stays so the user can retry.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;

import io.reactivex.annotations.NonNull;

public class LeaveWordActivity extends BaseActivity {

    private EditText leave_word_edit;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_leave_word);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("监控留言", "留言");
        leave_word_edit = (EditText) findViewById(R.id.leave_word_edit);
        // Keyboard done or enter calls the same submit path as the title button. Returning false
        // lets the editor go on with its default handling of the key.
        leave_word_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                onTitleButtonClicked(null);
            }
            return false;
        });

    }

    @Override
    protected void onTitleButtonClicked(View titleButton) {
        String content = leave_word_edit.getText().toString();
        // Empty input does nothing: no request is sent and no message is shown.
        if (!TextUtil.isEmpty(content)) {
            showLoadingDialog("请稍后...");
            HttpRequest.saveSuggest(LeaveWordActivity.this, content, new ResponseSubscriber<EmptyBean>() {
                @Override
                public void onSuccess(@NonNull EmptyBean emptyBean) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(emptyBean.errmsg);
                    // The screen closes only after a successful save.
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(message);
                }
            });
        }
    }
}
