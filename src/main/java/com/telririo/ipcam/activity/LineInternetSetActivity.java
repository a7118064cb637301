/*
 * Shows the activity_line_internet_set layout and adds no behaviour of its own beyond
 * ATActivityBase.
 */
package com.telririo.ipcam.activity;

import android.os.Bundle;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;

public class LineInternetSetActivity extends ATActivityBase{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_internet_set);
    }
}
