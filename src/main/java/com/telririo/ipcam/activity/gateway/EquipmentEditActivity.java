/*
 * Edits one gateway device's name, room and, for an infrared repeater, appliance type, then sends
 * the save or delete request to the gateway. onCreate reads the device bean and gateway address
 * from the intent, wires the views, then asks the gateway for its manager data. Replies arrive on
 * atSmarthomeBackCall, which stores the token and dynamic key, requests the room list, and reacts
 * to save and delete results. Saving and deleting pass the token and key from those replies, so
 * they rely on the gateway having answered first. Two popups with their own adapters write the
 * chosen room or type back into shared text views and mRoomPosition, which the save handler reads.
 */
package com.telririo.ipcam.activity.gateway;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.entity.RoomManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the SDK's reply listener in initData and unregisters in onDestroy, so
 * gateway replies reach atSmarthomeBackCall only between those two points.
 */
public class EquipmentEditActivity extends ATActivityBase implements IDataUpCallBack {

    /**
     * Request code for the unlock check; onActivityResult sends a delete only when this code comes
     * back with RESULT_OK.
     */
    private static final int ZIGBEE_UNLOCK_CODE = 10;
    /**
     * Rooms from the latest room_manager reply; the list is cleared and refilled on each reply and
     * is read by RoomListAdapter and the save handler.
     */
    private List<RoomManagerBean> mRoomData = new ArrayList<>();
    /**
     * Maps each appliance label shown in the type popup to the class type string sent to the
     * gateway for a repeater.
     */
    private Map<String, String> mInfraredData = new HashMap<>();
    /**
     * Same label-to-class mapping for sensor_sos devices; it holds a single entry.
     */
    private Map<String, String> mAlarmData = new HashMap<>();
    /**
     * Device being edited, taken from the "equipment" extra; startToInfraredLearn overwrites its
     * key and class type before passing it on.
     */
    private DeviceManagerBean mBean;
    private String mServerIp;
    private String mServerMac;
    /**
     * Set from gateway_manager or login_nopasswd replies; null until one of them is handled.
     */
    private String mToken;
    /**
     * Set from gateway_manager or get_dynamic_passwd replies; null until one of them is handled.
     */
    private String mDynamicKey;

