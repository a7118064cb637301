/*
 * Shows whether the camera has Wi-Fi set up and leads to the screen for changing it. Each onResume
 * asks ATCameraSDK for the network status, and on the first resume only it also registers a data
 * listener. A success reply carrying a non-empty wlan0_ip marks the Wi-Fi row as set and remembers
 * wlan0_ssid. Tapping that row opens InputWifiActivity, passing the remembered name as the
 * "wifiname" extra when one is known.
 */
package com.telririo.ipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetConnectingInfoActivity extends ATActivityBase implements View.OnClickListener, IDataUpCallBack {

    RelativeLayout rlwifiset;
    /**
     * Stays null until a status reply with a non-empty wlan0_ip arrives, and also stays null when
     * that reply lacks wlan0_ssid, because optString is given a null fallback.
     */
    String deviceWifiName;
    private DataCallbackListener mDataListener;
    TextView wifiState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inter_connecting_info);
        findview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void init() {
        //获取设备网络状态
        try {
            // Sent on every resume, so coming back from InputWifiActivity requests a fresh status.
            ATCameraSDK.getInstance().getNetworkStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This guard keeps a single listener across resumes; the listener is removed only in
        // onDestroy.
        if (mDataListener != null) {
            return;
        }
        ATCameraSDK.getInstance().addDataCallbackListener(mDataListener = new DataCallbackListener() {
            @Override
            public void onReceivedData(String s) {
                Log.e("onReceivedData", "InternetConnectingInfoActivity = " + s);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (jsonObject == null) {
                        return;
                    }
                    if (jsonObject.has("result")) {
                        if (jsonObject.optString("result") != null) {
                            if (jsonObject.optString("result").equals("success")) {
                                // A success reply with a non-empty wlan0_ip and wlan0_ssid "y"
                                // sets the label and stores "y", while an empty wlan0_ip leaves
                                // the label and the name untouched.
                                if (jsonObject.has("wlan0_ip") && jsonObject.optString("wlan0_ip") != null && !jsonObject.optString("wlan0_ip").equals("")) {
                                    wifiState.setText("已设置");
                                    wifiState.setTextColor(getResources().getColor(R.color.titleColor));
                                    deviceWifiName = jsonObject.optString("wlan0_ssid", null);
                                }
                            }
                        }
                    }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataListener);
    }

    private void findview() {
        rlwifiset = (RelativeLayout) findViewById(R.id.rl_ipcamset_wifiset);
        rlwifiset.setOnClickListener(this);
        wifiState = (TextView) findViewById(R.id.tv_wifi_state);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_ipcamset_wifiset) {
            Intent wifiInfo = new Intent(InternetConnectingInfoActivity.this, InputWifiActivity.class);
            if (deviceWifiName != null) {
                wifiInfo.putExtra("wifiname", deviceWifiName);

            }
            startActivity(wifiInfo);
        }
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        Log.e("网络状态====>", jsonObject.toString());
    }
}
