/*
 * Shows and controls one air conditioner through the gateway SDK, whose device and gateway address
 * arrive in the launching intent. Startup asks the gateway for a token and dynamic key, and the
 * reply, handled in atSmarthomeBackCall, triggers a device state request that fills in
 * temperature, mode, wind speed and power. User actions in onClick, the seek bar and the two popup
 * windows each send a control command carrying the same token, key, device name and room name. The
 * screen changes when a device_control reply names the command, not when the command is sent.
 * mToken and mDynamicKey are shared by every command path, so commands only carry credentials once
 * those replies have arrived.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AirConditionControlActivity extends ATActivityBase implements View.OnClickListener, IDataUpCallBack {

    /**
     * The temperature buttons do not send commands themselves; they move the seek bar, and the
     * seek bar listener sends the command.
     */
    ImageView ivTempratureDown, ivTempratureUp;
    ImageView ivAirConditionSwitch;

    LinearLayout llAirCold, llAirHot, llXeransis, llAuto;
    LinearLayout llWindDeraction, llWindSpeed;
    LinearLayout llTime, llSleep;
    TextView tvTemprature;
    SeekBar sbTempratureChange;
    private DeviceManagerBean mBean;

    /**
     * Local on/off toggle for the ll_air_dingshi control, flipped on each click and never read
     * back from device state, so it can drift from the device if another client changes it.
     */
    private boolean mIsLightOn = false;
    /**
     * Local toggle for sleep, kept the same way as mIsLightOn.
     */
    private boolean mIsSleepOn = false;
    /**
     * Set true only around the setProgress calls from the plus and minus buttons, so the seek bar
     * listener can tell those changes apart from setProgress calls made by state replies.
     */
    private boolean mIsTemperatureChange = false;

    /**
     * Gateway address taken from the intent and passed to every SDK request.
     */
    private String mServerIp;
    private String mServerMac;

    /**
     * Last seek bar progress, where the shown temperature is progress plus 16; the plus and minus
     * buttons step from this value.
     */
    private int mTemperatureProgress;
    private ImageView mIvAirHotCold;
    private TextView mTvAirHotCold;
    private ImageView mIvWindDirection;
    private TextView mTvWindDirection;
    private ImageView mIvWindSpeed;
    private TextView mTvWindSpeed;
    /**
     * Empty or null until the gateway_manager or login_nopasswd reply arrives; commands sent
     * earlier carry whatever value is here.
     */
    private String mToken;
    private String mDynamicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extras must be read before initView and initData, because the listeners and
        // the first SDK request use mServerIp and mBean.
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");
        setContentView(R.layout.activity_air_condition);
        initView();
        initData();
    }

    private void initView() {
        mIvAirHotCold = (ImageView) findViewById(R.id.iv_air_hot_cold);
        mTvAirHotCold = (TextView) findViewById(R.id.tv_air_hot_cold);
        mIvWindDirection = (ImageView) findViewById(R.id.iv_wind_direction);
        mTvWindDirection = (TextView) findViewById(R.id.tv_wind_direction);
        mIvWindSpeed = (ImageView) findViewById(R.id.iv_wind_speed);
        mTvWindSpeed = (TextView) findViewById(R.id.tv_wind_speed);
        ivTempratureDown = (ImageView) findViewById(R.id.iv_temperature_reduce);
        ivTempratureUp = (ImageView) findViewById(R.id.iv_temperature_add);
        ivAirConditionSwitch = (ImageView) findViewById(R.id.iv_aircondition_switch);
        sbTempratureChange = (SeekBar) findViewById(R.id.sb_temperature_change);

        llAirCold = (LinearLayout) findViewById(R.id.ll_air_cold);
        llAirHot = (LinearLayout) findViewById(R.id.ll_air_hot);
        llXeransis = (LinearLayout) findViewById(R.id.ll_air_xeransis);
        llAuto = (LinearLayout) findViewById(R.id.ll_air_auto);

        llWindDeraction = (LinearLayout) findViewById(R.id.ll_wind_direction);
        llWindSpeed = (LinearLayout) findViewById(R.id.ll_wind_speed);

        llTime = (LinearLayout) findViewById(R.id.ll_air_dingshi);
        llSleep = (LinearLayout) findViewById(R.id.ll_air_sleep);

        tvTemprature = (TextView) findViewById(R.id.tv_aircondition_temprature);

        ivTempratureDown.setOnClickListener(this);
        ivTempratureUp.setOnClickListener(this);

        ivAirConditionSwitch.setOnClickListener(this);

        llAirCold.setOnClickListener(this);
        llAirHot.setOnClickListener(this);
        llXeransis.setOnClickListener(this);
        llAuto.setOnClickListener(this);
        llWindDeraction.setOnClickListener(this);
        llWindSpeed.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llSleep.setOnClickListener(this);

        sbTempratureChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTemperatureProgress = progress;
                tvTemprature.setText(progress + 16 + "℃");
                // Only a change dragged by the user or flagged by the plus/minus buttons is sent
                // to the gateway. When state replies call setProgress, the flag is false, so those
                // changes only update the label and no command goes back.
                if (mIsTemperatureChange || fromUser) {
                    String funcCommand = "temperature";
                    JSONObject funcValue = new JSONObject();
                    try {
                        funcValue.put("temperature", progress + 16);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(), mBean.getRoom_name(), funcCommand, funcValue);
                    mIsTemperatureChange = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Asking for the gateway manager starts the credential flow: its gateway_manager reply,
     * delivered through the listener registered next, stores the token and key and then requests
     * device state.
     */
    private void initData() {
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        // Wind direction and speed open a popup that sends its own command, so they return before
        // any command is built here.
        int id = v.getId();
        if (id == R.id.ll_wind_direction) {
            new WindDirectionPopupWindow(this);
            return;
        } else if (id == R.id.ll_wind_speed) {
            new WindSpeedPopupWindow(this);
            return;
        }
        String funcCommand = null;
        // Every command from this method sends {"value":0}; the command name alone selects the
        // action.
        final JSONObject funcValue = new JSONObject();
        try {
            funcValue.put("value", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id == R.id.iv_temperature_reduce) {
            // the seek bar listener sends the temperature command
            mIsTemperatureChange = true;
            // Example: at progress 8 (24℃) this sets 7, the listener sees the flag, sends
            // temperature 23 and clears the flag. The flag is also cleared right after, because if
            // the bar is already at an end, setProgress may not call the listener, and a flag left
            // true would make a later state reply send a command.
            sbTempratureChange.setProgress(mTemperatureProgress - 1);
            mIsTemperatureChange = false;
            return;
        } else if (id == R.id.iv_temperature_add) {
            mIsTemperatureChange = true;
            sbTempratureChange.setProgress(mTemperatureProgress + 1);
            mIsTemperatureChange = false;
            return;
        } else if (id == R.id.iv_aircondition_switch) {
            // The icon, not a field, is the power state: if it currently shows arc_off, the
            // command is "on", otherwise "off". The icon is set only from state and device_control
            // replies, so clicking twice before a reply sends the same command twice.
            if (ivAirConditionSwitch.getDrawable().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.arc_off).getCurrent().getConstantState()) {
                funcCommand = "on";
            } else {
                funcCommand = "off";
            }
        } else if (id == R.id.ll_air_cold) {
            funcCommand = "mode_cool";
        } else if (id == R.id.ll_air_hot) {
            funcCommand = "mode_hot";
        } else if (id == R.id.ll_air_xeransis) {
            funcCommand = "mode_wet";
        } else if (id == R.id.ll_air_auto) {
            funcCommand = "mode_auto";
        } else if (id == R.id.ll_air_dingshi) {
            // The toggle flips as soon as the command is sent, whether or not the gateway accepts
            // it.
            if (!mIsLightOn) {
                funcCommand = "light_on";
                mIsLightOn = true;
            } else {
                funcCommand = "light_off";
                mIsLightOn = false;
            }
        } else if (id == R.id.ll_air_sleep) {
            if (!mIsSleepOn) {
                funcCommand = "sleep_on";
                mIsSleepOn = true;
            } else {
                funcCommand = "sleep_off";
                mIsSleepOn = false;
            }
        }
        // funcCommand stays null if the clicked id matches none of the branches above; every
        // registered view does match one.
        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(), mBean.getRoom_name(), funcCommand, funcValue);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {

        // A message is first routed by msg_type and then, in a separate switch below, by cmd, so a
        // single message can act in both switches.
        switch (jsonObject.optString("msg_type")) {
            case "gateway_manager":
                // Stores both credentials from the gateway_manager reply and requests device state
                // with them.
                mToken = jsonObject.optString("token");
                mDynamicKey = jsonObject.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "device_state_info":
                // devState is read without a null check, so a device_state_info message must carry
                // a dev_state object. set_temperature must be an integer string, since
                // Integer.valueOf throws on text such as an empty value.
                JSONObject devState = jsonObject.optJSONObject("dev_state");
                String setTemperature = devState.optString("set_temperature");
                tvTemprature.setText(setTemperature + "℃");
                // Example: set_temperature "26" gives progress 10. With both the user flag and
                // mIsTemperatureChange false, the listener only updates the label and does not
                // echo a command.
                sbTempratureChange.setProgress(Integer.valueOf(setTemperature) - 16);
                // Unknown or missing wind_speed, mode or power values leave the current icon and
                // text unchanged.
                switch (devState.optString("wind_speed")) {
                    case "wind_speed_auto":
                        mIvWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.arc_wind_auto));
                        mTvWindSpeed.setText("自动风速");
                        break;
                    case "wind_speed_low":
                        mIvWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.arc_wind_little));
                        mTvWindSpeed.setText("低风速");
                        break;
                    case "wind_speed_middle":
                        mIvWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.arc_wind_middle));
                        mTvWindSpeed.setText("中风速");
                        break;
                    case "wind_speed_height":
                        mIvWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.arc_wind_strong));
                        mTvWindSpeed.setText("高风速");
                        break;
                }
                switch (devState.optString("mode")) {
                    case "mode_auto":
                        mIvAirHotCold.setImageDrawable(getResources().getDrawable(R.drawable.arc_mode_auto));
                        mTvAirHotCold.setText("自动模式");
                        break;
                    case "mode_cool":
                        mIvAirHotCold.setImageDrawable(getResources().getDrawable(R.drawable.arc_cold));
                        mTvAirHotCold.setText("制冷");
                        break;
                    case "mode_hot":
                        mIvAirHotCold.setImageDrawable(getResources().getDrawable(R.drawable.arc_hot_press_kt));
                        mTvAirHotCold.setText("制热");
                        break;
                    case "mode_wet":
                        mIvAirHotCold.setImageDrawable(getResources().getDrawable(R.drawable.arc_frost_kt));
                        mTvAirHotCold.setText("除湿");
                        break;
                }
                switch (devState.optString("power")) {
                    case "off":
                        ivAirConditionSwitch.setImageDrawable(getResources().getDrawable(R.drawable.arc_off));
                        break;
                    case "on":
                        ivAirConditionSwitch.setImageDrawable(getResources().getDrawable(R.drawable.arc_on));
                        break;
                }
                break;
            case "device_control":
                // The gateway reports failure with the result value "faild"; the reason is mapped
                // by getFailedCause and shown, and the screen keeps its previous state.
                if ("faild".equals(jsonObject.optString("result"))) {
                    showToast("控制失败（" + getFailedCause(jsonObject.optString("reason")) + "）");
                    break;
                }
                // Success replies name the command they applied, and the matching icon and label
                // are set here. Commands not listed, such as "on", "off", "temperature" and the
                // light and sleep commands, change nothing on screen.
                switch (jsonObject.optString("func_command")) {
                    case "mode_cool"://制冷
                        mIvAirHotCold.setImageDrawable(getResources().getDrawable(R.drawable.arc_cold));
                        mTvAirHotCold.setText("制冷");
                        break;
                    case "mode_hot"://制热
                        mIvAirHotCold.setImageDrawable(getResources().getDrawable(R.drawable.arc_hot_press_kt));
                        mTvAirHotCold.setText("制热");
                        break;
                    case "mode_wet"://除湿
                        mIvAirHotCold.setImageDrawable(getResources().getDrawable(R.drawable.arc_frost_kt));
                        mTvAirHotCold.setText("除湿");
                        break;
                    case "mode_auto"://自动
                        mIvAirHotCold.setImageDrawable(getResources().getDrawable(R.drawable.arc_mode_auto));
                        mTvAirHotCold.setText("自动模式");
                        break;
                    case "temperature+":
                        // The current temperature is read back from the label, which always ends
                        // in the one-character ℃ sign. Example: "24℃" becomes 24, then 25, and the
                        // bar goes to progress 9.
                        String temperatureA = tvTemprature.getText().toString();
                        Integer devCodeA = Integer.valueOf(temperatureA.substring(0, temperatureA.length() - 1));
                        devCodeA += 1;
                        // Upward steps stop at 32℃, which is progress 16 on the bar.
                        if (devCodeA > 32) {
                            devCodeA = 32;
                        }
                        tvTemprature.setText(devCodeA + "℃");
                        sbTempratureChange.setProgress(devCodeA - 16);
                        break;
                    case "temperature-":
                        String temperatureR = tvTemprature.getText().toString();
                        Integer devCodeR = Integer.valueOf(temperatureR.substring(0, temperatureR.length() - 1));
                        devCodeR -= 1;
                        // Downward steps stop at 16℃, which is progress 0 on the bar.
                        if (devCodeR < 16) {
                            devCodeR = 16;
                        }
                        tvTemprature.setText(devCodeR + "℃");
                        sbTempratureChange.setProgress(devCodeR - 16);
                        break;
                    case "wind_speed_auto":
                        mIvWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.arc_wind_auto));
                        mTvWindSpeed.setText("自动风速");
                        break;
                    case "wind_speed_low":
                        mIvWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.arc_wind_little));
                        mTvWindSpeed.setText("低风速");
                        break;
                    case "wind_speed_middle":
                        mIvWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.arc_wind_middle));
                        mTvWindSpeed.setText("中风速");
                        break;
                    case "wind_speed_height":
                        mIvWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.arc_wind_strong));
                        mTvWindSpeed.setText("高风速");
                        break;
                    case "wind_direction_horizontal":
                        mIvWindDirection.setImageDrawable(getResources().getDrawable(R.drawable.arc_swing_leftright));
                        mTvWindDirection.setText("左右扫风");
                        break;
                    case "wind_direction_vertical":
                        mIvWindDirection.setImageDrawable(getResources().getDrawable(R.drawable.arc_swing_undown));
                        mTvWindDirection.setText("上下扫风");
                        break;
                    case "wind_direction_hand":
                        mIvWindDirection.setImageDrawable(getResources().getDrawable(R.drawable.arc_swing_manual));
                        mTvWindDirection.setText("手动扫风");
                        break;
                }
                break;
        }
        // cmd replies handle login: set_dev_id repeats the state request. get_dynamic_passwd and
        // login_nopasswd each store their own credential, and whichever arrives second calls
        // prepareToLogin, because by then the other credential is non-empty.
        String cmd = jsonObject.optString("cmd");
        switch (cmd) {
            case "set_dev_id":
                afterHasTokenKey();
                break;
            case "get_dynamic_passwd":
                mDynamicKey = jsonObject.optString("dynamic_passwd");
                if (!TextUtils.isEmpty(mToken))
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                break;
            case "login_nopasswd":
                mToken = jsonObject.optString("token");
                if (!TextUtils.isEmpty(mDynamicKey))
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                break;
        }
    }

    /**
     * Requests device state using the device's MAC, type, network address and key from mBean, then
     * stores the same token and key in the SDK for its ZigBee requests.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().getDeviceStateInfo(mServerIp, mToken, mDynamicKey,
                mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_net_addr(), mBean.getDev_key());
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }


    /**
     * Turns a failure reason into the text shown in the toast; only dev_not_studied gets a
     * replacement hint, and any other reason is shown as received. A null reason would throw in
     * the string switch.
     */
    public String getFailedCause(String cause) {
        switch (cause) {
            case "dev_not_studied":
                cause = "请先学习或匹配码库";
                break;
        }
        return cause;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initData, so gateway replies stop reaching this activity
        // after it is destroyed.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    /**
     * Full-screen picker for wind direction. The window actually shown is the inner mWindow built
     * in the constructor, not this PopupWindow instance.
     */
    public class WindDirectionPopupWindow extends PopupWindow implements View.OnClickListener {
        private PopupWindow mWindow;

        public WindDirectionPopupWindow(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_wind_direction, null, false);
            // The last argument makes the popup focusable, and the transparent background drawable
            // lets outside touches and the back key dismiss it.
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            // Any view in the activity window works as the anchor for showAtLocation; the popup is
            // centered on screen.
            mWindow.showAtLocation(ivTempratureDown, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            TextView tvLeftRight = (TextView) view.findViewById(R.id.tv_left_right);
            TextView tvUpDown = (TextView) view.findViewById(R.id.tv_up_down);
            TextView tvManual = (TextView) view.findViewById(R.id.tv_manual);
            // Tapping the full-screen backdrop closes the popup.
            view.findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // The empty listener makes the panel clickable, so taps on it stop there instead of
            // closing the popup.
            view.findViewById(R.id.ll_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tvLeftRight.setOnClickListener(this);
            tvUpDown.setOnClickListener(this);
            tvManual.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            String funcCommand = null;
            JSONObject funcValue = new JSONObject();
            try {
                funcValue.put("value", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each option sends its wind direction command; the direction icon and label only
            // change when the device_control reply names that command.
            if (id == R.id.tv_left_right) {
                funcCommand = "wind_direction_horizontal";
            } else if (id == R.id.tv_up_down) {
                funcCommand = "wind_direction_vertical";
            } else if (id == R.id.tv_manual) {
                funcCommand = "wind_direction_hand";
            }
            ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(), mBean.getRoom_name(), funcCommand, funcValue);
            mWindow.dismiss();
        }
    }

    /**
     * Full-screen picker for wind speed, built and dismissed the same way as the wind direction
     * popup.
     */
    public class WindSpeedPopupWindow extends PopupWindow implements View.OnClickListener {
        private PopupWindow mWindow;

        public WindSpeedPopupWindow(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_wind_speed, null, false);
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            mWindow.showAtLocation(ivTempratureDown, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            TextView tvLittle = (TextView) view.findViewById(R.id.tv_little);
            TextView tvMiddle = (TextView) view.findViewById(R.id.tv_middle);
            TextView tvStrong = (TextView) view.findViewById(R.id.tv_strong);
            TextView tvAuto = (TextView) view.findViewById(R.id.tv_auto);
            view.findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            view.findViewById(R.id.ll_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tvLittle.setOnClickListener(this);
            tvMiddle.setOnClickListener(this);
            tvStrong.setOnClickListener(this);
            tvAuto.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            String funcCommand = null;
            JSONObject funcValue = new JSONObject();
            try {
                funcValue.put("value", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The four options map to wind_speed_auto, low, middle and height; the same names come
            // back in device_control replies to update the speed icon.
            if (id == R.id.tv_auto) {
                funcCommand = "wind_speed_auto";
            } else if (id == R.id.tv_little) {
                funcCommand = "wind_speed_low";
            } else if (id == R.id.tv_middle) {
                funcCommand = "wind_speed_middle";
            } else if (id == R.id.tv_strong) {
                funcCommand = "wind_speed_height";
            }
            // The popup closes right after sending, without waiting for the gateway to accept the
            // command.
            ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(), mBean.getRoom_name(), funcCommand, funcValue);
            mWindow.dismiss();
        }
    }
}
