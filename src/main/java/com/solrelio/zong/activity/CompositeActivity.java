/*
 * Shows the signed-in user's profile summary and a menu of rows that open other screens, change
 * the avatar or log out. initViews reads the cached user from App once, fills the header, hides
 * the admin rows unless the role is 0, and wires every click. Tapping the avatar goes through
 * toGallery, which starts the image picker. onActivityResult turns the picked item into a file
 * path and hands it to updateAvatar, which uploads it and on success writes the new avatar URL and
 * token back into the App user bean. Logout posts a FinishEvent on RxBus and then ends the whole
 * process.
 */
package com.solrelio.zong.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.FrescoUtil;
import com.qiao.util.PermissionUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.TangDialog;
import com.solrelio.zong.event.FinishEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;

import io.reactivex.annotations.NonNull;

/**
 * 首页-综合
 *      更改头像
 *      退出登录
 */

public class CompositeActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to tell the picker's result apart from any other
     * result delivered to this activity.
     */
    private static final int REQUEST_CODE_GALLERY = 102;

    private SimpleDraweeView composite_avatar_sdv;
    private TextView composite_name_tv, composite_role_tv;
    /**
     * Menu rows: info through audio are shown to everyone, while composite_user_check_ll and all
     * the rows after it are shown only when the user's role is 0.
     */
    private LinearLayout composite_info_ll, composite_password_ll, composite_contact_ll,
            composite_setting_ll, composite_word_ll, composite_photo_ll, composite_audio_ll,
            composite_user_check_ll, composite_monitor_access_ll, composite_data_access_ll,
            composite_breakdown_ll, composite_message_ll, composite_terminal_contact_access_ll,
            composite_alarm_access_ll, composite_all_access_ll, composite_server_access_ll,
            composite_area_access_ll, composite_tangip_access_ll;
    private TextView composite_version_tv, composite_logout_tv;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_composite);
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("综合");

        composite_avatar_sdv = (SimpleDraweeView) findViewById(R.id.composite_avatar_sdv);
        composite_name_tv = (TextView) findViewById(R.id.composite_name_tv);
        composite_role_tv = (TextView) findViewById(R.id.composite_role_tv);
        composite_info_ll = (LinearLayout) findViewById(R.id.composite_info_ll);
        composite_password_ll = (LinearLayout) findViewById(R.id.composite_password_ll);
        composite_contact_ll = (LinearLayout) findViewById(R.id.composite_contact_ll);
        composite_setting_ll = (LinearLayout) findViewById(R.id.composite_setting_ll);
        composite_word_ll = (LinearLayout) findViewById(R.id.composite_word_ll);
        composite_photo_ll = (LinearLayout) findViewById(R.id.composite_photo_ll);
        composite_audio_ll = (LinearLayout) findViewById(R.id.composite_audio_ll);

        composite_user_check_ll = (LinearLayout) findViewById(R.id.composite_user_check_ll);
        composite_monitor_access_ll = (LinearLayout) findViewById(R.id.composite_monitor_access_ll);
        composite_data_access_ll = (LinearLayout) findViewById(R.id.composite_data_access_ll);
        composite_breakdown_ll = (LinearLayout) findViewById(R.id.composite_breakdown_ll);
        composite_message_ll = (LinearLayout) findViewById(R.id.composite_message_ll);

        composite_terminal_contact_access_ll = (LinearLayout) findViewById(R.id.composite_terminal_contact_access_ll);
        composite_alarm_access_ll = (LinearLayout) findViewById(R.id.composite_alarm_access_ll);
        composite_all_access_ll = (LinearLayout) findViewById(R.id.composite_all_access_ll);
        composite_server_access_ll = (LinearLayout) findViewById(R.id.composite_server_access_ll);
        composite_area_access_ll = (LinearLayout) findViewById(R.id.composite_area_access_ll);
        composite_tangip_access_ll = (LinearLayout) findViewById(R.id.composite_tangip_access_ll);

        composite_version_tv = (TextView) findViewById(R.id.composite_version_tv);
        composite_logout_tv = (TextView) findViewById(R.id.composite_logout_tv);

        // The header is filled from the user bean cached in App, which is dereferenced without a
        // null check, so a user must be set before this screen is created.
        UserBean.ItemsBean user = App.getUserBean();
        // The x250 dimension, cast to int, is both the width and the height requested for the
        // avatar, the same size updateAvatar uses when it redraws the new picture.
        final int size = (int) ResUtil.getDimen(R.dimen.x250);
        FrescoUtil.display(composite_avatar_sdv, user.avatarUrl, size, size);
        composite_name_tv.setText(user.name);
        // Role 0 gives VISIBLE and any other value gives GONE; e.g. role 1 hides the role label
        // and the eleven admin rows, and GONE also removes the space they take in the layout.
        final int visibility = user.role == 0 ? View.VISIBLE : View.GONE;
        composite_role_tv.setVisibility(visibility);
        composite_user_check_ll.setVisibility(visibility);
        composite_monitor_access_ll.setVisibility(visibility);
        composite_data_access_ll.setVisibility(visibility);
        composite_breakdown_ll.setVisibility(visibility);
        composite_message_ll.setVisibility(visibility);

        composite_terminal_contact_access_ll.setVisibility(visibility);
        composite_alarm_access_ll.setVisibility(visibility);
        composite_all_access_ll.setVisibility(visibility);
        composite_server_access_ll.setVisibility(visibility);
        composite_area_access_ll.setVisibility(visibility);
        composite_tangip_access_ll.setVisibility(visibility);
        // The layout's text for this view is used as a format string, and "3.4.3" fills its
        // placeholder; text without a placeholder is shown unchanged.
        composite_version_tv.setText(String.format(composite_version_tv.getText().toString(), "3.4.3"));

        // Avatar taps start the picker flow that ends in onActivityResult and then updateAvatar.
        composite_avatar_sdv.setOnClickListener(v -> toGallery());
        composite_info_ll.setOnClickListener(v -> IntentUtil.toProfileActivity(this));
        composite_password_ll.setOnClickListener(v -> IntentUtil.toSetPasswordActivity(this));
        composite_contact_ll.setOnClickListener(v -> IntentUtil.toConnectActivity(this));
        // The settings row opens a TangDialog on this screen instead of starting another activity.
        composite_setting_ll.setOnClickListener(v -> new TangDialog(this).show());
        // This row, the next two and the breakdown row only show a toast saying the feature opens
        // later.
        composite_word_ll.setOnClickListener(v -> ToastUtil.showToast("该功能后期开放"));
        composite_photo_ll.setOnClickListener(v -> ToastUtil.showToast("该功能后期开放"));
        composite_audio_ll.setOnClickListener(v -> ToastUtil.showToast("该功能后期开放"));
        composite_user_check_ll.setOnClickListener(v -> IntentUtil.toCheckUserActivity(this));
        // Each access row opens the same screen and differs only in the type passed, always with
        // false as the last argument.
        composite_monitor_access_ll.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_MONITOR, false));
        composite_data_access_ll.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_DATA, false));
        composite_breakdown_ll.setOnClickListener(v -> ToastUtil.showToast("该功能后期开放"));
        composite_message_ll.setOnClickListener(v -> IntentUtil.toWordListActivity(this));

        composite_terminal_contact_access_ll.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_TERMINAL_CONTACT, false));
        composite_alarm_access_ll.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_ALARM, false));
        composite_all_access_ll.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_ALL_MONITOR, false));
        composite_server_access_ll.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_SERVER, false));
        composite_area_access_ll.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_AREA_MONITOR, false));
        composite_tangip_access_ll.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_TANGIP, false));
        composite_logout_tv.setOnClickListener(v -> logout());
    }


    /**
     * 跳转到图库
     */
    private void toGallery() {
        // Without storage permission this branch only requests it and does not open the picker.
        if (!PermissionUtil.hasExternalStoragePermission()) {
            PermissionUtil.requestExternalStoragePermission(this);
        } else {
            // ACTION_PICK on the external images URI lets the user choose one image, whose content
            // URI comes back as the result Intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }


    /**
     * 更新头像
     */
    private void updateAvatar(String filename) {
        // The loading dialog is dismissed first in both onSuccess and onFailure, so every way out
        // of the request closes it.
        showLoadingDialog("正在更新头像...");
        HttpRequest.updateUserImage(this, filename, new ResponseSubscriber<UserBean>() {
            @Override
            public void onSuccess(@NonNull UserBean bean) {
                dismissLoadingDialog();
                // Success needs at least one item; only items.get(0) is read, and a null bean or
                // an empty or missing list counts as a failed change.
                if (bean != null && bean.items != null && bean.items.size() > 0) {
                    ToastUtil.showToast("修改头像成功");
                    UserBean.ItemsBean user = bean.items.get(0);
                    // Only avatarUrl and app_token are copied into the cached bean, and
                    // App.updateUserBean is called after both are set; every other field keeps its
                    // current value.
                    App.getUserBean().avatarUrl = user.avatarUrl;
                    App.getUserBean().app_token = user.app_token;
                    App.updateUserBean();
                    final int size = (int) ResUtil.getDimen(R.dimen.x250);
                    // The header is redrawn from the local file that was just uploaded, not from
                    // the returned avatarUrl.
                    FrescoUtil.displayFromFile(composite_avatar_sdv, filename, size, size);
                } else {
                    ToastUtil.showToast("修改头像失败");
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                // The message passed to onFailure is shown as it is.
                ToastUtil.showToast(message);
            }
        });
    }


    /**
     * 退出登录
     */
    private void logout() {
        // The logout steps run only from the dialog's confirm button.
        new CommonDialog(this)
                .setTitle("退出登录?")
                .setMsg("退出后需重新登录")
                .setOnConfirmClickListener(() -> {
                    // 通知关闭页面
                    RxBus.getDefault().post(new FinishEvent());
                    // The FinishEvent is posted first and the process kill is handed to
                    // App.postDelay with 500 ms, so the event goes out before the process ends.
                    App.postDelay(() -> {
                        // Killing its own pid ends the app process together with any activities
                        // still open.
                        android.os.Process.killProcess(android.os.Process.myPid()); // 杀掉进程
                    }, 500);
                })
                .show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called for every result, not only for the picker's.
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must hold: a cancelled pick gives a result code other than RESULT_OK,
        // and a null Intent has no URI to read.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null) {
            // 获取图片
            Uri selectedImage = data.getData();
            // MediaStore.Images.Media.DATA is the column holding the image's file system path.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // Resolves the picked content Uri to a file path through the DATA column; a null or
            // empty cursor, or one without that column, means no upload.
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (c != null) {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                if (c.moveToFirst() && columnIndex != -1) {
                    String picturePath = c.getString(columnIndex); // 图片文件路径
                    updateAvatar(picturePath);
                }
                // The cursor is closed after the lookup on both the upload and the no-upload
                // paths.
                c.close();
            }
        }
    }

}
