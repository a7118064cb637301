/*
 * Lists cameras found on the local network by an ONVIF search and lets the user bind one to the
 * phone's account by entering that camera's password. A swipe refresh, or any connectivity
 * broadcast, clears the list, asks the cloud service for the friend list and runs the search on a
 * looper thread whose result reaches a main-thread handler. Binding sends a UDP add-friend
 * command; the camera's UDP reply and the cloud service's friend replies come back through the two
 * callback interfaces, and the shared bindedUuidList marks rows as already bound. Once a requested
 * uuid is confirmed as a friend, the activity returns uuid, password and IP as JSON to its caller
 * and finishes.
 */
package com.telririo.ipcam.activity.camera;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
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
import com.telririo.ipcam.inter.OnDismissListener;
import com.telririo.ipcam.utils.SPUtils;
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

public class ListViewFindCameraActivity extends ATActivityBase implements SwipeRefreshLayout.OnRefreshListener,
        DataCallbackListener, IDataUpCallBack {
    private static ExecutorService pool = Executors.newSingleThreadExecutor();
    private final int SEARCHDEVICES = 10;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private CameraItemAdapter cameraItemAdapter;
    /**
     * The adapter holds this same list instance, so every clear or addAll here must be followed by
     * notifyDataSetChanged for the rows to match.
     */
    private List<OnvifSearchBean> list = new ArrayList<>();//设备列表
    /**
     * Uuids the cloud service reports as friends of this account; replaced wholesale on each
     * get_allfriend reply and read by getView to disable the bind button.
     */
    private List<String> bindedUuidList = new ArrayList<>();
    private BootBroadcastReceiver mBootBroadcastReceiver;
    private MyTitleBar myTitleBarl;
    String account = "";
    String password = "";
    /**
     * Request code for the camera main screen; onActivityResult only forwards results that carry
     * this code.
     */
    private int mCameraMain = 123;
    /**
     * Last password typed in the popup; it is also persisted with SPUtils so a later friend
     * confirmation can still read it if this field is empty.
     */
    private String mEquipmentPassword;
    /**
     * Camera IP set by addFriend and sent back as server_ip by returnDataToJS.
     */
    private String mIpAddress;
    List<DeviceBindUser> userList = new ArrayList<>();
    /**
     * Set the first time getView runs, so friend-list replies do not refresh an adapter that has
     * not drawn any row yet.
     */
    private boolean isAdapterCreated = false;//判断Adapter是否创建成功

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCHDEVICES:
                    refreshLayout.setRefreshing(false);
                    // The search callback parses with Gson, which can give null for an empty
                    // reply, hence the null check below before the device list is read.
                    OnvifSearchBeanList tempList = (OnvifSearchBeanList) msg.obj;
                    Log.e("zheng", "cameras: " + tempList);
                    // Old results are dropped before the new ones are added, so an empty or failed
                    // search leaves the list empty and shows the not-found toast.
                    list.clear();
                    cameraItemAdapter.notifyDataSetChanged();
                    if (tempList != null && tempList.getDevice() != null && tempList.getDevice().size() > 0) {
                        list.addAll(tempList.getDevice());
                        cameraItemAdapter.notifyDataSetChanged();
                    } else {
                        showToast("未找到设备");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_find_camera);
        // Missing extras leave account and password as empty strings rather than null, and these
        // values are passed to the camera SDK and to every addFriend call.
        if (getIntent().hasExtra("account")) {
            account = getIntent().getStringExtra("account");
        }
        if (getIntent().hasExtra("password")) {
            password = getIntent().getStringExtra("password");
        }
        //起动Smarthome后台服务
        Intent intent = new Intent(this.getApplicationContext(), SocketServer.class);
        startService(intent);
        //开启摄像头数据访问服务
        ATCameraSDK.getInstance().startService(getApplicationContext(), account, password);
        // Views and the adapter are set up before the receiver and callbacks are registered,
        // because those paths read refreshLayout and cameraItemAdapter.
        findView();
        init();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and that first onReceive starts the initial search.
        registerBroadcastReceiver();
        ATCameraSDK.getInstance().addDataCallbackListener(this);
        AtSmarthomeInterface.setDataUpCallBack(this);
        AtSmarthomeInterface.getAllFriend();//查询好友列表，好友：摄像头
        AtSmarthomeInterface.getUnFriend();//查询待处理列表，待处理：摄像头给家里的信息
    }

    private void findView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = (ListView) findViewById(R.id.listview);
        myTitleBarl = (MyTitleBar) findViewById(R.id.titlebar);
    }

    private void init() {
        onvif.init();//初始化
        cameraItemAdapter = new CameraItemAdapter(ListViewFindCameraActivity.this, list);
        listView.setAdapter(cameraItemAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.titleColor);
    }

    /***搜索局域网摄像头***/
    private void searchMonitor() {
        refreshLayout.setRefreshing(true);
        // The ONVIF search runs on its own looper thread; the result comes back through handler as
        // a SEARCHDEVICES message.
        new ListViewFindCameraActivity.SearchDeviceThread().start();
    }

    private void searchByUdp() {
        refreshLayout.setRefreshing(true);
        ATCameraSDK.getInstance().searchCameraByUDP("12345678");
    }

    private void searchDevices() {
        // The callback parses the JSON reply, posts it to the main-thread handler and then ends
        // the search thread's loop.
        ATCameraSDK.getInstance().searchCameraByOnvif(new OnvifSearchCallback() {
            @Override
            public void onSearchCallback(String jsonStr) {
                Log.e("onvif", jsonStr);
                OnvifSearchBeanList tempList = gson.fromJson(jsonStr, OnvifSearchBeanList.class);
                Message msg = new Message();
                msg.what = SEARCHDEVICES;
                msg.obj = tempList;
                handler.sendMessage(msg);
                // Quits only when the callback runs on the SearchDeviceThread that prepared this
                // looper, which lets that thread's run method return from Looper.loop.
                if (Thread.currentThread() instanceof SearchDeviceThread && Looper.myLooper() != null) {
                    Looper.myLooper().quit();
                }
            }
        });
    }

    /***UDP回调代码***/
    @Override
    public void onReceivedData(final String jsonString) {
        Log.e("onReceivedData", "ListViewFindCameraActivity = " + jsonString);
        JSONObject jsonObject;
        String msg_type = "", result = "";
        try {
            jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("msg_type")) {
                msg_type = jsonObject.getString("msg_type");
            }
            if (jsonObject.has("result")) {
                result = jsonObject.getString("result");
            }
            // The command name of a UDP reply is read from the monitor key, not from msg_type; a
            // reply without it matches neither branch below.
            String cmd = jsonObject.has("monitor") ? jsonObject.getString("monitor") : "";
            if ("add_friend".equals(cmd)) {
                dismissDialog(getString(R.string.please_wait));
                // Results not listed here close the dialog and show nothing.
                switch (result) {
                    case "password_wrong":
                        showToast("输入的设备密码错误");
                        break;
                    case "locked":
                        showToast("设备密码多次输入错误，设备已锁定；目前无法绑定操作");
                        break;
                    case "friend_full":
                        showToast("摄像头绑定数量已满");
                        break;
                    case "success":
                        //更新绑定设备信息（获取所有好友、待处理列表）
                        AtSmarthomeInterface.getAllFriend();
                        AtSmarthomeInterface.getUnFriend();
                        break;
                }
            }
            if ("getconfig".equals(cmd) && "success".equals(result)) {
                refreshLayout.setRefreshing(false);
                dismissDialogId(R.string.success);
                // throws if the config carries no uuid
                jsonObject.getJSONObject("ipcam_config").getString("uuid");
                final CamConfig camConfig = gson.fromJson(jsonObject.toString(), CamConfig.class);
                if (!list.contains(camConfig)) {
                    // Posted through the refresh layout so the adapter refresh runs on the main
                    // thread, not on the thread that delivered the UDP reply.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            cameraItemAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*** 透传回调 ***/
    @Override
    public void atSmarthomeBackCall(final JSONObject jsonObject) {
        Log.e("stone", "atSmarthomeBackCall = " + jsonObject.toString());
        if (jsonObject.has("usr")) {
            checkIsAlreadyFriend(jsonObject);
        }
        try {
            String cmd = "", result = "", state = "";
            if (jsonObject.has("cmd")) {
                cmd = jsonObject.getString("cmd");
            }
            if (jsonObject.has("result")) {
                result = jsonObject.getString("result");
            }
            if (jsonObject.has("state")) {
                state = jsonObject.getString("state");
            }
            switch (cmd) {
                case "connect_state":
                    //会话已建立，重新获取好友、待处理列表（onCreate时服务尚未建立会话）
                    AtSmarthomeInterface.getAllFriend();
                    AtSmarthomeInterface.getUnFriend();
                    break;
                case "add_friend":
                    switch (state) {
                        case "WeAreFriend": {
                            // getString throws if to_username is missing; the catch at the end
                            // then skips the toast and the result switch.
                            final String uuid = jsonObject.getString("to_username");
                            //手机与Camera已成为好友；
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("绑定成功");
                                    Log.e("stone", "mEquipmentPassword-1 empty = " + TextUtils.isEmpty(mEquipmentPassword));
                                    // Falls back to the password saved in the popup, for when the
                                    // field is empty at the time the confirmation arrives.
                                    if (TextUtils.isEmpty(mEquipmentPassword)) {
                                        mEquipmentPassword = (String) SPUtils.get(ListViewFindCameraActivity.this, "mEquipmentPassword", "");
                                    }
                                    Log.e("stone", "mEquipmentPassword-2 empty = " + TextUtils.isEmpty(mEquipmentPassword));
                                    //接口回调UUID，密码到HTML
                                    returnDataToJS(uuid, mEquipmentPassword);
                                }
                            });
                            break;
                        }
                        // The camera asks to be a friend; the app accepts it for the current
                        // account, keyed by the sender's username.
                        case "SendFriendReq": {
                            //朋友请求
                            String from_username = "" , to_username = "" , friend_name = "";
                            if (jsonObject.has("to_username")) {
                                to_username = jsonObject.getString("to_username");
                            }
                            if (jsonObject.has("from_username")) {
                                from_username = jsonObject.getString("from_username");
                            }
                            if (jsonObject.has("friend_name")) {
                                friend_name = jsonObject.getString("friend_name");
                            }
                            Log.e("stone","to_username = "+to_username);
                            Log.e("stone","from_username = "+from_username);
                            Log.e("stone","friend_name = "+friend_name);
                            Log.e("stone","atSmarthomeBackCall account = "+account);
                            if (TextUtils.isEmpty(from_username)) {
                                Log.e("stone","no has from username ! return !");
                                // Returning here also skips the result switch below, so no error
                                // toast follows an incomplete request.
                                return;
                            }
                            AtSmarthomeInterface.addFriend(from_username, account);
                            break;
                        }
                        default:
                            break;
                    }
                default:
                    break;
            }
            // Checked for every cmd, including ones not handled above; runOnUiThread puts the
            // toasts on the main thread whatever thread delivers the callback.
            switch (result) {
                case "friend_full":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("摄像头绑定数量已满");
                        }
                    });
                    break;
                case "other_error":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("错误");
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBootBroadcastReceiver);
        handler.removeCallbacksAndMessages(null);
        ATCameraSDK.getInstance().removeDataCallbackListener(this);
        AtSmarthomeInterface.setDataUpCallBack(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a camera's live screen, which took the cloud server's answers and let them go
        AtSmarthomeInterface.setDataUpCallBack(this);
    }

    @Override
    public void onRefresh() {
        AtSmarthomeInterface.getAllFriend();
        searchMonitor();
    }

    // listens for connectivity changes
    private void registerBroadcastReceiver() {
        mBootBroadcastReceiver = new BootBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBootBroadcastReceiver, intentFilter);
    }

    /**
     * Prepares a looper on this thread before searching, and Looper.loop then keeps the thread
     * running until the search callback quits it.
     */
    class SearchDeviceThread extends Thread {
        @Override
        public void run() {
            super.run();
            Looper.prepare();
            System.out.println(" handleMessage CurrentThread = "
                    + Thread.currentThread().getName());
            searchDevices();
            Looper.loop();
        }
    }

    /**
     * Handles replies whose usr key holds an array. get_allfriend rebuilds bindedUuidList from
     * each entry's friend field and, if the uuid saved as the pending request is among them,
     * clears it and returns it with the password; get_unhandle_friend accepts every pending
     * friend. A usr value that is not an array clears bindedUuidList.
     */
    private void checkIsAlreadyFriend(JSONObject jsonObject) {
        Log.e("stone", "checkIsAlreadyFriend = " + jsonObject);
        try {
            if (jsonObject.optJSONArray("usr") != null) {
                Log.e("findcamera--usr", jsonObject.getJSONArray("usr").toString());
                try {
                    switch (jsonObject.optString("cmd")) {
                        case "get_allfriend":
                            //获取好友结果
                            JSONArray jsonArray = new JSONArray(jsonObject.getJSONArray("usr").toString());
                            final List<String> uuidList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // An entry without friend throws JSONException, caught below,
                                // which stops the loop before the UI update, so bindedUuidList
                                // keeps its previous contents.
                                String uuid = ((JSONObject) jsonArray.get(i)).getString("friend");
                                uuidList.add(uuid);
                                Log.e("stone", "is binded list = " + uuid + ";i = " + i);
                                String isRequestUuid = (String) SPUtils.get(this, "isRequestUuid", "");
                                if (uuid.equals(isRequestUuid)) {
                                    SPUtils.put(this, "isRequestUuid", "");
                                    returnDataToJS(isRequestUuid, TextUtils.isEmpty(mEquipmentPassword) ? (String) SPUtils.get
                                            (this, "mEquipmentPassword", "") : mEquipmentPassword);
                                }
                            }
                            // The list swap and refresh run on the main thread because getView
                            // reads bindedUuidList there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindedUuidList.clear();
                                    bindedUuidList.addAll(uuidList);
                                    if (isAdapterCreated) {
                                        cameraItemAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            break;
                        case "get_unhandle_friend":
                            //获取待处理好友结果
                            JSONArray jsonArray2 = new JSONArray(jsonObject.getJSONArray("usr").toString());
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                String friend = ((JSONObject) jsonArray2.get(i)).optString("friend");
                                // Uses optString, so an entry without friend passes an empty
                                // string instead of aborting the loop.
                                AtSmarthomeInterface.addFriend(friend, account);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("=====>userlist", userList.toString());
            } else {
                bindedUuidList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //输入密码的pop
    class PasswordPopupWindow extends PopupWindow {

        private final PopupWindow mWindow;

        public PasswordPopupWindow(final Context context, String uuid, final String ipAddress) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_input_password, null, false);
            // The last argument makes the window focusable so the password field can take keyboard
            // input.
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView, uuid, ipAddress);
            mWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
        }

        private void init(View contentView, final String uuid, final String ipAddress) {
            TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
            final EditText etPassword = (EditText) contentView.findViewById(R.id.et_password);
            Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
            View flLayout = contentView.findViewById(R.id.fl_layout);
            View llLayout = contentView.findViewById(R.id.ll_layout);

            tvName.setText("设备：" + uuid);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty password is kept in the field and in SPUtils together with the
                    // uuid as the pending request; checkIsAlreadyFriend later matches that uuid
                    // against the friend list.
                    mEquipmentPassword = etPassword.getText().toString();
                    Log.e("stone", "popup password empty = " + TextUtils.isEmpty(mEquipmentPassword));
                    if (!TextUtils.isEmpty(mEquipmentPassword)) {
                        Log.e("stone", "uuid = " + uuid + ",account = " + account);
                        SPUtils.put(ListViewFindCameraActivity.this, "mEquipmentPassword", mEquipmentPassword);
                        SPUtils.put(ListViewFindCameraActivity.this, "isRequestUuid", uuid);
                        // Binds as the account held by AtSmarthomeInterface rather than the
                        // account extra, and sends to the IP taken from the tapped row.
                        addFriend(AtSmarthomeInterface.getAccount(), mEquipmentPassword, ipAddress);
                        Log.e("stone", "binding over");
                        mWindow.dismiss();
                    } else {
                        showToast("密码不能为空");
                    }
                }
            });
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // This listener does nothing, so taps on the inner layout fall through to no action.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private class CameraItemAdapter extends BaseAdapter {
        private List<OnvifSearchBean> devicesList;
        Context context;
        private LayoutInflater inflater;

        public CameraItemAdapter(Context context, List<OnvifSearchBean> data) {
            this.context = context;
            this.devicesList = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns zero for a null list, so an empty adapter draws no rows.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final OnvifSearchBean camConfig = devicesList.get(position);
            Log.e("devicelist=====>", devicesList.get(position).toString());
            //显示onvif数据
            View viewonvif = inflater.inflate(R.layout.choise_equipment_item_layout2, null);
            ImageView imgLogo = (ImageView) viewonvif.findViewById(R.id.img_logo);
            TextView tvName = (TextView) viewonvif.findViewById(R.id.tv_name);
            final Button btStart = (Button) viewonvif.findViewById(R.id.bt_start);
            final String uuid = camConfig.getUuid();
            // Keeps only the host part: an ipaddr of the form host:port yields host, and a value
            // with no colon is used as it is.
            final String ipAddress = camConfig.getIpaddr().split(":")[0];
            tvName.setText(uuid);
            imgLogo.setImageResource(R.drawable.ic_shezhi_ipcam);
            // The loop stops at the first matching uuid; with no match the last pass leaves the
            // button enabled as bind, and with an empty list the button keeps its layout defaults.
            for (String isAlreadyUuid : bindedUuidList) {
                if (uuid.equals(isAlreadyUuid)) {
                    btStart.setEnabled(false);
                    btStart.setText("已绑定");
                    break;
                } else {
                    btStart.setEnabled(true);
                    btStart.setText("绑定");
                }
            }
            isAdapterCreated = true;
            btStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PasswordPopupWindow(ListViewFindCameraActivity.this, uuid, ipAddress);
                }
            });
            viewonvif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row opens the camera screen with this device; its OK result is
                    // passed back to this activity's caller by onActivityResult.
                    Intent intent = new Intent(ListViewFindCameraActivity.this, ListViewCameraMainActivity.class);
                    intent.putExtra("deviceuuid", uuid);
                    intent.putExtra("deviceip", ipAddress);
                    intent.putExtra("useraccount", account);
                    startActivityForResult(intent, mCameraMain);
                }
            });
            return viewonvif;
        }
    }

    private class BootBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("----", "zheng android.net.conn.CONNECTIVITY_CHANGE");
            // Any connectivity change, including the sticky delivery at registration, empties the
            // list at once and then runs a full refresh.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                list.clear();
                cameraItemAdapter.notifyDataSetChanged();
                onRefresh();
            }
        }
    }

    //绑定摄像头
    private void addFriend(String username, String monitorPass, String ipAddress) {
        // Kept for returnDataToJS, which reports it as server_ip once the bind is confirmed.
        mIpAddress = ipAddress;
        // The wait dialog stays open until onReceivedData gets the add_friend reply and dismisses
        // it.
        showLoadingDialogWithLis(getString(R.string.please_wait), new OnDismissListener() {
            @Override
            public void dialogDismiss() {
            }
        });
        JSONObject send = CameraCmdJson.getAddFriendJson(username, monitorPass);
        // The SDK's target IP is set before sending, so the UDP command goes to the chosen camera.
        ATCameraSDK.getInstance().setIpAddress(ipAddress);
        ATCameraSDK.getInstance().sendUdpCommand(send.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("return", "requestCode = " + requestCode);
        // Only an OK result for mCameraMain is forwarded; the intent from the camera screen is
        // passed on as it is, and this activity closes.
        if (requestCode == mCameraMain && resultCode == RESULT_OK) {
            Log.e("return", "find = " + data.getStringExtra("result"));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /*** 将uuid和devicePassword回调WebView ***/
    private void returnDataToJS(String uuid, String devicePassword) {
        Log.e("stone", "returnDataToJS");
        Intent resultData = new Intent();
        JSONObject json = new JSONObject();
        try {
            json.put("server_ip", mIpAddress);
            json.put("uuid", uuid);
            json.put("devicePassword", devicePassword);
            json.put("type", "binding_camera");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultData.putExtra("result", json.toString());
        setResult(RESULT_OK, resultData);
        finish();
    }
}
