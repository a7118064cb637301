/*
 * Takes a password typed into an UnlockView and, depending on the "state" extra, either checks it
 * with the gateway or hands its MD5 hash straight back to the caller. In "check" mode the hash
 * goes to ATGatewaySDK.checkGatewayPassword, a loading dialog blocks the screen, and the gateway's
 * reply reaches atSmarthomeBackCall, which closes the dialog and passes a pass or fail flag to the
 * UnlockView. The activity registers for SDK replies in onCreate and unregisters in onDestroy, so
 * it only receives replies between those two calls.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.utils.MD5Util;
import com.telririo.ipcam.views.UnlockView;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONObject;

public class ZigBeeUnlockActivity extends ATActivityBase implements IDataUpCallBack{

    private UnlockView mUvPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zigbee_unlock);
        mUvPassword = (UnlockView) findViewById(R.id.uv_password);
        mUvPassword.setMode(33);
        // These are final so the unlock listener can capture them; serverIp and serverMac are only
        // passed back unchanged in onSuccess.
        final  String serverIp = getIntent().getStringExtra("serverIp");
        final  String serverMac = getIntent().getStringExtra("serverMac");
        final  String state = getIntent().getStringExtra("state");
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
            ((TextView)findViewById(R.id.tv_title)).setText(title);
        }


        ATGatewaySDK.getInstance().addHttpCallbackListener(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUvPassword.setOnUnlockListener(new UnlockView.OnUnlockListener() {

            @Override
            public void requestCheckResult(String password) {
                Log.e("stone"," requestCheckResult");
                // "check" verifies with the gateway, "get" returns the hash without any
                // verification, and any other value makes a submitted password do nothing.
                switch (state){
                    case "check":
                        // Only the MD5 hash of the entered password is sent to the gateway.
                        ATGatewaySDK.getInstance().checkGatewayPassword(serverIp, MD5Util.MD5(password));
                        // This dialog stays up until atSmarthomeBackCall dismisses it when a reply
                        // arrives.
                        showLoadingDialogNotDismiss("请等待");
                        break;
                    case "get":
                        // The caller receives the hash under the "password" extra together with
                        // RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("password",MD5Util.MD5(password));
                        setResult(RESULT_OK,intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                // The caller gets back the gateway address and MAC it passed in, so it can tell
                // which gateway was unlocked.
                intent.putExtra("serverIp",serverIp);
                intent.putExtra("serverMac",serverMac);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFailure() {
                showToast("输入的密码有误");
            }
        });

    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        // The dialog is dismissed on every reply, so a reply with an unrelated msg_type also
        // closes it.
        dismissDialog("请等待");
        Log.e("stone", "zig bee unlock js = " + jsonObject);
        String msg_type = jsonObject.optString("msg_type");
        switch (msg_type) {
            case "system_password_manager":
                // result 为 success 表示密码校验通过
                String result = jsonObject.optString("result");
                // optString returns "" for a missing key, so a missing result counts as a failed
                // check, as does any value other than exactly "success".
                boolean boo = "success".equals(result);
                mUvPassword.setIsUnlockSuccess(boo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }
}
