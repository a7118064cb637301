/*
 * Screen that shows the label-choosing layout. initView finds the title bar, shows its right
 * button captioned for key learning and attaches a right-click handler that does nothing.
 */
package com.telririo.ipcam.activity.gateway;

import android.os.Bundle;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.views.MyTitleBar;

public class ChooseLabelActivity extends ATActivityBase {

    MyTitleBar myTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_label);
    }

    public void initView() {
        myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        myTitleBar.showRightButton(true);
        myTitleBar.setRightButtonText("按键学习");
        myTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
            }
        });

    }

}
