/*
 * Shows one gateway's devices as a list grouped under collapsible room headers, and lets the user
 * edit a device or toggle it. On startup it reads the gateway address from the intent, asks the
 * gateway SDK for gateway data and registers this activity as the SDK's callback listener. Replies
 * arrive in atSmarthomeBackCall, which stores the token and dynamic key and then requests the
 * device list. The device reply is flattened into mAllData, with per-room counts in mTabMap and
 * collapse flags in mItemHideMap. The adapter reads these shared collections to pick each row's
 * layout, and pull-to-refresh or a saved edit restarts the chain from the gateway request.
 */
package com.telririo.ipcam.activity.gateway;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEquipmentActivity extends ATActivityBase implements IDataUpCallBack{

    private SwipeRefreshLayout mSrlLayout;
    private String mServerIp;
    private MyEquipmentAdapter mAdapter;
    private List<DeviceManagerBean> mEquipmentData = new ArrayList<>();
    private String mToken;
    private String mDynamicKey;
    private String mServerMac;
    /**
     * Request code passed to startActivityForResult for the edit screen and matched again in
     * onActivityResult.
     */
    private static final int TO_EDIT = 25;
    /**
     * Room names for the tab headers. Being a TreeSet, it yields the headers in sorted order when
     * mAllData is built.
     */
    private Set<String> mTabData = new TreeSet<>();
    /**
     * Number of devices under each tab name. getView uses it to know how many rows follow a header
     * and how many unedited rows sit at the top.
     */
    private Map<String, Integer> mTabMap = new HashMap<>();
    /**
     * Per-tab flag flipped by tapping a header. Unlike the other collections it is not cleared on
     * reload, so each tab keeps its state across refreshes.
     */
    private Map<String, Boolean> mItemHideMap = new HashMap<>();
    /**
     * Adapter positions drawn with the placeholder layout instead of a device row. Header rows
     * fill and empty this set as they are bound.
     */
    private Set<Integer> mPositionSet = new HashSet<>();
    /**
     * Flat list backing the adapter. String entries are tab headers, and DeviceManagerBean entries
     * are device rows that follow their header.
     */
    private List<Object> mAllData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);

        MyTitleBar titleBar = findViewById(R.id.titlebar);
        mSrlLayout = findViewById(R.id.srl_layout);
        ListView lvFriend = findViewById(R.id.lv_ipcam_friendlist);

        titleBar.setTitle("我的设备");
        titleBar.setRightButtonImage(R.drawable.add_icon);
        titleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(MyEquipmentActivity.this, AddEquipmentActivity.class);
                startActivity(intent);
            }
        });

        // Pull-to-refresh restarts from the gateway request rather than the device query, so the
        // token and key are fetched again before the list reloads.
        mSrlLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
            }
        });

        mAdapter = new MyEquipmentAdapter(this);
        lvFriend.setAdapter(mAdapter);

        // Called last so the adapter already exists before any SDK callback tries to notify it.
        initData();
    }

    /**
     * Binds mAllData to the list. Every getView call inflates a fresh layout and ignores
     * convertView, so each row's listeners hold the item of that call.
     */
    class MyEquipmentAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater mInflater;

        public MyEquipmentAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            return mAllData.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Object data = mAllData.get(position);
            if (data instanceof String) {
                convertView = mInflater.inflate(R.layout.item_lv_smart_control_equipment_tab, null);
                TextView tvTab = convertView.findViewById(R.id.tv_tab);
                // The header shows its count, so a room with 3 devices reads as its name plus （3）.
                // A header at position 4 with count 3 covers positions 5, 6 and 7 below it.
                final Integer integer = mTabMap.get(data);
                tvTab.setText((String) data + "（" + integer + "）");
                // While this flag is false, the header's following positions are added to
                // mPositionSet and drawn as placeholders. While it is true, they are removed and
                // drawn as device rows. Positions change only when the header itself is bound, so
                // item rows use the set as of the last time their header was drawn.
                final Boolean isHide = mItemHideMap.get(data);
                // Record which item positions under this tab get the placeholder view
                for (int i = 0; i < integer; i++) {
                    if (!isHide){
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
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the opposite of the value read when this row was bound, then
                        // redraws the whole list so the loop above rewrites mPositionSet.
                        mItemHideMap.put((String) data, !isHide);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                boolean hasTab = false;
                for (Integer position1 : mPositionSet) {
                    if (position1 == position) {
                        convertView = mInflater.inflate(R.layout.item_bull, parent, false);
                        hasTab = true;
                        break;
                    }
                }

                if (!hasTab) {
                    // 未編辑 is inserted at index 0 with its devices straight after it, so with a
                    // count of 2, positions 1 and 2 are unedited rows. Without that tab the lookup
                    // returns null and every device row uses the normal layout.
                    Integer noEditCount = mTabMap.get("未编辑");
                    if (noEditCount != null && position < noEditCount + 1) {
                        convertView = getNoEditView((DeviceManagerBean) data);
                    } else {
                        convertView = getNormalItem((DeviceManagerBean) data);
                    }
                }
            }
            return convertView;

        }

        @NonNull
        private View getNoEditView(final DeviceManagerBean data) {
            View convertView;
            convertView = mInflater.inflate(R.layout.item_lv_no_edit_equipment, null);
            ImageView ivImage = convertView.findViewById(R.id.iv_image);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            TextView tvState = convertView.findViewById(R.id.tv_state);
            TextView tvEdit = convertView.findViewById(R.id.tv_edit);
            ImageView ivSwitch = convertView.findViewById(R.id.iv_switch);
            View vLine = convertView.findViewById(R.id.v_bottom);

            // getDevClassName also sets a default icon. For lights, the block below replaces that
            // icon and sets the switch image to match the power state.
            tvName.setText(getDevClassName(data.getDev_class_type(), ivImage));
            if (data.getDev_class_type().equals("light")) {
                if (data.getDev_state() != null && "on".equals(data.getDev_state().getPower())) {
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_light_on));
                    ivSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                } else {
                    ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_light_off));
                    ivSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                }
            }
            // State text appears only when the device reports a non-empty power value: "off" gives
            // 已关闭, and any other value gives 已开启.
            if (data.getDev_state() != null && !TextUtils.isEmpty(data.getDev_state().getPower())) {
                tvState.setVisibility(View.VISIBLE);
                tvState.setText(data.getDev_state().getPower().equals("off") ? "已关闭" : "已开启");
            } else {
                tvState.setVisibility(View.GONE);
            }

            // Opens the edit screen with the bean, the gateway address and the MAC. Its result is
            // handled in onActivityResult under TO_EDIT.
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyEquipmentActivity.this, EquipmentEditActivity.class);
                    intent.putExtra("equipment", data);
                    intent.putExtra("serverIp", mServerIp);
                    intent.putExtra("serverMac", mServerMac);
                    startActivityForResult(intent, TO_EDIT);
                }
            });

            // SOS sensors get no switch. Every other type gets a click handler that sends a
            // control message.
            if (data.getDev_class_type().equals("sensor_sos")) {
                ivSwitch.setVisibility(View.GONE);
            } else {
                ivSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            String funcCommand = "";
                            // Only lights get a command: the opposite of the current power, sent
                            // with value 0. Other types send an empty command and an empty JSON
                            // object. The reply comes back as device_control, which reloads the
                            // device list.
                            switch (data.getDev_class_type()) {
                                case "light":
                                    if (data.getDev_state() != null && "on".equals(data.getDev_state().getPower())) {
                                        funcCommand = "off";
                                    } else {
                                        funcCommand = "on";
                                    }
                                    jsonObject.put("value", 0);
                                    break;
                            }

                            ATGatewaySDK.getInstance().controlDeviceWithMsg(mServerIp, mToken, mDynamicKey, data.getDev_class_type()
                                    , data.getDev_mac_addr(), funcCommand, data.getDev_net_addr(), data.getDev_uptype(), data.getDev_key(), jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            return convertView;
        }

        @NonNull
        private View getNormalItem(final DeviceManagerBean data) {
            View convertView;
            convertView = mInflater.inflate(R.layout.item_lv_my_equipment, null);
            ImageView ivImage = convertView.findViewById(R.id.iv_image);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            TextView btnEdit = convertView.findViewById(R.id.btn_edit);

            tvName.setText(data.getDevice_name());
            getDevClassName(data.getDev_class_type(), ivImage);

            btnEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyEquipmentActivity.this, EquipmentEditActivity.class);
                    intent.putExtra("equipment", data);
                    intent.putExtra("serverIp", mServerIp);
                    intent.putExtra("serverMac", mServerMac);
                    startActivityForResult(intent, TO_EDIT);
                }
            });
            return convertView;
        }
    }

    /**
     * The gateway request goes out before the listener is added. Its reply is delivered to
     * atSmarthomeBackCall.
     */
    public void initData() {
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");

        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the SDK stops calling back into this finished activity.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        mSrlLayout.setRefreshing(false);
        // Replies are dropped unless this activity is the top of the running task, so a screen in
        // front of it does not cause the list to rebuild. The spinner is stopped either way,
        // because that call comes first.
        final String className = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity
                .getClassName();
        if (!className.equals(MyEquipmentActivity.class.getName())) {
            Log.e("stone", "top is not MyEquipmentActivity");
            return;
        }
        Log.e("stone", "my equipment json = " + jsonObject);
        if (!"success".equals(jsonObject.optString("result"))) {
            return;
        }
        switch (jsonObject.optString("msg_type")) {
            case "device_control":
                ATGatewaySDK.getInstance().getDeviceManager(mServerIp, mToken, mDynamicKey);
                break;

            case "device_manager":
                try {
                    if ("query".equals(jsonObject.optString("command"))) {
                        JSONArray jsonArray = jsonObject.optJSONArray("devices");

                        // Everything except mItemHideMap is rebuilt from this reply.
                        mEquipmentData.clear();
                        mTabData.clear();
                        mTabMap.clear();
                        mPositionSet.clear();
                        mAllData.clear();

                        // Each entry is copied field by field with opt getters, so a missing key
                        // gives an empty string or 0. dev_state stays null when the key is absent.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = (JSONObject) jsonArray.get(i);
                            DeviceManagerBean bean = new DeviceManagerBean();
                            bean.setCommand(jsonData.optString("command"));
                            bean.setDev_class_type(jsonData.optString("dev_class_type"));
                            bean.setDev_key(jsonData.optInt("dev_key"));
                            bean.setDev_lock(jsonData.optInt("dev_lock"));
                            bean.setDev_mac_addr(jsonData.optString("dev_mac_addr"));
                            bean.setDev_net_addr(jsonData.optString("dev_net_addr"));
                            bean.setDev_uptype(jsonData.optInt("dev_uptype"));
                            bean.setDevice_name(jsonData.optString("device_name"));
                            bean.setFrom_account(jsonData.optString("from_account"));
                            bean.setFrom_role(jsonData.optString("from_role"));
                            bean.setHomekit(jsonData.optInt("homekit"));
                            bean.setRoom_class_type(jsonData.optString("room_class_type"));
                            bean.setRoom_name(jsonData.optString("room_name"));
                            bean.setTime(jsonData.optString("time"));
                            JSONObject jsonState = jsonData.optJSONObject("dev_state");
                            DeviceManagerBean.DevStateBean devStateBean = null;
                            if (jsonState != null) {
                                devStateBean = new DeviceManagerBean.DevStateBean();
                                devStateBean.setPower(jsonState.optString("power"));
                                devStateBean.setValue(jsonState.optInt("value"));
                            }
                            bean.setDev_state(devStateBean);

                            mEquipmentData.add(bean);
                        }
                        Log.e("stone", "my equipment mEquipmentData = " + mEquipmentData);

                        // An empty device list skips grouping and leaves mAllData empty, so the
                        // notify below shows an empty list.
                        if (mEquipmentData.size() > 0) {
                            for (DeviceManagerBean bean : mEquipmentData) {
                                // A blank room name groups the device under 未编辑. Counts start at 0
                                // here and are added up in the next loop.
                                mTabData.add(TextUtils.isEmpty(bean.getRoom_name()) ? "未编辑" : bean.getRoom_name());
                                mTabMap.put(TextUtils.isEmpty(bean.getRoom_name()) ? "未编辑" : bean.getRoom_name(), 0);
                                if (!mItemHideMap.containsKey(TextUtils.isEmpty(bean.getRoom_name()) ? "未编辑" : bean.getRoom_name())) {
                                    mItemHideMap.put(TextUtils.isEmpty(bean.getRoom_name()) ? "未编辑" : bean.getRoom_name(), false);
                                }
                            }

                            // Example: devices A (no room), B (room R) and C (no room). Taking R
                            // first gives [R, B]. 未编辑 then goes to index 0, and A and then C are
                            // each inserted at index 1. The result is [未编辑, C, A, R, B] with
                            // counts 2 and 1, whichever order the set yields.
                            for (String string : mTabData) {
                                if ("未编辑".equals(string)) {
                                        mAllData.add(0, string);
                                } else {
                                        mAllData.add(string);
                                }
                                for (DeviceManagerBean bean : mEquipmentData) {
                                    if (string.equals("未编辑")) {
                                        if (TextUtils.isEmpty(bean.getRoom_name())) {
                                            mAllData.add(1, bean);
                                            mTabMap.put(string, mTabMap.get(string) + 1);
                                        }
                                    } else {
                                        if (bean.getRoom_name().equals(string)) {
                                            mAllData.add(bean);
                                            mTabMap.put(string, mTabMap.get(string) + 1);
                                        }
                                    }
                                }
                            }

                            // Adapter changes are posted through runOnUiThread, so the list
                            // redraws on the UI thread whichever thread delivered the reply.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                            // This break leaves the msg_type switch, so a filled list still passes
                            // through the cmd switch below. The empty-list and non-query paths
                            // return instead.
                            break;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                    // No device list to show: skip the cmd handling below
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "gateway_manager":
                // Token and key arrive with the gateway reply, and afterHasTokenKey then requests
                // the devices.
                mToken = jsonObject.optString("token");
                mDynamicKey = jsonObject.optString("dynamic_key");
                afterHasTokenKey();
                break;
        }

        // Each login step stores its half of the credentials and calls prepareToLogin only once
        // the other half is already set, so the two replies can arrive in either order.
        switch (jsonObject.optString("cmd")) {
            case "get_dynamic_passwd":
                mDynamicKey = jsonObject.optString("dynamic_passwd");
                if (!TextUtils.isEmpty(mToken)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            case "login_nopasswd":
                mToken = jsonObject.optString("token");
                if (!TextUtils.isEmpty(mDynamicKey)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;

            // Runs the same device request and ZigBee setup as after a gateway reply.
            case "set_dev_id":
                afterHasTokenKey();
                break;

            case "send_msg":
                break;

        }
    }

    /**
     * Queries the device list with the current token and key, and passes both to the SDK's ZigBee
     * setters.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().getDeviceManager(mServerIp, mToken, mDynamicKey);
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }

    /**
     * Maps a device type to its display label and sets the matching icon as a side effect. An
     * unlisted type returns "UNKNOWN" and leaves the image unchanged.
     */
    public String getDevClassName(String dev_class_type, ImageView ivImage) {
        String devClassName = "UNKNOWN";
        switch (dev_class_type) {
            case "light":
                devClassName = "智能灯泡";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_light_on));
                break;

            case "curtain":
                devClassName = "窗帘";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_curtain_open));
                break;

            case "tv":
                devClassName = "电视";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_tv_on));
                break;

            case "amplifier":
                devClassName = "功放";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_amplifier_on));
                break;

            case "dvb":
                devClassName = "机顶盒";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_dvb_on));
                break;

            case "aircondition":
                devClassName = "空调";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_aircondition_on));
                break;

            case "dvd":
                devClassName = "DVD";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_dvd_on));
                break;

            case "repeater":
                devClassName = "红外转发器";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_repeater_on));
                break;

            case "sensor_sos":
                devClassName = "紧急求助传感器";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.shezhi_anfangliandong));
                break;

        }

        return devClassName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("stone", "requestCode = " + requestCode + "; resultCode = " + resultCode);
        // After a saved edit, shows the spinner, restarts from the gateway request and reports
        // RESULT_OK to the screen that opened this one.
        if (requestCode == TO_EDIT && resultCode == Activity.RESULT_OK){
            mSrlLayout.setRefreshing(true);
            ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
            setResult(Activity.RESULT_OK);
        }
    }
}
