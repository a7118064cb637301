/*
 * Finds a gateway on the local network through the gateway SDK's UDP search and lists it, then
 * leads to Wi-Fi setup or binding. onStart and pull-to-refresh clear the list and search again;
 * each reply reaches onReceivedData, which keeps the latest reply containing server_ip as the only
 * entry and stores its type, uptype and port. A row's Wi-Fi button opens
 * GatewayNetworkSettingActivity. Its binding button starts ZigBeeUnlockActivity for a result,
 * whose OK opens EditGatewayActivity, and that screen's OK result is passed back to this screen's
 * caller before it closes.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZigBee 网关发现
 */
public class ListFindZigBeeGatewayActivity extends ATActivityBase implements SwipeRefreshLayout.OnRefreshListener, DataCallbackListener {

    /**
     * Request codes for child screens; onActivityResult tells the returning screen apart by these
     * distinct values.
     */
    private static final int ZIGBEE_UNLOCK_CODE = 10;
    private static final int GATEWAY_CODE = 19;
    private static final int EDIT_GATEWAY_CODE = 37;

    private MyTitleBar mTitleBar;
    private SwipeRefreshLayout mRefresh;
    private ListView mListView;
    private ZigBeeGatewayAdapter mZigBeeGatewayAdapter;
    /**
     * Credentials from the launching intent, handed to the SDK in initData.
     */
    private String mAccount;
    private String mPassword;

