/*
 * Lists the alarm sensors paired with the camera and lets the user rename, rearm or delete them
 * through the camera SDK. onCreate requests the list with getZigbeeList and registers a
 * DataCallbackListener. Each JSON reply is handled on the UI thread: a zigbee_list reply rebuilds
 * deviceList, and a zigbee_modify reply with an empty dev_name drops the deleted entry; then the
 * wait dialog is closed and the adapter redrawn. The row's edit icon opens
 * AlarmManagementPopupWindow and its delete icon sends the row's device with its name cleared;
 * both change the CamSensorDevice held in deviceList itself before calling modifySensorDevice.
 * onRestart asks for the list again, and onDestroy unregisters the listener.
 */
package com.telririo.ipcam.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.bean.CamSensorDevice;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAlarmManagementActivity extends ATActivityBase {
    /**
     * Shared by the reply handler, the adapter and the click handlers, all of which run on the UI
     * thread, so no locking is used.
     */
    private List<CamSensorDevice> deviceList=new ArrayList<>();

    private ListView mLvIpcamFriendList;
    private AlarmManagementAdapter mAlarmManagementAdapter;
    /**
     * Kept so that onDestroy can pass this same instance to removeDataCallbackListener.
     */
    private DataCallbackListener mDataCallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);

        MyTitleBar titlebar = (MyTitleBar) findViewById(R.id.titlebar);
        titlebar.setBarText("探头报警器管理");
        titlebar.setRightButtonImage(R.drawable.add_icon);
        // The add button opens ListAddAlarmActivity; coming back from it triggers onRestart, which
        // reloads the list.
        titlebar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(ListAlarmManagementActivity.this,ListAddAlarmActivity.class);
                startActivity(intent);
            }
        });

        mLvIpcamFriendList = (ListView) findViewById(R.id.lv_ipcam_friendlist);

        mAlarmManagementAdapter = new AlarmManagementAdapter(this);
        mLvIpcamFriendList.setAdapter(mAlarmManagementAdapter);

        // The reply handler closes this dialog after whichever reply arrives next, including one
        // that fails to parse or has an unknown monitor value.
        showLoadingDialogWithLis(getString(R.string.please_wait), new com.telririo.ipcam.inter.OnDismissListener() {
            @Override
            public void dialogDismiss() {
            }
        });
        ATCameraSDK.getInstance().getZigbeeList();

        // The listener is stored in the field inside the call, so the exact instance registered is
        // the one removed later.
        ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {
            @Override
            public void onReceivedData(final String received) {
                // Replies change deviceList and the adapter, so the handling is moved onto the UI
                // thread; runOnUiThread runs it at once if already there, otherwise it posts it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                Log.e("onReceivedData","ListAlarmManagementActivity = "+received);
                try {
                    JSONObject response=new JSONObject(received);
                    // optString gives an empty string when monitor is absent, so such a reply
                    // matches no case and only closes the dialog and redraws.
                    String monitor=response.optString("monitor");

                    switch (monitor){
                        case "zigbee_list":
                            // Each list reply replaces the whole list, so entries removed on the
                            // device side disappear here too. A failed reply (password_wrong)
                            // has no list and leaves it.
                            JSONArray dev_list=response.optJSONArray("dev_list");
                            if (dev_list == null) {
                                break;
                            }
                            deviceList.clear();
                            // Example: a dev_list of three entries whose middle dev_name is empty
                            // yields two rows, because unnamed entries are skipped.
                            for (int i=0;i<dev_list.length();i++){
                                JSONObject dev=dev_list.getJSONObject(i);
                                Log.e("stone","camSensorDevice = "+dev.toString());
                                if (!TextUtils.isEmpty(dev.optString("dev_name"))){
                                    CamSensorDevice camSensorDevice=new CamSensorDevice();
                                    camSensorDevice.setDev_addr(dev.optString("dev_addr"));
                                    camSensorDevice.setDev_name(dev.optString("dev_name"));
                                    // getInt throws if dev_type is missing or not numeric; the
                                    // catch then ends the loop, keeping the entries added so far,
                                    // and the dialog still closes.
                                    camSensorDevice.setDev_type(dev.getInt("dev_type"));
                                    camSensorDevice.setDisarm(dev.optString("disarm"));
                                    camSensorDevice.setNormalopen(dev.optString("normalopen"));
                                    deviceList.add(camSensorDevice);
                                }
                            }
                            break;
                        case "zigbee_modify":
                            // A modify reply with an empty name confirms a delete. The entry
                            // removed is the one of the same dev_type whose name the delete
                            // cleared.
                            if (TextUtils.isEmpty(response.optString("dev_name"))){
                                int dev_type=response.getInt("dev_type");
                                for (int i=0;i<deviceList.size();i++){
                                    // The delete click cleared the name on the object stored in
                                    // deviceList, so matching on dev_type plus an empty name finds
                                    // that object; only the first match is removed.
                                    if (deviceList.get(i).getDev_type()==dev_type && TextUtils.isEmpty(deviceList.get(i).getDev_name())){
                                        deviceList.remove(i);
                                        break;
                                    }
                                }
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog(getString(R.string.please_wait));
                // A modify reply that confirms an edit removes nothing, but this redraw shows the
                // new values, since the popup already wrote them into the listed object.
                mAlarmManagementAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ATCameraSDK.getInstance().getZigbeeList();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps the SDK from delivering replies to this destroyed
        // activity.
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
        super.onDestroy();
    }

    /**
     * Reads deviceList directly; getView builds a new row view on every call and wires its edit
     * and delete icons to the row's device.
     */
    class AlarmManagementAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;
        public AlarmManagementAdapter(Context context){
            this.context=context;
            this.inflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return deviceList != null ? deviceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=inflater.inflate(R.layout.item_lv_alarm_managment,parent,false);
            TextView tvName=(TextView) view.findViewById(R.id.tv_name);
            TextView tvDevName=(TextView) view.findViewById(R.id.tv_dev_name);
            ImageView ivAvatar=(ImageView) view.findViewById(R.id.iv_avatar);
            ImageView ivAdd=(ImageView) view.findViewById(R.id.iv_add);
            ImageView ivEdit=(ImageView) view.findViewById(R.id.iv_edit);
            ImageView ivDelete=(ImageView) view.findViewById(R.id.iv_delete);

            final CamSensorDevice camSensorDevice=deviceList.get(position);
            Log.e("stone","camSensorDevice = "+camSensorDevice.toString());

            // Sets the type icon and type label; a dev_type outside 160 to 167 leaves both views
            // as the layout defines them.
            setDevAvatarAndName(context,camSensorDevice.getDev_type(),ivAvatar,tvDevName);

            tvName.setText(camSensorDevice.getDev_name());
            ivAdd.setVisibility(View.GONE);
            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constructor shows the popup itself, centred over the list view, so no
                    // reference needs to be kept.
                    new AlarmManagementPopupWindow(ListAlarmManagementActivity.this,mLvIpcamFriendList,camSensorDevice);
                }
            });
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialogWithLis(getString(R.string.please_wait), new com.telririo.ipcam.inter.OnDismissListener() {
                        @Override
                        public void dialogDismiss() {
                        }
                    });
                    // The row keeps its old text until a reply triggers a redraw; the empty name
                    // is what the zigbee_modify handler later uses to find and remove this entry.
                    camSensorDevice.setDev_name("");
                    ATCameraSDK.getInstance().modifySensorDevice(camSensorDevice);
                }
            });
            return view;
        }
    }

    /**
     * Creating an instance inflates the popup layout, fills it from the device and shows it; all
     * display goes through mWindow, not through this object.
     */
    public static class AlarmManagementPopupWindow extends  PopupWindow{

        private final PopupWindow mWindow;
        private final Context mContext;

        public AlarmManagementPopupWindow(final Context context, View anchor, CamSensorDevice camSensorDevice){
            this.mContext=context;
            View alarmManagment= LayoutInflater.from(context).inflate(R.layout.pop_alarm_managment,null,false);
            // Full screen and focusable, so the name field can take keyboard input and the popup
            // receives the back key.
            mWindow=new PopupWindow(alarmManagment,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,true);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);

            // Fields are filled before showAtLocation, so the popup first appears with the
            // device's current values.
            init(alarmManagment,camSensorDevice);

            mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }

        private void init(View view, final CamSensorDevice camSensorDevice){
            FrameLayout flLayout=(FrameLayout) view.findViewById(R.id.fl_layout);
            LinearLayout llLayout=(LinearLayout) view.findViewById(R.id.ll_layout);
            ImageView ivAvatar=(ImageView) view.findViewById(R.id.iv_avatar);
            TextView tvName=(TextView) view.findViewById(R.id.tv_name);
            final EditText etDevName=(EditText) view.findViewById(R.id.et_dev_name);
            final RadioGroup rgDefense=(RadioGroup) view.findViewById(R.id.rg_defense);
            final RadioButton rbDecorate=(RadioButton) view.findViewById(R.id.rb_decorate);
            final RadioButton rbWithdraw=(RadioButton) view.findViewById(R.id.rb_withdraw);
            final RadioGroup rgSwitch=(RadioGroup) view.findViewById(R.id.rg_switch);
            final RadioButton rbSwitchOff=(RadioButton) view.findViewById(R.id.rb_switch_off);
            final RadioButton rbSwitchOn=(RadioButton) view.findViewById(R.id.rb_switch_on);
            Button btnCancel=(Button) view.findViewById(R.id.btn_cancel);
            Button btnConfirm=(Button) view.findViewById(R.id.btn_confirm);

            Log.e("stone","disarm = "+camSensorDevice.getDisarm()+";normalOpen = "+camSensorDevice.getNormalopen());

            setDevAvatarAndName(mContext,camSensorDevice.getDev_type(),ivAvatar,tvName);

            etDevName.setText(camSensorDevice.getDev_name());
            // An empty disarm hides the arm choice. The value "on" selects the withdraw button,
            // and any other value, such as "off", selects decorate, matching what confirm writes
            // back.
            if (!TextUtils.isEmpty(camSensorDevice.getDisarm())){//isDecorate
                rgDefense.setVisibility(View.VISIBLE);
                if (camSensorDevice.getDisarm().equals("on")){
                    rgDefense.check(R.id.rb_withdraw);
                }else {
                    rgDefense.check(R.id.rb_decorate);
                }
            }else {
                rgDefense.setVisibility(View.GONE);
            }
            // Same scheme for normalopen: empty hides the group, "on" selects switch-on, and any
            // other value selects switch-off.
            if (!TextUtils.isEmpty(camSensorDevice.getNormalopen())){//isNormalOpen
                rgSwitch.setVisibility(View.VISIBLE);
                if (camSensorDevice.getNormalopen().equals("on")){
                    rgSwitch.check(R.id.rb_switch_on);
                }else {
                    rgSwitch.check(R.id.rb_switch_off);
                }
            }else {
                rgSwitch.setVisibility(View.GONE);
            }

            // A tap on the outer frame dismisses the popup.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // This empty listener makes the inner panel consume taps, so touches inside it do not
            // reach the frame's dismiss listener.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String devName=etDevName.getText().toString();
                    // An empty name is refused here, with the popup left open; the delete icon is
                    // the path that sends an empty name.
                    if (TextUtils.isEmpty(devName)){
                        Toast.makeText(mContext,"请输入设备名字",Toast.LENGTH_SHORT).show();
                    }else {
                        ((ATActivityBase)mContext).showLoadingDialogWithLis(mContext.getString(R.string.please_wait), new com.telririo.ipcam.inter.OnDismissListener() {
                            @Override
                            public void dialogDismiss() {
                            }
                        });
                        camSensorDevice.setDev_name(devName);
                        // Only groups that were shown are written back, so a device that arrived
                        // with an empty disarm keeps it empty.
                        if (rgDefense.getVisibility()==View.VISIBLE){
                            if (rbDecorate.isChecked()){
                                camSensorDevice.setDisarm("off");
                            }else if (rbWithdraw.isChecked()){
                                camSensorDevice.setDisarm("on");
                            }
                        }
                        if (rgSwitch.getVisibility()==View.VISIBLE){
                            if (rbSwitchOn.isChecked()){
                                camSensorDevice.setNormalopen("on");
                            }else if (rbSwitchOff.isChecked()){
                                camSensorDevice.setNormalopen("off");
                            }
                        }
                        // The changed object is sent and the popup closes at once, without waiting
                        // for the reply.
                        ATCameraSDK.getInstance().modifySensorDevice(camSensorDevice);
                        mWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Static, so both the adapter and the static popup can use it; it maps the dev_type codes
     * handled here to an icon and a fixed label.
     */
    private static void setDevAvatarAndName(Context context,int devType,ImageView ivAvatar,TextView tvDevName){
        switch (devType){
            case 160://人体热释红外传感器
                Log.e("stone","人体热释红外传感器");
                ivAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_infrared));
                tvDevName.setText("人体热释红外传感器");
                break;
            case 161://门磁传感器
                Log.e("stone","门磁传感器");
                ivAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_door));
                tvDevName.setText("门磁传感器");
                break;
            case 162://烟雾传感器
                Log.e("stone","烟雾传感器");
                ivAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_smoke));
                tvDevName.setText("烟雾传感器");
                break;
            case 163://可燃气体传感器
                Log.e("stone","可燃气体传感器");
                ivAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_gas));
                tvDevName.setText("可燃气体传感器");
                break;
            case 164://一氧化碳传感器
                Log.e("stone","一氧化碳传感器");
                ivAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_monoxide));
                tvDevName.setText("一氧化碳传感器");
                break;
            case 165://温湿度传感器
                Log.e("stone", "温湿度传感器");
                ivAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_infrared));
                tvDevName.setText("温湿度传感器");
                break;
            case 166://水浸传感器
                Log.e("stone", "水浸传感器");
                ivAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_leakage));
                tvDevName.setText("水浸传感器");
                break;
            case 167://SOS紧急按钮
                Log.e("stone", "SOS紧急按钮");
                ivAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_help));
                tvDevName.setText("SOS紧急按钮");
                break;

        }
    }
}
