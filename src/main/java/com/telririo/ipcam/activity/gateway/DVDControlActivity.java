/*
 * A DVD remote-control screen that sends playback, volume, power and tray commands to one infrared
 * device through the gateway SDK. It reads the gateway IP, MAC and device bean from the intent,
 * asks the gateway for credentials and registers itself as the SDK callback listener. The token
 * and dynamic key arrive in atSmarthomeBackCall and are pushed into the SDK. Each button tap sends
 * a command string with a {"value":0} payload using those credentials. A local play/pause flag
 * switches the OK icon at once and is reverted if the gateway reports that play or pause failed.
 */
package com.telririo.ipcam.activity.gateway;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DVDControlActivity extends ATActivityBase implements View.OnClickListener, IDataUpCallBack {

    private String mServerIp;
    private String mServerMac;
    private DeviceManagerBean mBean;
    private String mToken;
    private String mDynamicKey;

    /**
     * Mirrors what the OK button shows. It is flipped on tap before the gateway answers and
     * restored in atSmarthomeBackCall when that command fails.
     */
    private boolean isPlayed = false; //true:播放，false:暂停

    ImageView ivVolumeAdd;
    ImageView ivVolumeReduse;
    ImageView ivPre;
    ImageView ivNext;
    ImageView ivOK;

    ImageView ivOpenSwitch;
    TextView tvStop;
    TextView tvInout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvd_control);

        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");

        initView();
        initData();
    }

    private void initView() {
        ivVolumeAdd = (ImageView) findViewById(R.id.iv_dvd_center_up);
        ivVolumeReduse = (ImageView) findViewById(R.id.iv_dvd_center_down);
        ivPre = (ImageView) findViewById(R.id.iv_dvd_center_left);
        ivNext = (ImageView) findViewById(R.id.iv_dvd_center_right);
        ivOK = (ImageView) findViewById(R.id.iv_dvd_center_ok);

        ivOpenSwitch = (ImageView) findViewById(R.id.iv_dvd_openswitch);
        tvStop = (TextView) findViewById(R.id.tv_dvd_stop);
        tvInout = (TextView) findViewById(R.id.tv_dvd_inout);

        ivVolumeAdd.setOnClickListener(this);
        ivVolumeReduse.setOnClickListener(this);
        ivPre.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivOK.setOnClickListener(this);
        ivOpenSwitch.setOnClickListener(this);
        tvStop.setOnClickListener(this);
        tvInout.setOnClickListener(this);
    }

    private void initData() {
        // Requests the gateway's credentials; the answer comes back as a "gateway_manager" message
        // and sets mToken and mDynamicKey.
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays null if the tapped id matches none of the branches below, and is sent as null in
        // that case.
        String funcCommand = null;
        JSONObject funcValue = new JSONObject();
        try {
            funcValue.put("value", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id == R.id.iv_dvd_center_up) {
            //音量加
            funcCommand = "volume+";
        } else if (id == R.id.iv_dvd_center_down) {
            //音量减
            funcCommand = "volume-";
        } else if (id == R.id.iv_dvd_center_left) {
            //上一场
            funcCommand = "play_previous";
        } else if (id == R.id.iv_dvd_center_right) {
            //下一场
            funcCommand = "play_next";
        } else if (id == R.id.iv_dvd_center_ok) {
            //播放/暂停
            if (!isPlayed) {
                // The state and icon switch here before the gateway confirms; a failure reply for
                // "play" or "pause" undoes this.
                funcCommand = "play";
                isPlayed = true;
                ivOK.setImageDrawable(getResources().getDrawable(R.drawable.dvd_pause_selector));
            } else {
                funcCommand = "pause";
                isPlayed = false;
                ivOK.setImageDrawable(getResources().getDrawable(R.drawable.dvd_play_selector));
            }
        } else if (id == R.id.iv_dvd_openswitch) {
            //开关机
            funcCommand = "on_off";
        } else if (id == R.id.tv_dvd_stop) {
            //停止播放
            funcCommand = "stop";
        } else if (id == R.id.tv_dvd_inout) {
            //进出仓
            funcCommand = "warehouse_in_out";
        }
        // mToken and mDynamicKey are only set from callbacks, so a tap before credentials arrive
        // sends them as null.
        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                mBean.getDevice_name(), mBean.getRoom_name(), funcCommand, funcValue);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        // A message is checked against two independent switches, first msg_type and then cmd, so
        // one message can be handled by both.
        switch (jsonObject.optString("msg_type")) {
            case "gateway_manager":
                mToken = jsonObject.optString("token");
                mDynamicKey = jsonObject.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "device_control":
                // The result value "faild" is compared exactly as spelled; any other result,
                // including success, leaves the UI as it is.
                if ("faild".equals(jsonObject.optString("result"))) {
                    showToast("控制失败（" + getFailedCause(jsonObject.optString("reason")) + "）");
                    //播放/暂停
                    if ("play".equals(jsonObject.optString("func_command"))) {
                        // The rollback uses the echoed func_command: a failed "play" returns to
                        // the paused state with the play icon, and a failed "pause" returns to
                        // playing with the pause icon.
                        isPlayed = false;
                        ivOK.setImageDrawable(getResources().getDrawable(R.drawable.dvd_play_selector));
                    } else if ("pause".equals(jsonObject.optString("func_command"))) {
                        isPlayed = true;
                        ivOK.setImageDrawable(getResources().getDrawable(R.drawable.dvd_pause_selector));
                    }
                }
                break;
        }
        switch (jsonObject.optString("cmd")) {
            // The dynamic password and the token can arrive in either order. Each branch stores
            // its own value and calls prepareToLogin only when the other is already non-empty, so
            // whichever arrives second starts the login.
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
            // Re-applies the current token and key to the SDK.
            case "set_dev_id":
                afterHasTokenKey();
                break;
        }
    }

    private void afterHasTokenKey() {
        // Copies the credentials into the SDK's ZigBee settings, which controlDeviceWithRoom is
        // called alongside.
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the SDK stops delivering messages to this finished screen.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    /**
     * Turns the known reason code "dev_not_studied" into a hint to learn or match a code library
     * first. Any other code is returned unchanged, so "timeout" is shown as "控制失败（timeout）".
     */
    public String getFailedCause(String reason) {
        switch (reason) {
            case "dev_not_studied":
                reason = "请先学习或匹配码库";
                break;
        }
        return reason;
    }

}
