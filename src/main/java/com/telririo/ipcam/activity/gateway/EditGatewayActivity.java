/*
 * Screen for binding a new gateway or viewing and editing one already bound, chosen by the "state"
 * intent extra ("binding" or "edit"). onCreate reads that state, initView wires the title-bar
 * button for the mode, and initData fills the address, MAC and channel labels, fires the first
 * ATGatewaySDK requests and registers this activity as the SDK's callback listener. Every SDK
 * reply lands in atSmarthomeBackCall, which stores the shared mToken and mDynamicKey and chains
 * the next request. Binding ends with an add_friend reply that returns a JSON result to the
 * caller, while edit mode loads module state and offers time sync, network permission, re-report
 * and a three-step password change.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.network.HttpRequest;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGatewayActivity extends ATActivityBase implements IDataUpCallBack,View.OnClickListener{
    /**
     * Request codes for the three chained ZigBeeUnlockActivity screens of the password change;
     * onActivityResult uses them to tell which step just returned.
     */
    private static final int UNLOCK_ORIGINAL = 1;
    private static final int UNLOCK_NEW = 2;
    private static final int UNLOCK_AGAIN = 3;
    private MyTitleBar mTitleBar;
    private TextView mTvNetAddress;
    private TextView mTvMacAddress;
    private TextView mTvChannel;
    private EditText mEtGatewayName;
    private EditText mEtGatewayPanid;
    private LinearLayout mLlNetLicense;
    private CheckBox mCbNetLicense;
    private TextView mTvTime;
    private TextView mTvSynchronous;
    private TextView mTvAgainReport;
    private TextView mTvChangePassword;
    private String mServerIp;
    /**
     * Session token and dynamic key are set only by SDK replies (login, get_dynamic_passwd,
     * login_nopasswd) and are passed to nearly every later SDK call, so those calls depend on a
     * reply having arrived first.
     */
    private String mToken;
    private String mDynamicKey;
    private String mServerMac;
    private String mUserId;
    /**
     * Mode from the intent; a value other than "binding" or "edit" matches no branch in initView
     * or initData, leaving the button without a listener and no requests sent.
     */
    private String mState;
    /**
     * Kept across the separate unlock screens so the final step can send both old and new password
     * together.
     */
    private String mOldPassword;
    private String mNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gateway);

        // Read before initView and initData because both switch on it.
        mState = getIntent().getStringExtra("state");
        Log.e("stone","onCreate state = "+mState);
        // initView must run first, since initData writes into the views it looks up.
        initView();
        initData();
    }
    public void initView(){
        mTitleBar = (MyTitleBar)findViewById(R.id.title_bar);
        mTvNetAddress = (TextView)findViewById(R.id.tv_net_address);
        mTvMacAddress = (TextView)findViewById(R.id.tv_mac_address);
        mTvChannel = (TextView)findViewById(R.id.tv_channel);
        mEtGatewayName = (EditText)findViewById(R.id.et_gateway_name);
        mEtGatewayPanid = (EditText)findViewById(R.id.et_gateway_panid);
        mLlNetLicense = (LinearLayout)findViewById(R.id.ll_net_license);
        mCbNetLicense = (CheckBox) findViewById(R.id.cb_net_license);
        mTvTime = (TextView)findViewById(R.id.tv_time);
        mTvSynchronous = (TextView)findViewById(R.id.tv_synchronous);
        mTvAgainReport = (TextView)findViewById(R.id.tv_again_report);
        mTvChangePassword = (TextView)findViewById(R.id.tv_change_password);
        View llMore = findViewById(R.id.ll_more);
        // Binding hides the ll_more block and gives a single Save action; edit starts with name
        // and PAN id locked and toggles between Edit and Save.
        switch(mState){
            case "binding":
                llMore.setVisibility(View.GONE);
                mTitleBar.setRightButtonText("保存");
                mTitleBar.setClickListener(new TitleClickInter() {
                    @Override
                    public void rightClick() {
                        // An empty name blocks saving. Otherwise the "保存中" dialog stays up until
                        // the add_friend reply dismisses it in atSmarthomeBackCall.
                        if(TextUtils.isEmpty(mEtGatewayName.getText().toString())){
                            showToast("网关名字不能为空");
                        }else{
                            showLoadingDialogNotDismiss("保存中");
                            ATGatewaySDK.getInstance().addFriendWithPN(mToken,mDynamicKey,mServerMac);
                        }
                    }
                });
                break;
            case "edit":
                mEtGatewayName.setEnabled(false);
                mEtGatewayPanid.setEnabled(false);
                mTitleBar.setRightButtonText("编辑");
                mTitleBar.setClickListener(new TitleClickInter() {
                    @Override
                    public void rightClick() {

                        // The button's own text is the edit state: "编辑" (Edit) unlocks the fields
                        // and turns into "保存" (Save), and Save posts the rename. An empty name on
                        // Save does nothing, not even a toast.
                        switch(mTitleBar.getRightButtonText()){
                            case "编辑":
                                mTitleBar.setRightButtonText("保存");
                                mEtGatewayName.setEnabled(true);
                                mEtGatewayPanid.setEnabled(true);
                                break;
                            case "保存":
                                final String gatewayName = mEtGatewayName.getText().toString();

                                if(!TextUtils.isEmpty(gatewayName)){
                                    showLoadingDialogNotDismiss("保存中");
                                    // The HTTP post runs on a worker thread because Android
                                    // forbids network access on the main thread. The result is
                                    // handed back through runOnUiThread because views may only be
                                    // touched there.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HashMap<String,String> map = new HashMap<>();
                                            map.put("server_mac",mServerMac);
                                            map.put("device_name",gatewayName);
                                            map.put("uid",mUserId);
                                            Log.e("stone","mUserId = "+mUserId);
                                            Log.e("stone","mServerMac = "+mServerMac);
                                            Log.e("stone","gatewayName = "+gatewayName);
                                            // The endpoint comes from the gateway.rename_url
                                            // system property, with a built-in default. Only
                                            // server_mac, device_name and uid are sent; the PAN id
                                            // field is not.
                                            String post = HttpRequest.post(System.getProperty("gateway.rename_url", "http://www.vendor.example/api/changeDeviceName.php"),map);
                                            JSONObject jsonObject = new JSONObject();
                                            // A reply that is not valid JSON leaves jsonObject
                                            // null, which the UI step reports as "保存失败" (save
                                            // failed).
                                            try {
                                                jsonObject = new JSONObject(post);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                jsonObject = null;
                                            }
                                            // Copied into a final local so the inner Runnable can
                                            // capture it.
                                            final JSONObject finalJsonObject = jsonObject;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    dismissDialog("保存中");
                                                    if(finalJsonObject == null){
                                                        showToast("保存失败");
                                                        return;
                                                    }
                                                    // Only status 1 relocks the fields and restores
                                                    // Edit; any other status leaves them editable for a
                                                    // retry. The server's msg is toasted either way.
                                                    if(finalJsonObject.optInt("status") == 1){
                                                        mTitleBar.setRightButtonText("编辑");
                                                        mEtGatewayName.setEnabled(false);
                                                        mEtGatewayPanid.setEnabled(false);
                                                    }
                                                    showToast(finalJsonObject.optString("msg"));
                                                }
                                            });
                                        }
                                    }).start();

                                }
                                break;
                        }

                    }
                });
                // Only edit mode wires these four controls to onClick; in binding mode they have
                // no listener.
                mLlNetLicense.setOnClickListener(this);
                mTvSynchronous.setOnClickListener(this);
                mTvAgainReport.setOnClickListener(this);
                mTvChangePassword.setOnClickListener(this);
                break;
        }
    }
    public void initData(){
        mServerIp = getIntent().getStringExtra("serverIp");
        mUserId = getIntent().getStringExtra("userid");
        mServerMac = getIntent().getStringExtra("serverMac");
        mEtGatewayName.setText(getIntent().getStringExtra("deviceName"));

        mTvNetAddress.setText("网络地址："+mServerIp);
        mTvMacAddress.setText("MAC地址："+mServerMac);
        // The channel label is first set from a Wi-Fi scan. It takes the scan result whose SSID
        // matches the connected SSID with its surrounding quotes cut by substring (for example
        // "\"Home\"" becomes "Home") and whose BSSID also matches, then shows its frequency in
        // MHz. A later module_state_info reply overwrites the label with the gateway's own
        // channel.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult result:scanResults) {
            if(result.SSID.equalsIgnoreCase(wifiInfo.getSSID().substring(1,wifiInfo.getSSID().length()-1))){
                if(result.BSSID.equalsIgnoreCase(wifiInfo.getBSSID())){
                    mTvChannel.setText("信道："+result.frequency);
                }
            }
        }

        // Binding starts the login and dynamic-password requests together; edit shows a loading
        // dialog and asks for gateway-manager data by IP.
        switch(mState){
            case "binding":
                Log.e("stone","state binding!!");
                ATGatewaySDK.getInstance().loginWithPN();
                ATGatewaySDK.getInstance().getDynamicPasswordWithPN();
                break;
            case "edit":
                Log.e("stone","state edit!!");
                showLoadingDialogNotDismiss("加载中");
                ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
                break;
        }
        // Registration comes after the requests are issued; onDestroy removes it.
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }
    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        Log.e("stone","edit gateway json = "+jsonObject);
        dismissDialog("加载中");
        switch(jsonObject.optString("msg_type")){
            case "gateway_manager":
                switch (jsonObject.optString("command")){
                    case "login":
                        // A gateway-manager login reply supplies both credentials at once, so the
                        // follow-up in afterHasTokenKey can run immediately.
                        mToken = jsonObject.optString("token");
                        mDynamicKey = jsonObject.optString("dynamic_key");
                        afterHasTokenKey();
                        break;
                    case "synctime":
                        // A failed sync returns straight away, which also skips the cmd switch
                        // below.
                        if("success".equals(jsonObject.optString("result"))){
                            showToast("同步成功");
                            jsonObject.optString("localtime");
                            SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd HH:mm",
                                    Locale.ENGLISH);
                            // Here localtime is used directly as milliseconds, whereas the
                            // module_state_info branch multiplies its localtime by 1000.
                            long i = Long.parseLong(jsonObject.optString("localtime"));
                            String times = sdr.format(new Date(i));
                            Log.e("stone","sync time = "+times);
                            mTvTime.setText(times);
                        }else{
                            return;
                        }
                        break;
                }
                break;
            case "module_state_info":
                // Gateway-reported PAN id and channel replace the Wi-Fi-derived channel shown
                // earlier.
                JSONObject devState = jsonObject.optJSONObject("dev_state");
                mEtGatewayPanid.setText(devState.optString("pan_id"));
                mTvChannel.setText("信道："+devState.optString("channel"));
                // Any allow_network value other than these two leaves the checkbox as it was.
                switch(devState.optString("allow_network")){
                    case "disable":
                        mCbNetLicense.setChecked(false);
                        break;
                    case "enable":
                        mCbNetLicense.setChecked(true);
                        break;
                }
                SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd HH:mm",
                        Locale.ENGLISH);
                // The 1000L makes the multiplication long. For example, 3,000,000 s times 1000 is
                // 3,000,000,000 ms, above the int maximum of 2,147,483,647.
                int i = Integer.parseInt(devState.optString("localtime"));
                String times = sdr.format(new Date(i*1000L));//单位秒
                mTvTime.setText(times);
                break;
            case "system_password_manager":
                // Success toasts "修改成功" (changed). A password_error reason means the old password
                // was wrong, and any other failure gives a generic message.
                if("success".equals(jsonObject.optString("result"))){
                    showToast("修改成功");
                }else{
                    if("password_error".equals(jsonObject.optString("reason"))){
                        showToast("原密码错误");
                    }else{
                        showToast("修改失败");
                    }
                }
                break;
        }
        // Reached by every reply that did not return early above.
        switch(jsonObject.optString("cmd")){
            case "add_friend":
                // Closes the Save dialog from the title bar. SendFriendReq repeats addFriendWithPN
                // without showing the dialog again.
                dismissDialog("保存中");
                switch (jsonObject.optString("state")){
                    case "WeAreFriend":
                        showToast("保存成功");

                        // Binding result for the caller: server fields from the intent extras, the
                        // name as currently typed, and type "binding_gateway", returned with
                        // RESULT_OK before finishing.
                        Intent intent = new Intent();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("server_ip",getIntent().getStringExtra("serverIp"));
                            json.put("server_mac",getIntent().getStringExtra("serverMac"));
                            json.put("device_name",mEtGatewayName.getText().toString());
                            json.put("device_type",getIntent().getStringExtra("device_type"));
                            json.put("server_port",getIntent().getStringExtra("server_port"));
                            json.put("dev_uptype",getIntent().getStringExtra("dev_uptype"));
                            json.put("type","binding_gateway");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("result",json.toString());
                        setResult(RESULT_OK,intent);
                        finish();
                        break;
                    case "SendFriendReq":
                        ATGatewaySDK.getInstance().addFriendWithPN(mToken,mDynamicKey,mServerMac);
                        break;
                }
                break;
            case "get_dynamic_passwd":
                // Because login and dynamic-password requests start together, the order of replies
                // decides the path. If the token is already set, this goes straight to
                // prepareToLogin; if not, it registers with the new key.
                mDynamicKey = jsonObject.optString("dynamic_passwd");
                if (!TextUtils.isEmpty(mToken)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken,mDynamicKey);
                } else {
                    showLoadingDialogNotDismiss("加载中");
                    ATGatewaySDK.getInstance().registerWithPN(mDynamicKey);
                }
                break;
            case "register":
                // A successful registration is followed by another login attempt.
                if("success".equals(jsonObject.optString("result"))){
                    ATGatewaySDK.getInstance().loginWithPN();
                }
                break;
            case "login_nopasswd":
                // The token is stored even for username_not_found; optString yields an empty
                // string when it is absent. With no key yet, nothing happens here and
                // get_dynamic_passwd continues the chain later.
                mToken = jsonObject.optString("token");
                if (!TextUtils.isEmpty(mDynamicKey)) {
                    if("username_not_found".equals(jsonObject.optString("result"))){
                        showLoadingDialogNotDismiss("加载中");
                        ATGatewaySDK.getInstance().registerWithPN(mDynamicKey);
                    }else{
                        ATGatewaySDK.getInstance().prepareToLogin(mToken,mDynamicKey);
                    }
                }
                break;
            case "send_msg":
                // Only a successful device_up_again result is reported; other send_msg replies
                // pass silently.
                JSONObject msg = jsonObject.optJSONObject("msg");
                if(msg != null){
                    if("device_up_again".equals(msg.optString("msg_type"))){
                        if("success".equals(msg.optString("result"))){
                            showToast("重新上报成功");
                        }
                    }
                }
                break;
            case "set_dev_id":
                // Re-applies the current token and key and, in edit mode, reloads module info.
                afterHasTokenKey();
                break;
        }
    }

    /**
     * Pushes the credentials into the SDK's ZigBee setters. In edit mode it then requests module
     * info, whose module_state_info reply fills PAN id, channel, permission and time.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
        if("edit".equals(mState)){
            showLoadingDialogNotDismiss("加载中");
            ATGatewaySDK.getInstance().getModuleInfo(mServerIp,mToken,mDynamicKey);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the addHttpCallbackListener call in initData so the SDK stops calling back into
        // this finished activity.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_synchronous:
                // Sends the current time in milliseconds as a string; new Date(now).getTime()
                // equals System.currentTimeMillis(). A successful synctime reply updates mTvTime.
                ATGatewaySDK.getInstance().syncGatewaayTime(mServerIp,mToken,mDynamicKey,String.valueOf(new Date(System.currentTimeMillis()).getTime()));
                break;
            case R.id.ll_net_license:
                // Requests the opposite of the checkbox ("disable" when checked, "enable" when
                // not), then flips the checkbox at once without waiting for a reply.
                ATGatewaySDK.getInstance().deviceAllowNetwork(mServerIp,mToken,mDynamicKey,mCbNetLicense.isChecked() ? "disable" : "enable");
                mCbNetLicense.setChecked(!mCbNetLicense.isChecked());
                break;
            case R.id.tv_again_report:
                ATGatewaySDK.getInstance().againDeviceUp(mServerIp,mToken,mDynamicKey);
                break;
            case R.id.tv_change_password:
                // Step one of the password change: each of the three screens is a
                // ZigBeeUnlockActivity in "get" state, differing only in its prompt title
                // (original, new, new again).
                Intent original = new Intent(this,ZigBeeUnlockActivity.class);
                original.putExtra("serverIp",mServerIp);
                original.putExtra("serverMac",mServerMac);
                original.putExtra("state","get");
                original.putExtra("title","请输入原始密码");
                startActivityForResult(original,UNLOCK_ORIGINAL);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling any step ends the chain, but passwords stored by earlier steps stay in the
        // fields.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case UNLOCK_ORIGINAL:
                mOldPassword = data.getStringExtra("password");
                Intent newPassword = new Intent(this,ZigBeeUnlockActivity.class);
                newPassword.putExtra("serverIp",mServerIp);
                newPassword.putExtra("serverMac",mServerMac);
                newPassword.putExtra("state","get");
                newPassword.putExtra("title","请输入新密码");
                startActivityForResult(newPassword,UNLOCK_NEW);
                break;
            case UNLOCK_NEW:
                mNewPassword = data.getStringExtra("password");
                Intent again = new Intent(this,ZigBeeUnlockActivity.class);
                again.putExtra("serverIp",mServerIp);
                again.putExtra("serverMac",mServerMac);
                again.putExtra("state","get");
                again.putExtra("title","请再次输入新密码");
                startActivityForResult(again,UNLOCK_AGAIN);
                break;
            case UNLOCK_AGAIN:
                String againPassword = data.getStringExtra("password");
                // The new password is sent only if both entries match, together with the old one.
                // The reply arrives as system_password_manager.
                if(mNewPassword.equals(againPassword)){
                    ATGatewaySDK.getInstance().editGatewayPassword(mServerIp,mToken,mDynamicKey,mOldPassword,mNewPassword);
                }else{
                    showToast("两次新密码输入不一样");
                }
                break;
        }
    }



}
