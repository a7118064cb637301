/*
 * Lets the user send a Wi-Fi name and password to the camera through ATCameraSDK and reports the
 * camera's answer. The name can be typed, or picked from a scan: tapping the chooser icon turns
 * Wi-Fi on, starts a scan and shows a progress dialog. WifiReceiver is registered in onResume and
 * unregistered in onPause, and it turns the results into a pick list once that dialog exists. The
 * enter button sends both fields, then swaps in a data listener that closes the screen on a
 * success reply or shows a failure toast; onDestroy removes that listener.
 */
package com.telririo.ipcam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputWifiActivity extends ATActivityBase implements View.OnClickListener {

    EditText etWifiName, etWifiPassword;
    ImageView ivChooseWifi;
    Button btnEnter;
    WifiManager wifiManager;
    List<ScanResult> wifiList = new ArrayList<ScanResult>();
    private WifiReceiver receiverWifi;
    private ProgressDialog dialog;
    /**
     * Name of the network the camera already uses, taken from the "wifiname" extra and shown only
     * as a hint, so the field stays empty unless the user types or picks a name.
     */
    String deviceWifiName;
    //设置成功的提示只显示一次
    int i = 0;
    /**
     * Kept so the previous listener can be removed before a new one is added, and again in
     * onDestroy.
     */
    private DataCallbackListener mDataCallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_wifi);
        findview();
        if (getIntent().hasExtra("wifiname")) {
            deviceWifiName = getIntent().getStringExtra("wifiname");
            etWifiName.setHint(deviceWifiName);//设置提示语为当前连接wifi的名称
        }
    }

    private void findview() {
        etWifiName = (EditText) findViewById(R.id.et_wifi_name);
        etWifiPassword = (EditText) findViewById(R.id.tv_wifi_ipaddr);
        ivChooseWifi = (ImageView) findViewById(R.id.iv_choose_wifi);
        ivChooseWifi.setOnClickListener(this);
        btnEnter = (Button) findViewById(R.id.btn_enter_wifi);
        btnEnter.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_choose_wifi) {
            showWfiList();//显示WiFi列表

        } else if (id == R.id.btn_enter_wifi) {
            //不为空
            if (etWifiName.getText().toString().equals("") || etWifiPassword.getText().toString().equals("")) {
                Toast.makeText(this ,"账户或者密码不可为空",Toast.LENGTH_SHORT).show();
            } else {
                //发送wifi参数
                enterWifiConfig(etWifiName.getText().toString(), etWifiPassword.getText().toString());
            }
        }

    }

    private void enterWifiConfig(String wifiname, String wifipass) {
        //发送wifi
        try {
            // If this throws, the toast below is shown, but the code still goes on to register the
            // reply listener afterwards.
            ATCameraSDK.getInstance().configureWifi(wifiname,wifipass);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "设置设备wifi失败，请检查设备和手机是否在同一网络下", Toast.LENGTH_SHORT).show();
        }
        // Removing the old listener first keeps repeated presses of the enter button from stacking
        // listeners that would each react to the same reply.
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
        ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {
            @Override
            public void onReceivedData(String s) {
                Log.e("onReceivedData", "InputWifiActivity = " + s);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (jsonObject == null) {
                        return;
                    }
                    // Any other reply shows the failure toast and leaves the screen open, for
                    // example {"result":"fail"} or a JSON object with no result key.
                    if (jsonObject.has("result") && jsonObject.optString("result") != null) {
                        if (jsonObject.optString("result").equals("success")) {
                            // The counter lets the success toast appear at most once, even if
                            // several success replies arrive before finish takes effect.
                            if (i == 0) {
                                Toast.makeText(InputWifiActivity.this, "wifi设置成功", Toast.LENGTH_SHORT).show();
                                i++;
                            }
                            finish();
                        } else {
                            Toast.makeText(InputWifiActivity.this, "wifi设置失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(InputWifiActivity.this, "wifi设置失败", Toast.LENGTH_SHORT).show();
                    }
            }
        });

    }


    private void showWfiList() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanWifi();

    }

    private void scanWifi() {
        openWifi();
        wifiManager.startScan();
        // The dialog being non-null is what tells WifiReceiver that the scan was started from this
        // screen.
        dialog = ProgressDialog.show(InputWifiActivity.this, "", "正在扫描wifi,请稍候");
    }

    @Override
    protected void onResume() {
        super.onResume();
        receiverWifi = new WifiReceiver();
        registerReceiver(receiverWifi,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }


    /**
     * wifi管理
     */
    private void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }


    class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //只处理用户发起扫描后的结果
            if ((intent.getAction()).equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && dialog != null) {

                wifiList = wifiManager.getScanResults();
                dialog.dismiss();
                dialog = null;
                Log.e("wifi扫描完毕", wifiList.toString());
                //根据wifi列表绘制dialog
                showListDialog(wifiList);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each resume registers a fresh receiver and
        // each pause removes it.
        unregisterReceiver(receiverWifi);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
    }

    private void showListDialog(List<ScanResult> wifiList) {
        // SSIDs are copied in scan order, so index "which" in the click callback maps back to the
        // same network.
        final String[] items = new String[wifiList.size()];
        for (int i = 0; i < wifiList.size(); i++) {
            items[i] = wifiList.get(i).SSID;
        }
        AlertDialog.Builder listDialog = new AlertDialog.Builder(InputWifiActivity.this);
        listDialog.setTitle("请选择Wi-Fi");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                etWifiName.setText(items[which]);
            }
        });
        listDialog.show();
    }


}