    private MyTitleBar mTitleBar;
    private TextView mTvTab1;
    private TextView mTvTab2;
    private TextView mTvName;
    private TextView mTvState;
    /**
     * An ImageView that shows a delete icon; its click starts the unlock check that leads to
     * deletion.
     */
    private ImageView mTvSwitch;
    private TextView mTvType;
    private TextView mTvRoom;
    private TextView mTvLearn;
    private EditText mEtName;
    /**
     * The room popup currently shown; RoomListAdapter closes it through this field after a pick.
     */
    private RoomPopupWindow mScenePopupWindow;
    /**
     * Index into mRoomData of the selected room, set by a popup pick or by matching mTvRoom's text
     * in a room_manager reply; it starts at 0.
     */
    private int mRoomPosition;
    private ImageView mIvImage;
    private RelativeLayout mRlEffectMode;
    private CheckBox mCbInHome;
    private CheckBox mCbRemoval;
    private CheckBox mCbSleep;
    private CheckBox mCbOutHome;
    /**
     * The type popup currently shown; TypeListAdapter closes it through this field after a pick.
     */
    private TypePopupWindow mTypePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_edit);

        // initView dereferences mBean at once, so the intent must carry a DeviceManagerBean under
        // "equipment".
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("equipment");
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        // Views are wired before initData registers the listener, because reply handling reads and
        // writes mTvRoom, mEtName and mTvType.
        initView();
        initData();
    }

    private void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);

        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvState = (TextView) findViewById(R.id.tv_state);
        mTvSwitch = (ImageView) findViewById(R.id.iv_switch);
        findViewById(R.id.tv_edit).setVisibility(View.GONE);

        mTvType = (TextView) findViewById(R.id.tv_type);
        mTvRoom = (TextView) findViewById(R.id.tv_room);
        mEtName = (EditText) findViewById(R.id.et_name);

        mTvTab1 = (TextView) findViewById(R.id.tv_tab1);
        mTvTab2 = (TextView) findViewById(R.id.tv_tab2);

        mTvLearn = (TextView) findViewById(R.id.tv_learn);

        mRlEffectMode = (RelativeLayout) findViewById(R.id.rl_effect_mode);
        mCbInHome = (CheckBox) findViewById(R.id.cb_in_home);
        mCbOutHome = (CheckBox) findViewById(R.id.cb_out_home);
        mCbRemoval = (CheckBox) findViewById(R.id.cb_removal);
        mCbSleep = (CheckBox) findViewById(R.id.cb_sleep);

        // The effect-mode row stays visible only for sensor_sos devices.
        if (!mBean.getDev_class_type().equals("sensor_sos")) {
            mRlEffectMode.setVisibility(View.GONE);
        }

        // A repeater's save leads on to infrared learning instead of closing the screen, hence the
        // different button label.
        mTitleBar.setRightButtonText(mBean.getDev_class_type().equals("repeater")?"下一步":"保存");
        mTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                // Checks run in order type, room, name; the first one that fails shows a toast and
                // returns without sending anything.
                String type = mTvType.getText().toString();
                if (TextUtils.isEmpty(type)) {
                    showToast("请选择设备类型");
                    return;
                }
                String room = mTvRoom.getText().toString();
                // The mRoomData check blocks saving until a room_manager reply has filled the
                // list, since mRoomPosition indexes into it.
                if (TextUtils.isEmpty(room) || mRoomData.isEmpty()) {
                    showToast("请选择房间所属");
                    return;
                }
                String name = mEtName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast("设备名称不能为空");
                    return;
                }
                String devClassType ;
                // For repeater and sensor_sos the shown label is mapped back to a class type; for
                // example, picking the label stored for "tv" in mInfraredData sends "tv". A label
                // missing from the map gives null. Any other class sends the bean's own class
                // type.
                switch (mBean.getDev_class_type()) {
                    case "repeater":
                        devClassType = mInfraredData.get(mTvType.getText().toString());
                        break;
                    case "sensor_sos":
                        devClassType = mAlarmData.get(mTvType.getText().toString());
                        break;
                    default :
                        devClassType = mBean.getDev_class_type();
                        break;
                }

                // mToken and mDynamicKey are set only by gateway replies. mRoomPosition indexes
                // the room in mRoomData that mTvRoom shows.
                ATGatewaySDK.getInstance().setDeviceManager(mServerIp, mToken, mDynamicKey,
                        room, mRoomData.get(mRoomPosition).getRoom_class_type(),
                        name, mBean.getDev_mac_addr(), mBean.getDev_key(), mBean.getDev_uptype(),
                        devClassType, mBean.getDev_lock(), null, 0, null, 0);

            }
        });

            // Falls back to a placeholder label when the device has no name yet.
            mTvName.setText(TextUtils.isEmpty(mBean.getDevice_name()) ? "未编辑" : mBean.getDevice_name());

        // Only repeaters get an active drop-down; each tap builds a new TypePopupWindow, which
        // shows itself from its constructor.
        if (mBean.getDev_class_type().equals("repeater")) {
            mTvType.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pulldown_set), null);
            mTvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTypePopupWindow = new TypePopupWindow(EquipmentEditActivity.this);
                }
            });
        } else {
            // Other devices show a fixed type with a disabled arrow; getDevClassName also sets the
            // header image as a side effect.
            mTvType.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pulldown_off_set), null);
            mTvType.setText(getDevClassName(mBean.getDev_class_type()));
            mTvType.setTextColor(getResources().getColor(R.color.text_gray));
            // The learn link is hidden here and shown again below just for the five infrared
            // appliance classes.
            mTvLearn.setVisibility(View.GONE);
            switch (mBean.getDev_class_type()) {
                case "tv":
                case "aircondition":
                case "dvb":
                case "amplifier":
                case "dvd":
                    mTvLearn.setVisibility(View.VISIBLE);

                    mTvLearn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts learning with the device's current class and key;
                            // startToInfraredLearn then closes this screen.
                            startToInfraredLearn(mBean.getDev_class_type(), mBean.getDev_key());
                        }
                    });
                    break;
            }
        }

        // The pre-filled room text is later compared against each room name in the room_manager
        // reply to set mRoomPosition.
        if (!TextUtils.isEmpty(mBean.getRoom_name())) {
            mTvRoom.setText(mBean.getRoom_name());
        }

        if (!TextUtils.isEmpty(mBean.getDevice_name())) {
            mEtName.setText(mBean.getDevice_name());
        }

        mTvRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new popup that shows itself; the adapter reads mRoomData as it
                // is at that moment.
                mScenePopupWindow = new RoomPopupWindow(EquipmentEditActivity.this);
            }
        });

        mTvSwitch.setImageDrawable(getResources().getDrawable(R.drawable.delete_01_set));
        mTvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through ZigBeeUnlockActivity in "check" mode; the delete request
                // is sent from onActivityResult only if it returns RESULT_OK.
                Intent intent = new Intent(EquipmentEditActivity.this, ZigBeeUnlockActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("state","check");
                startActivityForResult(intent, ZIGBEE_UNLOCK_CODE);

            }
        });

        // Quick-name tabs: the first holds the class label, the second a fixed generic word, and a
        // tap copies the tab text into the name field. This getDevClassName call sets the same
        // header image again.
        mTvTab1.setText(getDevClassName(mBean.getDev_class_type()));
        mTvTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtName.setText(mTvTab1.getText());
            }
        });
        mTvTab2.setText("设备");
        mTvTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtName.setText(mTvTab2.getText());
            }
        });

    }

    private void initData() {
        // These labels equal the ones getDevClassName returns for the same classes, which lets the
        // save handler map a shown label back to its class type.
        mInfraredData.put("DVD", "dvd");
        mInfraredData.put("空调", "aircondition");
        mInfraredData.put("机顶盒", "dvb");
        mInfraredData.put("功放", "amplifier");
        mInfraredData.put("电视", "tv");
        mAlarmData.put("紧急求助传感器", "sensor_sos");

        // The gateway_manager reply to this request supplies the token and dynamic key that later
        // requests need.
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later replies from reaching this finished screen.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        // Only handle gateway responses while this screen is in front
        String topActivity = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
        // A reply dropped here leaves every field it would have set unchanged.
        if (!topActivity.equals(EquipmentEditActivity.class.getName())) {
            Log.e("stone","top is not EquipmentEditActivity");
        } else {
            Log.e("stone", "equipment edit msg_type = " + jsonObject.optString("msg_type") + ", cmd = " + jsonObject.optString("cmd"));
            // The reply is dispatched on msg_type first and then, independently, on cmd, so one
            // reply can act in both switches.
            switch (jsonObject.optString("msg_type")) {
                case "gateway_manager":
                    // optString yields an empty string for a missing key, so these fields become
                    // "" rather than null in that case.
                    mToken = jsonObject.optString("token");
                    mDynamicKey = jsonObject.optString("dynamic_key");
                    // With token and key in hand, the room list is requested next.
                    afterHasTokenKey();
                    break;
                case "room_manager":
                    try {
                        JSONArray rooms = jsonObject.optJSONArray("rooms");
                        // The room list is replaced wholesale. mRoomPosition then points at the
                        // room that mTvRoom shows.
                        mRoomData.clear();
                        // Worked example: if mTvRoom shows "Kitchen" and the reply lists Living
                        // then Kitchen, mRoomPosition becomes 1. If no name matches, mRoomPosition
                        // keeps its previous value; with duplicate names the last match wins.
                        for (int i = 0; i < rooms.length(); i++) {
                            RoomManagerBean bean = new RoomManagerBean();
                            JSONObject room = (JSONObject) rooms.get(i);
                            bean.setRoom_class_type(room.optString("room_class_type"));
                            bean.setRoom_name(room.optString("room_name"));
                            mRoomData.add(bean);
                            if (bean.getRoom_name().equals(mTvRoom.getText().toString())) {
                                mRoomPosition = i;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "device_new_manager":
                    // Reply to a delete sent as device_new_manager; success closes with RESULT_OK,
                    // while any other result leaves the screen as it is with no message.
                    if ("success".equals(jsonObject.optString("result"))) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break ;
                case "device_manager":
                    // Reply to a save, or to a delete of a device that has both a name and a room.
                    // Success reports RESULT_OK to the caller and closes, except for a repeater,
                    // which moves on to learning.
                    if ("success".equals(jsonObject.optString("result"))) {
                        showToast("处理成功");
                        setResult(RESULT_OK);
                        if (mBean.getDev_class_type().equals("repeater")) {
                            // For a repeater, the class type and dev_key come from the reply, not
                            // from mBean, and learning starts for that appliance, under the name
                            // and room just saved.
                            mBean.setDevice_name(mEtName.getText().toString());
                            mBean.setRoom_name(mTvRoom.getText().toString());
                            startToInfraredLearn(jsonObject.optString("dev_class_type"), jsonObject.optInt("dev_key"));
                        } else {
                            finish();
                        }
                    } else {
                        // Reason "same" marks a duplicate device name; any other failure gets a
                        // generic message.
                        if ("same".equals(jsonObject.optString("reason"))) {
                            showToast("设备名字重复");
                        } else {
                            showToast("处理失败");
                        }
                    }
                    break;

            }
            switch (jsonObject.optString("cmd")) {
                // The token and dynamic password arrive in separate replies in either order; each
                // branch calls prepareToLogin only if the other value is already present, so
                // whichever arrives second triggers the login.
                case "login_nopasswd":
                    mToken = jsonObject.optString("token");
                    if (!TextUtils.isEmpty(mDynamicKey)) {
                        ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                    }
                    break;
                case "get_dynamic_passwd":
                    mDynamicKey = jsonObject.optString("dynamic_passwd");
                    if (!TextUtils.isEmpty(mToken)) {
                        ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                    }
                    break;
                // set_dev_id gets the same follow-up as gateway_manager: a room refresh and
                // passing the token and key to the ZigBee setters.
                case "set_dev_id":

                    afterHasTokenKey();
                    break;
                case "send_msg":
                    break;
            }
        }
    }

    /**
     * Requests the room list and hands the current token and key to the SDK's ZigBee setters;
     * called after gateway_manager and set_dev_id replies.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().getRoomManager(mServerIp, mToken, mDynamicKey);
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);

    }

    /**
     * Picks the learning screen for the class type; an unknown class leaves intent null, and then
     * nothing happens and this screen stays open.
     */
    private void startToInfraredLearn(String classType, int devKey) {
        Intent intent = null ;
        switch (classType) {
            case "dvd":
                intent = new Intent(EquipmentEditActivity.this, DVDControlInfraredLearnActivity.class);
                break;
            case "aircondition":
                intent = new Intent(EquipmentEditActivity.this, AirConditionInfraredLearnActivity.class);
                break;
            case "dvb":
                intent = new Intent(EquipmentEditActivity.this, TVBoxControlInfraredLearnActivity.class);
                break;
            case "amplifier":
                intent = new Intent(EquipmentEditActivity.this, GFControlInfraredLearnActivity.class);
                break;
            case "tv":
                intent = new Intent(EquipmentEditActivity.this, TVControlInfraredLearnActivity.class);
                break;
        }
        if (intent != null){
            intent.putExtra("serverIp", mServerIp);
            intent.putExtra("serverMac", mServerMac);
            // The bean gets the new key and class before it is serialized into the extra, so the
            // learning screen also receives any name and room the device_manager branch stored.
            mBean.setDev_key(devKey);
            mBean.setDev_class_type(classType);
            intent.putExtra("bean", mBean);
            startActivity(intent);
            // Finishing here removes the edit screen from the back stack once learning starts.
            finish();
        }
    }

    /**
     * Returns the display label and, as a side effect, sets mIvImage; an unrecognized class
     * returns "UNKNOWN" and leaves the image unchanged.
     */
    public String getDevClassName(String devClassType) {
        String className = "UNKNOWN";
        switch (devClassType) {
            case "light":
                className = "智能灯泡";
                mIvImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_light_on));
                break;
            case "repeater":
                className = "红外转发器";
                mIvImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_repeater_on));
                break;
            case "dvd":
                className = "DVD";
                mIvImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_dvd_on));
                break;
            case "tv":
                className = "电视";
                mIvImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_tv_on));
                break;
            case "aircondition":
                className = "空调";
                mIvImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_aircondition_on));
                break;
            case "amplifier":
                className = "功放";
                mIvImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_amplifier_on));
                break;
            case "dvb":
                className = "机顶盒";
                mIvImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_dvb_on));
                break;
            case "sensor_sos":
                className = "紧急求助传感器";
                mIvImage.setImageDrawable(getResources().getDrawable(R.drawable.shezhi_anfangliandong));
                break;
        }
        return className;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The delete is sent as device_manager when the bean has both a name and a room, otherwise
        // as device_new_manager; each reply type is handled separately in atSmarthomeBackCall. It
        // uses whatever token and key are held at this moment.
        if (requestCode == ZIGBEE_UNLOCK_CODE && resultCode == RESULT_OK) {
            ATGatewaySDK.getInstance().deleteDeviceManager(mServerIp, mToken, mDynamicKey,
                    !TextUtils.isEmpty(mBean.getDevice_name()) && !TextUtils.isEmpty(mBean.getRoom_name())? "device_manager" : "device_new_manager"
                    , mBean.getDev_mac_addr(), mBean.getDev_net_addr(), mBean.getDev_key(), mBean.getDev_uptype());
        }
    }

    /**
     * Draws through the inner mWindow rather than itself; constructing it shows the popup at once,
     * centred over the title bar.
     */
    private class RoomPopupWindow extends PopupWindow {

        private final Context mContext;
        private PopupWindow mWindow;

        private RoomPopupWindow(Context context) {
            mContext = context ;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_linkage_scene, null, false);
            // Full-screen and focusable; ColorDrawable(0) is fully transparent, so only the
            // inflated layout is seen.
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            FrameLayout mFlLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            LinearLayout mLlLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
            ListView mLvList = (ListView) view.findViewById(R.id.lv_list);
            TextView mTvAdd = (TextView) view.findViewById(R.id.tv_add);

            // The adapter reads mRoomData live, so the list shows the rooms from the latest reply
            // and is empty if none has arrived.
            RoomListAdapter sceneListAdapter = new RoomListAdapter(mContext);
            mLvList.setAdapter(sceneListAdapter);

            // Tapping the full-screen backdrop closes the popup.
            mFlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });

            // Swallow clicks on the content so they don't reach the dismissing background
            mLlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // In this popup the add button only closes the window.
            mTvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
        }

        /**
         * Forwarded so that RoomListAdapter's call to mScenePopupWindow.dismiss() closes the inner
         * window that is actually visible.
         */
        @Override
        public void dismiss() {
            mWindow.dismiss();
        }
    }

    /**
     * Lists the rooms in mRoomData; each getView inflates a fresh row instead of reusing
     * convertView.
     */
    public class RoomListAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;

        public RoomListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mRoomData.size();
        }

        @Override
        public Object getItem(int position) {
            return mRoomData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = mInflater.inflate(R.layout.item_lv_smart_control_equipment_tab, parent, false);

            TextView tvTab = (TextView) view.findViewById(R.id.tv_tab);
            tvTab.setCompoundDrawables(null,null,null,null);

            final RoomManagerBean bean = (RoomManagerBean) getItem(position);
            tvTab.setText(bean.getRoom_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the index and the text together keeps mRoomPosition pointing at the
                    // room mTvRoom shows, which the save handler relies on.
                    mRoomPosition = position;
                    mTvRoom.setText(bean.getRoom_name());
                    mScenePopupWindow.dismiss();
                }
            });
            return view;
        }
    }

    /**
     * Items depend on the bean's class: five infrared labels for repeater, one alarm label for
     * sensor_sos, and none for any other class.
     */
    public class TypeListAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;

        public TypeListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            int count = 0 ;
            switch (mBean.getDev_class_type()) {
                case "repeater" :
                    count = mInfraredData.size();
                    break;
                case "sensor_sos" :
                    count = mAlarmData.size();
                    break;
            }
            return count;
        }

        /**
         * Walks the map's entry iterator up to position. HashMap order is unspecified but stays
         * the same while the map is unchanged, and only initData fills it, so a position maps to
         * the same entry on every call. Returns null for other classes or an out-of-range
         * position.
         */
        @Override
        public Map.Entry<String, String> getItem(int position) {
            switch (mBean.getDev_class_type()) {
                case "repeater" :
                    Set<Map.Entry<String, String>> infraredSet = mInfraredData.entrySet();
                    Iterator<Map.Entry<String, String>> infraredIterator = infraredSet.iterator();
                    for (int i = 0; i < mInfraredData.size(); i++) {
                        Map.Entry<String, String> entry = infraredIterator.next();
                        if (i == position) {
                            return entry ;
                        }
                    }
                    break;
                case "sensor_sos" :
                    Set<Map.Entry<String, String>> alardSet = mAlarmData.entrySet();
                    Iterator<Map.Entry<String, String>> alardIterator = alardSet.iterator();
                    for (int i = 0; i < mAlarmData.size(); i++) {
                        Map.Entry<String, String> entry = alardIterator.next();
                        if (i == position) {
                            return entry ;
                        }
                    }
                    break;

            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = mInflater.inflate(R.layout.item_lv_smart_control_equipment_tab, parent, false);
            final Map.Entry<String, String> item = getItem(position);
            TextView tvTab = (TextView) view.findViewById(R.id.tv_tab);
            tvTab.setCompoundDrawables(null,null,null,null);
            Log.e("stone", "item = "+item.getKey());
            tvTab.setText(item.getKey());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the label is stored; the save handler maps it back to a class type
                    // through the label maps.
                    mTvType.setText(item.getKey());
                    mTypePopupWindow.dismiss();
                }
            });
            return view;
        }
    }

    /**
     * Same structure as RoomPopupWindow but lists appliance types; it shows itself from its
     * constructor.
     */
    private class TypePopupWindow extends PopupWindow {

        private final Context mContext;
        private PopupWindow mWindow;

        private TypePopupWindow(Context context) {
            mContext = context ;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_linkage_scene, null, false);
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            FrameLayout mFlLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            LinearLayout mLlLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
            ListView mLvList = (ListView) view.findViewById(R.id.lv_list);
            TextView mTvAdd = (TextView) view.findViewById(R.id.tv_add);
            // The add button has no role when picking a type, so it is hidden.
            mTvAdd.setVisibility(View.GONE);
            TypeListAdapter sceneListAdapter = new TypeListAdapter(mContext);
            mLvList.setAdapter(sceneListAdapter);

            mFlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });

            // Swallow clicks on the content so they don't reach the dismissing background
            mLlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
        /**
         * Forwarded so that TypeListAdapter's call to mTypePopupWindow.dismiss() closes the
         * visible inner window.
         */
        @Override
        public void dismiss() {
            mWindow.dismiss();
        }
    }
}
