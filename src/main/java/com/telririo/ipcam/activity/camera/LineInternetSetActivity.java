/*
 * Shows the camera's wired network settings screen by inflating its layout; no views are wired and
 * no other logic runs here.
 */
package com.telririo.ipcam.activity.camera;

import android.os.Bundle;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;

/**
 * @Description
 * 摄像头有线网络设置界面
 */
public class LineInternetSetActivity extends ATActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_internet_set);
    }
}