    private List<ZigBeeGatewayBean> mData = new ArrayList<>();
    /**
     * Copied from the most recent gateway reply and forwarded to EditGatewayActivity after
     * unlocking; there is one set because the list holds at most one gateway.
     */
    private String mDeviceType;
    private String mDevUptype;
    private String mServerPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_find_camera);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Balances addDataCallbackListener in initData, so replies stop reaching this screen once
        // it is gone.
        ATGatewaySDK.getInstance().removeDataCallbackListener(this);
        super.onDestroy();
    }

    public void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.titlebar);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mListView = (ListView) findViewById(R.id.listview);
        mTitleBar.setTitle("新发现设备");
        mRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        mData.clear();
        mZigBeeGatewayAdapter.notifyDataSetChanged();
        // Old results are dropped before a new broadcast search. The list is redrawn empty and
        // again when a reply arrives.
        ATGatewaySDK.getInstance().UdpSearch();
    }

    public void initData() {
        mAccount = getIntent().getStringExtra("useraccount");
        mPassword = getIntent().getStringExtra("userpassword");
        // onCreate runs before onStart, so the SDK has the credentials before the first UdpSearch.
        ATGatewaySDK.getInstance().setAccountAndPassword(mAccount, mPassword);
        // The adapter must exist before onStart, which calls notifyDataSetChanged on it.
        mZigBeeGatewayAdapter = new ZigBeeGatewayAdapter(ListFindZigBeeGatewayActivity.this);
        mListView.setAdapter(mZigBeeGatewayAdapter);

        ATGatewaySDK.getInstance().addDataCallbackListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from a child screen, so
        // the list is rebuilt from a fresh search. The spinner stays until the first reply
        // arrives.
        mData.clear();
        mZigBeeGatewayAdapter.notifyDataSetChanged();
        ATGatewaySDK.getInstance().UdpSearch();
        mRefresh.setRefreshing(true);
    }

    @Override
    public void onReceivedData(String json) {
        // Any reply stops the spinner, even one that is not a gateway or is not valid JSON.
        mRefresh.setRefreshing(false);
        Log.e("stone", "find json = " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            //判断是否是网关设备
            if (jsonObject.has("server_ip")) {
                ZigBeeGatewayBean zigBeeGatewayBean = new ZigBeeGatewayBean(jsonObject.optString("server_ip"), jsonObject.optString("server_mac"), jsonObject.optString("socketIp"));
                mDeviceType = jsonObject.optString("device_type");
                mDevUptype = jsonObject.optString("dev_uptype");
                mServerPort = jsonObject.optString("server_port");
                mData.clear();
                mData.add(zigBeeGatewayBean);
                // The adapter is notified on the UI thread because it drives the ListView.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mZigBeeGatewayAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("stone", "list requestCode = " + requestCode + " ; resultCode = " + resultCode);
        // Cancelled or failed child screens leave this screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ZIGBEE_UNLOCK_CODE: //ZigBee Unlock Code

                    // The unlock screen returns the gateway's IP and MAC, and they are combined
                    // with the values stored at discovery. The edit screen opens in the "binding"
                    // state.
                    Intent intent = new Intent(ListFindZigBeeGatewayActivity.this, EditGatewayActivity.class);
                    intent.putExtra("state", "binding");
                    intent.putExtra("serverIp", data.getStringExtra("serverIp"));
                    intent.putExtra("serverMac", data.getStringExtra("serverMac"));
                    intent.putExtra("device_type", mDeviceType);
                    intent.putExtra("server_port", mServerPort);
                    intent.putExtra("dev_uptype", mDevUptype);
                    startActivityForResult(intent, EDIT_GATEWAY_CODE);
                    break;
                case EDIT_GATEWAY_CODE:
                    // The edit screen's result and data go unchanged to whoever started this
                    // screen.
                    setResult(resultCode, data);
                    finish();
                    break;
                case GATEWAY_CODE:
                    setResult(resultCode, data);
                    finish();
                    break;
            }
        }
    }

    public class ZigBeeGatewayAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;

        public ZigBeeGatewayAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; only the MAC is written into it, and tv_name
            // keeps its layout text.
            convertView = mInflater.inflate(R.layout.item_lv_zig_bee_gateway, null);
            final ZigBeeGatewayBean bean = mData.get(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
            Button btnBinding = (Button) convertView.findViewById(R.id.btn_binding);
            Button btnWifi = (Button) convertView.findViewById(R.id.btn_wifi);

            tvMessage.setText(bean.getServerMac());
            btnWifi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //ZigBee Gateway WiFi
                    Intent intent = new Intent(ListFindZigBeeGatewayActivity.this, GatewayNetworkSettingActivity.class);
                    // The row sends socketIp, not serverIp, under the "serverIp" key.
                    intent.putExtra("serverIp", bean.getSocketIp());
                    intent.putExtra("serverMac", bean.getServerMac());
                    startActivity(intent);
                }
            });

            btnBinding.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //ZigBee Gateway Unlock
                    Intent intent = new Intent(ListFindZigBeeGatewayActivity.this, ZigBeeUnlockActivity.class);
                    intent.putExtra("serverIp", bean.getSocketIp());
                    intent.putExtra("serverMac", bean.getServerMac());
                    // Opened in the "check" state; its OK result leads to the ZIGBEE_UNLOCK_CODE
                    // branch in onActivityResult.
                    intent.putExtra("state", "check");
                    startActivityForResult(intent, ZIGBEE_UNLOCK_CODE);
                }
            });

            return convertView;
        }
    }


    /**
     * Holds the three address strings from one discovery reply; the three-argument constructor
     * fills them through the setters.
     */
    private class ZigBeeGatewayBean {

        private String serverIp;
        private String serverMac;
        private String socketIp;

        public ZigBeeGatewayBean() {
        }

        public ZigBeeGatewayBean(String serverIp, String serverMac, String socketIp) {
            setServerIp(serverIp);
            setServerMac(serverMac);
            setSocketIp(socketIp);
        }

        public String getServerIp() {
            return serverIp;
        }

        public void setServerIp(String serverIp) {
            this.serverIp = serverIp;
        }

        public String getServerMac() {
            return serverMac;
        }

        public void setServerMac(String serverMac) {
            this.serverMac = serverMac;
        }

        public String getSocketIp() {
            return socketIp;
        }

        public void setSocketIp(String socketIp) {
            this.socketIp = socketIp;
        }
    }
}
