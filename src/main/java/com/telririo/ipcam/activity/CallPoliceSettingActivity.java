/*
 * Shows the call-alarm settings screen and reacts to taps on its rows. onCreate inflates the
 * layout, then initView looks up three radio buttons and six clickable rows and sends every row
 * click to this activity's onClick, which picks the action by view id. The three RelativeLayout
 * rows flip their matching radio button. The alarm-management row opens
 * ListAlarmManagementActivity, and the call-time and detect-area rows are wired but take no
 * action.
 */
package com.telririo.ipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;

//呼叫警报的设置项
public class CallPoliceSettingActivity extends ATActivityBase implements View.OnClickListener {

    /**
     * These are fields because onClick flips them later; the row layouts only need locals, since
     * their click listener is this activity itself.
     */
    private RadioButton mRbMoveCall;
    private RadioButton mRbBabyCall;
    private RadioButton mRbAccessPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_police_srtting);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById can only find these views once the
     * layout has been inflated.
     */
    private void initView() {
        //RadioButton控件
        mRbMoveCall = (RadioButton) findViewById(R.id.rb_move_call);
        mRbBabyCall = (RadioButton) findViewById(R.id.rb_baby_call);
        mRbAccessPermission = (RadioButton) findViewById(R.id.rb_access_permission);
        //RelativeLayout控件
        RelativeLayout rlMoveCall = (RelativeLayout) findViewById(R.id.rl_move_call);
        RelativeLayout rlBabyCall = (RelativeLayout) findViewById(R.id.rl_baby_call);
        RelativeLayout rlAccessPermission = (RelativeLayout) findViewById(R.id.rl_access_permission);
        //LinearLayout控件
        LinearLayout llCallTime = (LinearLayout) findViewById(R.id.ll_call_time);
        LinearLayout llDetectArea = (LinearLayout) findViewById(R.id.ll_detect_area);
        LinearLayout llAlarmManagement = (LinearLayout) findViewById(R.id.ll_alarm_management);

        rlMoveCall.setOnClickListener(this);
        rlBabyCall.setOnClickListener(this);
        rlAccessPermission.setOnClickListener(this);
        llCallTime.setOnClickListener(this);
        llDetectArea.setOnClickListener(this);
        llAlarmManagement.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The three toggle rows invert their button on each tap, so repeated taps alternate
        // between checked and unchecked.
        if (viewId == R.id.rl_move_call) {
            //移动监测呼叫设置
            mRbMoveCall.setChecked(!mRbMoveCall.isChecked());
        } else if (viewId == R.id.rl_baby_call) {
            //婴儿啼哭呼叫设置
            mRbBabyCall.setChecked(!mRbBabyCall.isChecked());
        } else if (viewId == R.id.rl_access_permission) {
            mRbAccessPermission.setChecked(!mRbAccessPermission.isChecked());
        } else if (viewId == R.id.ll_call_time) {
        } else if (viewId == R.id.ll_detect_area) {
        } else if (viewId == R.id.ll_alarm_management) {
            //跳转到警报列表
            Intent intent = new Intent(CallPoliceSettingActivity.this, ListAlarmManagementActivity.class);
            startActivity(intent);
        }
    }
}
