/*
 * Activity that only shows the activity_breakdown_report layout, with no data loading or click
 * handling.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solrelio.zong.R;

public class BreakdownReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakdown_report);
    }
}
