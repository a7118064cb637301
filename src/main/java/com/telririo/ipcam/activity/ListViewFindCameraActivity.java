/*
 * Lists cameras found on the local network and lets the user bind one to their account. A
 * pull-to-refresh or a connectivity change asks AtSmarthomeInterface for the current friend list
 * and starts an ONVIF search on a worker thread with its own Looper. The search result is posted
 * to the main-thread handler, which refills the list shared with the adapter. Rows whose uuid
 * appears in bindedUuidList, filled from "usr" replies, show as already bound. Binding runs
 * through the password popup, which stores mEquipmentPassword and mBindingUuid and sends an
 * add-friend UDP command to the camera. A SendFriendReq from that same uuid is answered with
 * addFriend, and WeAreFriend ends the activity, returning the uuid and password as JSON.
 */
package com.telririo.ipcam.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.onvif.onvif;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceBindUser;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.CameraCmdJson;
import com.telririo.ipcamlibrary.bean.CamConfig;
import com.telririo.ipcamlibrary.bean.OnvifSearchBean;
import com.telririo.ipcamlibrary.bean.OnvifSearchBeanList;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.listener.OnvifSearchCallback;
import com.telririo.ipcamlibrary.server.AtSmarthomeInterface;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;
import com.telririo.ipcamlibrary.server.SocketServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * @desc   wifi摄像设备绑定页面
 */

public class ListViewFindCameraActivity extends ATActivityBase implements SwipeRefreshLayout.OnRefreshListener,DataCallbackListener , IDataUpCallBack {

    /**
     * Message code for ONVIF search results sent to handler; handleMessage ignores every other
     * code.
     */
    private final int SEARCHDEVICES = 10;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private CameraItemAdapter cameraItemAdapter;
    private MyTitleBar myTitleBarl;
    /**
     * The adapter holds this same list instance, so rows change by clearing and refilling it and
     * then calling notifyDataSetChanged; assigning a new list to this field would leave the
     * adapter on the old one.
     */
    private List<OnvifSearchBean> list = new ArrayList<>();
    /**
     * Uuids already bound to the account, replaced by checkIsAlreadyFriend on each "usr" reply and
     * read by getView to disable the bind button.
     */
    private List<String> bindedUuidList = new ArrayList<>();
    private static ExecutorService pool = Executors.newSingleThreadExecutor();
    private  BootBroadcastReceiver mBootBroadcastReceiver;
    /**
     * Password typed in the popup, kept until WeAreFriend arrives so it can be returned to the
     * caller.
     */
    private String mEquipmentPassword;
    /**
     * Written on the UI thread when the popup is confirmed and read in atSmarthomeBackCall;
     * volatile makes the latest value visible across threads.
     */
    private volatile String mBindingUuid;

