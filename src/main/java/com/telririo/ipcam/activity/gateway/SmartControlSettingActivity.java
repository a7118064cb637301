/*
 * Gateway settings screen. initData reads serverIp, userid, serverMac and deviceName from the
 * intent, asks ATGatewaySDK for gateway-manager data and registers this activity as an SDK
 * listener, which onDestroy removes again. Menu rows open sub-screens and forward those values.
 * The device and room editors return through onActivityResult so a change reaches this screen's
 * own caller. atSmarthomeBackCall acts only while this screen is on top. It collects a token and
 * dynamic key from the gateway replies and stores them in the SDK. The unbind popup sends them
 * with deleteFriend, and a successful delete reply closes the screen with a result for its caller.
 */
package com.telririo.ipcam.activity.gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关版本的设置界面
 * */
public class SmartControlSettingActivity extends ATActivityBase implements View.OnClickListener, IDataUpCallBack {
    /**
     * Request code for the device and room editors; onActivityResult only acts on results carrying
     * this code.
     */
    private static final int NEED_REFRESH = 132;
    private TextView mTvGatewayEdit, mTvUserManagment, mTvDevEdit, mTvRoomEdit;
    private TextView mTvSmartLinkage, mTvSmartEnvironment,
            mTvHomeKitSetting, mTvUpdate, mTvHelp;
    private TextView mTvSecurityLinkage, mTvEnvironmentLinkage, mTvTimeLinkage, mTvMoreLinkage;
    /**
     * Panel holding the four linkage rows; the smart-linkage row shows and hides it.
     */
    private LinearLayout mLlLayout;


    /**
     * These four values come only from the intent extras in initData and are forwarded unchanged
     * to the child screens.
     */
    private String mServerIp;
    private String mUserId;
    private String mServerMac;
    private String mDeviceName;

    /**
     * Null until a gateway callback fills it; written by both the gateway_manager reply and the
     * login_nopasswd reply.
     */
    private String mToken;//用来区分界面是否已完成登录
    /**
     * Null until a gateway callback fills it; written by the gateway_manager reply and by the
     * get_dynamic_passwd reply, whose value is read from the "dynamic_passwd" key.
     */
    private String mDynamicKey;//用来区分界面是否已完成登录

