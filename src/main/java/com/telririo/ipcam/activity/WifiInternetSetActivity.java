/*
 * Camera Wi-Fi settings screen. It asks the SDK to switch the device's Wi-Fi on, shows a toast if
 * that throws, and registers for SDK data callbacks until it is destroyed. The button opens
 * InputWifiActivity to enter new Wi-Fi details.
 */
package com.telririo.ipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

/**
 * * @desc    摄像头wifi配置
 */

public class WifiInternetSetActivity extends ATActivityBase implements DataCallbackListener{

    TextView tvWifiName;
    TextView tvWifiipaddr;
    TextView tvWifiYanma;
    Button btnEnterWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_set);
        findview();
        // A failure here is caught, so the screen still opens and only shows a toast.
        try {
            ATCameraSDK.getInstance().enableWifi("on");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"打开设备wifi失败",Toast.LENGTH_SHORT).show();
        }
        ATCameraSDK.getInstance().addDataCallbackListener(this);
    }

    public void findview(){
        tvWifiName = (TextView)findViewById(R.id.tv_wifi_name);
        tvWifiipaddr = (TextView)findViewById(R.id.tv_wifi_ipaddr);
        tvWifiYanma = (TextView)findViewById(R.id.tv_wifi_yanma);
        btnEnterWifi = (Button)findViewById(R.id.btn_enter_wifi);
        btnEnterWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changeWifi = new Intent(WifiInternetSetActivity.this,InputWifiActivity.class);
                startActivity(changeWifi);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, which pairs it with the registration
        // made in onCreate.
        ATCameraSDK.getInstance().removeDataCallbackListener(this);
        super.onDestroy();
    }

    @Override
    public void onReceivedData(String jsonString) {
        Log.d("onReceivedData","WifiInternetSetActivity = "+jsonString);
    }
}
