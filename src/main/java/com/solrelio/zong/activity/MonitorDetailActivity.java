/*
 * Shows the details of one monitor read-only. initData takes a serialized UserMonitorBean from the
 * intent, and initViews fills each TextView using that view's own layout text as the String.format
 * pattern. The intent must carry the bean, because initViews dereferences it for every field.
 * Numeric flags read 0 as "否" and any other value as "是", and empty text fields show "无".
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.http.UserMonitorBean;

/**
 * 监控信息展示详情
 */
public class MonitorDetailActivity extends BaseActivity {

    public static final String INTENT_MONITOR_BEAN = "INTENT_MONITOR_BEAN";

    /**
     * Set only from the INTENT_MONITOR_BEAN extra, and null when that extra is absent.
     */
    private UserMonitorBean mMonitorBean;

    private TextView monitor_detail_monitor_id_tv;
    private TextView monitor_detail_group_id_tv;
    private TextView monitor_detail_remote_tv;
    private TextView monitor_detail_name_tv;
    private TextView monitor_detail_explain_tv;
    private TextView monitor_detail_online_tv;
    private TextView monitor_detail_record_tv;
    private TextView monitor_detail_slw_tv;
    private TextView monitor_detail_favorite_tv;
    private TextView monitor_detail_lon_tv;
    private TextView monitor_detail_lat_tv;
    private TextView monitor_detail_response_tv;
    private TextView monitor_detail_response_phone_tv;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_monitor_detail);
    }

    @Override
    protected void initData() {
        mMonitorBean = (UserMonitorBean) getIntent().getSerializableExtra(INTENT_MONITOR_BEAN);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("监控信息");

        monitor_detail_monitor_id_tv = (TextView) findViewById(R.id.monitor_detail_monitor_id_tv);
        monitor_detail_group_id_tv = (TextView) findViewById(R.id.monitor_detail_group_id_tv);
        monitor_detail_remote_tv = (TextView) findViewById(R.id.monitor_detail_remote_tv);
        monitor_detail_name_tv = (TextView) findViewById(R.id.monitor_detail_name_tv);
        monitor_detail_explain_tv = (TextView) findViewById(R.id.monitor_detail_explain_tv);
        monitor_detail_online_tv = (TextView) findViewById(R.id.monitor_detail_online_tv);
        monitor_detail_record_tv = (TextView) findViewById(R.id.monitor_detail_record_tv);
        monitor_detail_slw_tv = (TextView) findViewById(R.id.monitor_detail_slw_tv);
        monitor_detail_favorite_tv = (TextView) findViewById(R.id.monitor_detail_favorite_tv);
        monitor_detail_lon_tv = (TextView) findViewById(R.id.monitor_detail_lon_tv);
        monitor_detail_lat_tv = (TextView) findViewById(R.id.monitor_detail_lat_tv);
        monitor_detail_response_tv = (TextView) findViewById(R.id.monitor_detail_response_tv);
        monitor_detail_response_phone_tv = (TextView) findViewById(R.id.monitor_detail_response_phone_tv);

        // The text set in the layout serves as the format pattern. For example, a pattern "ID: %s"
        // with monitorId 12 becomes "ID: 12". The pattern is overwritten by the result, so running
        // these lines a second time would find no placeholder left to fill.
        monitor_detail_monitor_id_tv.setText(String.format(monitor_detail_monitor_id_tv.getText().toString(), mMonitorBean.monitorId));
        monitor_detail_group_id_tv.setText(String.format(monitor_detail_group_id_tv.getText().toString(), mMonitorBean.groupId));
        // Any nonzero PTZ_Available value shows "是", not only 1.
        monitor_detail_remote_tv.setText(String.format(monitor_detail_remote_tv.getText().toString(), mMonitorBean.PTZ_Available == 0 ? "否" : "是"));
        monitor_detail_name_tv.setText(String.format(monitor_detail_name_tv.getText().toString(), mMonitorBean.monitorName));
        // When TextUtil.isEmpty reports the digest empty, "无" is shown instead of a blank.
        monitor_detail_explain_tv.setText(String.format(monitor_detail_explain_tv.getText().toString(), TextUtil.isEmpty(mMonitorBean.monitorDigest) ? "无" : mMonitorBean.monitorDigest));
        monitor_detail_online_tv.setText(String.format(monitor_detail_online_tv.getText().toString(), mMonitorBean.monitorStauts == 0 ? "否" : "是"));
        monitor_detail_record_tv.setText(String.format(monitor_detail_record_tv.getText().toString(), mMonitorBean.SaveStatus == 0 ? "否" : "是"));
        monitor_detail_slw_tv.setText(String.format(monitor_detail_slw_tv.getText().toString(), TextUtil.isEmpty(mMonitorBean.monitorSLWno) ? "无" : mMonitorBean.monitorSLWno));
        monitor_detail_favorite_tv.setText(String.format(monitor_detail_favorite_tv.getText().toString(), mMonitorBean.CollectStatus == 0 ? "否" : "是"));
        // The conversions in the layout patterns must match the types of Longitude and Latitude,
        // or String.format throws IllegalFormatConversionException.
        monitor_detail_lon_tv.setText(String.format(monitor_detail_lon_tv.getText().toString(), mMonitorBean.Longitude));
        monitor_detail_lat_tv.setText(String.format(monitor_detail_lat_tv.getText().toString(), mMonitorBean.Latitude));
    }
}
