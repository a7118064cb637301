/*
 * Lists the smart-linkage rules of one type for a gateway. onCreate reads serverIp, serverMac and
 * type, titles the screen by type, attaches the adapter over mData, then registers as an SDK
 * listener and requests gateway-manager data. Once a reply supplies the token and key,
 * afterHasTokenKey queries searchSmartLink for mType. A reply of any of the four linkage types
 * replaces the list with its control names. The title bar's right button opens
 * AddSmartLinkageActivity with the same type.
 */
package com.telririo.ipcam.activity.gateway;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网关版本的通用的层级控制模块
 * */
public class SmartLinkageActivity extends ATActivityBase implements IDataUpCallBack {
    private String mServerIp;
    private String mServerMac;
    private String mToken;
    private String mDynamicKey;
    /**
     * The list is cleared and refilled in place by showList, so the adapter keeps reading the same
     * list object.
     */
    private List<String> mData = new ArrayList<>();  //防止空指针
    private FriendManagerAdapter mAdapter;

    /**
     * One of the four type strings set by SmartControlSettingActivity. It chooses the title, is
     * sent as the linkage query type, and is forwarded to the add screen.
     */
    private String mType ;//联动类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);

        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mType = getIntent().getStringExtra("type");
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.titlebar);
        ListView lvFriend = (ListView) findViewById(R.id.lv_ipcam_friendlist);

        switch (mType){
            case "security_control_manager": //安防联动
                titleBar.setTitle("安防联动");
                break;

            case "environment_control_manager": //环境联动
                titleBar.setTitle("环境联动");
                break;

            case "timer_control_manager"://定时联动
                titleBar.setTitle("定时联动");
                break;

            case "more_control_manager"://多控联动
                titleBar.setTitle("多控联动");
                break;
        }

        titleBar.setRightButtonText("添加");
        titleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                // The add screen receives only the type; the gateway address and MAC are not
                // passed on.
                Intent intent = new Intent(SmartLinkageActivity.this, AddSmartLinkageActivity.class);
                intent.putExtra("type",mType);
                startActivity(intent);
            }
        });

        mAdapter = new FriendManagerAdapter(this);
        lvFriend.setAdapter(mAdapter);

        // The listener is registered before the request is sent, so a reply cannot arrive before
        // this activity is listening.
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
    }

    /**
     * 网关数据回调，仅在本界面位于栈顶时处理
     */
    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        //获取当前显示的activity
        String classUrl = (rti.get(0)).topActivity.getClassName();
        if (!classUrl.equals(SmartLinkageActivity.class.getName())) {
            Log.e("stone", "top is not SmartControlSettingActivity");
        } else {
            Log.e("stone", "smart linkage back call js = " + jsonObject);
            // Timer replies carry their list under "data", the other three types under "controls".
            // Any of the four msg_types fills the list, whatever mType is.
            switch (jsonObject.optString("msg_type")) {
                case "gateway_manager":
                    mToken = jsonObject.optString("token");
                    mDynamicKey = jsonObject.optString("dynamic_key");
                    afterHasTokenKey();
                    break;
                case "security_control_manager": //安防联动

                    JSONArray securityControlArray = jsonObject.optJSONArray("controls");
                    showList(securityControlArray);
                    break;

                case "environment_control_manager"://环境联动
                    showList(jsonObject.optJSONArray("controls"));
                    break;

                case "timer_control_manager"://定时联动

                    JSONArray timerControlArray = jsonObject.optJSONArray("data");
                    showList(timerControlArray);
                    break;

                case "more_control_manager"://多控联动
                    showList(jsonObject.optJSONArray("controls"));
                    break;
            }

            switch (jsonObject.optString("cmd")) {
                // token.dk 验证结果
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
                //set dev id命令成功后重新获取联动信息
                case "set_dev_id":
                    afterHasTokenKey();
                    break;
                case "send_msg":
                    break;
                default:
                    break;
            }
        }
    }

    //列出联动的名称
    private void showList(JSONArray controls) {
        if (controls == null) return;
        mData.clear();
        for (int i = 0; i < controls.length(); i++) {
            mData.add(controls.optJSONObject(i).optString("control_name"));
        }
        mAdapter.notifyDataSetChanged();
    }

    //保存Token 和 Key
    private void afterHasTokenKey() {
        //获取联动信息
        ATGatewaySDK.getInstance().searchSmartLink(mServerIp,mToken,mDynamicKey,mType,"");
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    /**
     * Adapts mData to the list view, one text row per linkage name; the position doubles as the
     * item id.
     */
    class FriendManagerAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;

        public FriendManagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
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
            // A new row is inflated on every call instead of reusing convertView. The root of
            // item_lv_smart_linkage is cast to TextView, so that layout's root must stay a
            // TextView.
            View view = inflater.inflate(R.layout.item_lv_smart_linkage, parent, false);
            ((TextView) view).setText(mData.get(position));
            return view;
        }
    }
}
