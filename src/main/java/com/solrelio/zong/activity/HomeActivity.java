/*
 * Home screen that loads a rotating banner, checks for an app update, and sends each feature tile
 * either straight to another screen through IntentUtil or through one or more server permission
 * checks first. Banner items live in mBannerBeans, which the pager adapter also holds. mHandler
 * moves the pager on every three seconds while the screen is resumed, and it also carries the
 * retry after a failed banner load. The monitor tile runs a chain of requests: fetch and store the
 * server address, check full-range authorization, check the allocated-access period, then check
 * priority to choose which catalog to open. Each request shows the loading dialog and dismisses it
 * in its callbacks.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qiao.util.DensityUtil;
import com.qiao.util.PermissionUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.BannerPagerAdapter;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.event.FinishEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.model.http.AuthorizeBean;
import com.solrelio.zong.model.http.BannerBean;
import com.solrelio.zong.model.http.DataPemissionBean;
import com.solrelio.zong.model.http.InfoBean;
import com.solrelio.zong.model.http.PriorityBean;
import com.solrelio.zong.model.http.TangDetailBean;
import com.solrelio.zong.model.http.UseDateBean;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.model.http.VersionBean;
import com.solrelio.zong.net.ApkDownloadManager;
import com.solrelio.zong.net.NetworkConfig;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.util.IntentUtil;

import io.reactivex.annotations.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends BaseActivity {
    /**
     * Message code for the auto-scroll message; onResume, onPause and the handler callback all
     * match on it.
     */
    public static final int BANNER_HANDLER_WHAT = 100;
    /**
     * Delay in milliseconds between automatic banner page changes.
     */
    public static final int BANNER_DELAY_MILLIS = 3000;
    private ImageView home_setting_iv;

    private ViewPager home_view_pager;
    private LinearLayout home_dots_ll;
    private View home_pager_parent_rl;

    private View home_composite_tv;

    private View home_monitor_sdv;
    private View home_alarm_sdv;
    private View home_call_sdv;
    private View home_data_sdv;
    private View home_live_sdv;
    private View home_upload_sdv;
    private View home_cloud_sdv;
    private View home_terminal_contact_sdv;

    /**
     * The same list instance is passed to BannerPagerAdapter, so getBannerList changes it in place
     * with clear and addAll and then notifies the adapter instead of creating a new list.
     */
    private ArrayList<BannerBean> mBannerBeans;
    private BannerPagerAdapter mBannerPagerAdapter;

    /**
     * Each auto-scroll message moves the pager forward one page and queues the next message, so
     * scrolling repeats every BANNER_DELAY_MILLIS until onPause removes the pending message.
     */
    private Handler mHandler = new Handler(msg -> {
        if (msg.what == BANNER_HANDLER_WHAT) {
            home_view_pager.setCurrentItem(home_view_pager.getCurrentItem() + 1);
            this.mHandler.sendEmptyMessageDelayed(BANNER_HANDLER_WHAT, BANNER_DELAY_MILLIS);
        }
        return false;
    });

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorLoginStatus, false);
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void initData() {
        // 101 and 102 are the request codes that permission results come back with.
        PermissionUtil.requestCameraPermission(this, 101);
        PermissionUtil.requestRecordAudioPermission(this, 102);
        PermissionUtil.requestExternalStoragePermission(this);

        // The null checks keep the existing list and adapter if initData runs again, so the pager
        // never holds a stale adapter.
        if (mBannerBeans == null) {
            mBannerBeans = new ArrayList<>();
        }

        if (mBannerPagerAdapter == null) {
            // The click lambda reads mBannerBeans when it is clicked, so it always uses the
            // current contents of the list after a refresh.
            mBannerPagerAdapter = new BannerPagerAdapter(getApplicationContext(), mBannerBeans,
                    position -> IntentUtil.toBannerDetailActivity(this, mBannerBeans.get(position).id));
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        home_setting_iv = (ImageView) findViewById(R.id.home_setting_iv);
        home_view_pager = (ViewPager) findViewById(R.id.home_view_pager);
        home_dots_ll = (LinearLayout) findViewById(R.id.home_dots_ll);
        home_pager_parent_rl = findViewById(R.id.home_pager_parent_rl);

        home_monitor_sdv = findViewById(R.id.home_monitor_sdv);
        home_alarm_sdv = findViewById(R.id.home_alarm_sdv);
        home_call_sdv = findViewById(R.id.home_call_sdv);
        home_data_sdv = findViewById(R.id.home_data_sdv);
        home_live_sdv = findViewById(R.id.home_live_sdv);
        home_upload_sdv = findViewById(R.id.home_upload_sdv);
        home_cloud_sdv = findViewById(R.id.home_cloud_sdv);
        home_terminal_contact_sdv = findViewById(R.id.home_terminal_contact_sdv);
        home_composite_tv = findViewById(R.id.home_composite_tv);

        home_composite_tv.setOnTouchListener(new OnPressEffectTouchListener());

        home_composite_tv.setOnClickListener(v -> IntentUtil.toCompositeActivity(HomeActivity.this));

        home_monitor_sdv.setOnClickListener(v -> getTangIP());

        home_alarm_sdv.setOnClickListener(v -> checkAlarmAccess());

        home_call_sdv.setOnClickListener(v -> IntentUtil.toContactActivity(HomeActivity.this, ContactActivity.PAGE_CONTACT));

        home_data_sdv.setOnClickListener(v -> checkDataAccess2());

        home_live_sdv.setOnClickListener(v -> IntentUtil.toCameraLiveActivity(HomeActivity.this, LiveMode.Camera));

        home_upload_sdv.setOnClickListener(v -> IntentUtil.toUploadActivity(HomeActivity.this));

        home_cloud_sdv.setOnClickListener(v -> IntentUtil.toLiveListActivity(HomeActivity.this));

        home_terminal_contact_sdv.setOnClickListener(v -> checkTerminalContactAccess());

        // Sets the banner area height to half the screen width, giving a 2:1 box; for example, a
        // 1080 px wide screen gets a 540 px tall banner.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) home_pager_parent_rl.getLayoutParams();
        layoutParams.height = DensityUtil.getScreenWidth() / 2;
        home_pager_parent_rl.setLayoutParams(layoutParams);

        home_setting_iv.setOnClickListener(v -> IntentUtil.toSettingActivity(HomeActivity.this));

        // mBannerPagerAdapter is created in initData, so initData has to run before this line or
        // the pager gets a null adapter.
        home_view_pager.setAdapter(mBannerPagerAdapter);
    }

    @Override
    protected void loadData(boolean init) {
        // Each load, including the delayed retry after a banner failure, fetches the banner and
        // runs the update check again.
        super.loadData(init);
        getBannerList();
        update();
    }

    private void update() {
        // Without storage permission, this call only asks for it and skips the version check; the
        // check runs on a later load once permission is granted.
        if (!PermissionUtil.hasExternalStoragePermission()) {
            PermissionUtil.requestExternalStoragePermission(this);
        } else {
            HttpRequest.getVersion(this, new ResponseSubscriber<VersionBean>() {
                @Override
                public void onSuccess(VersionBean bean) {
                    // The update flow runs only when the server sends both a version and a
                    // download URL, and that version differs from the fixed version string below.
                    if (bean != null && !TextUtil.isEmpty(bean.andversion) && !TextUtil.isEmpty(bean.andurl)) {
                        if (!TextUtil.equals(bean.andversion, "3.4.3")) {
                            ApkDownloadManager.checkDownloadState(bean.andversion, (state, apkPath) -> {
                                // STATE_NOT_DOWNLOADED prompts to download and STATE_DOWNLOADED
                                // prompts to install the file at apkPath. Any other state starts
                                // the download at once with no dialog.
                                if (state == ApkDownloadManager.STATE_NOT_DOWNLOADED) {
                                    new CommonDialog(HomeActivity.this)
                                            .setTitle("发现新版本: " + bean.andversion)
                                            .setMsg(bean.andcontent)
                                            .setConfirmText("下载")
                                            .setCanceledOnTouchOutside(false)
                                            .setOnConfirmClickListener(
                                                    () -> ApkDownloadManager.downloadApk(getApplicationContext(),
                                                            bean.andversion, bean.andurl, null)
                                            ).show();
                                } else if (state == ApkDownloadManager.STATE_DOWNLOADED) {
                                    new CommonDialog(HomeActivity.this)
                                            .setTitle("新版本已下载: " + bean.andversion)
                                            .setMsg(bean.andcontent)
                                            .setConfirmText("安装")
                                            .setCanceledOnTouchOutside(false)
                                            .setOnConfirmClickListener(() -> ApkDownloadManager.installApk(getApplication(), apkPath)
                                            ).show();
                                } else {
                                    ApkDownloadManager.downloadApk(getApplicationContext(),
                                            bean.andversion, bean.andurl, null);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtil.showToast(message);
                }
            });
        }
    }

    /**
     * 获取数据列表
     */
    private void getBannerList() {
        HttpRequest.bannerList(this, new ResponseSubscriber<List<BannerBean>>() {
            @Override
            public void onSuccess(@NonNull List<BannerBean> list) {
                // Clearing first means a null or empty response leaves no banners; the else branch
                // then refreshes the adapter and removes the dots.
                mBannerBeans.clear();
                if (list != null && list.size() > 0) {
                    mBannerBeans.addAll(list);
                    mBannerPagerAdapter.notifyDataSetChanged();

                    // Builds one dot view per banner, each sized 30 by 20 pixels. The dots get
                    // their images only when onPageSelected runs.
                    home_dots_ll.removeAllViews();
                    for (int i = 0; i < mBannerBeans.size(); i++) {
                        ImageView imageView = new ImageView(getApplicationContext());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 20);
                        imageView.setLayoutParams(layoutParams);
                        home_dots_ll.addView(imageView);
                    }

                    // Starts far into the page range so the user can also swipe backwards. With 3
                    // banners the pager starts at page 300, and 300 % 3 = 0 marks the first dot.
                    home_view_pager.setCurrentItem(mBannerBeans.size() * 100);
                    home_view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            int count = home_dots_ll.getChildCount();
                            // Guards the modulo below against a division by zero when there are no
                            // dots.
                            if (count == 0) {
                                return;
                            }
                            for (int i = 0; i < count; i++) {
                                ImageView dot = (ImageView) home_dots_ll.getChildAt(i);
                                // Only the dot at position % count gets the selected image; every
                                // other dot is reset to the unselected one.
                                dot.setImageResource(position % count == i ? R.drawable.ico_banner_circle1 : R.drawable.ico_banner_circle0);
                            }
                        }
                    });
                } else {
                    mBannerPagerAdapter.notifyDataSetChanged();
                    home_dots_ll.removeAllViews();
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(message);
                // The retry is a posted Runnable, not a BANNER_HANDLER_WHAT message, so
                // removeMessages in onPause does not cancel it. It reruns the whole loadData after
                // 10 seconds.
                mHandler.postDelayed(() -> HomeActivity.this.loadData(false), 10000);
            }
        });
    }

    /**
     * 获取Ip
     */
    private void getTangIP() {
        showLoadingDialog("请稍后...");
        // First step of the monitor chain. checkAllMonitorAccess runs only when the response has
        // items.
        HttpRequest.getTang(HomeActivity.this, App.getUserBean().id, new ResponseSubscriber<TangDetailBean>() {

            @Override
            public void onSuccess(@NonNull TangDetailBean tangDetailBean) {
                if (tangDetailBean != null && tangDetailBean.getItems() != null) {
                    TangDetailBean.ItemsBean result = tangDetailBean.getItems();
                    // Stores the returned address and ports in NetworkConfig for later monitor
                    // connections.
                    NetworkConfig.saveWIP(result.tangIp);
                    NetworkConfig.saveWPort(result.tangPort);
                    NetworkConfig.saveWPushPort(result.streamPort);

                    checkAllMonitorAccess();
                } else {
                    // When there are no items, the stored address is reset to an empty string and
                    // both ports to 0, so no earlier value remains.
                    NetworkConfig.saveWIP("");
                    NetworkConfig.saveWPort(0);
                    NetworkConfig.saveWPushPort(0);

                    UserBean.ItemsBean userBean = App.getUserBean();
                    // Users with role 0 see a different message from all other roles.
                    ToastUtil.showToast(userBean.role == 0 ? "请先在综合里分配唐古拉地址" : "请联系管理员分配唐古拉地址");
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(message);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 已废弃 检测大数据查看权限
     */
    private void checkDataAccess() {
        showLoadingDialog("请稍后...");
        // The server's watch value is written back into the cached user, and watch 0 or 3 stops
        // here with a toast.
        HttpRequest.detail(this, App.getUserBean().id, new ResponseSubscriber<InfoBean>() {
            @Override
            public void onSuccess(@NonNull InfoBean infoBean) {
                dismissLoadingDialog();
                if (infoBean != null && infoBean.items != null) {
                    int watch = infoBean.items.watch;
                    App.getUserBean().watch(watch);
                    if (watch == 0 || watch == 3) {
                        ToastUtil.showToast("您没有查看大数据的权限");
                        return;
                    }
                    IntentUtil.toDataWebActivity(getActivity());
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 检测大数据查看权限
     */
    private void checkDataAccess2() {
        showLoadingDialog("请稍后...");
        HttpRequest.getUserData(this, App.getUserBean().id, new ResponseSubscriber<DataPemissionBean>() {
            @Override
            public void onSuccess(@NonNull DataPemissionBean dataPemissionBean) {
                // A null response, null items or an empty item list all count as no permission.
                // Only the first item is read.
                if (dataPemissionBean == null || dataPemissionBean.getItems() == null || dataPemissionBean.getItems().size() <= 0) {
                    ToastUtil.showToast("您没有查看大数据的权限");
                } else {
                    DataPemissionBean.ItemsBean dataPermission = dataPemissionBean.getItems().get(0);
                    // pid 0 means no access; any other value opens the data page with that item's
                    // andversion.
                    if (dataPermission.pid == 0) {
                        ToastUtil.showToast("您没有查看大数据的权限");
                    } else {
                        IntentUtil.toDataWebActivity2(getActivity(), dataPermission.andversion);
                    }
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String message) {
                // A failure here only hides the dialog; no toast is shown.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 权限分类查看
     */
    private void checkAllMonitorAccess() {
        showLoadingDialog("请稍后...");
        HttpRequest.getMonitorAuth(this, App.getUserBean().id, new ResponseSubscriber<AuthorizeBean>() {
            @Override
            public void onSuccess(@NonNull AuthorizeBean authorizeBean) {
                dismissLoadingDialog();
                // Access counts as granted only when the first item exists and yes() returns true;
                // in that case the user picks all monitors or only assigned ones.
                if (authorizeBean != null && authorizeBean.items != null
                        && authorizeBean.items.size() > 0 && authorizeBean.items.get(0) != null && authorizeBean.items.get(0).yes()) {
                    new CommonDialog(getActivity()).setTitle("提示")
                            .setMsg("请选择查看监控的范围")
                            .setConfirmText("查看全部监控")
                            .setCancelText("查看关联监控")
                            .setOnConfirmClickListener(() ->
                                    IntentUtil.toMonitorGroupActivity2(getActivity(), App.getUserBean().id, "getCatalogFromTanggula_", null))
                            .setOnCancelClickListener(() -> checkAllocateMonitorAccess())
                            .show();
                } else {
                    checkAllocateMonitorAccess();
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 检测分配监控权限
     */
    private void checkAllocateMonitorAccess() {
        showLoadingDialog("请稍后...");
        HttpRequest.getMonitorUseDate(this, App.getUserBean().id, new ResponseSubscriber<UseDateBean>() {
            @Override
            public void onSuccess(@NonNull UseDateBean useDateBean) {
                dismissLoadingDialog();
                if (useDateBean != null && useDateBean.items != null) {
                    // Type 3 is rejected at once; type 2 is checked against endDate; any other
                    // type goes on to checkPriority.
                    if (useDateBean.items.type == 3) {
                        ToastUtil.showToast("权限已过期，请续费");
                        //过期了
                        return;
                    }
                    if (useDateBean.items.type == 2) {
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            // endDate is parsed as yyyy-MM-dd at midnight in the default time
                            // zone, so access runs until the start of that day. A null or badly
                            // formatted endDate throws and is reported by the catch below.
                            Long millis = format.parse(useDateBean.items.endDate).getTime();
                            if (System.currentTimeMillis() > millis) {
                                //过期了
                                ToastUtil.showToast("权限已过期，请续费");
                                return;
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("无效的日期: " + useDateBean.items.endDate);
                            return;
                        }
                    }
                    // Reached only if the access period has not ended; the last step of the chain
                    // picks which catalog to open.
                    checkPriority();
                } else {
                    ToastUtil.showToast("没有分配监控");
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 检测组织优先
     */
    private void checkPriority() {
        showLoadingDialog("请稍后...");
        HttpRequest.getPriority(this, App.getUserBean().id, new ResponseSubscriber<PriorityBean>() {
            @Override
            public void onSuccess(PriorityBean priorityBean) {
                dismissLoadingDialog();
                // Area priority opens the organization catalog; otherwise the user's own catalog
                // is opened.
                if (priorityBean.isAreaPriority()) {
                    IntentUtil.toMonitorGroupActivity2(getActivity(), App.getUserBean().id, "getCatalogOrg", null);
                } else {
                    IntentUtil.toMonitorGroupActivity2(getActivity(), App.getUserBean().id, "getUserCatalog", null);
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 终端通讯录
     */
    private void checkTerminalContactAccess() {
        showLoadingDialog("请稍后...");
        HttpRequest.getBooksAuth(this, App.getUserBean().id, new ResponseSubscriber<AuthorizeBean>() {
            @Override
            public void onSuccess(@NonNull AuthorizeBean authorizeBean) {
                dismissLoadingDialog();
                // Uses the same first-item yes() rule as the monitor and alarm checks.
                if (authorizeBean != null && authorizeBean.items != null
                        && authorizeBean.items.size() > 0 && authorizeBean.items.get(0) != null && authorizeBean.items.get(0).yes()) {
                    IntentUtil.toTerminalGroupActivity(getActivity());
                } else {
                    ToastUtil.showToast("您没有查看终端通讯录的权限");
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 一键报警
     */
    private void checkAlarmAccess() {
        showLoadingDialog("请稍后...");
        HttpRequest.getWarningAuth(this, App.getUserBean().id, new ResponseSubscriber<AuthorizeBean>() {
            @Override
            public void onSuccess(@NonNull AuthorizeBean authorizeBean) {
                dismissLoadingDialog();
                // The alarm screen opens only when the first authorization item grants access.
                if (authorizeBean != null && authorizeBean.items != null
                        && authorizeBean.items.size() > 0 && authorizeBean.items.get(0) != null && authorizeBean.items.get(0).yes()) {
                    IntentUtil.toAlarmActivity(getActivity());
                } else {
                    ToastUtil.showToast("您没有一键报警的权限");
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(message);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hasMessages check keeps a second scroll message from being queued; otherwise the
        // pager would scroll at double speed.
        if (!mHandler.hasMessages(BANNER_HANDLER_WHAT)) {
            mHandler.sendEmptyMessageDelayed(BANNER_HANDLER_WHAT, BANNER_DELAY_MILLIS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scroll while the screen is in the background; onResume starts it again.
        mHandler.removeMessages(BANNER_HANDLER_WHAT);
    }

    @Override
    public void onBackPressed() {
        new CommonDialog(this)
                .setTitle("退出?")
                .setMsg("退出后需重新登录")
                .setOnConfirmClickListener(() -> {
                    // FinishEvent goes to RxBus subscribers first; the 500 ms delay gives them
                    // time to handle it before the process is killed.
                    RxBus.getDefault().post(new FinishEvent());
                    App.postDelay(() -> {
                        //杀死应用
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }, 500);
                }).show();
    }
}
