/*
 * Lets the user pick a Wi-Fi network and enter its password, then sends both to the gateway whose
 * IP and MAC came in the launching intent. initData reads those extras, registers this screen as
 * the gateway SDK's HTTP callback listener and registers a receiver for scan-result, Wi-Fi state
 * and location-provider broadcasts. It then starts a scan and prefills the connected network's
 * name. The receiver refills the shared mWifiData list, which the popup's adapter reads, and a
 * tapped row's SSID becomes the name sent by the start button. atSmarthomeBackCall closes the
 * screen on a "success" reply. onDestroy undoes both registrations from initData.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 网关网络设置页面
 */
public class GatewayNetworkSettingActivity extends ATActivityBase implements IDataUpCallBack {

    private MyTitleBar mTitleBar;
    private TextView mTvWifiName;
    private EditText mEtPassword;
    private Button mBtnStart;

    private WifiManager mWifiManager;
    /**
     * Gateway address and MAC read from the intent and passed unchanged to setWiFiInfo; null if
     * the extra is absent.
     */
    private String mServerIp;
    private String mServerMac;

    /**
     * Filled only by the scan-results broadcast and replaced as a whole each time, so it stays
     * empty until the first scan completes and the popup refuses to open until then.
     */
    private List<ScanResult> mWifiData = new ArrayList<>();

