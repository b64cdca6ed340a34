/*
 * Drives HttpRequest through a login and a later call, and records each callback a
 * ResponseSubscriber gets, in order. A refused login reaches onFailure carrying the server's own
 * text, and a good one reaches onSuccess. A call made with a token that is no longer current shows
 * the relogin dialog and reaches neither callback.
 */
package com.solrelio.zong.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The P envelope's errcode decides what a ResponseSubscriber hears, through HttpRequest against the P stand-in. */
public class ResponseFuncTest extends AppTestBase {

    /**
     * Filled by the callbacks and polled by waitFor; cleared before each step so that each assert
     * sees only that step's answer.
     */
    private final List<String> mHeard = new ArrayList<>();

    private <T> ResponseSubscriber<T> listener() {
        return new ResponseSubscriber<T>() {
            @Override
            public void onSuccess(T t) {
                mHeard.add("success");
            }

            @Override
            public void onFailure(String msg) {
                mHeard.add("failure " + msg);
            }
        };
    }

    @Test
    public void errorCodeGivesTheServersMessageAndAStaleTokenAsksForANewLogin() {
        home(ADMIN_PHONE, ADMIN_PASSWORD);

        HttpRequest.login(null, ADMIN_PHONE, "000000", listener());
        waitFor("login answer", () -> !mHeard.isEmpty());
        assertEquals(Collections.singletonList("failure 密码错误"), mHeard);

        // Logging in elsewhere gives the account a new token; the app's next call carries the old one.
        mHeard.clear();
        HttpRequest.login(null, ADMIN_PHONE, ADMIN_PASSWORD, listener());
        waitFor("login answer", () -> !mHeard.isEmpty());
        assertEquals(Collections.singletonList("success"), mHeard);

        mHeard.clear();
        // Kept so the wait below can tell a newly shown dialog from one that was already up.
        Dialog before = dialog();
        HttpRequest.getUserStream(null, App.getUserBean().id, listener());
        waitFor("relogin dialog", () -> dialog() != before && dialog().isShowing());
        assertEquals("登录已失效,请重新登录", ((TextView) dialog().findViewById(R.id.dialog_common_msg_tv)).getText().toString());
        assertTrue(mHeard.isEmpty());
    }
}
