/*
 * Shows a gateway's name and the firmware version of its module, and first obtains the token and
 * dynamic key needed to ask for that version. initData registers for SDK replies and requests the
 * gateway manager. Every reply then comes back through atSmarthomeBackCall. Once both credentials
 * are known, afterHasTokenKey stores them in the SDK and requests module info, and the
 * module_state_info reply fills in the version text. Replies routed through the cloud server carry
 * the credentials separately under "cmd", and a later set_dev_id reply runs afterHasTokenKey
 * again. Back navigation asks for confirmation through a popup while mIsUpdating is true and
 * otherwise just finishes.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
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
import com.telririo.ipcam.inter.TitleBarClickBackListener;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONObject;

public class ZigBeeUpdateActivity extends ATActivityBase implements IDataUpCallBack {

    private TextView mTvName;
    private TextView mTvMessage;
    private Button mBtnUpdate;
    private String mServerIp;
    private String mServerMac;
    private String mDeviceName;
    private MyTitleBar mTitleBar;
    private TextView mTvUpdate;
    /**
     * When true, back navigation shows the exit confirmation popup instead of finishing at once.
     */
    private boolean mIsUpdating = false;
    /**
     * The token and dynamic key are filled either together from a gateway_manager reply or one at
     * a time from the cloud "cmd" replies; afterHasTokenKey needs both.
     */
    private String mToken;
    private String mDynamicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zigbee_update);

        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mDeviceName = getIntent().getStringExtra("deviceName");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the SDK from delivering replies to this activity after it is
        // destroyed.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
        super.onDestroy();
    }


    public void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.titlebar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mBtnUpdate = (Button) findViewById(R.id.btn_update);
        mTvUpdate = (TextView) findViewById(R.id.tv_update);

        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 升级操作尚未实现
            }
        });

        mTitleBar.setTitleBarClickBackListener(new TitleBarClickBackListener() {
            @Override
            public void clickBack() {
                onBackPressed();
            }
        });
    }

    public void initData() {
        mTvName.setText(mDeviceName);
        // The listener is registered before the request is sent, so the gateway_manager reply
        // cannot arrive before anyone is listening.
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
    }

    @Override
    public void onBackPressed() {
        if (mIsUpdating) {
            new RemoveBindingPopupWindow(this);
        } else {
            finish();
        }
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        Log.e("stone", "ZigBeeUpdateActivity msg_type = " + jsonObject.optString("msg_type"));
        // A reply whose result is not exactly "success" is ignored completely, for both the
        // msg_type and the cmd checks below.
        String result = jsonObject.optString("result");
        if ("success".equals(result)) {
            // msg_type and cmd are checked independently, so a single reply can trigger one branch
            // of each switch.
            switch (jsonObject.optString("msg_type")) {
                case "module_state_info":
                    // The version is nested inside the dev_state object rather than sitting at the
                    // top level of the reply.
                    JSONObject devState = jsonObject.optJSONObject("dev_state");
                    String version = devState.optString("version");
                    mTvMessage.setText("当前版本：" + version);
                    break;
                case "gateway_manager":
                    // This reply carries both credentials at once, so module info can be requested
                    // right away without going through prepareToLogin.
                    mToken = jsonObject.optString("token");
                    mDynamicKey = jsonObject.optString("dynamic_key");
                    afterHasTokenKey();
                    break;
                default:
                    break;
            }
            // Through the cloud server the login comes as these: whichever of token and dynamic
            // password arrives second calls prepareToLogin.
            switch (jsonObject.optString("cmd")) {
                // On this path the key arrives under "dynamic_passwd", while a gateway_manager
                // reply uses "dynamic_key".
                case "get_dynamic_passwd":
                    mDynamicKey = jsonObject.optString("dynamic_passwd");
                    if (!TextUtils.isEmpty(mToken)) {
                        ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                    }
                    break;
                case "login_nopasswd":
                    mToken = jsonObject.optString("token");
                    if (!TextUtils.isEmpty(mDynamicKey)) {
                        ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                    }
                    break;
                // A set_dev_id reply runs afterHasTokenKey again with whatever token and key are
                // stored at that moment.
                case "set_dev_id":
                    afterHasTokenKey();
                    break;
            }
        }
    }

    /**
     * Copies the current credentials into the SDK first and then requests module info with the
     * same values; the module_state_info reply later updates mTvMessage.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
        ATGatewaySDK.getInstance().getModuleInfo(mServerIp,mToken,mDynamicKey);
    }

    /**
     * The class extends PopupWindow, but what appears on screen is the separate mWindow it builds.
     * Constructing an instance shows the popup immediately, which is why onBackPressed only calls
     * new.
     */
    class RemoveBindingPopupWindow extends PopupWindow {
        public PopupWindow mWindow;

        public RemoveBindingPopupWindow(Context context) {
            final View view = LayoutInflater.from(context).inflate(R.layout.pop_show_call, null, false);
            // The popup is full screen and focusable, and the ColorDrawable(0) background makes it
            // fully transparent, so only the inflated layout is visible.
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            // The title bar only supplies the window to attach to; the popup itself is centred on
            // screen.
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view ) {
            FrameLayout flLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
            tvTitle.setText("注意");
            tvMessage.setText("退出界面后将丢失网关升级状态！\n但不会影响网关的升级！\n\n确定退出么？");
            btnCancel.setText("取消");
            btnConfirm.setText("确定");

            // A tap on the outer frame closes the popup without leaving the activity.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // This empty handler consumes taps on the dialog body, so tapping the body does not
            // count as a tap on the dismissing frame.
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
                    // Confirming ends the activity directly; the popup is not dismissed first.
                    finish();
                }
            });
        }

    }
}
