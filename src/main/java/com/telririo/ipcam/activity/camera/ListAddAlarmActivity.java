/*
 * Lists the sensor devices the camera SDK reports that have no name yet, and lets the user add or
 * delete each one. onCreate shows a wait dialog, registers a data callback with ATCameraSDK and
 * only then requests the list, so the reply cannot arrive before a listener exists. Each message
 * is parsed on the UI thread, where it updates deviceList, closes the dialog and refreshes the
 * adapter. The adapter reads deviceList directly. onDestroy removes the same listener object it
 * registered.
 */
package com.telririo.ipcam.activity.camera;

import android.content.Context;
import android.os.Bundle;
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
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.OnDismissListener;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.bean.CamSensorDevice;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAddAlarmActivity extends ATActivityBase{

    /**
     * Shared between the SDK callback, which writes it, and the adapter, which reads it; both run
     * on the UI thread. It starts empty, so the list shows no rows until the first "zigbee_list"
     * reply.
     */
    private List<CamSensorDevice> deviceList = new ArrayList<CamSensorDevice>();
    private ListView mLvIpcamFriendList;
    private AlarmManagementAdapter mAlarmManagementAdapter;
    /**
     * Kept so onDestroy can pass the exact instance it registered to removeDataCallbackListener.
     */
    private DataCallbackListener mDataCallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);
        MyTitleBar titlebar = (MyTitleBar) findViewById(R.id.titlebar);
        titlebar.setBarText("探头报警器管理");
        mLvIpcamFriendList = (ListView) findViewById(R.id.lv_ipcam_friendlist);
        mAlarmManagementAdapter = new AlarmManagementAdapter(this);
        mLvIpcamFriendList.setAdapter(mAlarmManagementAdapter);
        // The dismiss handler is empty; the dialog is closed again by dismissDialog with the same
        // please_wait string after the first message arrives.
        showLoadingDialogWithLis(getString(R.string.please_wait), new OnDismissListener() {
            @Override
            public void dialogDismiss() {
            }
        });
        // The listener stays registered until onDestroy, so it handles every message the SDK
        // delivers, not only the reply to this screen's request.
        ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {
            @Override
            public void onReceivedData(final String data) {
                Log.e("onReceivedData", "ListAddAlarmActivity = " + data);
                // The list is changed on the UI thread, where the adapter reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String monitor = jsonObject.optString("monitor");
                    // optString returns "" when "monitor" is absent. That and any unknown value
                    // match no case, yet the dialog is still dismissed and the adapter refreshed
                    // below.
                    switch (monitor) {
                        case "zigbee_list":
                            // only devices without a name are still waiting to be added; a failed
                            // reply (password_wrong) has no list and leaves it
                            JSONArray deviceNum= jsonObject.optJSONArray("dev_list");
                            if (deviceNum == null) {
                                break;
                            }
                            // Each list reply replaces the whole list rather than merging into it;
                            // an empty "dev_list" array leaves no rows.
                            deviceList.clear();
                            for(int i = 0;i<deviceNum.length();i++){
                                JSONObject item = deviceNum.getJSONObject(i);
                                Log.e("stone", "camSensorDevice = " + item.toString());
                                if(TextUtils.isEmpty(item.optString("dev_name"))){
                                    CamSensorDevice camSensorDevice = new CamSensorDevice();
                                    camSensorDevice.setDev_addr(item.optString("dev_addr"));
                                    camSensorDevice.setDev_name(item.optString("dev_name"));
                                    // getInt throws JSONException when "dev_type" is missing or
                                    // not numeric. The catch below then ends parsing, leaving only
                                    // the devices added before that item.
                                    camSensorDevice.setDev_type(item.getInt("dev_type"));
                                    camSensorDevice.setDisarm(item.optString("disarm"));
                                    camSensorDevice.setNormalopen(item.optString("normalopen"));
                                    deviceList.add(camSensorDevice);
                                }
                            }
                            break;
                        case "zigbee_modify":
                            // A modify reply with a non-empty name means that device now has a
                            // name, so it no longer belongs on this screen of unnamed devices. A
                            // reply without a name changes nothing.
                            if (!TextUtils.isEmpty(jsonObject.optString("dev_name"))) {
                                // Devices are matched by address, so only the named one is
                                // removed even if several share its type.
                                String named_addr = jsonObject.optString("dev_addr");
                                for(int i = 0; i < deviceList.size(); i++) {
                                    if (named_addr.equals(deviceList.get(i).getDev_addr())) {
                                        deviceList.remove(i);
                                        break;
                                    }
                                }
                            }
                            break;
                        case "zigbee_del":
                            // Delete matches by address and removes at most one entry; if
                            // nothing matches, the list stays as it is.
                            String dev_addr = jsonObject.optString("dev_addr");
                            for(int i = 0; i < deviceList.size(); i++) {
                                if (dev_addr.equals(deviceList.get(i).getDev_addr())) {
                                    deviceList.remove(i);
                                    break;
                                }
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every message, including one that failed to parse, so a bad first
                // reply still closes the wait dialog.
                dismissDialog(getString(R.string.please_wait));

                // Adapter notifications must happen on the UI thread, where this block runs.
                mAlarmManagementAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // The reply to this request arrives as a "zigbee_list" message in the callback registered
        // above.
        ATCameraSDK.getInstance().getZigbeeList();
    }

    @Override
    protected void onDestroy() {
        // Without this, the SDK would keep calling into a destroyed activity and would keep it
        // reachable.
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
        super.onDestroy();
    }

    class AlarmManagementAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        Context context;

        public AlarmManagementAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null; otherwise it is the number of pending devices.
            return deviceList != null ? deviceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift when an earlier entry is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, so nothing set for one device carries over to
            // another row.
            convertView = inflater.inflate(R.layout.item_lv_alarm_managment,parent,false);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
            ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            ImageView ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
            ImageView ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
            ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            final CamSensorDevice camSensorDevice = deviceList.get(position);
            Log.e("stone", "camSensorDevice = " + camSensorDevice.toString());
            // dev_type selects the icon and both labels. For example, 0xa1 gets the alert_door
            // drawable. A type outside 0xa0–0xa7 matches no case and keeps whatever the layout
            // defines.
            switch (camSensorDevice.getDev_type()){
                case 0xa0:
                    Log.e("stone", "人体热释红外传感器");
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.alert_infrared));
                    tvDevName.setText("人体热释红外传感器");
                    tvName.setText("人体热释红外传感器");
                    break;
                case 0xa1:
                    Log.e("stone", "门磁传感器");
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.alert_door));
                    tvDevName.setText("门磁传感器");
                    tvName.setText("门磁传感器");
                    break;
                case 0xa2:
                    Log.e("stone", "烟雾传感器");
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.alert_smoke));
                    tvDevName.setText("烟雾传感器");
                    tvName.setText("烟雾传感器");
                    break;
                case 0xa3:
                    Log.e("stone", "可燃气体传感器");
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.alert_gas));
                    tvDevName.setText("可燃气体传感器");
                    tvName.setText("可燃气体传感器");
                    break;
                case 0xa4:
                    Log.e("stone", "一氧化碳传感器");
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.alert_monoxide));
                    tvDevName.setText("一氧化碳传感器");
                    tvName.setText("一氧化碳传感器");
                    break;
                case 0xa5:
                    Log.e("stone", "温湿度传感器");
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.alert_infrared));
                    tvDevName.setText("温湿度传感器");
                    tvName.setText("温湿度传感器");
                    break;
                case 0xa6:
                    Log.e("stone", "水浸传感器");
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.alert_leakage));
                    tvDevName.setText("水浸传感器");
                    tvName.setText("水浸传感器");
                    break;
                case 0xa7:
                    Log.e("stone", "SOS紧急按钮");
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.alert_help));
                    tvDevName.setText("SOS紧急按钮");
                    tvName.setText("SOS紧急按钮");
                    break;
            }
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands this activity, the list view and the row's device to the popup class
                    // declared in ListAlarmManagementActivity.
                    new ListAlarmManagementActivity.AlarmManagementPopupWindow(ListAddAlarmActivity.this, mLvIpcamFriendList,camSensorDevice);
                }
            });
            // The edit button is hidden on every row, so a row offers only add and delete.
            ivEdit.setVisibility(View.GONE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is not removed here. It disappears only when a later "zigbee_del"
                    // message carries this device's address, or a "zigbee_list" reply no longer
                    // includes it.
                    ATCameraSDK.getInstance().deleteSensorDevice(camSensorDevice);
                }
            });
            return convertView;
        }
    }

}
