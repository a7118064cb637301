/*
 * Shows one gateway's scenes, rooms and devices, and sends scene, device and security-mode
 * commands through the ATGatewaySDK singleton. Startup runs a UDP search when no server IP was
 * passed, or requests the gateway manager directly when one was. The search answer arrives in
 * onReceivedData and every other reply in atSmarthomeBackCall. The gateway_manager reply's token
 * and dynamic key drive the device, room and scene queries, and their replies refill mSceneData,
 * mTabData and mEquipmentData, which the three inner adapters read. The tab adapter's selected
 * index decides whether the equipment list shows the grouped all-devices view or a single room,
 * and onDestroy must undo the listener and receiver registrations made in initData and onCreate.
 */
package com.telririo.ipcam.activity.gateway;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.entity.RoomManagerBean;
import com.telririo.ipcam.entity.SceneBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.DragView;
import com.telririo.ipcam.views.HorizontalListView;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartControlActivity extends ATActivityBase implements IDataUpCallBack, DataCallbackListener {
    /**
     * Request code for the settings screen; onActivityResult acts only on results that carry it.
     */
    private static final int TO_SETTING = 0x91;
    private ImageView mIvBack;
    private ImageView mIvOther;
    private HorizontalListView mHlvScene;
    private HorizontalListView mHlvTab;
    private ListView mLvEquipment;
    private DragView mIvSetting;
    /**
     * Scene rows shown by SmartControlSceneAdapter. The combination_control_manager query reply
     * clears and refills this list in place, without the lock the other two lists use.
     */
    private List<SceneBean> mSceneData = new ArrayList<>();
    private SmartControlSceneAdapter mSmartControlSceneAdapter;
    /**
     * Room tabs. Index 0 is the synthetic all-devices tab that the room_manager handler inserts
     * before the real rooms. Writers and the tab-click thread both synchronize on this list.
     */
    private List<RoomManagerBean> mTabData = new ArrayList<>();
    private SmartControlTabAdapter mSmartControlTabAdapter;
    /**
     * Devices from the last device_manager reply. The reply handler replaces the contents under
     * this list's lock, and a tab click copies it under the same lock before grouping.
     */
    private List<DeviceManagerBean> mEquipmentData = new ArrayList<>();
    private SmartControlEquipmentAdapter mSmartControlEquipmentAdapter;
    /**
     * Connection and login state. mToken and mDynamicKey come from the gateway_manager reply or
     * the get_dynamic_passwd and login_nopasswd replies, and every query and control call below
     * sends them with mServerIp.
     */
    private String mAccount;
    private String mPassword;
    private String mToken;
    private String mDynamicKey;
    private String mServerMac;
    private String mServerIp;
    private String mDeviceName;
    private String mUserId;
    /**
     * While true, the tab adapter's getView for the selected tab schedules one synthetic click,
     * which rebuilds the equipment list. Every full reload sets it back to true so the list is
     * rebuilt again after new data.
     */
    private boolean mIsFirstEnter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_control);
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mUserId = getIntent().getStringExtra("userid");
        mAccount = getIntent().getStringExtra("useraccount");
        mDeviceName = getIntent().getStringExtra("deviceName");
        mPassword = getIntent().getStringExtra("userpassword");
        // The MAC is handed to the SDK before any network call starts. onReceivedData compares
        // search answers against the mServerMac field, not against the SDK.
        ATGatewaySDK.getInstance().setServerMac(mServerMac);
        if (!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPassword)) {
            ATGatewaySDK.getInstance().setAccountAndPassword(mAccount, mPassword);
        }
        initView();
        initData();
        // Registered once here and unregistered in onDestroy. Because the connectivity-change
        // action is a sticky broadcast, registering delivers the current network state
        // immediately, so on Wi-Fi a UDP search also starts at launch.
        mMyNetworkReceiver = new MyNetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mMyNetworkReceiver, intentFilter);
    }

    /**
     * Binds the header views and their click handlers. The settings entry is a DragView and opens
     * the settings screen for a result.
     */
    public void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvOther = (ImageView) findViewById(R.id.iv_other);
        mHlvScene = (HorizontalListView) findViewById(R.id.hlv_scene);
        mHlvTab = (HorizontalListView) findViewById(R.id.hlv_tab);
        mLvEquipment = (ListView) findViewById(R.id.lv_equipment);
        mIvSetting = (DragView) findViewById(R.id.iv_setting);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the popup is enough, because its constructor builds the window and
                // shows it centred over mIvOther.
                new SmartControlEquipmentOtherPopupWindow(SmartControlActivity.this);
            }
        });
        mIvSetting.setOnClickListener(new DragView.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartControlActivity.this, SmartControlSettingActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("userid", mUserId);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("deviceName", mDeviceName);
                // The result is handled in onActivityResult. Result code 1 closes this screen and
                // passes the data up, and RESULT_OK reloads everything from the gateway manager.
                startActivityForResult(intent, TO_SETTING);
            }
        });
    }

    /**
     * Attaches adapters to the still-empty lists. It registers this activity as both SDK listeners
     * before the first request so the first reply has a receiver. The loading dialog cannot be
     * dismissed by the user; the first reply that passes the top-activity check in
     * atSmarthomeBackCall closes it.
     */
    public void initData() {
        mSmartControlSceneAdapter = new SmartControlSceneAdapter(this);
        mSmartControlTabAdapter = new SmartControlTabAdapter(this);
        mSmartControlEquipmentAdapter = new SmartControlEquipmentAdapter(this);
        mHlvScene.setAdapter(mSmartControlSceneAdapter);
        mHlvTab.setAdapter(mSmartControlTabAdapter);
        mLvEquipment.setAdapter(mSmartControlEquipmentAdapter);
        ATGatewaySDK.getInstance().addHttpCallbackListener(SmartControlActivity.this);
        ATGatewaySDK.getInstance().addDataCallbackListener(SmartControlActivity.this);
        showLoadingDialogNotDismiss("加载中");
        // Without a server IP, the gateway has to be found first: the UDP search answer comes to
        // onReceivedData, which then picks the network type and IP. With an IP, the network type
        // is set to true and the login chain starts at once.
        if (TextUtils.isEmpty(mServerIp))
            ATGatewaySDK.getInstance().UdpSearch();
        else {
            ATGatewaySDK.getInstance().setNetworkType(true);
            toDoFirstNetwork();
        }
    }

    /**
     * First step of the login chain. Its gateway_manager reply carries the token and dynamic key
     * that afterHasTokenKey needs for every later query.
     */
    private void toDoFirstNetwork() {
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
        ATGatewaySDK.getInstance().removeDataCallbackListener(this);
        ATGatewaySDK.getInstance().endSearchZigBeeMsg();
        unregisterReceiver(mMyNetworkReceiver);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String name = manager.getRunningTasks(1).get(0).topActivity
                .getClassName();
        if (!name.equals(SmartControlActivity.class.getName())) {
            Log.e("stone", "top is not SmartControlActivity");
            return;
        }

        // Every reply that passes the top-activity check closes the loading dialog, whatever its
        // type or result, even a failure.
        dismissDialog("加载中");
        Log.e("stone", "smart control json = " + jsonObject);
        // Only replies with result "success" are handled. Two independent switches follow, one on
        // msg_type and one on cmd, and a single reply may match a case in each.
        if ("success".equals(jsonObject.optString("result"))) {
            switch (jsonObject.optString("msg_type")) {
                case "gateway_manager":
                    // Stores the credentials and fans out the device, room and scene queries.
                    mToken = jsonObject.optString("token");
                    mDynamicKey = jsonObject.optString("dynamic_key");
                    afterHasTokenKey();
                    break;
                // Builds a fresh tab list starting with the synthetic all tab. For example, two
                // rooms in the reply give three tabs, with index 0 meaning all devices and index 2
                // the second room.
                case "room_manager":
                    try {
                        JSONArray rooms = jsonObject.optJSONArray("rooms");
                        List<RoomManagerBean> tabData = new ArrayList<>();
                        RoomManagerBean roomManagerBean = new RoomManagerBean();
                        roomManagerBean.setRoom_class_type("all");
                        roomManagerBean.setRoom_name("我的设备");
                        tabData.add(roomManagerBean);
                        for (int i = 0; i < rooms.length(); i++) {
                            RoomManagerBean bean = new RoomManagerBean();
                            JSONObject room = (JSONObject) rooms.get(i);
                            bean.setRoom_class_type(room.optString("room_class_type"));
                            bean.setRoom_name(room.optString("room_name"));
                            tabData.add(bean);
                        }
                        // The whole list is swapped under the lock so the tab-click thread, which
                        // reads mTabData.get(mNowItem), never sees a half-filled list.
                        synchronized (mTabData) {
                            mTabData.clear();
                            mTabData.addAll(tabData);
                        }
                        // Adapter notifications are posted to the UI thread because this reply can
                        // arrive off it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSmartControlTabAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Builds one DeviceManagerBean per device entry, skipping entries whose
                // device_name is empty. A missing dev_state object leaves the bean's state null,
                // and getViewWithNormal treats that as an empty power value.
                case "device_manager":
                    try {
                        JSONArray rooms = jsonObject.optJSONArray("devices");
                        List<DeviceManagerBean> equipmentData = new ArrayList<>();
                        for (int i = 0; i < rooms.length(); i++) {
                            JSONObject room = (JSONObject) rooms.get(i);
                            Log.e("error", "device name = " + room.optString("device_name"));
                            if (TextUtils.isEmpty(room.optString("device_name")))
                                continue;
                            DeviceManagerBean deviceManagerBean = new DeviceManagerBean();
                            deviceManagerBean.setCommand(room.optString("command"));
                            deviceManagerBean.setDev_class_type(room.optString("dev_class_type"));
                            deviceManagerBean.setDev_key(room.optInt("dev_key"));
                            deviceManagerBean.setDev_lock(room.optInt("dev_lock"));
                            deviceManagerBean.setDev_mac_addr(room.optString("dev_mac_addr"));
                            deviceManagerBean.setDev_net_addr(room.optString("dev_net_addr"));
                            deviceManagerBean.setDev_uptype(room.optInt("dev_uptype"));
                            deviceManagerBean.setDevice_name(room.optString("device_name"));
                            deviceManagerBean.setFrom_account(room.optString("from_account"));
                            deviceManagerBean.setFrom_role(room.optString("from_role"));
                            deviceManagerBean.setHomekit(room.optInt("homekit"));
                            deviceManagerBean.setRoom_class_type(room.optString("room_class_type"));
                            deviceManagerBean.setRoom_name(room.optString("room_name"));
                            deviceManagerBean.setTime(room.optString("time"));
                            JSONObject devState = room.optJSONObject("dev_state");
                            DeviceManagerBean.DevStateBean devStateBean = null;
                            if (devState != null) {
                                devStateBean = new DeviceManagerBean.DevStateBean();
                                devStateBean.setPower(devState.optString("power"));
                                devStateBean.setValue(devState.optInt("value"));
                            }
                            deviceManagerBean.setDev_state(devStateBean);
                            equipmentData.add(deviceManagerBean);
                        }
                        // Replaced under the same lock the tab-click thread uses for its snapshot.
                        synchronized (mEquipmentData) {
                            mEquipmentData.clear();
                            mEquipmentData.addAll(equipmentData);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSmartControlEquipmentAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The query command rebuilds the scene list, skipping combs entries that serialize
                // to an empty object. The start command means a scene ran, so it closes the
                // scene-start dialog and reloads everything from the gateway manager.
                case "combination_control_manager":
                    switch (jsonObject.optString("command")) {
                        case "query":
                            JSONArray combs = jsonObject.optJSONArray("combs");
                            mSceneData.clear();
                            for (int i = 0; i < combs.length(); i++) {
                                JSONObject object = combs.optJSONObject(i);
                                // An empty object has no control_name, so it could not be started
                                // from the scene row.
                                if ("{}".equals(object.toString())) {
                                    continue;
                                }
                                SceneBean sceneBean = new SceneBean();
                                sceneBean.setDuration(object.optInt("duration"));
                                sceneBean.setCreate_time(object.optString("create_time"));
                                sceneBean.setScene_image(object.optString("scene_image"));
                                sceneBean.setControl_name(object.optString("control_name"));
                                mSceneData.add(sceneBean);
                            }
                            mSmartControlSceneAdapter.notifyDataSetChanged();
                            break;
                        case "start":
                            dismissDialog("情景启动中");
                            mIsFirstEnter = true;
                            ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
                            showLoadingDialogNotDismiss("加载中");
                            break;
                    }
                    break;
                // Only light and curtain control replies trigger a full reload, since those are
                // the classes whose rows show on/off or open/stop/close state from dev_state.
                case "device_control":
                    switch (jsonObject.optString("dev_class_type")) {
                        case "light":
                        case "curtain":
                            mIsFirstEnter = true;
                            ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
                            break;
                    }
                    break;
            }
            // The dynamic password and the no-password login can arrive in either order. Whichever
            // arrives second finds the other value already set and calls prepareToLogin with both.
            switch (jsonObject.optString("cmd")) {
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
                case "send_msg":
                    break;
                case "set_dev_id":
                    // Reissues the device, room and scene queries using the credentials already
                    // stored.
                    afterHasTokenKey();
                    break;
            }
        }
    }

    /**
     * Pushes the token and key into the SDK's ZigBee state, then requests devices, rooms and
     * scenes and starts the ZigBee message search. Their replies come back through
     * atSmarthomeBackCall under the device_manager, room_manager and combination_control_manager
     * cases.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
        ATGatewaySDK.getInstance().getDeviceManager(mServerIp, mToken, mDynamicKey);
        ATGatewaySDK.getInstance().getRoomManager(mServerIp, mToken, mDynamicKey);
        ATGatewaySDK.getInstance().getSceneManager(mServerIp, mToken, mDynamicKey, "");
        ATGatewaySDK.getInstance().startSearchZigBeeMsg(mServerIp);
    }

    @Override
    public void onReceivedData(String jsonString) {
        Log.e("stone", "find json = " + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String serverMac = jsonObject.optString("server_mac");
            if (TextUtils.isEmpty(serverMac) || !serverMac.equals(mServerMac)) {
                ATGatewaySDK.getInstance().setNetworkType(false);
                toDoFirstNetwork();
            } else {
                mServerIp = jsonObject.optString("socketIp");
                ATGatewaySDK.getInstance().setNetworkType(true);
                toDoFirstNetwork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private MyNetworkReceiver mMyNetworkReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("stone", "requestCode = " + requestCode + "; resultCode = " + resultCode);
        if (requestCode == TO_SETTING) {
            switch (resultCode) {
                case 1:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case RESULT_OK:
                    // Settings changed something, so the screen reloads from the gateway manager
                    // and re-arms the automatic tab click.
                    mIsFirstEnter = true;
                    showLoadingDialogNotDismiss("加载中");
                    ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
                    break;
                case RESULT_CANCELED:
                    break;
            }
        }
    }

    /**
     * Scene strip adapter that reads mSceneData directly. Every row is freshly inflated because
     * convertView is not reused.
     */
    public class SmartControlSceneAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;

        public SmartControlSceneAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mSceneData.size();
        }

        @Override
        public Object getItem(int position) {
            return mSceneData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_lv_smart_control_scene, parent, false);
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);

            final SceneBean bean = mSceneData.get(position);
            tvName.setText(bean.getControl_name());
            // scene_image comes from optString, which yields an empty string rather than null when
            // the key is missing, so the switch is safe from a null value and falls back to the
            // default icon.
            switch (bean.getScene_image()) {
                case "welcome":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.scene_welcome_c));
                    break;
                case "sleep":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.scene_sleep_c));
                    break;
                case "eat":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.scene_eating_c));
                    break;
                case "leave":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.scene_leave_c));
                    break;
                case "study":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.scene_study_c));
                    break;
                case "cinema":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.scene_cinema_c));
                    break;
                case "entertainment":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.scene_entertainment_c));
                    break;
                default:
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.scene_default_c));
                    break;
            }
            // Starts the scene by control_name behind a scene-start dialog. The start reply closes
            // that dialog and triggers a full reload.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialogNotDismiss("情景启动中");
                    ATGatewaySDK.getInstance().startSceneManager(mServerIp, mToken, mDynamicKey,
                            bean.getControl_name());
                }
            });
            return view;
        }
    }

    /**
     * Room tab adapter. It highlights the selected tab, and a tab click rebuilds the equipment
     * adapter's data on a background thread before notifying both adapters on the UI thread.
     */
    public class SmartControlTabAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        /**
         * Selected tab index, where 0 is the all-devices tab.
         * SmartControlEquipmentAdapter.getCount reads it through getNowItem to choose its display
         * mode.
         */
        private int mNowItem = 0;

        public SmartControlTabAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public int getNowItem() {
            return mNowItem;
        }

        @Override
        public int getCount() {
            return mTabData.size();
        }

        @Override
        public Object getItem(int position) {
            return mTabData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.item_lv_smart_control_tab, parent, false);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            View vBottom = view.findViewById(R.id.v_bottom);

            RoomManagerBean bean = mTabData.get(position);
            tvName.setText(bean.getRoom_name());

            if (mNowItem == position) {
                tvName.setTextColor(getResources().getColor(R.color.btn_per));
                vBottom.setBackgroundColor(getResources().getColor(R.color.btn_per));
            } else {
                tvName.setTextColor(getResources().getColor(android.R.color.black));
                vBottom.setBackgroundColor(getResources().getColor(android.R.color.black));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is stored before the worker thread starts, so isAll and the room
                    // lookup use the clicked index.
                    mNowItem = position;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Map<String, Integer> tabHasNumMap = new TreeMap<>();
                            final List<Object> allData = new ArrayList<>();
                            List<String> tabDataList = new ArrayList<>();
                            final List<DeviceManagerBean> devDataList = new ArrayList<>();
                            final boolean isAll = mNowItem == 0;
                            final List<DeviceManagerBean> equipmentData;
                            // Works on a snapshot so the device_manager handler can replace the
                            // shared list while this thread groups devices.
                            synchronized (mEquipmentData) {
                                equipmentData = new ArrayList<>(mEquipmentData);
                            }
                            // All-devices mode. Header keys go into a TreeMap: the fixed
                            // recent-use key plus every dev_class_type of devices that have both a
                            // class type and a room class type. Devices missing either value are
                            // left out of this view entirely.
                            if (isAll) {
                                // With no devices, the thread ends without posting anything, so
                                // the list keeps its previous content and the tab highlight is not
                                // refreshed by this click.
                                if (equipmentData.size() <= 0)
                                    return;
                                tabHasNumMap.put("常用", 0);
                                for (DeviceManagerBean data : equipmentData) {
                                    if (TextUtils.isEmpty(data.getDev_class_type()) || TextUtils.isEmpty(data.getRoom_class_type()))
                                        continue;
                                    tabHasNumMap.put(data.getDev_class_type(), 0);
                                    devDataList.add(data);
                                }
                                // Inserting each key at index 0 reverses the TreeMap's ascending
                                // order. For keys light, tv and the fixed recent-use key, whose
                                // non-ASCII characters sort after ASCII names, the ascending order
                                // is light, tv, recent-use, and the header order becomes
                                // recent-use, tv, light.
                                Set<Map.Entry<String, Integer>> set = tabHasNumMap.entrySet();
                                for (Map.Entry entry : set) {
                                    tabDataList.add(0, (String) entry.getKey());
                                }
                                // Flattens the groups into one list: each header string is
                                // followed by its devices. getViewWithMine tells the two kinds
                                // apart with instanceof, and tabHasNumMap counts each header's
                                // devices.
                                for (String map : tabDataList) {
                                    allData.add(map);
                                    for (DeviceManagerBean bean : devDataList) {
                                        // Recent-use group: devices whose time, read as epoch
                                        // milliseconds, lies within 7 whole days of now. With
                                        // 86400000 ms per day and integer division, 7.9 days gives
                                        // 7 and is kept, while 8 days is skipped. A device can
                                        // appear both here and under its class header.
                                        if (map.equals("常用")) {
                                            if (TextUtils.isEmpty(bean.getTime())) {
                                                continue;
                                            }
                                            long lastTime = Long.valueOf(bean.getTime());
                                            long systemTime = System.currentTimeMillis();
                                            Log.e("stone", "常用 时间间隔 = " + ((systemTime - lastTime) / 86400000L));
                                            if ((systemTime - lastTime) / 86400000L > 7) {
                                                continue;
                                            }
                                            allData.add(bean);
                                            tabHasNumMap.put(map, tabHasNumMap.get(map) + 1);
                                            continue;
                                        }
                                        // Class group: the device joins the header equal to its
                                        // dev_class_type.
                                        if (!bean.getDev_class_type().equals(map))
                                            continue;
                                        allData.add(bean);
                                        tabHasNumMap.put(map, tabHasNumMap.get(map) + 1);
                                    }
                                }
                            } else {
                                // Room mode: the device list keeps named devices whose room_name
                                // equals the selected tab's room name.
                                String roomName;
                                synchronized (mTabData) {
                                    roomName = mTabData.get(mNowItem).getRoom_name();
                                }
                                for (DeviceManagerBean data : equipmentData) {
                                    if (TextUtils.isEmpty(data.getDevice_name()))
                                        continue;
                                    if (roomName.equals(data.getRoom_name()))
                                        devDataList.add(data);
                                }
                            }
                            // allData and the header counts are replaced only in all-devices mode;
                            // the room list is replaced in both modes. Both adapters are then
                            // notified so the new highlight and the new rows appear together.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAll) {
                                        mSmartControlEquipmentAdapter.setAllData(allData);
                                        mSmartControlEquipmentAdapter.setMapData(tabHasNumMap);
                                    }
                                    mSmartControlEquipmentAdapter.setListData(devDataList);
                                    mSmartControlTabAdapter.notifyDataSetChanged();
                                    mSmartControlEquipmentAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                }
            });
            // Automatic first click. The flag is cleared before scheduling so later binds of the
            // same row do not schedule again. After a 500 ms sleep on a worker thread, the row's
            // click runs on the UI thread and builds the equipment list for the selected tab.
            if (mIsFirstEnter && mNowItem == position) {
                mIsFirstEnter = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.performClick();
                            }
                        });
                    }
                }).start();
            }
            return view;
        }
    }

    /**
     * Equipment list adapter with two modes chosen by the tab index. Index 0 shows the flattened
     * header-and-device list from mAllData with collapsible groups, and any other index shows the
     * room's devices from mListData.
     */
    public class SmartControlEquipmentAdapter extends BaseAdapter {
        /**
         * Cached copy of the tab index, refreshed only in getCount. getItem and getView rely on
         * getCount having run since the last tab change, which ListView does when
         * notifyDataSetChanged is called.
         */
        private int mNowItem = 0;
        private final Context mContext;
        private final LayoutInflater mInflater;
        /**
         * Mixed list of header key strings and DeviceManagerBean rows, held by reference as set by
         * setAllData.
         */
        private List<Object> mAllData = new ArrayList<>();
        /**
         * Per-header flag toggled by a header click. When false, the header's rows are added to
         * mPositionSet; when true, they are removed. New headers start as false.
         */
        private Map<String, Boolean> mMapData = new HashMap<>();
        /**
         * Device count per header key, used for the header label and for how many following
         * positions the flag applies to.
         */
        private Map<String, Integer> mMapIntegerData = new TreeMap<>();
        private List<DeviceManagerBean> mListData = new ArrayList<>();
        /**
         * Positions in mAllData that render as item_bull instead of a device row. Header binds
         * update it for the positions that follow them.
         */
        private Set<Integer> mPositionSet = new HashSet<>();

        public SmartControlEquipmentAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setAllData(List<Object> allData) {
            mAllData = allData;
        }

        /**
         * Takes the new counts but adds a false flag only for keys not yet present, so each
         * header's flag survives a tab rebuild. Keys that disappear keep their old entry.
         */
        public void setMapData(Map<String, Integer> mapData) {
            mMapIntegerData = mapData;
            for (Map.Entry<String, Integer> map : mapData.entrySet()) {
                if (!mMapData.containsKey(map.getKey())) {
                    mMapData.put(map.getKey(), false);
                }
            }
        }

        /**
         * Copies into the adapter's own list, so later changes to the worker's list do not reach
         * it.
         */
        public void setListData(List<DeviceManagerBean> listData) {
            mListData.clear();
            mListData.addAll(listData);
            Log.e("stone", "equipment 设备 = " + mListData);
        }

        @Override
        public int getCount() {
            // Refreshes the mode from the tab adapter. A count taken from one list is never used
            // to index the other.
            mNowItem = mSmartControlTabAdapter.getNowItem();
            return (mNowItem == 0) ? mAllData.size() : mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return (mNowItem == 0) ? mAllData.get(position) : mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            View inflate = null;
            if (mNowItem == 0) {
                inflate = getViewWithMine(position, parent);
            } else {
                final DeviceManagerBean bean = mListData.get(position);
                inflate = getViewWithNormal(position, parent, bean);
            }
            return inflate;
        }

        @NonNull
        private View getViewWithNormal(int position, ViewGroup parent, final DeviceManagerBean bean) {
            View view = mInflater.inflate(R.layout.item_lv_smart_control_equipment, parent, false);
            RelativeLayout rlLayout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvLocation = (TextView) view.findViewById(R.id.tv_location);
            TextView tvState = (TextView) view.findViewById(R.id.tv_state);
            final ImageView ivSwitch = (ImageView) view.findViewById(R.id.iv_switch);
            final ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_add);
            final ImageView ivMinus = (ImageView) view.findViewById(R.id.iv_minus);
            final ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
            final ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_play);
            final ImageView ivLast = (ImageView) view.findViewById(R.id.iv_last);

            ivSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject funcValue = new JSONObject();
                        String funcCommand = "";
                        switch (bean.getDev_class_type()) {
                            case "light":
                                // Light toggles against the cached power: "on" sends off, and any
                                // other value sends on. The result shows only after the
                                // device_control reply triggers a reload. Only this switch raises
                                // the loading dialog.
                                if ("on".equals(bean.getDev_state().getPower())) {
                                    funcCommand = "off";
                                } else {
                                    funcCommand = "on";
                                }
                                funcValue.put("value", 0);
                                break;
                            case "amplifier":
                                funcCommand = "on_off";
                                funcValue.put("value", 0);
                                break;
                        }
                        showLoadingDialogNotDismiss("加载中");
                        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                                bean.getDevice_name(), bean.getRoom_name(), funcCommand, funcValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject funcValue = new JSONObject();
                        String funcCommand = "";
                        switch (bean.getDev_class_type()) {
                            case "dvb":
                            case "tv":
                                funcCommand = "channel+";
                                funcValue.put("value", 0);
                                break;
                            case "aircondition":
                                funcCommand = "temperature+";
                                funcValue.put("value", 0);
                                break;
                        }
                        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                                bean.getDevice_name(), bean.getRoom_name(), funcCommand, funcValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ivMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject funcValue = new JSONObject();
                        String funcCommand = "";
                        switch (bean.getDev_class_type()) {
                            case "dvb":
                            case "tv":
                                funcCommand = "channel-";
                                funcValue.put("value", 0);
                                break;
                            case "aircondition":
                                funcCommand = "temperature-";
                                funcValue.put("value", 0);
                                break;
                        }
                        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                                bean.getDevice_name(), bean.getRoom_name(), funcCommand, funcValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject funcValue = new JSONObject();
                        String funcCommand = "";
                        switch (bean.getDev_class_type()) {
                            case "dvd":
                                funcCommand = "play_next";
                                funcValue.put("value", 0);
                                break;
                            case "curtain":
                                funcCommand = "open";
                                funcValue.put("value", 0);
                                break;
                        }
                        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                                bean.getDevice_name(), bean.getRoom_name(), funcCommand, funcValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject funcValue = new JSONObject();
                        String funcCommand = "";
                        switch (bean.getDev_class_type()) {
                            case "dvd":
                                // The DVD play button tracks its own state by comparing drawable
                                // constant states. It swaps the icon locally before sending play
                                // or pause; if the icon matches neither drawable, an empty command
                                // is sent.
                                if (ivPlay.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.music_play).getConstantState())) {
                                    funcCommand = "play";
                                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.music_shop));
                                } else if (ivPlay.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.music_shop).getConstantState())) {
                                    funcCommand = "pause";
                                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.music_play));
                                }
                                funcValue.put("value", 0);
                                break;
                            case "curtain":
                                funcCommand = "stop";
                                funcValue.put("value", 0);
                                break;
                        }
                        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                                bean.getDevice_name(), bean.getRoom_name(), funcCommand, funcValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ivLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject funcValue = new JSONObject();
                        String funcCommand = "";
                        switch (bean.getDev_class_type()) {
                            case "dvd":
                                funcCommand = "play_previous";
                                funcValue.put("value", 0);
                                break;
                            case "curtain":
                                funcCommand = "close";
                                funcValue.put("value", 0);
                                break;
                        }
                        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                                bean.getDevice_name(), bean.getRoom_name(), funcCommand, funcValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // A row tap opens the control screen for its class, passing the server IP, the MAC and
            // the bean itself as an extra. Classes without a case here, such as light, open
            // nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    switch (bean.getDev_class_type()) {
                        case "tv":
                            intent = new Intent(SmartControlActivity.this, TVControlActivity.class);
                            intent.putExtra("serverIp", mServerIp);
                            intent.putExtra("serverMac", mServerMac);
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                            break;
                        case "amplifier":
                            intent = new Intent(SmartControlActivity.this, GFControlActivity.class);
                            intent.putExtra("serverIp", mServerIp);
                            intent.putExtra("serverMac", mServerMac);
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                            break;
                        case "dvd":
                            intent = new Intent(SmartControlActivity.this, DVDControlActivity.class);
                            intent.putExtra("serverIp", mServerIp);
                            intent.putExtra("serverMac", mServerMac);
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                            break;
                        case "aircondition":
                            intent = new Intent(SmartControlActivity.this, AirConditionControlActivity.class);
                            intent.putExtra("serverIp", mServerIp);
                            intent.putExtra("serverMac", mServerMac);
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                            break;
                        case "dvb":
                            intent = new Intent(SmartControlActivity.this, TVBoxControlActivity.class);
                            intent.putExtra("serverIp", mServerIp);
                            intent.putExtra("serverMac", mServerMac);
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                            break;
                        case "curtain":
                            intent = new Intent(SmartControlActivity.this, CurtainControlActivity.class);
                            intent.putExtra("serverIp", mServerIp);
                            intent.putExtra("serverMac", mServerMac);
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                            break;
                    }
                }
            });
            // A null dev_state counts as empty power, and the state label is hidden whenever power
            // is empty.
            String power = bean.getDev_state() == null ? "" : bean.getDev_state().getPower();
            if (TextUtils.isEmpty(power))
                tvState.setVisibility(View.INVISIBLE);
            else
                tvState.setVisibility(View.VISIBLE);

            tvName.setText(bean.getDevice_name());
            tvLocation.setText(bean.getRoom_name());
            // Per-class icons and control buttons. Light and curtain also show their state text
            // from power.
            switch (bean.getDev_class_type()) {
                case "light":
                    ivSwitch.setVisibility(View.VISIBLE);
                    if ("on".equals(power)) {
                        tvState.setText("已开启");
                        ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_light_on));
                        ivSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                    } else {
                        tvState.setText("已关闭");
                        ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_light_off));
                        ivSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    }
                    break;
                case "aircondition":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_aircondition_on));
                    ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.arc_add));
                    ivMinus.setImageDrawable(getResources().getDrawable(R.drawable.arc_minus));
                    ivAdd.setVisibility(View.VISIBLE);
                    ivMinus.setVisibility(View.VISIBLE);
                    break;
                case "dvb":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_dvb_on));
                    ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.tv_add));
                    ivMinus.setImageDrawable(getResources().getDrawable(R.drawable.tv_minus));
                    ivAdd.setVisibility(View.VISIBLE);
                    ivMinus.setVisibility(View.VISIBLE);
                    break;
                case "amplifier":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_amplifier_on));
                    ivSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on_music_pre));
                    ivSwitch.setVisibility(View.VISIBLE);
                    break;
                case "tv":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_tv_on));
                    ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.tv_add));
                    ivMinus.setImageDrawable(getResources().getDrawable(R.drawable.tv_minus));
                    ivAdd.setVisibility(View.VISIBLE);
                    ivMinus.setVisibility(View.VISIBLE);
                    break;
                case "dvd":
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_dvd_on));
                    ivNext.setImageDrawable(getResources().getDrawable(R.drawable.music_next));
                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.music_play));
                    ivLast.setImageDrawable(getResources().getDrawable(R.drawable.music_previous));
                    ivNext.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.VISIBLE);
                    ivLast.setVisibility(View.VISIBLE);
                    break;
                // Curtain: all three buttons first get their normal icons, then power replaces one
                // with its highlighted icon. An unknown power value leaves the normal icons and no
                // state text.
                case "curtain":
                    ivNext.setImageDrawable(getResources().getDrawable(R.drawable.a_curtain_open_n));
                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.a_icon_curtain_shop_n));
                    ivLast.setImageDrawable(getResources().getDrawable(R.drawable.a_curtain_close_n));
                    switch (power) {
                        case "open":
                            tvState.setText("已开启");
                            ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_curtain_open));
                            ivNext.setImageDrawable(getResources().getDrawable(R.drawable.curtain_open));
                            break;
                        case "stop":
                            tvState.setText("已暂停");
                            ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_curtain_open));
                            ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_curtain_shop));
                            break;
                        case "close":
                            tvState.setText("已关闭");
                            ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_curtain_close));
                            ivLast.setImageDrawable(getResources().getDrawable(R.drawable.curtain_close));
                            break;
                    }
                    ivNext.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.VISIBLE);
                    ivLast.setVisibility(View.VISIBLE);
                    break;
            }
            return view;
        }

        @NonNull
        private View getViewWithMine(final int position, ViewGroup parent) {
            View inflate;
            Object data = mAllData.get(position);
            if (!(data instanceof String)) {
                DeviceManagerBean bean = (DeviceManagerBean) data;
                for (int show : mPositionSet) {
                    if (show == position) {
                        inflate = mInflater.inflate(R.layout.item_bull, parent, false);
                        return inflate;
                    }
                }
                inflate = getViewWithNormal(position, parent, bean);
                return inflate;
            }
            String name = "";
            // Maps known class keys to display names, and any other key shows as UNKNOWN.
            switch ((String) data) {
                case "常用":
                    name = "常用";
                    break;
                case "light":
                    name = "智能灯泡";
                    break;
                case "aircondition":
                    name = "空调";
                    break;
                case "dvd":
                    name = "DVD";
                    break;
                case "dvb":
                    name = "机顶盒";
                    break;
                case "amplifier":
                    name = "功放";
                    break;
                case "tv":
                    name = "电视";
                    break;
                case "curtain":
                    name = "窗帘";
                    break;
                default:
                    name = "UNKNOWN";
                    break;
            }
            inflate = mInflater.inflate(R.layout.item_lv_smart_control_equipment_tab, parent, false);
            TextView tvTab = (TextView) inflate.findViewById(R.id.tv_tab);
            // The key is always present because the headers and counts come from the same TreeMap
            // built on the tab-click thread.
            final int integer = mMapIntegerData.get(data);
            tvTab.setText(name + "（" + integer + "）");
            final Boolean isHide = mMapData.get(data);
            // A header at position 3 with count 2 covers positions 4 and 5. A false flag adds them
            // to mPositionSet and a true flag removes them, and the arrow icon mirrors the flag.
            for (int i = 0; i < integer; i++) {
                if (!isHide) {
                    mPositionSet.add(position + i + 1);
                } else {
                    mPositionSet.remove(position + i + 1);
                }
            }
            if (isHide) {
                tvTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_arrow_01), null, null, null);
            } else {
                tvTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_arrow_02), null, null, null);
            }
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag captured at bind time and redraws, so the next bind of this
                    // header updates the positions under it.
                    mMapData.put((String) data, !isHide);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSmartControlEquipmentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            return inflate;
        }
    }

    /**
     * Reacts to connectivity changes. Wi-Fi starts a new UDP search, whose answer goes to
     * onReceivedData and restarts the login chain. Mobile data only sets the network type to
     * false, without a new request.
     */
    public class MyNetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    Log.e("network", "当前网络状态为-wifi");
                    ATGatewaySDK.getInstance().UdpSearch();
                    // 使用的是WIFI
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    // 使用的是蜂窝网络
                    Log.e("network", "当前网络状态为-mobile");
                    ATGatewaySDK.getInstance().setNetworkType(false);
                }
            } else {
                Log.e("network", "当前网络不可用");
            }

        }
    }

    /**
     * The window that appears is the inner mWindow, which the constructor builds and shows itself.
     * Its four entries send security-mode switches with the current credentials.
     */
    public class SmartControlEquipmentOtherPopupWindow extends PopupWindow {
        private PopupWindow mWindow;

        public SmartControlEquipmentOtherPopupWindow(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_smart_control_other, null, false);
            // The window fills the screen and is focusable. A transparent background drawable is
            // set so touches outside it can dismiss it.
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            mWindow.showAtLocation(mIvOther, Gravity.CENTER, 0, 0);
        }

        private void init(View contentView) {
            TextView tvInHome = (TextView) contentView.findViewById(R.id.tv_in_home);
            TextView tvOutHome = (TextView) contentView.findViewById(R.id.tv_out_home);
            TextView tvToSleep = (TextView) contentView.findViewById(R.id.tv_to_sleep);
            TextView tvRemoval = (TextView) contentView.findViewById(R.id.tv_removal);

            tvInHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode buttons send their request and leave the popup open; only a tap on
                    // rl_layout closes it.
                    ATGatewaySDK.getInstance().switchSecurityMode(mServerIp, mToken, mDynamicKey, "home", "");
                }
            });
            tvOutHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ATGatewaySDK.getInstance().switchSecurityMode(mServerIp, mToken, mDynamicKey, "out", "");
                }
            });
            tvToSleep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ATGatewaySDK.getInstance().switchSecurityMode(mServerIp, mToken, mDynamicKey, "sleep", "");
                }
            });
            tvRemoval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ATGatewaySDK.getInstance().switchSecurityMode(mServerIp, mToken, mDynamicKey, "disarm", "");
                }
            });

            // Tapping rl_layout dismisses the popup.
            contentView.findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // A no-op listener makes ll_layout clickable, so taps on it are handled there and do
            // not reach a clickable parent's dismiss listener.
            contentView.findViewById(R.id.ll_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
