/*
 * Tests the address dialog opened from the composite screen's settings row. An IP with an octet
 * above 255 and a port above the 16-bit range are each refused with a toast. An editor action on
 * the push-port field leaves the dialog open. A valid IP with two ports is saved, closes the
 * dialog, and is shown again when the dialog reopens.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;

import org.junit.Test;

public class TangTest extends AppTestBase {

    /**
     * Each call taps the row and returns whatever dialog is now showing.
     */
    private static Dialog open(CompositeActivity composite) {
        click(composite.findViewById(R.id.composite_setting_ll));
        return dialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void addressIsKeptAndMalformedOnesRefused() {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_composite_tv));
        CompositeActivity composite = next(home, CompositeActivity.class);

        Dialog tang = open(composite);
        // 256 lies outside the 0 to 255 range of an octet.
        type(tang.findViewById(R.id.dialog_tang_ip_et), "127.0.0.256");
        click(tang.findViewById(R.id.dialog_tang_confirm_tv));
        assertEquals("不合法的IP地址", toast());
        // The IP is fixed first, so the next toast can only be about the port.
        type(tang.findViewById(R.id.dialog_tang_ip_et), "127.0.0.1");
        // 70000 exceeds the largest port number, 65535.
        type(tang.findViewById(R.id.dialog_tang_port_et), "70000");
        click(tang.findViewById(R.id.dialog_tang_confirm_tv));
        assertEquals("不合法的端口号", toast());
        ((EditText) tang.findViewById(R.id.dialog_tang_push_port_et)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(tang.isShowing());

        type(tang.findViewById(R.id.dialog_tang_port_et), "9100");
        type(tang.findViewById(R.id.dialog_tang_push_port_et), "9200");
        click(tang.findViewById(R.id.dialog_tang_confirm_tv));
        assertEquals("已保存", toast());
        assertFalse(tang.isShowing());

        // The reopened dialog is prefilled with the saved values.
        Dialog again = open(composite);
        assertEquals("127.0.0.1", text(again, R.id.dialog_tang_ip_et));
        assertEquals("9100", text(again, R.id.dialog_tang_port_et));
        assertEquals("9200", text(again, R.id.dialog_tang_push_port_et));
    }
}
