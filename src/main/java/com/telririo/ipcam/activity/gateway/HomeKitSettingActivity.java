/*
 * Shows a settings screen and attaches click listeners to its reset, clear and restart text views.
 * Each listener body is empty, so a tap changes nothing.
 */
package com.telririo.ipcam.activity.gateway;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;

/**
 * HomeKit 设置
 */
public class HomeKitSettingActivity extends ATActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_kit_setting);
        initView();
    }

    /**
     * The three views come from activity_home_kit_setting and must exist in that layout, or the
     * setOnClickListener calls fail.
     */
    public void initView() {
        TextView tvReset = (TextView) findViewById(R.id.tv_reset);
        TextView tvClear = (TextView) findViewById(R.id.tv_clear);
        TextView tvRestart = (TextView) findViewById(R.id.tv_restart);

        tvReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        tvRestart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }
}
