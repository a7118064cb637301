/*
 * Requests the camera's Zigbee device list and turns each reply into CamSensorDevice objects.
 * onCreate reuses the friend-manager list layout, sets the title, attaches the adapter, shows a
 * waiting dialog, sends the request and registers a listener. A reply that carries dev_list
 * replaces the contents of deviceList, closes the dialog and refreshes the adapter. The listener
 * is removed again in onDestroy.
 */
package com.telririo.ipcam.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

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

public class ListAlarmManagementActivity extends ATActivityBase{
    private List<String> callData = new ArrayList<>();
    private AlarmManagementAdapter mAlarmManagementAdapter;
    /**
     * Rebuilt from scratch on each dev_list reply, so it holds only the latest list.
     */
    private List<CamSensorDevice> deviceList = new ArrayList<>();
    private DataCallbackListener mDataCallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.titlebar);
        titleBar.setBarText("探头报警器管理");
        ListView lvIpcamFriendList = (ListView) findViewById(R.id.lv_ipcam_friendlist);
        mAlarmManagementAdapter = new AlarmManagementAdapter(this);
        lvIpcamFriendList.setAdapter(mAlarmManagementAdapter);
        showLoadingDialogWithLis(getString(R.string.please_wait), new OnDismissListener() {
            @Override
            public void dialogDismiss() {

            }
        });
        ATCameraSDK.getInstance().getZigbeeList();
        // Every SDK message reaches this listener; only messages that carry a dev_list array are
        // used.
        ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {
            @Override
            public void onReceivedData(String jsonString) {
                Log.e("onReceivedData", "ListCallPoliceRecordActivity = " + jsonString);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // optJSONArray returns null both when the key is missing and when its value is
                    // not an array.
                    JSONArray devlist = jsonObject.optJSONArray("dev_list");
                    // messages without a device list are not meant for this screen
                    if (devlist == null) {
                        return;
                    }
                    // Cleared before refilling, so entries from earlier replies do not pile up; an
                    // empty dev_list leaves the list empty.
                    deviceList.clear();
                    for (int i = 0; i < devlist.length(); i++) {
                        JSONObject getJSONObject = devlist.getJSONObject(i);
                        Log.e("stone","camSensorDevice = "+getJSONObject.toString());
                        CamSensorDevice camSensorDevice = new CamSensorDevice();
                        // optString gives an empty string for a missing key, so these fields are
                        // never null.
                        camSensorDevice.setDev_addr(getJSONObject.optString("dev_addr"));
                        camSensorDevice.setDev_name(getJSONObject.optString("dev_name"));
                        // Unlike the optString reads, getInt throws when dev_type is missing or
                        // not numeric. That jumps to the catch with the list only partly rebuilt
                        // and the waiting dialog still shown.
                        camSensorDevice.setDev_type(getJSONObject.getInt("dev_type"));
                        camSensorDevice.setDisarm(getJSONObject.optString("disarm"));
                        camSensorDevice.setNormalopen(getJSONObject.optString("normalopen"));
                        deviceList.add(camSensorDevice);
                    }
                    // Reached only after every entry has parsed; a reply that fails partway leaves
                    // the dialog open.
                    dismissDialog(getString(R.string.please_wait));
                    mAlarmManagementAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the instance stored in onCreate.
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
    }

    /**
     * Adapter whose row count and items come from callData, with the position used as the item id.
     */
    class AlarmManagementAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;

        public AlarmManagementAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return callData !=null? callData.size():0;
        }

        @Override
        public Object getItem(int position) {
            return callData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            return view;
        }
    }
}