    /**
     * Null until a popup is first opened; each new popup replaces it, so the receiver refreshes
     * only the latest list.
     */
    private SearchWiFiAdapter mSearchWiFiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_network_setting);
        initView();
        initData();
    }

    public void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        mTvWifiName = (TextView) findViewById(R.id.tv_wifi_name);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnStart = (Button) findViewById(R.id.btn_start);

        mTvWifiName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On API levels above 23, at least one of the GPS or network location providers
                // must be on before the list is offered; otherwise the user gets a toast and
                // nothing opens.
                if (Build.VERSION.SDK_INT > 23) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!gps && !network) {
                        showToast("请打开位置信息以搜索附近WiFi信息");
                        return;
                    }
                }

                if (mWifiData.size() > 0) {
                    // The popup shows itself from its constructor, so no reference is kept here.
                    new SearchWiFiPopupWindow(GatewayNetworkSettingActivity.this);
                } else {
                    showToast("没有搜索到附近WiFi信息");
                }
            }
        });

        mBtnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = mEtPassword.getText().toString();
                // The password must have at least eight characters: "abc12345" is sent, "abc1234"
                // (seven) only produces the format toast.
                if (!TextUtils.isEmpty(password) && password.length() >= 8) {
                    // The network name is whatever the name field shows, either the connected SSID
                    // or a row picked in the popup. The reply arrives later through
                    // atSmarthomeBackCall.
                    ATGatewaySDK.getInstance().setWiFiInfo(mServerIp, mServerMac, mTvWifiName.getText().toString(), password);
                } else {
                    showToast("输入的WiFi密码格式不正确");
                }
            }
        });
    }

    public void initData() {
        // ListFindZigBeeGatewayActivity puts the gateway's socketIp under this "serverIp" key.
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");

        // Registered before any request can be sent, so the reply to the start button reaches
        // atSmarthomeBackCall; removed in onDestroy.
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off only a toast is shown; the name field is filled later when the receiver
        // sees the enabled state.
        if (!mWifiManager.isWifiEnabled()) {
            showToast("请连接WiFi");
        } else {
            // startScan is asynchronous; new results arrive through SCAN_RESULTS_AVAILABLE_ACTION
            // in mReceiver, so the logged list holds only results the system already cached.
            mWifiManager.startScan();
            Log.e("stone", "wifi = " + mWifiManager.getScanResults());
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            // getSSID returns the name wrapped in double quotes, e.g. "\"Home\"", and substring(1,
            // length - 1) turns it into Home.
            String ssid = wifiInfo.getSSID();
            //去掉SSID两端的引号
            mTvWifiName.setText(ssid.substring(1, ssid.length() - 1));
        }
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        Log.e("stone", "gateway json Smarthome = " + jsonObject);
        // optString returns an empty string for a missing key, so any reply without result
        // "success" counts as a failure and the screen stays open.
        if ("success".equals(jsonObject.optString("result"))) {
            showToast("配置成功");
            finish();
        } else {
            showToast("配置出错");
        }
    }

    /**
     * WIFI 搜索 适配器
     */
    private class SearchWiFiAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;

        private SearchWiFiAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mWifiData.size();
        }

        @Override
        public Object getItem(int position) {
            return mWifiData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; the row layout's tv_time view is hidden so
            // only the SSID shows.
            convertView = mInflater.inflate(R.layout.item_lv_call_police_record, parent, false);
            View viewById = convertView.findViewById(R.id.tv_time);
            viewById.setVisibility(View.GONE);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // getCount reads the same list, so positions stay in range as long as every change to
            // mWifiData is followed by notifyDataSetChanged.
            ScanResult scanResult = mWifiData.get(position);
            tvName.setText(scanResult.SSID);
            return convertView;
        }
    }

    /**
     * WiFi Dialog
     */
    private class SearchWiFiPopupWindow extends PopupWindow {

        private final Context mContext;
        private PopupWindow mWindow;

        private SearchWiFiPopupWindow(Context context) {
            this.mContext = context;
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_linkage_scene, null, false);
            // Full screen and focusable, so the window receives the back key and taps anywhere on
            // screen.
            mWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            //点击 返回按键后 隐藏dialog,需要设置 setBackgroundDrawable(),否则Dialog不会被隐藏
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            // The title bar serves only as the anchor view; the window is centered on screen.
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            view.findViewById(R.id.tv_add).setVisibility(View.GONE);

            View flLayout = view.findViewById(R.id.fl_layout);
            View llLayout = view.findViewById(R.id.ll_layout);
            // Tapping the outer frame dismisses the window.
            flLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // The empty listener consumes taps on the inner panel, so taps there do not reach the
            // outer frame and dismiss the window.
            llLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            ListView lvList = (ListView) view.findViewById(R.id.lv_list);
            SearchWiFiAdapter searchWiFiAdapter = new SearchWiFiAdapter(mContext);
            // Kept in the activity field so scan results that arrive while the window is open
            // refresh the visible list.
            mSearchWiFiAdapter = searchWiFiAdapter;
            lvList.setAdapter(searchWiFiAdapter);
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked SSID replaces the name field, which is the value the start button
                    // sends.
                    mTvWifiName.setText(mWifiData.get(position).SSID);
                    mWindow.dismiss();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if(action == null){
                return ;
            }
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION: //WiFi开关状态改变 action
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (state) {

                        case WifiManager.WIFI_STATE_DISABLED:
                            // When Wi-Fi is turned off the name is cleared, so no previous network
                            // stays selected.
                            mTvWifiName.setText("");
                            break;

                        case WifiManager.WIFI_STATE_ENABLED:
                            mWifiManager.startScan(); //开启搜索
                            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                            String ssid = wifiInfo.getSSID(); //通过Wifi获取SSID
                            // Quotes are stripped only when the SSID has more than one character
                            // and starts and ends with a quote: "\"Office\"" becomes Office, while
                            // any other form leaves the field empty.
                            mTvWifiName.setText(ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : "");
                            break;

                        // Transitional states change nothing; only the final disabled or enabled
                        // state updates the field.
                        case WifiManager.WIFI_STATE_ENABLING:
                            break;

                        case WifiManager.WIFI_STATE_DISABLING:
                            break;

                    }
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION: //WiFi获取扫描结果 action
                    // The list is replaced rather than merged, so networks missing from the latest
                    // scan disappear; the adapter is refreshed only if a popup has been opened.
                    List<ScanResult> scanResults = mWifiManager.getScanResults();
                    mWifiData.clear();
                    mWifiData.addAll(scanResults);
                    if (mSearchWiFiAdapter != null) {
                        mSearchWiFiAdapter.notifyDataSetChanged();
                    }

                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION: //位置状态改变 action
                    // When location is turned back on above API 23, a new scan is started so the
                    // list can fill.
                    if (Build.VERSION.SDK_INT > 23) {
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (gps || network) {
                            //获取WiFi
                            mWifiManager.startScan();
                        }
                    }
                    break;

            }

        }
    };
}
