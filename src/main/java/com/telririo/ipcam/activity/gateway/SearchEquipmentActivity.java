/*
 * Shows the gateway's add-device screen. onCreate inflates the layout and then initView reads the
 * "type" extra from the launching intent and sets the title bar to the matching device-category
 * name. A type that matches none of the seven cases makes no setTitle call.
 */
package com.telririo.ipcam.activity.gateway;

import android.os.Bundle;
import android.widget.ListView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.views.MyTitleBar;

/**
 * 网关版本的添加设备的页面
 */
public class SearchEquipmentActivity extends ATActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_equipment);
        initView();
    }

    private void initView(){
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        ListView mListView = findViewById(R.id.list_view);

        String type = getIntent().getStringExtra("type");
        // The keys compared here are the fixed strings the launching screen puts in the "type"
        // extra, so a renamed key there must be renamed here too.
        switch (type){
            case "infrared_elf": //红外精灵
                titleBar.setTitle("红外精灵");
                break;

            case "little_white": //小白
                titleBar.setTitle("小白");
                break;

            case "little_wisdom": //小智
                titleBar.setTitle("小智");
                break;

            case "air_box": //空气盒子
                titleBar.setTitle("空气盒子");
                break;

            case "central_air_conditioning": //中央空调
                titleBar.setTitle("中央空调");
                break;

            case "scene_panel": //情景面板
                titleBar.setTitle("情景面板");
                break;

            case "camera": //摄像头
                titleBar.setTitle("摄像头");
                break;

        }
    }

}