    /**
     * Both stay empty strings when the launching intent has no such extra, and are passed as they
     * are to the SDK.
     */
    String  account = "";
    String password = "";
    List<DeviceBindUser> userList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_find_camera);

        if(getIntent().hasExtra("account")){
            account=getIntent().getStringExtra("account");
        }
        if(getIntent().hasExtra("password")){
            password=getIntent().getStringExtra("password");
        }

        // SocketServer is started before the SDK and the callbacks are set up.
        Intent intent = new Intent(this.getApplicationContext(), SocketServer.class);
        startService(intent);
        //向SDK传入account和password信息
        ATCameraSDK.getInstance().startService(this,account,password);
        findView();
        init();
        registerBroadcastReceiver();
        //设置注册的UDP监听类监听
        ATCameraSDK.getInstance().addDataCallbackListener(this);
        AtSmarthomeInterface.setDataUpCallBack(this);
        // The friend list reply comes back through atSmarthomeBackCall with a "usr" array and
        // fills bindedUuidList.
        AtSmarthomeInterface.getAllFriend();
        AtSmarthomeInterface.getUnFriend();
    }

    private void findView(){
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = (ListView)findViewById(R.id.listview);
        myTitleBarl = (MyTitleBar) findViewById(R.id.titlebar);
        myTitleBarl.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
            }
        });
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SEARCHDEVICES:

                    // The spinner is stopped whether or not any device was found.
                    refreshLayout.setRefreshing(false);
                    OnvifSearchBeanList tempList= (OnvifSearchBeanList) msg.obj;
                    Log.e("zheng","cameras: "+tempList);

                    // Each result replaces the old rows. For example, a reply whose device array
                    // has three entries leaves exactly those three in list; a null bean or an
                    // empty array shows the "not found" toast instead.
                    list.clear();
                    if(tempList!=null&&tempList.getDevice()!=null && tempList.getDevice().size() > 0){
                        list.addAll(tempList.getDevice());
                        cameraItemAdapter.notifyDataSetChanged();
                    }else {
                        showToast("未找到设备");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void init() {
        //初始化ONVIFSearch
        onvif.init();
        cameraItemAdapter = new CameraItemAdapter(this,list);
        listView.setAdapter(cameraItemAdapter);
        //设置下拉刷新
        refreshLayout.setOnRefreshListener(this);
        //设置下拉扭的颜色
        refreshLayout.setColorSchemeResources(R.color.titleColor);
    }

    /**
     * Set by getView once the adapter has drawn a row; checkIsAlreadyFriend only calls
     * notifyDataSetChanged after that.
     */
    private boolean isAdapterCreated = false;

    /**
     * 搜索设备线程
     */
    class SearchDeviceThread extends Thread {

        @Override
        public void run() {
            super.run();
            Looper.prepare();
            System.out.println(" handleMessage CurrentThread = "+Thread.currentThread().getName());
            searchDevices();
            Looper.loop();
        }
    }

    /**
     * 搜索局域网摄像头设备
     */
    private void searchMonitor() {
        // The spinner stays on until handler receives the search result.
        refreshLayout.setRefreshing(true);
        new SearchDeviceThread().start();
    }

    /**
     *   搜索摄像头  UDP搜索方式
     */
    private void searchByUdp(){
        refreshLayout.setRefreshing(true);
        ATCameraSDK.getInstance().searchCameraByUDP("12345678");
    }

    /**
     * ONVIF搜索 方式
     */
    private void searchDevices() {
        // This thread's looper is captured before the callback so the callback can quit it from
        // whatever thread it runs on. The main looper is skipped because Android does not allow
        // quitting it.
        final Looper searchLooper = Looper.myLooper();
        ATCameraSDK.getInstance().searchCameraByOnvif(new OnvifSearchCallback() {
            @Override
            public void onSearchCallback(String jsonStr) {
                Log.e("onvif",jsonStr);
                // Uses Gson to parse the reply into an OnvifSearchBeanList; a null result still
                // reaches the handler, which then shows the not-found toast.
                OnvifSearchBeanList tempList= gson.fromJson(jsonStr,OnvifSearchBeanList.class);
                Message msg = new Message();
                msg.what = SEARCHDEVICES;
                msg.obj = tempList;
                handler.sendMessage(msg);
                if (searchLooper != null && searchLooper != Looper.getMainLooper()) {
                    searchLooper.quit();
                }
            }
        });
    }

    /**
     * UDP 广播接收
     */
    @Override
    public void onReceivedData(String jsonString) {
        Log.e("onReceivedData","ListViewFindCameraActivity = "+jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String msg_type = "";
            String result="";
            String monitor = "";
            if(jsonObject.has("msg_type")){
                msg_type = jsonObject.getString("msg_type");
            }
            if(jsonObject.has("result")){
                result=jsonObject.getString("result");
            }
            if(jsonObject.has("monitor")){
                monitor=jsonObject.getString("monitor");
            }
            // Any add_friend reply closes the wait dialog. Only the results locked, password_wrong
            // and friend_full show a toast; any other result just closes the dialog.
            if("add_friend".equals(monitor)){
                dismissDialog(getString(R.string.please_wait));
                switch (result){
                    case "locked":
                        showToast("设备密码多次输入错误，设备已锁定；目前无法绑定操作");
                        break;
                    case "password_wrong":
                        showToast("输入的设备密码错误");
                        break;
                    case "friend_full":
                        showToast("摄像头绑定数量已满");
                        break;
                }
            }
            if("getconfig".equals(monitor) && "success".equals(result)){
                refreshLayout.setRefreshing(false);
                dismissDialogId(R.string.success);
                String uuid = jsonObject.getJSONObject("ipcam_config").getString("uuid");
                CamConfig camConfig = gson.fromJson(jsonObject.toString(), CamConfig.class);
                if(!list.contains(camConfig)){
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            cameraItemAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     *  绑定信息的返回
     */
    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        Log.e("stone","atSmarthomeBackCall = "+jsonObject.toString());
        Log.e("test","atSmarthomeBackCall = "+jsonObject.toString());
        if(jsonObject.has("usr")){
            checkIsAlreadyFriend(jsonObject);
        }
        try {
            String cmd = "";
            String result = "";
            String state = "";
            if(jsonObject.has("cmd")){
                cmd = jsonObject.getString("cmd");
            }
            if(jsonObject.has("result")){
                result = jsonObject.getString("result");
            }
            if(jsonObject.has("state")){
                state = jsonObject.getString("state");
            }
            if("add_friend".equals(cmd)){
                switch (state){
                    case "SendFriendReq":
                        String to_username = "";
                        String from_username = "";
                        String friend_name = "";
                        if(jsonObject.has("to_username")){
                            to_username = jsonObject.getString("to_username");
                        }
                        if(jsonObject.has("from_username")){
                            from_username = jsonObject.getString("from_username");
                        }
                        if(jsonObject.has("friend_name")){
                            friend_name = jsonObject.getString("friend_name");
                        }
                        Log.e("stone","to_username = "+to_username);
                        Log.e("stone","from_username = "+from_username);
                        Log.e("stone","friend_name = "+friend_name);
                        Log.e("stone","atSmarthomeBackCall account = "+account);
                        // Only a friend request whose sender is the camera chosen in the popup is
                        // answered. For example, if mBindingUuid is "A", a request from "B", or
                        // one with no sender, is ignored.
                        if(TextUtils.isEmpty(from_username)){
                            Log.e("stone","no has from username ! return !");
                            return;
                        }
                        if(!from_username.equals(mBindingUuid)){
                            Log.e("stone","from username is not the device being bound ! return !");
                            return;
                        }
                        // Accepts the request by adding the camera back as a friend of the
                        // logged-in account.
                        AtSmarthomeInterface.addFriend(from_username,account);
                        break;
                    case "WeAreFriend":
                        // getString throws when to_username is missing; the exception is caught
                        // below and nothing is returned to the caller.
                        final String uuid = jsonObject.getString("to_username");
                        // The toast, setResult and finish are posted to the main thread through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("绑定成功");
                                Log.e("stone","mEquipmentPassword set");
                                returnDataToJS(uuid, mEquipmentPassword);
                            }
                        });
                        break;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registered in onCreate. Pending search messages are also removed so
        // the handler does not touch views after the activity is gone.
        unregisterReceiver(mBootBroadcastReceiver);
        handler.removeCallbacksAndMessages(null);
        ATCameraSDK.getInstance().removeDataCallbackListener(this);
        AtSmarthomeInterface.setDataUpCallBack(null);
    }

    @Override
    public void onRefresh() {
        AtSmarthomeInterface.getAllFriend();
            searchMonitor();
    }

    private void registerBroadcastReceiver() {
        mBootBroadcastReceiver = new BootBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mBootBroadcastReceiver, intentFilter);
    }

    private class BootBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("----","zheng android.net.conn.CONNECTIVITY_CHANGE");
            // On a network change the old rows are cleared at once, because their addresses may no
            // longer be valid, and then a new search runs.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                list.clear();
                cameraItemAdapter.notifyDataSetChanged();
                onRefresh();
            }
        }
    }

    private class CameraItemAdapter extends BaseAdapter {

        Context context;
        private List<OnvifSearchBean> devicesList;
        private LayoutInflater inflater;

        public CameraItemAdapter(Context context, List<OnvifSearchBean> data){
            this.context = context;
            this.devicesList = data;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Returns zero for a null list, so the ListView shows no rows.
            return devicesList != null ? devicesList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return devicesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            OnvifSearchBean camConfig= devicesList.get(position);
            Log.e("devicelist=====>",devicesList.get(position).toString());
            View viewonvif = inflater.inflate(R.layout.choise_equipment_item_layout2, null);
            ImageView equipmentlogo = (ImageView) viewonvif.findViewById(R.id.img_logo);
            TextView equipmentname = (TextView) viewonvif.findViewById(R.id.tv_name);
            Button  measage_equipment = (Button) viewonvif.findViewById(R.id.bt_start);
            final String uuid = camConfig.getUuid();
            final String ipAddress = camConfig.getIpaddr().split(":")[0];
            equipmentname.setText(uuid);
            equipmentlogo.setImageResource(R.drawable.ic_shezhi_ipcam);
            //如果list中存在此uuid下的用户，则为绑定过的设置固定的样式
            for(String bindedUuid : bindedUuidList){
                if(uuid.equals(bindedUuid)){
                    measage_equipment.setEnabled(false);
                    measage_equipment.setText("已绑定");
                    break;
                }else {
                    measage_equipment.setEnabled(true);
                    measage_equipment.setText("绑定");
                }
            }
            isAdapterCreated = true;
            measage_equipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("stone","start binding");
                    // The popup shows itself from its constructor, so the object created here does
                    // not need to be kept.
                    new PasswordPopupWindow(ListViewFindCameraActivity.this,uuid,ipAddress);

                }
            });
            // Tapping the row itself, rather than its button, opens the camera screen with the
            // uuid and the host address.
            viewonvif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(ListViewFindCameraActivity.this, ListViewCameraMainActivity.class);
                    intent2.putExtra("deviceuuid", uuid);
                    intent2.putExtra("deviceip", ipAddress);
                    startActivity(intent2);
                }
            });
            return viewonvif;
        }
    }
    private void bindingDeviceAccount(String account,String password,String uuid,String ipAddress){
        showLoadingDialogWithLis(getString(R.string.please_wait),new com.telririo.ipcam.inter.OnDismissListener() {
            @Override
            public void dialogDismiss() {

            }
        });
        AtSmarthomeInterface.setAccoutPassword(account, password);
        //启动本地服务，准备好绑定相关的一些信息
        startService(new Intent(ListViewFindCameraActivity.this,SocketServer.class));
        JSONObject jsonObject =  CameraCmdJson.getAddFriendJson(account,password);
        ATCameraSDK.getInstance().setIpAddress(ipAddress);
        ATCameraSDK.getInstance().sendUdpCommand(jsonObject.toString());
        AtSmarthomeInterface.addFriend(uuid, account);
    }
    /**
     * Replaces bindedUuidList with the "friend" value of each entry in "usr", and clears it when
     * "usr" is not an array. An entry without "friend" throws and stops the loop, keeping the
     * entries read so far.
     */
    private void checkIsAlreadyFriend(JSONObject jsonObject){
        Log.e("stone","checkIsAlreadyFriend = "+jsonObject);
        try {
            if(jsonObject.optJSONArray("usr")!=null){
                Log.e("findcamera--usr",jsonObject.getJSONArray("usr").toString());

                try {
                    JSONArray jsonArray = new JSONArray(jsonObject.getJSONArray("usr").toString());
                    bindedUuidList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = (JSONObject) jsonArray.get(i);
                        bindedUuidList.add(json.getString("friend"));
                        Log.e("stone","is binded list = "+bindedUuidList.get(i)+";i = "+i);
                    }
                    if(isAdapterCreated){
                        cameraItemAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                Log.e("=====>userlist",userList.toString());
            }else{
               bindedUuidList.clear();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

     class PasswordPopupWindow extends PopupWindow{
         /**
          * The outer PopupWindow object is never shown; all the work is done by this inner window,
          * which wraps the inflated password layout.
          */
         private final PopupWindow mWindow;

        public PasswordPopupWindow(Context context,String uuid,String ipAddress){
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_input_password,null,false);
            // It fills the screen and is focusable, so the EditText can receive keyboard input.
            mWindow = new PopupWindow(contentView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView,uuid,ipAddress);
             // Centered over listView, which must already be attached to the window.
             mWindow.showAtLocation(listView, Gravity.CENTER,0,0);
        }
        private void init(View contentView,final String uuid, final String ipAddress){
            TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
            final EditText etPassword = (EditText) contentView.findViewById(R.id.et_password);
            Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
            View flLayout = contentView.findViewById(R.id.fl_layout);
            View llLayout = contentView.findViewById(R.id.ll_layout);
            tvName.setText("设备："+uuid);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password is read when the user confirms; an empty value is rejected with
                    // a toast and the popup stays open.
                    mEquipmentPassword = etPassword.getText().toString();
                    if(!TextUtils.isEmpty(mEquipmentPassword)){
                        Log.e("stone","uuid = "+uuid+",account = "+account);
                        // mBindingUuid is set before the command is sent, so the SendFriendReq
                        // that comes back can be matched against it.
                        mBindingUuid = uuid;
                        // The friend argument is the account currently held by
                        // AtSmarthomeInterface, not the device uuid.
                        addFriend(AtSmarthomeInterface.getAccount(), mEquipmentPassword,ipAddress);
                        Log.e("stone","binding over");
                        mWindow.dismiss();
                    }else{
                        showToast("密码不能为空");
                    }
                }
            });

            // Tapping the outer frame closes the popup. The empty listener on ll_layout takes the
            // clicks made inside the dialog box, so they do not close it.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });

            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
    /**
     * Shows the wait dialog, which the add_friend UDP reply closes, and sends the add-friend
     * command. The camera's address is set first, since sendUdpCommand takes no address of its
     * own.
     */
    private void addFriend(String friend,String pass,String ipaddr){

        showLoadingDialogWithLis(getString(R.string.please_wait),new com.telririo.ipcam.inter.OnDismissListener() {
            @Override
            public void dialogDismiss() {

            }
        });
        JSONObject jsonObject =  CameraCmdJson.getAddFriendJson(friend, pass);
        ATCameraSDK.getInstance().setIpAddress(ipaddr);
        ATCameraSDK.getInstance().sendUdpCommand(jsonObject.toString());
    }


    /**
     * Returns {"uuid": ..., "devicePassword": ...} as a string extra named "result" with
     * RESULT_OK, then finishes this activity.
     */
    private void returnDataToJS(String uuid, String devicepassword){
        Log.e("stone","returnDataToJS");
        Intent resultData = new Intent();
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("devicePassword", devicepassword);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        resultData.putExtra("result", json.toString());
        setResult(RESULT_OK, resultData);
        finish();
    }

}