    private Button mBtnRemoveBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_control_setting);
        initView();
        initData();
    }

    /**
     * Called by onCreate after setContentView, because findViewById needs the inflated layout; the
     * popup also anchors on mTvGatewayEdit, so that view must exist before unbinding is possible.
     */
    public void initView() {
        mTvGatewayEdit = findViewById(R.id.tv_gateway_edit);
        mTvUserManagment = findViewById(R.id.tv_user_management);
        mTvDevEdit = findViewById(R.id.tv_dev_edit);
        mTvRoomEdit = findViewById(R.id.tv_room_edit);
        mTvSmartLinkage = findViewById(R.id.tv_smart_linkage);
        mTvSmartEnvironment =  findViewById(R.id.tv_smart_environment);
        mTvHomeKitSetting = findViewById(R.id.tv_home_kit_setting);
        mTvUpdate = findViewById(R.id.tv_update);
        mTvHelp = findViewById(R.id.tv_help);
        mBtnRemoveBinding = findViewById(R.id.btn_remove_binding);

        mLlLayout = findViewById(R.id.ll_layout);
        mTvSecurityLinkage = findViewById(R.id.tv_security_linkage);
        mTvEnvironmentLinkage = findViewById(R.id.tv_environment_linkage);
        mTvTimeLinkage = findViewById(R.id.tv_time_linkage);
        mTvMoreLinkage = findViewById(R.id.tv_more_linkage);

        mTvGatewayEdit.setOnClickListener(this);
        mTvUserManagment.setOnClickListener(this);
        mTvDevEdit.setOnClickListener(this);
        mTvRoomEdit.setOnClickListener(this);
        mTvSmartLinkage.setOnClickListener(this);
        mTvSmartEnvironment.setOnClickListener(this);
        mTvHomeKitSetting.setOnClickListener(this);
        mTvUpdate.setOnClickListener(this);
        mTvHelp.setOnClickListener(this);
        mBtnRemoveBinding.setOnClickListener(this);
        mTvSecurityLinkage.setOnClickListener(this);
        mTvEnvironmentLinkage.setOnClickListener(this);
        mTvTimeLinkage.setOnClickListener(this);
        mTvMoreLinkage.setOnClickListener(this);
    }

    /**
     * The SDK's replies to getGatewayManager reach this activity through atSmarthomeBackCall once
     * the listener is added.
     */
    public void initData() {
        mServerIp = getIntent().getStringExtra("serverIp");
        mUserId = getIntent().getStringExtra("userid");
        mServerMac = getIntent().getStringExtra("serverMac");
        mDeviceName = getIntent().getStringExtra("deviceName");
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    /**
     * One listener serves all fourteen clickable views and dispatches on view id; the Intent
     * variable declared in the first case is reused by the later ones.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The extra "state" set to "edit" tells the gateway editor to edit an existing
            // gateway; it also gets userid and deviceName, which most other screens do not.
            case R.id.tv_gateway_edit: //网关名称编辑
                Intent intent = new Intent(SmartControlSettingActivity.this, EditGatewayActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("userid", mUserId);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("deviceName",mDeviceName);
                intent.putExtra("state", "edit");
                startActivity(intent);
                break;

            case R.id.tv_user_management: //用户管理
                intent = new Intent(SmartControlSettingActivity.this, UserManagementActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                startActivity(intent);
                break;

            // Started for a result so that a change made in the device editor can propagate back
            // through onActivityResult.
            case R.id.tv_dev_edit: //设备编辑
                intent = new Intent(SmartControlSettingActivity.this, MyEquipmentActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                startActivityForResult(intent,NEED_REFRESH);
                break;

            // Same refresh path as the device editor, using the same request code.
            case R.id.tv_room_edit: //房间编辑
                intent = new Intent(SmartControlSettingActivity.this, MyRoomActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                startActivityForResult(intent,NEED_REFRESH);
                break;

            // Toggles the linkage panel between VISIBLE and GONE; GONE also frees its space in the
            // layout.
            case R.id.tv_smart_linkage: //智能联动展开
                if(mLlLayout.getVisibility() == View.VISIBLE){
                    mLlLayout.setVisibility(View.GONE);
                }else{
                    mLlLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_smart_environment: //智能环境
                intent = new Intent(SmartControlSettingActivity.this, MySceneActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                startActivity(intent);
                break;

            // The HomeKit screen is started with no extras.
            case R.id.tv_home_kit_setting: //Homekit设置
                intent = new Intent(SmartControlSettingActivity.this, HomeKitSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_update: //网关更新
                intent = new Intent(SmartControlSettingActivity.this, ZigBeeUpdateActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("deviceName",mDeviceName);
                startActivity(intent);
                break;

            case R.id.tv_help: //使用帮助
                break;

            // The popup shows itself from its constructor, so creating it is all this case does.
            case R.id.btn_remove_binding: //解除绑定
                new RemoveBindingPopupWindow(SmartControlSettingActivity.this);
                break;

            // All four linkage rows open SmartLinkageActivity and differ only in "type", which
            // that screen uses for its title and for the linkage query.
            case R.id.tv_security_linkage: //安防联动
                intent = new Intent(SmartControlSettingActivity.this, SmartLinkageActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("type","security_control_manager");
                startActivity(intent);
                break;

            case R.id.tv_environment_linkage: //环境联动
                intent = new Intent(SmartControlSettingActivity.this, SmartLinkageActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("type","environment_control_manager");
                startActivity(intent);
                break;

            case R.id.tv_time_linkage: //定时联动
                intent = new Intent(SmartControlSettingActivity.this, SmartLinkageActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("type","timer_control_manager");
                startActivity(intent);
                break;

            case R.id.tv_more_linkage: //多控联动
                intent = new Intent(SmartControlSettingActivity.this, SmartLinkageActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("type","more_control_manager");
                startActivity(intent);
                break;
        }
    }

    /**
     * If the device or room editor finishes with RESULT_OK, this screen sets its own result to
     * RESULT_OK so its caller refreshes too. Example: MyRoomActivity returns RESULT_OK with
     * request code 132, so setResult(RESULT_OK) runs. Any other result code leaves this screen's
     * result unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == NEED_REFRESH && resultCode == Activity.RESULT_OK){
            setResult(RESULT_OK);//设置成功，刷新内容
        }
    }

    /**
     * The dialog that appears is the inner mWindow. Showing it and dismissing it both go through
     * that field, not through this instance.
     */
    class RemoveBindingPopupWindow extends PopupWindow {
        public PopupWindow mWindow;

        @SuppressLint("ClickableViewAccessibility")
        public RemoveBindingPopupWindow(Context context) {
            //使用LayoutInflater得到View
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_show_call, null, false);
            // Fills the screen and is focusable (the last argument is true), so the popup receives
            // touches and key events while it is shown.
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A fully transparent background, so the inflated layout supplies all of the visible
            // backdrop.
            mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            //初始化弹窗内的文字与点击事件
            init(contentView);

            // mTvGatewayEdit serves only as the parent view that gives the window token. The popup
            // itself is centred on the screen with zero offset.
            mWindow.showAtLocation(mTvGatewayEdit, Gravity.CENTER, 0, 0);
        }

        /**
         * Fills in the title, message and button labels and sets up the click handling. Tapping
         * the backdrop or Cancel closes the popup without sending anything.
         */
        private void init(View contentView) {
            FrameLayout flLayout = contentView.findViewById(R.id.fl_layout);
            LinearLayout llLayout = contentView.findViewById(R.id.ll_layout);
            TextView tvTitle = contentView.findViewById(R.id.tv_title);
            TextView tvMessage = contentView.findViewById(R.id.tv_message);
            Button btnCancel = contentView.findViewById(R.id.btn_cancel);
            Button btnConfirm = contentView.findViewById(R.id.btn_confirm);
            tvTitle.setText("注意");
            tvMessage.setText("确定要解除当前网关的绑定？");
            btnCancel.setText("取消");
            btnConfirm.setText("确定");

            // fl_layout is the full-screen backdrop, so a tap anywhere outside the inner panel
            // closes the popup.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });

            //点击布局不消失
            llLayout.setOnClickListener(new View.OnClickListener() {
                // The empty handler makes the inner panel consume its own clicks, so they are not
                // passed on to the backdrop's dismiss listener.
                @Override
                public void onClick(View v) {
                }
            });

            //取消
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog cannot be dismissed by the user. It stays until the
                    // friend_manager delete reply in atSmarthomeBackCall calls dismissDialog with
                    // the same label.
                    showLoadingDialogNotDismiss("解除中");
                    // Sends whatever token and dynamic key the callbacks have stored so far,
                    // together with the SDK's current user account.
                    ATGatewaySDK.getInstance().deleteFriend(mServerIp,mToken,mDynamicKey,ATGatewaySDK.getInstance().getUserAccount());
                    mWindow.dismiss();
                }
            });

        }
    }

    /**
     * 网关数据回调，仅在本界面位于栈顶时处理
     */
    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        // Both gateway screens register with the same SDK, so this checks whether the top activity
        // of the current task is this class. If it is not, the reply is only logged and nothing
        // else happens.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        //获取当前显示的activity
        String classUrl = (rti.get(0)).topActivity.getClassName();
        if (!classUrl.equals(SmartControlSettingActivity.class.getName())) {
            Log.e("stone", "top is not SmartControlSettingActivity");
        } else {
            Log.e("stone", "SmartControlSettingActivity json = " + jsonObject);
            // The msg_type switch and the cmd switch below are independent, so a single message
            // can trigger a case in each.
            switch (jsonObject.optString("msg_type")) {
                case "gateway_manager":
                    // optString returns an empty string for a missing key, so a reply without
                    // these fields stores empty strings rather than null.
                    mToken = jsonObject.optString("token");
                    mDynamicKey = jsonObject.optString("dynamic_key");
                    afterHasTokenKey();
                    break;
                case "friend_manager":
                    //解除绑定成功，返回结果并关闭界面
                    if ("delete".equals(jsonObject.optString("command"))) {
                        dismissDialog("解除中");
                        Intent intentResult = new Intent();
                        JSONObject jsonResult = new JSONObject();
                        try {
                            jsonResult.put("serverIp", mServerIp);
                            jsonResult.put("serverMac", mServerMac);
                            jsonResult.put("type","delete_gateway");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intentResult.putExtra("result", jsonResult.toString());
                        // Result code 1 (RESULT_FIRST_USER) rather than RESULT_OK. It carries a
                        // JSON string such as {"serverIp":…,"serverMac":…,"type":"delete_gateway"}
                        // so the caller can tell that this gateway was unbound.
                        setResult(1, intentResult);
                        finish();
                    }
                    break;
                default:
                    break;
            }
            switch (jsonObject.optString("cmd")) {
                // token.dk 验证结果
                case "login_nopasswd":
                    // Login needs both halves, and whichever of token or dynamic password arrives
                    // second triggers prepareToLogin. Example: the token arrives while mDynamicKey
                    // is still null, so nothing is sent yet; the later get_dynamic_passwd reply
                    // finds mToken set and sends both.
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
                //set dev id命令成功后保存Token和Key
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

    //保存Token 和 Key
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }


    /**
     * Removing the listener stops the SDK from calling back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }
}
