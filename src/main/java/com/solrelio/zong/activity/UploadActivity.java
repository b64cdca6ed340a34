/*
 * Lists the device's videos in a pull-to-refresh list, marks those whose file name is in the local
 * upload record, and lets the user delete or upload the ones they select. loadData reads the
 * record and all videos, then rebuilds three shared lists: mUploadAll with every video, mUploaded
 * with the recorded ones, and mAdapterList, which the adapter shows and which is copied from one
 * of the other two according to the checked tab. The two action buttons both go through onClick,
 * which gathers selected rows that are not yet uploaded. upload drives a progress dialog, records
 * each finished file and reloads when all are done. Without storage permission, loadData asks for
 * it, and onRequestPermissionsResult reloads once it is granted.
 */
package com.solrelio.zong.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.qiao.util.NetworkUtil;
import com.qiao.util.PermissionUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.UploadAdapter;
import com.solrelio.zong.db.upload.UploadDbUtil;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.UploadDialog;
import com.solrelio.zong.model.soap.ResourceBean;
import com.solrelio.zong.net.soap.ProgressModel;
import com.solrelio.zong.net.soap.SoapProgressObserver;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.util.QueryMediaUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class UploadActivity extends BaseActivity implements View.OnClickListener {
    private PtrRefreshLayout upload_ptr;
    private RadioGroup upload_tab_rg;
    private RecyclerView upload_rv;
    private UploadAdapter mUploadAdapter;

    private View upload_do_tv;
    private View upload_delete_tv;

    /**
     * The adapter was built with this exact list, so it is only ever cleared and refilled in
     * place, never reassigned. Positions from adapter callbacks index into it.
     */
    private ArrayList<ResourceBean> mAdapterList;
    /**
     * Holds the same bean objects as mUploadAll, so a flag changed on a bean shows in both lists
     * and in whichever tab is displayed.
     */
    private ArrayList<ResourceBean> mUploaded;
    private ArrayList<ResourceBean> mUploadAll;

    /**
     * Built on the first upload and reused for later ones.
     */
    private UploadDialog mUploadDialog;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);

        setContentView(R.layout.activity_upload);
    }

    @Override
    protected void initData() {
        mAdapterList = new ArrayList<>();
        mUploaded = new ArrayList<>();
        mUploadAll = new ArrayList<>();

        // Play taps and row taps arrive as adapter positions and are handled by onPlayClick and
        // onItemClick.
        mUploadAdapter = new UploadAdapter(getApplicationContext(), mAdapterList, this::onPlayClick);
        mUploadAdapter.setOnItemClickListener(this::onItemClick);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        upload_tab_rg = findViewById(R.id.upload_tab_rg);

        upload_ptr = findViewById(R.id.upload_ptr);
        upload_rv = findViewById(R.id.common_content_view);

        upload_do_tv = findViewById(R.id.upload_do_tv);
        upload_delete_tv = findViewById(R.id.upload_delete_tv);

        upload_do_tv.setOnClickListener(this);
        upload_delete_tv.setOnClickListener(this);

        // Switching tabs copies the matching backing list into the displayed list. Selection flags
        // live on the beans, so a selection survives a tab switch.
        upload_tab_rg.setOnCheckedChangeListener((group, checkedId) -> {
            mAdapterList.clear();
            if (checkedId == R.id.upload_all_rb) {
                mAdapterList.addAll(mUploadAll);
            } else {
                mAdapterList.addAll(mUploaded);
            }
            mUploadAdapter.notifyDataSetChanged();

            if (mAdapterList.size() == 0) {
                showEmptyView();
            } else {
                showContentView();
            }
        });

        // A pull reloads without the loading indicator; both query callbacks, or the permission
        // request when storage access is missing, call refreshComplete to end the pull.
        upload_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        upload_rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        upload_rv.setAdapter(mUploadAdapter);

    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // Without permission the pull indicator is ended at once, because no query runs here. The
        // reload happens later from onRequestPermissionsResult.
        if (!PermissionUtil.hasExternalStoragePermission()) {
            PermissionUtil.requestExternalStoragePermission(this);
            upload_ptr.refreshComplete();
        } else {
            //已经上传的文件名
            ArrayList<String> names = UploadDbUtil.queryAll();
            //所有视频
            QueryMediaUtil.queryAllVideo(new DisposableSingleObserver<ArrayList<ResourceBean>>() {
                @Override
                public void onSuccess(@NonNull ArrayList<ResourceBean> list) {
                    // All three lists are emptied when the reply comes, so a reload does not
                    // duplicate rows and the rows shown until then stay in the adapter.
                    mAdapterList.clear();
                    mUploadAll.clear();
                    mUploaded.clear();
                    mUploadAll.addAll(list);
                    // A video counts as uploaded when any recorded name equals its FileName
                    // exactly. With the record holding "a.mp4" and videos a.mp4 and b.mp4,
                    // mUploaded gets only a.mp4, while both stay in mUploadAll. The break keeps a
                    // bean from being added twice when a name is recorded twice.
                    for (ResourceBean bean : mUploadAll) {
                        for (String name : names) {
                            if (TextUtils.equals(bean.FileName, name)) {
                                bean.isUpdateSuccess = 1;
                                mUploaded.add(bean);
                                break;
                            }
                        }
                    }
                    // The display is refilled from the tab that is checked now, so a reload keeps
                    // the user on the same tab.
                    if (upload_tab_rg.getCheckedRadioButtonId() == R.id.upload_all_rb) {
                        mAdapterList.addAll(mUploadAll);
                    } else {
                        mAdapterList.addAll(mUploaded);
                    }
                    mUploadAdapter.notifyDataSetChanged();
                    upload_ptr.refreshComplete();

                    if (mAdapterList.size() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    ToastUtil.showToast(e.getMessage());
                    upload_ptr.refreshComplete();

                    if (mAdapterList.size() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                }
            });
        }
    }

    private void onPlayClick(int position) {
        // The position comes from the adapter and is only valid while the adapter still reflects
        // mAdapterList.
        ResourceBean bean = mAdapterList.get(position);
        IntentUtil.toPlayVideoActivity(this, bean.FileName, bean.FullName);
    }

    private void onItemClick(int position) {
        ResourceBean bean = mAdapterList.get(position);
        // The selection is kept on the bean itself, and only this row is redrawn.
        bean.isSelected = !bean.isSelected;
        mUploadAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(final View v) {
        // Only rows in the tab shown now can be acted on. A row that is already uploaded is
        // skipped even when it is selected, so an empty result stops both actions with a toast.
        int size = mAdapterList.size();
        final ArrayList<ResourceBean> selected = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            ResourceBean bean = mAdapterList.get(i);
            if (bean.isUpdateSuccess == 0 && bean.isSelected) {
                selected.add(bean);
            }
        }

        if (selected.size() == 0) {
            ToastUtil.showToast("未选择文件");
            return;
        }

        switch (v.getId()) {
            case R.id.upload_delete_tv:
                int selectedCount = selected.size();
                // Each file is deleted from disk first. Only when that succeeds is the bean
                // dropped from all three lists and its MediaStore row deleted by path, so the
                // media index stops listing it. A failed delete leaves the bean in place and still
                // selected. One toast is shown per deleted file.
                for (int i = 0; i < selectedCount; i++) {
                    ResourceBean bean = selected.get(i);
                    File file = new File(bean.FullName);
                    if (file.delete()) {
                        mAdapterList.remove(bean);
                        mUploadAll.remove(bean);
                        mUploaded.remove(bean);

                        getContentResolver().delete(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?",
                                new String[]{file.getAbsolutePath()}
                        );

                        ToastUtil.showToast("已删除");
                    }
                }
                // A single full refresh after the loop, since removals shift several positions.
                mUploadAdapter.notifyDataSetChanged();
                break;
            case R.id.upload_do_tv:

                // On mobile data the upload starts only after the user confirms in a dialog.
                // Otherwise it starts at once.
                if (NetworkUtil.isMobileConnected()) {
                    //移动网络
                    new CommonDialog(this)
                            .setTitle("提示")
                            .setMsg("将消耗移动网络数据, 是否继续?")
                            .setCancelText("否")
                            .setConfirmText("是")
                            .setOnConfirmClickListener(() -> upload(selected))
                            .show();
                } else {
                    upload(selected);
                }
                break;

            default:
                break;
        }
    }

    private void upload(ArrayList<ResourceBean> selected) {
        if (selected == null || selected.size() <= 0) {
            return;
        }
        // The dialog cannot be closed by back or an outside touch. Its confirm button opens a
        // second dialog, and confirming that one dismisses the progress dialog and calls
        // SoapRequest.stopUpload.
        if (mUploadDialog == null) {
            mUploadDialog = (UploadDialog) new UploadDialog(this)
                    .setTitle("正在上传...")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnConfirmClickListener(() -> new CommonDialog(this)
                            .setTitle("取消上传?")
                            .setMsg("未完成的上传将被终止")
                            .setConfirmText("是")
                            .setCancelText("否")
                            .setOnConfirmClickListener(() -> {
                                mUploadDialog.dismiss();
                                ToastUtil.showToast("上传已取消");
                                SoapRequest.stopUpload();
                            }).show());
        }
        // Shows the first file's name before any progress arrives.
        mUploadDialog.setMsg(selected.get(0).FileName).show();

        SoapRequest.upload(this, selected, new SoapProgressObserver() {
            @Override
            public void onProgress(ProgressModel progressModel) {
                // progressModel.current is used as a zero-based index into selected. For example,
                // current 0 with amount 3 gives the title "(1/3)" and the first file's name.
                if (mUploadDialog != null) {
                    mUploadDialog.setProgress(progressModel.progress, progressModel.total)
                            .setTitle(String.format(Locale.CHINA, "正在上传...(%d/%d)",
                                    progressModel.current + 1, progressModel.amount))
                            .setMsg(selected.get(progressModel.current).FileName);
                }
            }

            @Override
            public void onSuccess(ProgressModel progressModel) {
                // Recording the name and size makes the next loadData mark this file as uploaded.
                // The local flag and the cleared selection keep it out of any later onClick right
                // away.
                ResourceBean resourceBean = selected.get(progressModel.current);
                UploadDbUtil.insert(resourceBean.FileName, resourceBean.FileSize);

                resourceBean.isUpdateSuccess = 1;
                resourceBean.isSelected = false;
                mUploadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                // On failure the dialog closes and the error is shown, and the list is not
                // reloaded.
                mUploadDialog.dismiss();
                ToastUtil.showToast(error);
            }

            @Override
            public void onComplete() {
                // On completion the list is reloaded so all three lists are rebuilt from the
                // updated record.
                mUploadDialog.dismiss();
                ToastUtil.showToast("上传成功");
                loadData(false);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions,
            @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers an empty result array
        if (requestCode == 100 && grantResults.length > 0) {
            // Only the first result is read. A grant triggers a reload, and a denial only shows a
            // toast.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadData(false);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showToast("储存权限被拒绝");
            }
        }
    }

}
