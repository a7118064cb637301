/*
 * Presents a menu of device categories and opens the device search screen for the one the user
 * taps. Each of the seven category rows shares this activity as its click listener. onClick maps
 * the tapped row's view id to a category key and passes it to SearchEquipmentActivity as the
 * "type" string extra.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.views.MyTitleBar;

public class AddEquipmentActivity extends ATActivityBase implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_equipment);

        initView();
    }

    /**
     * Only the seven category rows get a listener; the title bar is looked up here but given no
     * behaviour.
     */
    private void initView() {
        MyTitleBar mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        LinearLayout llCamera = (LinearLayout) findViewById(R.id.ll_camera);
        LinearLayout llScenePanel = (LinearLayout) findViewById(R.id.ll_scene_panel);
        LinearLayout llCentralAirConditioning = (LinearLayout) findViewById(R.id.ll_central_air_conditioning);
        LinearLayout llAirBox = (LinearLayout) findViewById(R.id.ll_air_box);
        LinearLayout llLittleWisdom = (LinearLayout) findViewById(R.id.ll_little_wisdom);
        LinearLayout llLittleWhite = (LinearLayout) findViewById(R.id.ll_little_white);
        LinearLayout llInfraredElf = (LinearLayout) findViewById(R.id.ll_infrared_elf);

        llCamera.setOnClickListener(this);
        llScenePanel.setOnClickListener(this);
        llCentralAirConditioning.setOnClickListener(this);
        llAirBox.setOnClickListener(this);
        llLittleWisdom.setOnClickListener(this);
        llLittleWhite.setOnClickListener(this);
        llInfraredElf.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click builds an intent for the same target, and only the "type" extra differs. For
        // example, tapping ll_air_box sends "air_box".
        int id = v.getId();
        Intent intent = new Intent(this, SearchEquipmentActivity.class);
        if (id == R.id.ll_camera) {
            intent.putExtra("type", "camera");
        } else if (id == R.id.ll_scene_panel) {
            intent.putExtra("type", "scene_panel");
        } else if (id == R.id.ll_central_air_conditioning) {
            intent.putExtra("type", "central_air_conditioning");
        } else if (id == R.id.ll_air_box) {
            intent.putExtra("type", "air_box");
        } else if (id == R.id.ll_little_wisdom) {
            intent.putExtra("type", "little_wisdom");
        } else if (id == R.id.ll_little_white) {
            intent.putExtra("type", "little_white");
        } else if (id == R.id.ll_infrared_elf) {
            intent.putExtra("type", "infrared_elf");
        }
        // An id outside the seven branches still reaches this line, so the search screen then
        // starts with no "type" extra.
        startActivity(intent);
    }

}
