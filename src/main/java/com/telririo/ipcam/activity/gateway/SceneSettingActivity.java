/*
 * Edits one gateway scene: its name, one of eight icons, and an ordered list of device actions,
 * each with a delay. Creating, saving or deleting the scene goes through the shared ATGatewaySDK
 * singleton. Loading runs as a chain of replies that all arrive in atSmarthomeBackCall. The
 * gateway reply supplies the token and dynamic key, afterHasTokenKey then asks for rooms and, when
 * editing, the stored scene, and the room reply in turn asks for the device list. The activity
 * keeps the rooms, the devices grouped by room name, and the scene's action list in its own
 * fields. Two inner popups and three adapters read and change those fields directly.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.entity.RoomManagerBean;
import com.telririo.ipcam.entity.SceneAddedDevBean;
import com.telririo.ipcam.entity.SceneBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.HorizontalListView;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcam.views.PickerScrollView;
import com.telririo.ipcam.views.Pickers;
import com.telririo.ipcam.views.ScrollListView;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneSettingActivity extends ATActivityBase implements IDataUpCallBack {
    /**
     * Gateway address and MAC come from the launching intent; only the address is passed on to SDK
     * calls here.
     */
    private String mServerIp;
    private String mServerMac;
    /**
     * Token and dynamic key stay null until a gateway_manager reply arrives, or until the login
     * cmd replies refresh them; every room, device and scene request sends them.
     */
    private String mToken;
    private String mDynamicKey;
    private MyTitleBar mTitleBar;
    /**
     * Scene being edited, taken from the intent extra "data". Null means a new scene is being
     * created, and that choice drives the save, the delete visibility and whether the stored scene
     * is queried.
     */
    private SceneBean mBean;
    private EditText mEtSceneName;
    private HorizontalListView mHlvSceneImage;
    private ScrollListView mSlvEquipment;
    private TextView mTvAdd;
    private TextView mTvDelete;
    private SceneAddDevPopupWindow mSceneAddDevPopupWindow;
    private AddedEquipmentMorePopupWindow mAddedEquipmentMorePopupWindow;
    private SceneImageAdapter mSceneImageAdapter;
    private AddedEquipmentAdapter mAddedEquipmentAdapter;
    /**
     * Icons in a fixed order. The position in this list is the index that SceneImageAdapter maps
     * to and from scene_image names, so the order must match both switches.
     */
    private List<Drawable> mImageData = new ArrayList<>();
    private List<RoomManagerBean> mRoomData = new ArrayList<>();
    /**
     * Devices grouped by their room_name string. EquipmentAdapter looks them up with the room text
     * currently shown in the add dialog.
     */
    private Map<String,ArrayList<DeviceManagerBean>> mEquipmentData = new HashMap<>();
    /**
     * Actions in the scene, kept in dev_seq order. Each bean's dev_seq is expected to equal its
     * list position plus one, because the move, delete and popup-visibility code relies on that.
     */
    private ArrayList<SceneAddedDevBean> mAddedEquipmentData = new ArrayList<>();
    /**
     * Maps a dev_class_type to its action entries. Each entry is written as "label#command", and
     * the code splits it at the first '#'.
     */
    private Map<String,String[]> mActionList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent extras before initView and initData, because both of them check mBean.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_setting);
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mBean = (SceneBean) getIntent().getSerializableExtra("data");
        initView();
        initData();
    }

    public void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mEtSceneName = findViewById(R.id.et_scene_name);
        mHlvSceneImage = findViewById(R.id.hlv_scene_image);
        mSlvEquipment = findViewById(R.id.slv_equipment);
        mTvAdd = findViewById(R.id.tv_add);
        mTvDelete = findViewById(R.id.tv_delete);

        // Right title button acts as the save button; its click handler below sends either add or
        // modify.
        mTitleBar.setRightButtonText("保存");
        mSceneAddDevPopupWindow = new SceneAddDevPopupWindow(this);
        mAddedEquipmentMorePopupWindow = new AddedEquipmentMorePopupWindow(this);

        mTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                // An empty scene name only shows a toast, and nothing is sent to the gateway.
                String controlName = mEtSceneName.getText().toString();
                if(TextUtils.isEmpty(controlName)){
                    showToast("场景名称不能为空");
                }else{
                    JSONArray singles;
                    try {
                        // Takes the list's text form, which is built from each bean's toString,
                        // and parses it as a JSON array. If parsing fails, an empty array is sent
                        // instead of aborting the save.
                        singles = new JSONArray(mAddedEquipmentData.toString());
                    }catch (JSONException e){
                        e.printStackTrace();
                        singles = new JSONArray();
                    }
                    // Scene duration is the sum of all delays. For example, delays of 3, 0 and 5
                    // give 8. A non-empty list whose delays add up to 0 is sent as 1, while an
                    // empty list keeps 0.
                    int duration = 0;
                    if(mAddedEquipmentData.size() > 0){
                        for(SceneAddedDevBean bean : mAddedEquipmentData){
                            duration += bean.getInterTime();
                        }
                        if(duration == 0){
                            duration = 1;
                        }
                    }
                    if(mBean == null){
                        Log.e("stone","scene add");
                        // A new scene is identified only by its name; the icon is sent as the name
                        // string that getNowChoose maps the chosen index to.
                        ATGatewaySDK.getInstance().addSceneManager(mServerIp,mToken,mDynamicKey,controlName,mSceneImageAdapter.getNowChoose(),duration,singles);
                    }else{
                        Log.e("stone","scene modify = "+singles);
                        // Sends both the typed name and the stored control name, so the scene can
                        // be renamed while the gateway still finds the old record.
                        ATGatewaySDK.getInstance().modifySceneManager(mServerIp,mToken,mDynamicKey,controlName,mBean.getControl_name(),mSceneImageAdapter.getNowChoose(),duration,singles);
                    }
                }
            }
        });

        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null opens the dialog in add mode with every field cleared.
                mSceneAddDevPopupWindow.show(null);
            }
        });
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBean is only non-null here, because initData hides this button when no scene
                // was passed in.
                ATGatewaySDK.getInstance().deleteSceneManager(mServerIp,mToken,mDynamicKey,mBean.getControl_name());
            }
        });
    }

    public void initData() {
        mImageData.add(getResources().getDrawable(R.drawable.scene2_welcome));
        mImageData.add(getResources().getDrawable(R.drawable.scene2_sleep));
        mImageData.add(getResources().getDrawable(R.drawable.scene2_eat));
        mImageData.add(getResources().getDrawable(R.drawable.scene2_leave));
        mImageData.add(getResources().getDrawable(R.drawable.scene2_study));
        mImageData.add(getResources().getDrawable(R.drawable.scene2_cinema));
        mImageData.add(getResources().getDrawable(R.drawable.scene2_entertainment));
        mImageData.add(getResources().getDrawable(R.drawable.scene2_default));

        // Each action is written as "label#command". The text before '#' is what the user sees,
        // and the part after it is the command that gets stored and sent.
        String[] lightAction = new String[]{"开#on", "关#off"};
        String[] tvAction = new String[]{"开/关#on_off", "睡眠#sleep", "静音#mute"};
        String[] dvbAction = new String[]{"开/关#on_off", "静音#mute"};
        String[] airconditionAction = new String[]{"开#on", "关#off",
                "制冷#mode_cool", "制热#mode_hot", "除湿#mode_wet", "送风#mode_wind", "自动模式#mode_auto",
                "高风速#wind_speed_height", "中风速#wind_speed_middle", "低风速#wind_speed_low", "自动风速#wind_speed_auto",
                "左右扫风#wind_direction_horizontal", "上下扫风#wind_direction_vertical", "手动扫风#wind_direction_hand",
                "睡眠开#sleep_on", "睡眠关#sleep_off", "电辅热开#heat_on", "电辅热关#heat_off",
                "强力开#strong_on", "强力关#strong_off", "照明开#light_on", "照明关#light_off",
                "空清开#airclear_on", "空清关#airclear_off", "经济开#economic_on", "经济关#economic_off",
                "温度（请设置具体温度）#temperature"};//空调全部动作
        String[] dvdAction = new String[]{"开/关#on_off", "播放#play", "暂停#pause"};
        String[] amplifierAction = new String[]{"开/关#on_off","左声道#audioch_left","右声道#audioch_right"};
        // Keys must match dev_class_type values from the gateway. A device class not listed here
        // gets an empty action list and no label lookup.
        mActionList.put("light", lightAction);
        mActionList.put("tv", tvAction);
        mActionList.put("dvb", dvbAction);
        mActionList.put("aircondition", airconditionAction);
        mActionList.put("dvd", dvdAction);
        mActionList.put("amplifier", amplifierAction);

        mSceneImageAdapter = new SceneImageAdapter(this);
        mAddedEquipmentAdapter = new AddedEquipmentAdapter(this);
        mHlvSceneImage.setAdapter(mSceneImageAdapter);
        mSlvEquipment.setAdapter(mAddedEquipmentAdapter);

        // In create mode the delete button is hidden, which guarantees that its handler only runs
        // with a non-null mBean.
        if(mBean == null){
            mTvDelete.setVisibility(View.GONE);
        }else{
            mEtSceneName.setText(mBean.getControl_name());
            // Turns the stored icon name back into an index in mImageData. Any unknown name
            // selects index 7, the default icon, which mirrors the default branch of getNowChoose.
            switch (mBean.getScene_image()){
                case "welcome":
                    mSceneImageAdapter.setNowChoose(0);
                    break;
                case "sleep":
                    mSceneImageAdapter.setNowChoose(1);
                    break;
                case "eat":
                    mSceneImageAdapter.setNowChoose(2);
                    break;
                case "leave":
                    mSceneImageAdapter.setNowChoose(3);
                    break;
                case "study":
                    mSceneImageAdapter.setNowChoose(4);
                    break;
                case "cinema":
                    mSceneImageAdapter.setNowChoose(5);
                    break;
                case "entertainment":
                    mSceneImageAdapter.setNowChoose(6);
                    break;
                default:
                    mSceneImageAdapter.setNowChoose(7);
                    break;
            }
            mSceneImageAdapter.notifyDataSetChanged();
        }

        // The dialog stays up until the first reply reaches atSmarthomeBackCall.
        showLoadingDialogNotDismiss("加载中");
        // Starts the reply chain. The listener is added right after the request and removed again
        // in onDestroy.
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        // Every reply closes the loading dialog, whatever its type, even one this method ignores.
        dismissDialog("加载中");
        Log.e("stone","scene setting back call json = "+jsonObject);
        JSONArray devices;
        JSONArray rooms;
        // Replies are dispatched twice: first on msg_type for data, then on cmd for login events.
        // A single reply can match both switches.
        switch (jsonObject.optString("msg_type")){
            case "gateway_manager":
                mToken = jsonObject.optString("token");
                mDynamicKey = jsonObject.optString("dynamic_key");
                // Only after the token and key are known can the room, scene and device requests
                // be built.
                afterHasTokenKey();
                break;
            case "room_manager":
                try {
                    rooms = jsonObject.optJSONArray("rooms");
                    // The room list is replaced rather than merged, so a repeated reply does not
                    // create duplicate rooms.
                    mRoomData.clear();
                    for(int i=0; i<rooms.length(); i++){
                        RoomManagerBean bean = new RoomManagerBean();
                        JSONObject room = (JSONObject) rooms.get(i);
                        bean.setRoom_class_type(room.optString("room_class_type"));
                        bean.setRoom_name(room.optString("room_name"));
                        mRoomData.add(bean);
                    }
                    // Devices are requested only after the rooms have parsed, so rooms are already
                    // present when the device map fills.
                    ATGatewaySDK.getInstance().getDeviceManager(mServerIp,mToken,mDynamicKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "device_manager":
                try {
                    devices = jsonObject.optJSONArray("devices");
                    // The map is rebuilt from scratch on each reply.
                    mEquipmentData.clear();
                    for(int i=0; i<devices.length(); i++){
                        JSONObject device = (JSONObject) devices.get(i);
                        // Devices with an empty device_name are skipped entirely, so they never
                        // appear in the add dialog.
                        if(!TextUtils.isEmpty(device.optString("device_name"))){
                            DeviceManagerBean deviceManagerBean = new DeviceManagerBean();
                            deviceManagerBean.setCommand(device.optString("command"));
                            deviceManagerBean.setDev_class_type(device.optString("dev_class_type"));
                            deviceManagerBean.setDev_key(device.optInt("dev_key"));
                            deviceManagerBean.setDev_lock(device.optInt("dev_lock"));
                            deviceManagerBean.setDev_mac_addr(device.optString("dev_mac_addr"));
                            deviceManagerBean.setDev_net_addr(device.optString("dev_net_addr"));
                            deviceManagerBean.setDev_uptype(device.optInt("dev_uptype"));
                            deviceManagerBean.setDevice_name(device.optString("device_name"));
                            deviceManagerBean.setFrom_account(device.optString("from_account"));
                            deviceManagerBean.setFrom_role(device.optString("from_role"));
                            deviceManagerBean.setHomekit(device.optInt("homekit"));
                            deviceManagerBean.setRoom_class_type(device.optString("room_class_type"));
                            deviceManagerBean.setRoom_name(device.optString("room_name"));
                            deviceManagerBean.setTime(device.optString("time"));
                            JSONObject devState = device.optJSONObject("dev_state");
                            DeviceManagerBean.DevStateBean devStateBean = null;
                            // A missing dev_state object leaves the bean's state null.
                            if(devState != null){
                                devStateBean = new DeviceManagerBean.DevStateBean();
                                devStateBean.setPower(devState.optString("power"));
                                devStateBean.setValue(devState.optInt("value"));
                            }
                            deviceManagerBean.setDev_state(devStateBean);
                            // Groups devices under their room_name. The first device of a room
                            // creates the list, and put stores the same list again for later
                            // devices.
                            ArrayList<DeviceManagerBean> value = mEquipmentData.get(deviceManagerBean.getRoom_name());
                            if(value == null){
                                value = new ArrayList<>();
                            }
                            value.add(deviceManagerBean);
                            mEquipmentData.put(deviceManagerBean.getRoom_name(),value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "combination_control_manager":
                switch (jsonObject.optString("command")){
                    case "query":
                        JSONArray singles = jsonObject.optJSONArray("singles");
                        // An empty or missing singles array leaves the current list untouched and
                        // does not refresh the view.
                        if(singles != null && singles.length() != 0){
                            // A new list object replaces the old one. The adapters read the field
                            // each time, so they pick up the new list.
                            mAddedEquipmentData = new ArrayList<>();
                            for(int i=0; i<singles.length(); i++){
                                JSONObject single = singles.optJSONObject(i);
                                Log.e("single","single = "+single);
                                // Parsing stops at the first null or key-less entry, and nothing
                                // after it is read.
                                if(single != null && single.keys() != null && single.keys().hasNext()){//遇到空项则停止解析
                                    SceneAddedDevBean bean = new SceneAddedDevBean();
                                    bean.setDevKey(single.optInt("dev_key"));
                                    bean.setDevUptype(single.optInt("dev_uptype"));
                                    bean.setDevMacAddr(single.optString("dev_mac_addr"));
                                    bean.setDevSeq(single.optInt("dev_seq"));
                                    bean.setInterTime(single.optInt("inter_time"));
                                    bean.setFuncValue(single.optJSONObject("func_value"));
                                    bean.setFuncCommandType(single.optString("func_command"));
                                    // Finds the label for the stored command by matching the text
                                    // after '#'. For example, class "tv" with func_command "mute"
                                    // matches "静音#mute" and sets the label to 静音. For an unknown
                                    // class or command, the label stays unset.
                                    String[] devAction = mActionList.get(single.optString("dev_class_type"));
                                    //未知设备类型时没有动作列表
                                    if(devAction != null){
                                        for(String action : devAction){
                                            int index = action.indexOf('#');
                                            if(single.optString("func_command").equals(action.substring(index+1))){
                                                bean.setFuncCommandName(action.substring(0, index));
                                                break;
                                            }
                                        }
                                    }
                                    bean.setRoomName(single.optString("room_name"));
                                    bean.setDeviceName(single.optString("device_name"));
                                    bean.setDeviceType(single.optString("dev_class_type"));
                                    Log.e("stone", "query bean  = " + bean);
                                    mAddedEquipmentData.add(bean);
                                    // The list is re-sorted by dev_seq after every add, so once
                                    // the loop ends it is in ascending seq order, which is what
                                    // the up/down buttons expect.
                                    Collections.sort(mAddedEquipmentData, new Comparator<SceneAddedDevBean>() {
                                        @Override
                                        public int compare(SceneAddedDevBean bean1, SceneAddedDevBean bean2) {
                                            return bean1.getDevSeq() < bean2.getDevSeq() ? -1 : (bean1.getDevSeq() == bean2.getDevSeq() ? 0 : 1);
                                        }
                                    });
                                }else{
                                    break;
                                }
                            }
                            mAddedEquipmentAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "modify":
                        showToast("修改成功");
                        // A successful add, modify or delete returns RESULT_OK to the caller and
                        // closes the activity.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case "add":
                        showToast("添加成功");
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case "delete":
                        showToast("删除成功");
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                break;
        }
        //token或key更新时重新登录
        switch (jsonObject.optString("cmd")) {
            // The token and key can arrive in either order. Login is prepared only once both are
            // non-empty, whichever reply comes second.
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
            case "set_dev_id":
                // This reply restarts the room and scene loading with the current token and key.
                afterHasTokenKey();
                break;
            case "send_msg":
                break;
        }
    }

    /**
     * Shows the loading dialog again, because the replies below will close it. The scene is
     * queried only in edit mode. The token and key are also passed to the SDK's ZigBee setters.
     */
    private void afterHasTokenKey(){
        showLoadingDialogNotDismiss("加载中");
        ATGatewaySDK.getInstance().getRoomManager(mServerIp,mToken,mDynamicKey);
        if(mBean != null){
            ATGatewaySDK.getInstance().getSceneManager(mServerIp,mToken,mDynamicKey,mBean.getControl_name());
        }
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }

    @Override
    protected void onDestroy() {
        // Removes the callback from the singleton SDK before the base teardown, so replies stop
        // reaching this finished activity.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
        super.onDestroy();
    }

    /**
     * Horizontal strip of scene icons. Exactly one index, mNowChoose, is highlighted, and tapping
     * an icon moves the highlight there.
     */
    class SceneImageAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;
        private int mNowChoose = 0;

        public SceneImageAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Turns the chosen index into the name sent to the gateway: 0 gives "welcome", 6 gives
         * "entertainment", and 7 or any other value gives "default".
         */
        public String getNowChoose(){
            String s;
            switch (mNowChoose) {
                case 0:
                    s = "welcome";
                    break;
                case 1:
                    s = "sleep";
                    break;
                case 2:
                    s = "eat";
                    break;
                case 3:
                    s = "leave";
                    break;
                case 4:
                    s = "study";
                    break;
                case 5:
                    s = "cinema";
                    break;
                case 6:
                    s = "entertainment";
                    break;
                default:
                    s = "default";
                    break;
            }
            return s;
        }

        public void setNowChoose(int nowChoose){
            mNowChoose = nowChoose;
        }

        @Override
        public int getCount() {
            return mImageData != null ? mImageData.size() : 0;
        }

        @Override
        public Object getItem(final int position) {
            return mImageData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position and the recycled view is ignored, so
            // click listeners never carry over stale positions.
            View view = mInflater.inflate(R.layout.item_lv_scene_image,null);

            ImageView ivSceneImage = view.findViewById(R.id.iv_scene_image);
            ivSceneImage.setImageDrawable(mImageData.get(position));
            // The selection frame is set or cleared on every bind, which keeps exactly one icon
            // framed.
            if(position == mNowChoose){
                ivSceneImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));
            }else{
                ivSceneImage.setBackgroundDrawable(null);
            }
            ivSceneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped position and redraws the strip, so the frame moves to it;
                    // the chosen name is only read when the scene is saved.
                    mNowChoose = position;
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Shows the scene's actions from mAddedEquipmentData in list order, each with its seq number,
     * icon, "room | device" name, action and delay.
     */
    class AddedEquipmentAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;

        public AddedEquipmentAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mAddedEquipmentData.size();
        }

        @Override
        public SceneAddedDevBean getItem(final int position) {
            return mAddedEquipmentData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_lv_equipment,null);

            TextView tvNumber = view.findViewById(R.id.tv_number);
            ImageView ivEquipmentImage = view.findViewById(R.id.iv_equipment_image);
            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvState = view.findViewById(R.id.tv_state);
            TextView tvTime = view.findViewById(R.id.tv_time);
            final ImageView ivMore = view.findViewById(R.id.iv_more);
            final SceneAddedDevBean data = getItem(position);

            tvNumber.setText(String.valueOf(data.getDevSeq()));
            setEquipmentImage(ivEquipmentImage,data.getDeviceType());
            tvName.setText(data.getRoomName()+" | "+data.getDeviceName());
            // For the temperature command the row shows the number stored in func_value instead of
            // the generic label.
            if("temperature".equals(data.getFuncCommandType())){
                tvState.setText("温度（"+data.getFuncValue().optString("temperature")+"）");
            }else{
                tvState.setText(data.getFuncCommandName());
            }
            // The delay is shown in seconds with an "s" suffix, for example 5 becomes "5s".
            tvTime.setText(data.getInterTime()+"s");
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//弹出该项的更多操作
                    // The popup is anchored to this row's "more" icon and is given this row's
                    // bean, which its edit, delete and move buttons act on.
                    mAddedEquipmentMorePopupWindow.show(ivMore,data);
                }
            });
            return view;
        }

        /**
         * Icons exist for the six classes in mActionList. Any other class leaves the layout's
         * default image.
         */
        private void setEquipmentImage(ImageView ivEquipmentImage,String deviceType){
            switch (deviceType){
                case "light":
                    ivEquipmentImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_light_on));
                    break;
                case "dvd":
                    ivEquipmentImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_dvd_on));
                    break;
                case "aircondition":
                    ivEquipmentImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_aircondition_on));
                    break;
                case "dvb":
                    ivEquipmentImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_dvb_on));
                    break;
                case "amplifier":
                    ivEquipmentImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_amplifier_on));
                    break;
                case "tv":
                    ivEquipmentImage.setImageDrawable(getResources().getDrawable(R.drawable.shebei_tv_on));
                    break;
            }
        }

        /**
         * Maps a command to its display text. The temperature case reads the value from funcValue,
         * which must then be non-null.
         */
        private void setDevState(TextView tvState, String funcCommand, JSONObject funcValue){
            switch (funcCommand){
                case "on":
                    tvState.setText("开");
                    break;
                case "off":
                    tvState.setText("关");
                    break;
                case "on_off":
                    tvState.setText("开/关");
                    break;
                case "sleep":
                    tvState.setText("睡眠");
                    break;
                case "mute":
                    tvState.setText("静音");
                    break;
                case "play":
                    tvState.setText("播放");
                    break;
                case "pause":
                    tvState.setText("暂停");
                    break;
                case "audioch_left":
                    tvState.setText("左声道");
                    break;
                case "audioch_right":
                    tvState.setText("右声道");
                    break;
                case "mode_cool":
                    tvState.setText("制冷");
                    break;
                case "mode_hot":
                    tvState.setText("制热");
                    break;
                case "mode_wet":
                    tvState.setText("除湿");
                    break;
                case "mode_wind":
                    tvState.setText("送风");
                    break;
                case "mode_auto":
                    tvState.setText("自动模式");
                    break;
                case "wind_speed_height":
                    tvState.setText("高风速");
                    break;
                case "wind_speed_middle":
                    tvState.setText("中风速");
                    break;
                case "wind_speed_low":
                    tvState.setText("低风速");
                    break;
                case "wind_speed_auto":
                    tvState.setText("自动风速");
                    break;
                case "wind_direction_horizontal":
                    tvState.setText("左右扫风");
                    break;
                case "strong_on":
                    tvState.setText("强力开");
                    break;
                case "strong_off":
                    tvState.setText("强力关");
                    break;
                case "light_on":
                    tvState.setText("照明开");
                    break;
                case "light_off":
                    tvState.setText("照明关");
                    break;
                case "airclear_on":
                    tvState.setText("空清开");
                    break;
                case "airclear_off":
                    tvState.setText("空清关");
                    break;
                case "economic_on":
                    tvState.setText("经济开");
                    break;
                case "economic_off":
                    tvState.setText("经济关");
                    break;
                case "temperature":
                    tvState.setText("温度（"+funcValue.optString("temperature")+"）");
                    break;
            }
        }
    }

    /**
     * Small menu for one action row. It offers edit, delete, move up and move down for the bean
     * passed to show.
     */
    class AddedEquipmentMorePopupWindow extends PopupWindow {
        private final Context mContext;
        private PopupWindow mWindow;

        private SceneAddedDevBean mItemJson;
        private TextView mTvUp;
        private TextView mTvDown;
        private View mVDiv1;
        private View mVDiv2;
        public AddedEquipmentMorePopupWindow(Context context) {
            this.mContext = context;
            View contentView = LayoutInflater.from(this.mContext).inflate(R.layout.pop_added_dev_more, null, false);
            // Sized to its content and focusable; the transparent background is set so that
            // outside touches dismiss it.
            this.mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
        }

        private void init(View view){
            TextView tvEdit = view.findViewById(R.id.tv_edit);
            TextView tvDelete = view.findViewById(R.id.tv_delete);
            mTvUp = view.findViewById(R.id.tv_up);
            mTvDown = view.findViewById(R.id.tv_down);
            mVDiv1 = view.findViewById(R.id.v_div1);
            mVDiv2 = view.findViewById(R.id.v_div2);

            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add dialog in edit mode on the same bean object, so changes made
                    // there apply to the list entry itself.
                    mSceneAddDevPopupWindow.show(mItemJson);
                    mWindow.dismiss();
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lowers the seq of every later entry by one before removing this one, so the
                    // seqs stay 1..n. For example, deleting seq 2 from seqs 1,2,3,4 leaves 1,2,3.
                    if(mAddedEquipmentData.size() > 1){
                        int index = mAddedEquipmentData.indexOf(mItemJson);
                        for(int i = index+1; i < mAddedEquipmentData.size(); i++){
                            SceneAddedDevBean bean = mAddedEquipmentData.get(i);
                            bean.setDevSeq(bean.getDevSeq() - 1);
                        }
                    }
                    mAddedEquipmentData.remove(mItemJson);
                    mAddedEquipmentAdapter.notifyDataSetChanged();
                    mWindow.dismiss();
                }
            });
            mTvUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps this entry with the one above it and fixes both seqs. For example,
                    // moving C up in [A1,B2,C3] gives index 2, sets B to 3 and C to 2, and then B
                    // is removed and reinserted at 2, producing [A,C,B].
                    int index = mAddedEquipmentData.indexOf(mItemJson);

                    // Needs an index of at least 1; show hides this button when the seq is 1.
                    SceneAddedDevBean upBean = mAddedEquipmentData.get(index-1);
                    upBean.setDevSeq(index+1);
                    mItemJson.setDevSeq(index);
                    mAddedEquipmentData.remove(upBean);
                    mAddedEquipmentData.add(index,upBean);
                    mAddedEquipmentAdapter.notifyDataSetChanged();
                    mWindow.dismiss();
                }
            });
            mTvDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps this entry with the one below it. For example, moving A down in
                    // [A1,B2,C3] gives index 0, sets B to 1 and A to 2, and then B is removed and
                    // reinserted at 0, producing [B,A,C].
                    int index = mAddedEquipmentData.indexOf(mItemJson);

                    // Needs a following entry; show hides this button when the seq equals the list
                    // size.
                    SceneAddedDevBean upBean = mAddedEquipmentData.get(index+1);
                    upBean.setDevSeq(index+1);
                    mItemJson.setDevSeq(index+2);
                    mAddedEquipmentData.remove(upBean);
                    mAddedEquipmentData.add(index,upBean);
                    mAddedEquipmentAdapter.notifyDataSetChanged();
                    mWindow.dismiss();
                }
            });
        }

        public void show(View view, SceneAddedDevBean itemJson){
            mItemJson = itemJson;
            // All four controls are first made visible again, because the popup is reused and a
            // previous row may have hidden some of them.
            mTvUp.setVisibility(View.VISIBLE);
            mVDiv1.setVisibility(View.VISIBLE);
            mTvDown.setVisibility(View.VISIBLE);
            mVDiv2.setVisibility(View.VISIBLE);
            // Uses dev_seq, not the list position, to decide the first and last row, so it depends
            // on seq equaling position plus one.
            if(itemJson.getDevSeq() == 1){
                mTvUp.setVisibility(View.GONE);
                mVDiv1.setVisibility(View.GONE);
            }
            if(itemJson.getDevSeq() == mAddedEquipmentData.size()){
                mTvDown.setVisibility(View.GONE);
                mVDiv2.setVisibility(View.GONE);
            }

            // Measures the content with unspecified sizes so its width and height are known before
            // it is shown.
            mWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The negative offsets place the menu to the left of the anchor icon, raised by half
            // its own height.
            mWindow.showAsDropDown(view,-mWindow.getContentView().getMeasuredWidth(),-mWindow.getContentView().getMeasuredHeight()/2);
        }
    }

    /**
     * Full-screen dialog for choosing a room, a device, an action, a delay and an optional
     * temperature. It either edits the bean passed to show or appends a new bean to the scene
     * list.
     */
    class SceneAddDevPopupWindow extends PopupWindow implements View.OnClickListener {
        private final Context mContext;
        private PopupWindow mWindow;

        private SceneAddedDevBean mItemJson;
        private LinearLayout mLlDev;
        private TextView mTvRoom;
        private TextView mTvDev;
        private LinearLayout mLlAction;
        private TextView mTvAction;
        private PickerScrollView mPsvWheel;
        private LinearLayout mLlDevList;
        private ListView mLvRoom;
        private ListView mLvEquipment;
        private TextView mTvTemperature;
        private SeekBar mSbTemperature;
        private ListView mLvAction;
        private Button mBtnAdd;
        private Button mBtnCancel;
        private RoomAdapter mRoomAdapter;
        private EquipmentAdapter mEquipmentAdapter;
        private ActionAdapter mActionAdapter;
        private List<Pickers> mPickersList = new ArrayList<>();
        private String mNowDevClass;
        private DeviceManagerBean mNowDevManager;

        public SceneAddDevPopupWindow(Context context) {
            this.mContext = context;
            View contentView = LayoutInflater.from(this.mContext).inflate(R.layout.pop_scene_add_dev, null, false);
            this.mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            // The delay wheel has 60 entries built from 0 to 59, so a stored delay must fall in
            // that range.
            for(int i = 0; i<60; i++){
                mPickersList.add(new Pickers(i,String.valueOf(i)));
            }
            init(contentView);
        }

        private void init(View contentView){
            mLlDev = contentView.findViewById(R.id.ll_dev);
            mTvRoom = contentView.findViewById(R.id.tv_room);
            mTvDev = contentView.findViewById(R.id.tv_dev);
            mLlAction = contentView.findViewById(R.id.ll_action);
            mTvAction = contentView.findViewById(R.id.tv_action);
            mPsvWheel = contentView.findViewById(R.id.psv_wheel);
            mLlDevList = contentView.findViewById(R.id.ll_dev_list);
            mLvRoom = contentView.findViewById(R.id.lv_room);
            mLvEquipment = contentView.findViewById(R.id.lv_equipment);
            mTvTemperature = contentView.findViewById(R.id.tv_temperature);
            mSbTemperature = contentView.findViewById(R.id.sb_temperature);
            mLvAction = contentView.findViewById(R.id.lv_action);
            mBtnAdd = contentView.findViewById(R.id.btn_add);
            mBtnCancel = contentView.findViewById(R.id.btn_cancel);
            View flLayout = contentView.findViewById(R.id.fl_layout);
            View llLayout = contentView.findViewById(R.id.ll_layout);

            flLayout.setOnClickListener(this);
            llLayout.setOnClickListener(this);
            mLlDev.setOnClickListener(this);
            mLlAction.setOnClickListener(this);
            mLlDevList.setOnClickListener(this);
            mPsvWheel.setOnClickListener(this);
            mBtnAdd.setOnClickListener(this);
            mBtnCancel.setOnClickListener(this);
            mSbTemperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The slider's progress is offset by 16 to give the temperature. For example,
                    // a progress of 10 is shown as 26.
                    mTvTemperature.setText("温度（" + String.valueOf(progress + 16) +"）");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mRoomAdapter = new RoomAdapter(this.mContext);
            mEquipmentAdapter = new EquipmentAdapter(this.mContext);
            mActionAdapter = new ActionAdapter(this.mContext);
            mLvRoom.setAdapter(mRoomAdapter);
            mLvEquipment.setAdapter(mEquipmentAdapter);
            mLvAction.setAdapter(mActionAdapter);

            mPsvWheel.setData(mPickersList);
            mPsvWheel.setSelected(0);
        }

        /**
         * Each call resets mNowDevManager, so while editing, the device identity fields change
         * only if a device is tapped again.
         */
        public void show(SceneAddedDevBean itemJson) {
            mItemJson = itemJson;
            mNowDevManager = null;
            // Add mode clears the room, device, class and action text, so btn_add's empty-text
            // checks force a fresh choice of each.
            if(itemJson == null){
                mTvRoom.setText("");
                mTvDev.setText("");
                mNowDevClass = "";
                mTvAction.setText("");
                mPsvWheel.setSelected(0);
                mTvTemperature.setVisibility(View.INVISIBLE);
                mSbTemperature.setVisibility(View.INVISIBLE);
            }else{
                mTvRoom.setText(itemJson.getRoomName());
                mTvDev.setText(itemJson.getDeviceName());
                mNowDevClass = itemJson.getDeviceType();
                // Loads the stored command into the action adapter, which lets a save without
                // tapping an action keep the old command.
                mActionAdapter.mDevClass = itemJson.getFuncCommandType();
                mTvAction.setText(itemJson.getFuncCommandName());
                mPsvWheel.setSelected(itemJson.getInterTime());
                if("温度（请设置具体温度）".equals(itemJson.getFuncCommandName())){
                    mTvTemperature.setVisibility(View.VISIBLE);
                    mSbTemperature.setVisibility(View.VISIBLE);
                    // Undoes the +16 offset on the stored value. For example, 26 puts the slider
                    // at 10.
                    mSbTemperature.setProgress(itemJson.getFuncValue().optInt("temperature")-16);
                }else{
                    mTvTemperature.setVisibility(View.INVISIBLE);
                    mSbTemperature.setVisibility(View.INVISIBLE);
                }
            }
            // The lists are redrawn so the highlighted room, device and action match the fields
            // just set.
            mRoomAdapter.notifyDataSetChanged();
            mEquipmentAdapter.notifyDataSetChanged();
            mActionAdapter.notifyDataSetChanged();
            mWindow.showAtLocation(mTitleBar,Gravity.CENTER,0,0);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The device list and the action list are never open together: opening one hides
                // the other, and tapping the same header again toggles it.
                case R.id.ll_dev:
                    mLvAction.setVisibility(View.INVISIBLE);
                    if(mLlDevList.getVisibility() == View.INVISIBLE){
                        mLlDevList.setVisibility(View.VISIBLE);
                    }else{
                        mLlDevList.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.ll_action:
                    mLlDevList.setVisibility(View.INVISIBLE);
                    if(mLvAction.getVisibility() == View.INVISIBLE){
                        mLvAction.setVisibility(View.VISIBLE);
                    }else{
                        mLvAction.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.fl_layout:
                    mWindow.dismiss();
                    break;
                case R.id.ll_layout:
                    mLlDevList.setVisibility(View.INVISIBLE);
                    mLvAction.setVisibility(View.INVISIBLE);
                    break;
                // Consumes taps on the device list area so they do not fall through to the closing
                // background.
                case R.id.ll_dev_list:
                    break;
                case R.id.psv_wheel:
                    mLlDevList.setVisibility(View.INVISIBLE);
                    mLvAction.setVisibility(View.INVISIBLE);
                    break;
                case R.id.btn_cancel:
                    mWindow.dismiss();
                    break;
                case R.id.btn_add:
                    // Checks are done in order and stop at the first empty field: room, then
                    // device, then action.
                    if(TextUtils.isEmpty(mTvRoom.getText().toString())){
                        showToast("请选择房间");
                    }else if(TextUtils.isEmpty(mTvDev.getText().toString())){
                        showToast("请选择设备");
                    }else if(TextUtils.isEmpty(mTvAction.getText().toString())){
                        showToast("请选择动作");
                    }else{
                        // Editing keeps the bean's seq. MAC address, uptype and key change only
                        // when a device is picked in this dialog.
                        if(mItemJson != null){
                            if(mNowDevManager != null){
                                mItemJson.setDevMacAddr(mNowDevManager.getDev_mac_addr());
                                mItemJson.setDevUptype(mNowDevManager.getDev_uptype());
                                mItemJson.setDevKey(mNowDevManager.getDev_key());
                            }
                            mItemJson.setDeviceName(mTvDev.getText().toString());
                            mItemJson.setDeviceType(mNowDevClass);
                            mItemJson.setRoomName(mTvRoom.getText().toString());
                            mItemJson.setFuncCommandName(mTvAction.getText().toString());
                            // The command comes from the action tapped in the action list, or the
                            // stored command if none was tapped.
                            mItemJson.setFuncCommandType(mActionAdapter.getDevClass());
                            mItemJson.setInterTime(mPsvWheel.getSelectedItem().getShowId());
                            try {
                                JSONObject funcValue = new JSONObject();
                                // Func_value holds the slider temperature for the temperature
                                // command. Every other command gets a value of 0.
                                if("temperature".equals(mActionAdapter.getDevClass())){
                                    funcValue.put("temperature",mSbTemperature.getProgress()+16);
                                }else{
                                    funcValue.put("value",0);
                                }
                                mItemJson.setFuncValue(funcValue);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }else{
                            SceneAddedDevBean sceneAddedDevBean = new SceneAddedDevBean();
                            sceneAddedDevBean.setDeviceName(mTvDev.getText().toString());
                            sceneAddedDevBean.setDeviceType(mNowDevClass);
                            sceneAddedDevBean.setRoomName(mTvRoom.getText().toString());
                            sceneAddedDevBean.setFuncCommandName(mTvAction.getText().toString());
                            sceneAddedDevBean.setFuncCommandType(mActionAdapter.getDevClass());
                            sceneAddedDevBean.setInterTime(mPsvWheel.getSelectedItem().getShowId());
                            // A new action goes to the end with seq size plus one, which keeps the
                            // seqs at 1..n.
                            sceneAddedDevBean.setDevSeq(mAddedEquipmentData.size()+1);
                            // The device text can only be non-empty here after a device was tapped
                            // in this dialog, and that same tap sets mNowDevManager.
                            sceneAddedDevBean.setDevMacAddr(mNowDevManager.getDev_mac_addr());
                            sceneAddedDevBean.setDevUptype(mNowDevManager.getDev_uptype());
                            sceneAddedDevBean.setDevKey(mNowDevManager.getDev_key());
                            try {
                                JSONObject funcValue = new JSONObject();
                                if("temperature".equals(mActionAdapter.getDevClass())){
                                    funcValue.put("temperature",mSbTemperature.getProgress()+16);
                                }else{
                                    funcValue.put("value",0);
                                }
                                sceneAddedDevBean.setFuncValue(funcValue);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            mAddedEquipmentData.add(sceneAddedDevBean);
                        }
                        this.mWindow.dismiss();
                        // The dialog closes and the row list redraws; nothing is sent to the
                        // gateway until the title save button is pressed.
                        mAddedEquipmentAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Clears the item under edit; show sets it again on every opening anyway.
            mItemJson = null;
        }

        /**
         * Lists every room. A tap selects the room and clears the device choice, which also
         * empties the action list.
         */
        class RoomAdapter extends BaseAdapter {
            Context context;
            private LayoutInflater mInflater;

            public RoomAdapter(Context context) {
                this.context = context;
                mInflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                return mRoomData != null ? mRoomData.size() : 0;
            }

            @Override
            public Object getItem(final int position) {
                return mRoomData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = mInflater.inflate(R.layout.item_lv_smart_control_tab, null);

                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setTextSize(13);
                final RoomManagerBean bean = mRoomData.get(position);
                tvName.setText(bean.getRoom_name());
                // The room is highlighted by comparing names with the room text currently shown.
                if(mTvRoom.getText().toString().equals(bean.getRoom_name())){
                    tvName.setTextColor(getResources().getColor(R.color.btn_per));
                }else{
                    tvName.setTextColor(getResources().getColor(R.color.text_gray));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTvRoom.setText(bean.getRoom_name());
                        mTvDev.setText("");
                        // An empty class has no entry in mActionList, so the action list shows
                        // nothing until a device is picked.
                        mNowDevClass = "";
                        notifyDataSetChanged();
                        mEquipmentAdapter.notifyDataSetChanged();
                    }
                });

                return view;
            }
        }

        /**
         * Lists the devices of the room whose name is currently shown in mTvRoom, read from
         * mEquipmentData on every count and bind.
         */
        class EquipmentAdapter extends BaseAdapter {
            Context context;
            private LayoutInflater mInflater;

            public EquipmentAdapter(Context context) {
                this.context = context;
                mInflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                ArrayList<DeviceManagerBean> beans = mEquipmentData.get(mTvRoom.getText().toString());
                return beans != null ? beans.size() : 0;
            }

            @Override
            public Object getItem(final int position) {
                return mEquipmentData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = mInflater.inflate(R.layout.item_lv_smart_control_tab, null);

                TextView tvName = view.findViewById(R.id.tv_name);
                ArrayList<DeviceManagerBean> beans = mEquipmentData.get(mTvRoom.getText().toString());
                // When the room has no devices, the row stays blank and has no click handler.
                if(beans != null && beans.size() != 0){
                    final DeviceManagerBean bean = beans.get(position);
                    tvName.setText(bean.getDevice_name());
                    if(mTvDev.getText().toString().equals(bean.getDevice_name())){
                        tvName.setTextColor(getResources().getColor(R.color.btn_per));
                    }else{
                        tvName.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTvDev.setText(bean.getDevice_name());
                            mNowDevClass = bean.getDev_class_type();
                            // This tap is what supplies the MAC address, uptype and key that
                            // btn_add copies into the bean.
                            mNowDevManager = bean;
                            // Changing device clears the action, because the new device's class
                            // may have a different action set.
                            mTvAction.setText("");
                            notifyDataSetChanged();
                            mActionAdapter.notifyDataSetChanged();
                            mLlDevList.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                return view;
            }
        }

        /**
         * Lists the labels for mNowDevClass from mActionList. mDevClass holds the command part,
         * after '#', of the last tapped entry.
         */
        class ActionAdapter extends BaseAdapter {
            Context context;
            private LayoutInflater mInflater;
            private String mDevClass;

            public ActionAdapter(Context context) {
                this.context = context;
                mInflater = LayoutInflater.from(context);
            }

            public String getDevClass(){
                return mDevClass;
            }

            @Override
            public int getCount() {
                String[] actions = mActionList.get(mNowDevClass);
                return actions != null ? actions.length : 0;
            }

            @Override
            public Object getItem(final int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = mInflater.inflate(R.layout.item_lv_smart_control_tab, null);

                TextView tvName = view.findViewById(R.id.tv_name);
                final String[] actions = mActionList.get(mNowDevClass);

                // Splits the entry at the first '#'. For example, "播放#play" shows 播放 here and
                // stores play when tapped.
                final String action = actions[position];
                final int index = action.indexOf('#');
                final String devName = action.substring(0, index);
                tvName.setText(devName);
                if(mTvAction.getText().toString().equals(devName)){
                    tvName.setTextColor(getResources().getColor(R.color.btn_per));
                }else{
                    tvName.setTextColor(getResources().getColor(R.color.text_gray));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDevClass = action.substring(index+1);
                        mTvAction.setText(devName);
                        // The slider is shown only for the temperature action, which is matched by
                        // its label text.
                        if("温度（请设置具体温度）".equals(devName)){
                            mTvTemperature.setVisibility(View.VISIBLE);
                            mSbTemperature.setVisibility(View.VISIBLE);
                        }else{
                            mTvTemperature.setVisibility(View.INVISIBLE);
                            mSbTemperature.setVisibility(View.INVISIBLE);
                        }
                        mLvAction.setVisibility(View.INVISIBLE);
                    }
                });
                return view;
            }
        }
    }
}
