package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.model.socket.LoginModel;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.Packet;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.net.Socket;
import java.time.Duration;

public class LeaveTest extends AppTestBase {

    private static String text(Dialog dialog, int id) {
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Confirms the latest dialog and checks the app ends: every screen closes, then the process is killed. */
    private static void confirmEnds(HomeActivity home) {
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        waitFor("screens closed", home::isFinishing);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void logoutOnCompositeEndsTheApp() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        click(home.findViewById(R.id.home_composite_tv));
        CompositeActivity composite = next(home, CompositeActivity.class);
        click(composite.findViewById(R.id.composite_logout_tv));
        assertEquals("退出登录?", text(dialog(), R.id.dialog_common_title_tv));
        confirmEnds(home);
        assertTrue(composite.isFinishing());
    }

    @Test
    public void backOnHomeEndsTheApp() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        home.onBackPressed();
        assertEquals("退出?", text(dialog(), R.id.dialog_common_title_tv));
        confirmEnds(home);
    }

    @Test
    public void loginElsewhereEndsThisSession() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        // Another phone logs in with the same account: M first, then the media server.
        UserModel[] other = new UserModel[1];
        SoapRequest.UserLogin1(null, ADMIN_PHONE, ADMIN_PASSWORD, new SoapSubscriber<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
                other[0] = model;
            }

            @Override
            public void onFailure(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor("M login elsewhere", () -> other[0] != null);
        LoginModel login = new LoginModel();
        login.UserID = other[0].UserID;
        login.ToKen = other[0].ToKen;
        byte[] packet = Packet.create(login.UserID, 0, PBSignal.createRequest("Login", login)).getBytes();
        try (Socket socket = new Socket(mServers.host(), mServers.mediaPort())) {
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(socket.getOutputStream());
            out.writeInt(packet.length);
            out.write(packet);
            out.flush();
            waitFor("relogin notice", () -> "退出登录".equals(text(dialog(), R.id.dialog_common_title_tv)));
        }
        assertEquals("您的账号在其他地方登录", text(dialog(), R.id.dialog_common_msg_tv));
        confirmEnds(home);
    }
}
