/*
 * Shows and changes a camera's alarm settings: motion alarm on/off with its time window,
 * crying-baby alarm on/off, and network access. Opening the screen registers the activity as an
 * SDK data listener and sends get requests; replies come back as JSON through onReceivedData,
 * which fills the toggles and caches the motion alarm fields. Each toggle tap sends a set request
 * and flips its radio button at once, before any reply. The time popup and the detect-area screen
 * both reuse the cached start, end, status and area, because setDetectAlarm always takes all four
 * together.
 */
package com.telririo.ipcam.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallPoliceSettingActivity extends ATActivityBase implements View.OnClickListener,DataCallbackListener {
    private RadioButton mRbMoveCall,mRbBabyCall,mRbAccessPermission;
    private TextView mTvMoveTime;
    /**
     * Cached from the last get_detect_alarm reply and sent back unchanged with every
     * setDetectAlarm; stays null if no reply arrived or the reply had no "alarm_area" array.
     */
    private JSONArray alarmArea;
    /**
     * Start and end are "H:MM" style text taken from the device or from the popup; all three stay
     * null until the first get_detect_alarm reply.
     */
    private String alarmStart,alarmEnd,alarmStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_police_srtting);
        initView();
        // The listener is added after the get requests in initView are sent, so replies that
        // arrive later in the main queue still reach onReceivedData.
        ATCameraSDK.getInstance().addDataCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen with network access still checked sends "off", so that permission
        // never outlives the activity.
        ATCameraSDK.getInstance().removeDataCallbackListener(this);
        if (mRbAccessPermission.isChecked()){
            ATCameraSDK.getInstance().setNetworkEnable("off");
        }
    }

    private void initView() {
        mRbMoveCall = (RadioButton) findViewById(R.id.rb_move_call);
        mRbBabyCall = (RadioButton) findViewById(R.id.rb_baby_call);
        mRbAccessPermission = (RadioButton) findViewById(R.id.rb_access_permission);
        mTvMoveTime = (TextView) findViewById(R.id.tv_move_time);
        RelativeLayout rlMoveCall = (RelativeLayout) findViewById(R.id.rl_move_call);
        RelativeLayout rlBabyCall = (RelativeLayout) findViewById(R.id.rl_baby_call);
        RelativeLayout rlAccessPermission = (RelativeLayout) findViewById(R.id.rl_access_permission);
        LinearLayout llCallTime = (LinearLayout) findViewById(R.id.ll_call_time);
        LinearLayout llDetectArea = (LinearLayout) findViewById(R.id.ll_detect_area);
        LinearLayout llAlarmManagement = (LinearLayout) findViewById(R.id.ll_alarm_management);
        // 发送指令，拿到数据
        ATCameraSDK.getInstance().getBabyAlarm();
        ATCameraSDK.getInstance().getDetectAlarm();
        // 监听
        rlMoveCall.setOnClickListener(this);
        rlBabyCall.setOnClickListener(this);
        rlAccessPermission.setOnClickListener(this);
        llCallTime.setOnClickListener(this);
        llDetectArea.setOnClickListener(this);
        llAlarmManagement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_move_call) {
            showLoadingDialog("请等待");
            // alarmStatus is updated here as well as sent, so a later time change in the popup
            // sends the new status too.
            alarmStatus = mRbMoveCall.isChecked() ? "off" : "on";
            // If no get_detect_alarm reply has arrived yet, start, end and area go out as null.
            ATCameraSDK.getInstance().setDetectAlarm(alarmStart,alarmEnd,alarmStatus,alarmArea);
            // The radio is flipped before the device answers; a later get_detect_alarm reply, such
            // as the one onRestart requests, overwrites it with the device's state.
            mRbMoveCall.setChecked(!mRbMoveCall.isChecked());
        } else if (id == R.id.rl_baby_call) {
            showLoadingDialog("请等待");
            // Sends the opposite of the current check state, then flips the radio; the
            // set_baby_alarm reply reads this new state to pick its toast.
            ATCameraSDK.getInstance().setBabyAlarm(mRbBabyCall.isChecked() ? "off" : "on");
            mRbBabyCall.setChecked(mRbBabyCall.isChecked() ? false : true);
        } else if (id == R.id.rl_access_permission) {
            // No loading dialog here, and onReceivedData has no case for this reply.
            ATCameraSDK.getInstance().setNetworkEnable(mRbAccessPermission.isChecked() ? "off" : "on");
            mRbAccessPermission.setChecked(mRbAccessPermission.isChecked() ? false : true);
        } else if (id == R.id.ll_call_time) {
            new MoveCallTimePopupWindow(this);
        } else if (id == R.id.ll_detect_area) {
            Intent intentDetectArea = new Intent(this, DetectAreaActivity.class);
            intentDetectArea.putExtra("action", getIntent().getStringExtra("action"));
            intentDetectArea.putExtra("deviceuuid", getIntent().getStringExtra("deviceuuid"));
            intentDetectArea.putExtra("useraccount", getIntent().getStringExtra("useraccount"));
            intentDetectArea.putExtra("userpassword", getIntent().getStringExtra("userpassword"));
            intentDetectArea.putExtra("deviceip", getIntent().getStringExtra("deviceip"));
            // A null area is sent as an empty JSON array string, so the next screen always gets
            // parseable text.
            intentDetectArea.putExtra("alarmArea", alarmArea != null ? alarmArea.toString() : new JSONArray().toString());
            intentDetectArea.putExtra("alarmStart",alarmStart);
            intentDetectArea.putExtra("alarmEnd",alarmEnd);
            intentDetectArea.putExtra("alarmStatus",alarmStatus);
            startActivity(intentDetectArea);
        } else if (id == R.id.ll_alarm_management) {
            Intent intentAlarmM = new Intent(this, ListAlarmManagementActivity.class);
            startActivity(intentAlarmM);
        }
    }

    @Override
    public void onReceivedData(String jsonString) {
        Log.e("stone", "CallPoliceSettingActivity = " + jsonString);
        try {
            // Every reply, of any kind, closes the loading dialog opened by a set request.
            dismissDialog("请等待");
            JSONObject jsonObject = new JSONObject(jsonString);
            String monitor = jsonObject.optString("monitor");
            // Replies with an unknown or missing "monitor" value fall through with no effect
            // beyond closing the dialog.
            switch (monitor) {
                case "get_baby_alarm":
                    String babyAlarm = jsonObject.optString("babyalarm");
                    // Only "on" and "off" change the radio; any other value, including the empty
                    // string optString gives for a missing key, leaves it as it was.
                    int flag = -1;
                    switch (babyAlarm) {
                        case "on":
                            flag = 0;
                            break;
                        case "off":
                            flag = 1;
                            break;
                    }
                    switch (flag) {
                        case 0:
                            mRbBabyCall.setChecked(true);
                            break;
                        case 1:
                            mRbBabyCall.setChecked(false);
                            break;
                    }
                    break;
                case "set_baby_alarm":
                    // getString throws if "result" is missing, which lands in the catch and shows
                    // no toast. On success the toast names the radio's current state; on any other
                    // result it names the opposite, the state before the tap, while the radio
                    // stays flipped.
                    if("success".equals(jsonObject.getString("result"))){
                        showToast(mRbBabyCall.isChecked() ? "已开启幼儿哭闹报警" : "已关闭幼儿哭闹报警");
                    }else{
                        showToast(mRbBabyCall.isChecked() ? "已关闭幼儿哭闹报警" : "已开启幼儿哭闹报警");
                    }
                    break;
                case "get_detect_alarm":
                    // Missing keys give empty strings here and null for the area array.
                    alarmStatus = jsonObject.optString("alarm_status");
                    alarmStart = jsonObject.optString("alarm_start");
                    alarmEnd = jsonObject.optString("alarm_end");
                    alarmArea = jsonObject.optJSONArray("alarm_area");
                    int i = -1;
                    switch (alarmStatus) {
                        case "on":
                            i = 0;
                            break;
                        case "off":
                            i = 1;
                            break;
                    }
                    switch (i) {
                        case 0:
                            mRbMoveCall.setChecked(true);
                            break;
                        case 1:
                            mRbMoveCall.setChecked(false);
                            break;
                    }
                    // The summary reads the keys again rather than the fields; both give the same
                    // text.
                    mTvMoveTime.setText(jsonObject.optString("alarm_start") + " - " + jsonObject.optString("alarm_end"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the detect-area screen re-reads the motion alarm so the cached fields and
        // radio reflect what that screen saved.
        ATCameraSDK.getInstance().getDetectAlarm();
    }

    /**
     * The object itself is never shown; the constructor builds and shows a separate PopupWindow,
     * so creating one instance is enough to open the dialog.
     */
    class MoveCallTimePopupWindow extends PopupWindow{

        private PopupWindow mWindow;
        /**
         * Set while the picker is moved in code, so onTimeChanged does not write the loaded time
         * back into the field that is being selected.
         */
        private boolean isChangeTime = false;
        /**
         * The field, start or end, that picker changes are written into; null until the first
         * performClick at the end of init.
         */
        private TextView nowTextView;
        public MoveCallTimePopupWindow(Context context){
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_move_call_time,null,false);
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // The popup is focusable and the window is full screen, so taps on the outer frame are
            // handled by the fl_layout listener below.
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            mWindow.showAtLocation(mTvMoveTime, Gravity.CENTER, 0, 0);
        }
        private void init(View contentView){
            FrameLayout flLayout = (FrameLayout) contentView.findViewById(R.id.fl_layout);
            LinearLayout llLayout = (LinearLayout) contentView.findViewById(R.id.ll_layout);
            final TextView tvStart = (TextView) contentView.findViewById(R.id.tv_start);
            final TextView tvEnd = (TextView) contentView.findViewById(R.id.tv_end);
            final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.time_picker);
            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
            tvStart.setText(alarmStart);
            tvEnd.setText(alarmEnd);

            timePicker.setIs24HourView(true);
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // An empty listener consumes taps on the dialog body so they are not treated as taps
            // on the outer frame, which would dismiss it.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the field already selected does nothing, so its current picker value
                    // is not reloaded.
                    if(nowTextView != tvStart){
                        isChangeTime = true;
                        // Expects the field text to hold hours and minutes split by a colon, for
                        // example "08:30" sets hour 8 and minute 30; text without a colon leaves
                        // the picker as it is, and non-digits throw here.
                        if(tvStart.getText().toString().contains(":")){
                            timePicker.setCurrentHour(Integer.valueOf(tvStart.getText().toString().substring(0,tvStart.getText().toString().indexOf(":"))));
                            timePicker.setCurrentMinute(Integer.valueOf(tvStart.getText().toString().substring(tvStart.getText().toString().indexOf(":")+1)));
                        }
                        isChangeTime = false;
                        nowTextView = tvStart;
                        // Gray background marks the field now being edited; the other field goes
                        // back to white.
                        tvEnd.setBackgroundColor(getResources().getColor(android.R.color.white));
                        tvStart.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
                    }
                }
            });
            tvEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the start field: load "H:MM" text into the picker with change events
                    // muted, then select this field.
                    if(nowTextView != tvEnd){
                        isChangeTime = true;
                        if(tvEnd.getText().toString().contains(":")){
                            timePicker.setCurrentHour(Integer.valueOf(tvEnd.getText().toString().substring(0,tvEnd.getText().toString().indexOf(":"))));
                            timePicker.setCurrentMinute(Integer.valueOf(tvEnd.getText().toString().substring(tvEnd.getText().toString().indexOf(":")+1)));
                        }
                        isChangeTime = false;
                        nowTextView = tvEnd;
                        tvStart.setBackgroundColor(getResources().getColor(android.R.color.white));
                        tvEnd.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whatever text the fields hold is saved and sent, even if the picker was
                    // never touched.
                    alarmStart = tvStart.getText().toString();
                    alarmEnd = tvEnd.getText().toString();
                    mTvMoveTime.setText(alarmStart+" - "+alarmEnd);
                    showLoadingDialog("请等待");
                    // The current status and area go out unchanged with the new times.
                    ATCameraSDK.getInstance().setDetectAlarm(alarmStart,alarmEnd,alarmStatus,alarmArea);
                    mWindow.dismiss();
                }
            });
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if(!isChangeTime){
                        // Hour is not padded but minute is: hour 9, minute 5 gives "9:05"; hour
                        // 14, minute 30 gives "14:30". This matches the colon split used when
                        // loading text back into the picker.
                        nowTextView.setText(new StringBuilder().append(hourOfDay).append(":").append(minute < 10 ? "0"+minute : minute).toString());
                    }
                }
            });
            // Selects the start field on open and sets nowTextView; without it the first picker
            // change would hit a null nowTextView.
            tvStart.performClick();

        }
    }
}
