/*
 * Pushes a video stream, named by a number from the intent, to a terminal the user types in, over
 * a WebSocket client. Once the client reports the video was sent, the terminal is recorded over
 * HTTP and added to the history grid. The history is loaded when the screen opens, and tapping an
 * entry fills the input. The client is made once per send on a fresh or closed connection. Back
 * stops any stream, asking first while one is running.
 */
package com.solrelio.zong.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qiao.util.ResUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.PushHistoryAdapter;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.PushHistoryBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.websocket.WebSocketClientV2V;
import com.solrelio.zong.util.HardwareUtil;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

public class PushTerminalActivity2 extends BaseActivity {

    public static final String INTENT_NUMBER = "INTENT_NUMBER";

    private String mDeviceId;
    private ArrayList<PushHistoryBean.ItemsBean> mHistories;
    private PushHistoryAdapter mPushHistoryAdapter;
    private RecyclerView push_terminal_history_recycler;
    private EditText push_terminal_et;
    private TextView push_send_tv;
    private String mTerminal;
    /**
     * Stream number passed to the WebSocket client, built in initData from the intent.
     */
    private String mVideoNo;
    private WebSocketClientV2V mWebSocketClient;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_push_terminal_2);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // Prefixes the given number with "00", e.g. "123" becomes "00123".
        mVideoNo = "00" + extras.getString(INTENT_NUMBER);
        mDeviceId = HardwareUtil.getSerialNo();
        // Keeps at most the first 8 characters of the serial. send() parses a numeric one as
        // decimal and one with letters (such as "unknown") in base 36.
        if (mDeviceId != null && mDeviceId.length() > 8) {
            mDeviceId = mDeviceId.substring(0, 8);
        }
        mHistories = new ArrayList<>();
        // Tapping a history entry only fills the input; sending still needs the button or Enter.
        mPushHistoryAdapter = new PushHistoryAdapter(getApplicationContext(), mHistories, position -> {
            push_terminal_et.setText(mHistories.get(position).terminal);
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("推送终端");

        push_terminal_history_recycler = findViewById(R.id.push_terminal_history_recycler);
        push_terminal_et = findViewById(R.id.push_terminal_et);
        push_send_tv = findViewById(R.id.push_send_tv);

        push_send_tv.setOnClickListener(v -> send());

        push_terminal_et.setOnEditorActionListener((v, actionId, event) -> {
            // Handles both the IME_NULL action and a hardware Enter key, on its press only (its
            // release comes here too). Returning false leaves the event to default handling.
            if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (actionId == EditorInfo.IME_NULL) {
                send();
            } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                send();
            }
            return false;
        });

        // Four columns, each item inset by x20 on all four sides, so neighbouring items sit two
        // insets apart.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        push_terminal_history_recycler.setLayoutManager(layoutManager);
        push_terminal_history_recycler.setAdapter(mPushHistoryAdapter);
        push_terminal_history_recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int inset = (int) ResUtil.getDimen(R.dimen.x20);
                outRect.bottom = inset;
                outRect.top = inset;
                outRect.right = inset;
                outRect.left = inset;
            }
        });
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        showLoadingDialog("请稍后...");
        HttpRequest.pullHistoryTerminal(this, new ResponseSubscriber<PushHistoryBean>() {
            @Override
            public void onSuccess(@NonNull PushHistoryBean pushHistoryBean) {
                dismissLoadingDialog();
                // An empty or missing list leaves the grid as it was. Loaded entries are appended,
                // not replacing any already present.
                if (pushHistoryBean == null || pushHistoryBean.items == null || pushHistoryBean.items.size() <= 0) {
                    return;
                }
                mHistories.addAll(pushHistoryBean.items);
                mPushHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    private void send() {
        mTerminal = push_terminal_et.getText().toString();
        // Nothing happens for empty input.
        if (TextUtil.isEmpty(mTerminal)) {
            return;
        }
        // A new client is built only when none exists or the last one closed; an open one blocks
        // further sends.
        if (mWebSocketClient == null || mWebSocketClient.isClosed()) {
            showLoadingDialog("请稍后...", false, null);
            // Eight base-36 characters at most give 36^8 - 1 = 2821109907455, which fits in a
            // long.
            mWebSocketClient = new WebSocketClientV2V(mVideoNo, mTerminal, Long.valueOf(mDeviceId, TextUtils.isDigitsOnly(mDeviceId) ? 10 : 36), new WebSocketClientV2V.OnWebSocketCallback() {
                @Override
                public void onSendVideo(String msg) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(msg);
                    // The terminal is recorded only after the client reports the video was sent.
                    pushTerminal();
                }

                @Override
                public void onClose(String reason) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(reason);
                    // A closed connection ends the screen; an error in onError only shows a toast
                    // and keeps the client for the isClosed check.
                    finish();
                }

                @Override
                public void onError(String reason) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(reason);
                }
            });
            mWebSocketClient.connect();
        } else {
            // With an open client, a running stream gets "already pushing, go back to push another
            // terminal", and any other state gets "connection failed, go back and retry".
            if (mWebSocketClient.isPlaying()) {
                ToastUtil.showToast("推流中, 请勿重复操作, 推送其他终端请按返回重新进入");
            } else {
                ToastUtil.showToast("推送终端服务器连接失败, 请返回重试");
            }
        }
    }

    private void pushTerminal() {
        HttpRequest.pushTerminal(this, mTerminal, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean bean) {
                // The history entry is built from mTerminal as it stands when the response
                // arrives. The contains check uses ItemsBean's equality to skip a terminal already
                // listed.
                PushHistoryBean.ItemsBean history = new PushHistoryBean.ItemsBean(mTerminal);
                if (!mHistories.contains(history)) {
                    mHistories.add(history);
                    mPushHistoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While streaming, confirming only stops the client; the activity stays open unless the
        // client then reports onClose, whose callback finishes it.
        if (mWebSocketClient != null && mWebSocketClient.isPlaying()) {
            new CommonDialog(this)
                    .setTitle("提示")
                    .setMsg("停止推送终端?")
                    .setOnConfirmClickListener(() -> mWebSocketClient.stop())
                    .show();
        } else {
            if (mWebSocketClient != null) {
                mWebSocketClient.stop();
            }
            finish();
        }
    }
}
