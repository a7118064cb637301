/*
 * A remote-control screen that sends fixed commands for one device through the gateway SDK. It
 * reads the server address, server MAC and device bean from the launching Intent. It registers
 * itself as the SDK's callback listener and asks for the gateway manager. Replies arrive in
 * atSmarthomeBackCall, which stores the token and dynamic key and passes them to the SDK. Each
 * button click maps its view id to a command string and sends it with the bean's device and room
 * names. The listener is removed in onDestroy.
 */
package com.telririo.ipcam.activity.gateway;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class GFControlActivity extends ATActivityBase implements View.OnClickListener, IDataUpCallBack {
    private String mToken;//网关认证后返回的token
    private String mDynamicKey;//网关认证动态密钥
    /**
     * Gateway address that every SDK request from this screen is sent to.
     */
    private String mServerIp;
    private String mServerMac;
    private ImageView mIvGfOpenswith;
    TextView tvVolumeAdd,tvVolumeReduse,tvLeftChannel,tvRightChannel,tvDVD,tvTV;
    private DeviceManagerBean mBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gf_control);
        // These extra keys must match the ones the launching screen puts;
        // GFControlInfraredLearnActivity's title button sets exactly "serverIp", "serverMac" and
        // "bean".
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac= getIntent().getStringExtra("serverMac");
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");

        initView();
        initData();
    }

    private void initView() {
        tvVolumeAdd=findViewById(R.id.iv_gf_center_up);
        tvVolumeReduse=findViewById(R.id.iv_gf_center_down);
        tvLeftChannel=findViewById(R.id.iv_gf_center_left);
        tvRightChannel =findViewById(R.id.iv_gf_center_right);
        tvDVD=findViewById(R.id.tv_dvd);
        tvTV=findViewById(R.id.tv_tv);
        mIvGfOpenswith=findViewById(R.id.iv_gf_openswitch);
        tvVolumeAdd.setOnClickListener(this);
        tvVolumeReduse.setOnClickListener(this);
        tvLeftChannel.setOnClickListener(this);
        tvRightChannel.setOnClickListener(this);
        tvDVD.setOnClickListener(this);
        tvTV.setOnClickListener(this);
        mIvGfOpenswith.setOnClickListener(this);

    }

    private void initData() {
        // Registration happens right after this request, and the handler below reads token and
        // dynamic_key from a message whose msg_type is gateway_manager.
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        // Registering routes SDK results into atSmarthomeBackCall until onDestroy removes this
        // listener.
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // command stays null if the clicked id matches none of the branches below.
        String command = null;
        JSONObject value = new JSONObject();
        try {
            // Every command is sent with the same payload, {"value":0}, whichever button is
            // pressed.
            value.put("value",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id == R.id.iv_gf_center_up) {
            command = "volume+";
        } else if (id == R.id.iv_gf_center_down) {
            command = "volume-";

        } else if (id == R.id.iv_gf_center_left) {
            command = "audioch_left";

        } else if (id == R.id.iv_gf_center_right) {
            command = "audioch_right";

        } else if (id == R.id.tv_dvd) {
            command = "source_dvd";

        } else if (id == R.id.tv_tv) {
            command = "source_tv";

        } else if (id == R.id.iv_gf_openswitch) {
            command = "on_off";

        }
        // Uses whatever token and key the latest callbacks stored, so a click before any reply
        // carries the unset fields.
        ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp,mToken,mDynamicKey,mBean.getDevice_name(),mBean.getRoom_name(),command, value);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject resultObj) {
        // optString returns "" for a missing key, so neither switch meets a null; a message can
        // match this switch and the cmd switch below.
        switch (resultObj.optString("msg_type")) {
            case "gateway_manager":
                mToken = resultObj.optString("token");
                mDynamicKey = resultObj.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "device_control"://错误控制，例如：不存在有控制的设备
                // The result is compared with the exact string "faild", and the reason is run
                // through getFailedCause before it is shown.
                if ("faild".equals(resultObj.optString("result"))) {
                    showToast("控制失败（" + getFailedCause(resultObj.optString("reason")) + "）");
                }
                break;
        }
        // Turns the cmd string into a small code; an unknown cmd leaves -1, which matches no case
        // below.
        int action = -1;
        switch (resultObj.optString("cmd")) {
            case "login_nopasswd":
                action = 0;
                break;
            case "get_dynamic_passwd":
                action = 1;
                break;
            case "send_msg":
                action = 2;
                break;
            case "set_dev_id":
                action = 3;
                break;
        }
        switch (action) {
            case 0://已经得到Token
                mToken = resultObj.optString("token");
                // Login is prepared only once both values exist, so the second of the two replies
                // triggers it. Example: login_nopasswd arrives first while the key is empty, and
                // nothing happens; get_dynamic_passwd then finds a token and calls prepareToLogin.
                if (!TextUtils.isEmpty(mDynamicKey)) {

                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            case 1:
                mDynamicKey = resultObj.optString("dynamic_passwd");
                if (!TextUtils.isEmpty(mToken)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            // send_msg is recognised but needs no action here.
            case 2:

                break;
            case 3:
                afterHasTokenKey();
                break;
        }
    }

    /**
     * Hands the current token and key to the SDK setters; it runs after a gateway_manager reply or
     * a set_dev_id reply.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);

    }



    /**
     * Returns readable text for the one known reason code and passes any other code through
     * unchanged. Example: "dev_not_studied" becomes the prompt to learn or match the code library
     * first.
     */
    public String getFailedCause(String rid) {
        switch (rid) {
            case "dev_not_studied":
                rid = "请先学习或匹配码库";
                break;
        }
        return rid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the SDK would keep delivering results to a destroyed activity.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }


}
