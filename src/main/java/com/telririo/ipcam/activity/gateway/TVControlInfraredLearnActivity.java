/*
 * Lets the user teach the gateway an infrared code for each key of a TV remote, and clear keys
 * already learned. onCreate reads the gateway address and the device bean from the intent,
 * requests gateway manager data from ATGatewaySDK and registers this activity as its callback
 * listener, so every reply arrives in atSmarthomeBackCall. Once a token and dynamic key are known,
 * afterHasTokenKey queries the device's learned codes. These are stored in mStateData and painted
 * onto the buttons in mViewData by notifyDataSetChanged. Clicking an unlearned button sends a
 * learn request, while clicking a learned one opens RemoveBindingPopupWindow to delete its code;
 * onDestroy removes the listener.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.entity.InfraredStudyStateBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVControlInfraredLearnActivity extends ATActivityBase implements IDataUpCallBack, View.OnClickListener {

    private MyTitleBar mTitleBar;
    /**
     * Gateway address from the "serverIp" extra; it goes into every SDK request and is forwarded
     * to TVControlActivity when learning is finished.
     */
    private String mServerIp;
    /**
     * Maps each gateway func_command string to the button that stands for it. A key must match
     * both the command onClick sends and the command the "query" reply returns, or
     * notifyDataSetChanged cannot mark that button.
     */
    private Map<String, TextView> mViewData = new HashMap<>();
    private String mServerMac;
    /**
     * Device being taught. Its dev_key selects which device in the query reply is read, and its
     * address, type and key fields go into the learn, query and delete requests.
     */
    private DeviceManagerBean mBean;
    /**
     * Last clicked button. The learn and delete replies recolor it, which is why onClick sets it
     * before any request is sent.
     */
    private View mNowChooseView;
    /**
     * Learned codes of the current device from the latest query reply. It is cleared and refilled
     * on each query, and the delete popup reads it to find a button's study_code.
     */
    private List<InfraredStudyStateBean> mStateData = new ArrayList<>();
    /**
     * mToken and mDynamicKey come either from a "gateway_manager" reply or from the
     * "login_nopasswd" and "get_dynamic_passwd" replies, and they are sent with every gateway
     * request.
     */
    private String mToken;
    private String mDynamicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_condition_infrared_learn);
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");
        // initView runs first so that mViewData is filled before any reply can try to repaint its
        // buttons.
        initView();
        initData();
    }

    /**
     * Registers every remote button in mViewData under its command key, sets the title bar's
     * finish action, and makes this activity the click listener of every registered button.
     */
    private void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        mViewData.put("on_off", (TextView) findViewById(R.id.tv_switch));
        mViewData.put("channel+", (TextView) findViewById(R.id.tv_channel_add));
        mViewData.put("channel-", (TextView) findViewById(R.id.tv_channel_minus));
        mViewData.put("volume+", (TextView) findViewById(R.id.tv_volume_add));
        mViewData.put("volume-", (TextView) findViewById(R.id.tv_volume_minus));
        mViewData.put("down", (TextView) findViewById(R.id.tv_down));
        mViewData.put("left", (TextView) findViewById(R.id.tv_left));
        mViewData.put("right", (TextView) findViewById(R.id.tv_right));
        mViewData.put("up", (TextView) findViewById(R.id.tv_up));
        mViewData.put("ok", (TextView) findViewById(R.id.tv_ok));
        mViewData.put("back", (TextView) findViewById(R.id.tv_back));
        mViewData.put("mute", (TextView) findViewById(R.id.tv_silent));
        mViewData.put("key_1", (TextView) findViewById(R.id.tv_num_1));
        mViewData.put("key_2", (TextView) findViewById(R.id.tv_num_2));
        mViewData.put("key_3", (TextView) findViewById(R.id.tv_num_3));
        mViewData.put("key_4", (TextView) findViewById(R.id.tv_num_4));
        mViewData.put("key_5", (TextView) findViewById(R.id.tv_num_5));
        mViewData.put("key_6", (TextView) findViewById(R.id.tv_num_6));
        mViewData.put("key_7", (TextView) findViewById(R.id.tv_num_7));
        mViewData.put("key_8", (TextView) findViewById(R.id.tv_num_8));
        mViewData.put("key_9", (TextView) findViewById(R.id.tv_num_9));
        mViewData.put("key_0", (TextView) findViewById(R.id.tv_num_0));
        mViewData.put("at_tv", (TextView) findViewById(R.id.tv_av_tv));
        mViewData.put("menu", (TextView) findViewById(R.id.tv_menu));
        mViewData.put("sleep", (TextView) findViewById(R.id.tv_sleep));

        // The keys below are gateway command names used as they stand; each must equal the string
        // onClick sends for the same view id.
        mViewData.put("zhishi", (TextView) findViewById(R.id.tv_zhishi));
        mViewData.put("pingxian", (TextView) findViewById(R.id.tv_pingxian));
        mViewData.put("picinpic", (TextView) findViewById(R.id.tv_picinpic));
        mViewData.put("proportion", (TextView) findViewById(R.id.tv_proportion));
        mViewData.put("switch", (TextView) findViewById(R.id.tv_cut));
        mViewData.put("liyin", (TextView) findViewById(R.id.tv_liyin));
        mViewData.put("sound", (TextView) findViewById(R.id.tv_sound));
        mViewData.put("normal", (TextView) findViewById(R.id.tv_normal));
        mViewData.put("wangfan", (TextView) findViewById(R.id.tv_wangfan));

        mTitleBar.setRightButtonText("学习完成");
        // The right title button ends learning. It opens TVControlActivity with the same gateway
        // and device extras and finishes this screen, so going back does not return here.
        mTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(TVControlInfraredLearnActivity.this, TVControlActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("bean", mBean);
                startActivity(intent);
                finish();
            }
        });

        // Only views put in mViewData get this listener, so a new button needs both a map entry
        // above and a branch in onClick.
        final Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            viewMap.getValue().setOnClickListener(this);
        }
    }

    private void initData() {
        // The gateway manager reply supplies the token and dynamic key that every later request
        // needs.
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(TVControlInfraredLearnActivity.this);
    }

    /**
     * Handles every reply from ATGatewaySDK. Each message goes through two independent switches,
     * first on "msg_type" for gateway data and then on "cmd" for login steps, so one message can
     * trigger work in both.
     */
    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        switch (jsonObject.optString("msg_type")) {
            // Both credentials arrive together here, so the device's learned codes can be queried
            // at once.
            case "gateway_manager":
                mToken = jsonObject.optString("token");
                mDynamicKey = jsonObject.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "infrared_code_control":
                switch (jsonObject.optString("command")) {
                    // A successful delete resets the button that opened the popup to white.
                    // mStateData keeps the old entry until the next query.
                    case "delete":
                        dismissDialog("删除中");
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
                        break;
                    // Only the first device whose dev_key equals mBean's is read: its study_state
                    // list replaces mStateData and the buttons are repainted. A reply with no
                    // matching device leaves both mStateData and the buttons unchanged.
                    case "query":
                        JSONArray devices = jsonObject.optJSONArray("devices");
                        for (int i = 0; i < devices.length(); i++) {
                            JSONObject device = devices.optJSONObject(i);
                            if (mBean.getDev_key() == device.optInt("dev_key")) {
                                Log.e("stone-learn", "device.optInt(\"dev_key\")= " + device.optInt("dev_key"));
                                JSONArray studyStates = device.optJSONArray("study_state");
                                mStateData.clear();
                                for (int j = 0; j < studyStates.length(); j++) {
                                    JSONObject studyState = studyStates.optJSONObject(j);
                                    InfraredStudyStateBean bean = new InfraredStudyStateBean();
                                    bean.setFunc_command(studyState.optString("func_command"));
                                    bean.setStudy_code(studyState.optInt("study_code"));
                                    JSONObject funcValue = studyState.optJSONObject("func_value");
                                    // func_value is optional, and entries without it keep no func
                                    // value object.
                                    if (funcValue != null) {
                                        InfraredStudyStateBean.FuncValueBean valueBean = new InfraredStudyStateBean.FuncValueBean();
                                        valueBean.setTemperature(funcValue.optInt("temperature"));
                                        valueBean.setValue(funcValue.optInt("value"));
                                        bean.setFunc_value(valueBean);
                                    }
                                    mStateData.add(bean);
                                }
                                notifyDataSetChanged();
                                // This break leaves the device loop after the match; the break
                                // below ends the "query" case.
                                break;
                            }
                        }
                        break;
                }
                break;
            case "infrared_code_study":
                // The loading dialog closes on either outcome. Only the exact result string
                // "faild" counts as failure, and any other result is treated as success.
                dismissDialog("学习中");
                if ("faild".equals(jsonObject.optString("result"))) {
                    // Reason "study_timeout" shows a timeout toast and "code_overflow" a
                    // storage-full toast, while an unknown reason such as "busy" is shown inside
                    // the generic failure text.
                    switch (jsonObject.optString("reason")) {
                        case "study_timeout":
                            showToast("学习超时");
                            break;
                        case "code_overflow":
                            showToast("自学习红外码已满");
                            break;
                        default:
                            showToast("学习失败（" + jsonObject.optString("reason") + "）");
                            break;
                    }
                }else {
                    showToast("学习成功");
                    if (mNowChooseView != null) {
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));
                    }
                    // Query again so the new study code is in mStateData before it is cleared.
                    afterHasTokenKey();
                }
                break;
        }
        
        // Login handshake: the token and the dynamic password can arrive in either order.
        // prepareToLogin is called by whichever of the two replies comes second, once both values
        // are known.
        switch (jsonObject.optString("cmd")) {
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
            // After the device id is set, the learned codes are queried again with the current
            // credentials.
            case "set_dev_id":
                afterHasTokenKey();
                break;
        }
    }

    /**
     * Hands the current credentials to the SDK and then asks the gateway for the learned codes of
     * mBean's device. The answer comes back as an "infrared_code_control" message with command
     * "query".
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
        ATGatewaySDK.getInstance().searchInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey, mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_key());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching this activity after it is destroyed.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(TVControlInfraredLearnActivity.this);
    }

    /**
     * Turns the clicked view's id into its func_command, then either starts learning a code for it
     * or, when the button is already learned, offers to delete its code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        mNowChooseView = v;
        String funcCommand = null;
        // Every learn request sends func_value {"value":0}, and the delete popup receives this
        // same object.
        JSONObject funcValue = new JSONObject();
        try {
            funcValue.put("value", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ids not listed below leave funcCommand null.
        if (id == R.id.tv_switch) {
            funcCommand = "on_off";
        } else if (id == R.id.tv_channel_add) {
            funcCommand = "channel+";
        } else if (id == R.id.tv_channel_minus) {
            funcCommand = "channel-";
        } else if (id == R.id.tv_volume_add) {
            funcCommand = "volume+";
        } else if (id == R.id.tv_volume_minus) {
            funcCommand = "volume-";
        } else if (id == R.id.tv_down) {
            funcCommand = "down";
        } else if (id == R.id.tv_left) {
            funcCommand = "left";
        } else if (id == R.id.tv_right) {
            funcCommand = "right";
        } else if (id == R.id.tv_up) {
            funcCommand = "up";
        } else if (id == R.id.tv_ok) {
            funcCommand = "ok";
        } else if (id == R.id.tv_back) {
            funcCommand = "back";
        } else if (id == R.id.tv_silent) {
            funcCommand = "mute";
        } else if (id == R.id.tv_num_1) {
            funcCommand = "key_1";
        } else if (id == R.id.tv_num_2) {
            funcCommand = "key_2";
        } else if (id == R.id.tv_num_3) {
            funcCommand = "key_3";
        } else if (id == R.id.tv_num_4) {
            funcCommand = "key_4";
        } else if (id == R.id.tv_num_5) {
            funcCommand = "key_5";
        } else if (id == R.id.tv_num_6) {
            funcCommand = "key_6";
        } else if (id == R.id.tv_num_7) {
            funcCommand = "key_7";
        } else if (id == R.id.tv_num_8) {
            funcCommand = "key_8";
        } else if (id == R.id.tv_num_9) {
            funcCommand = "key_9";
        } else if (id == R.id.tv_num_0) {
            funcCommand = "key_0";
        } else if (id == R.id.tv_av_tv) {
            funcCommand = "at_tv";
        } else if (id == R.id.tv_menu) {
            funcCommand = "menu";
        } else if (id == R.id.tv_sleep) {
            funcCommand = "sleep";
        } else if (id == R.id.tv_zhishi) {
            funcCommand = "zhishi";
        } else if (id == R.id.tv_pingxian) {
            funcCommand = "pingxian";
        } else if (id == R.id.tv_picinpic) {
            funcCommand = "picinpic";
        } else if (id == R.id.tv_proportion) {
            funcCommand = "proportion";
        } else if (id == R.id.tv_cut) {
            funcCommand = "switch";
        } else if (id == R.id.tv_liyin) {
            funcCommand = "liyin";
        } else if (id == R.id.tv_sound) {
            funcCommand = "sound";
        } else if (id == R.id.tv_normal) {
            funcCommand = "normal";
        } else if (id == R.id.tv_wangfan) {
            funcCommand = "wangfan";
        }
        // A learned button shows the "chosen" background; clicking it offers to clear the binding
        if (v.getBackground().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.chioce_01_set).getCurrent().getConstantState()) {
            new RemoveBindingPopupWindow(this, funcCommand, funcValue);
        } else {
            // The dialog stays open until the "infrared_code_study" reply closes it.
            showLoadingDialogNotDismiss("学习中");
            // mBean supplies the device's net address, MAC, type, key and class type for the learn
            // request.
            ATGatewaySDK.getInstance().learnInfraredCodeWithNothing(
                    mServerIp,
                    mToken,
                    mDynamicKey,
                    mBean.getDev_net_addr(),
                    0,
                    mBean.getDev_mac_addr(),
                    mBean.getDev_uptype(),
                    mBean.getDev_key(),
                    funcCommand,
                    funcValue,
                    mBean.getDev_class_type());
        }
    }

    /**
     * Repaints all buttons from mStateData: every mapped button is first reset to white, then each
     * learned command found in mViewData gets the chosen background. For example, entries "mute"
     * and "key_1" highlight exactly those two buttons, and entries whose command is not in the map
     * are ignored.
     */
    private void notifyDataSetChanged() {
        final Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            viewMap.getValue().setBackgroundDrawable(getResources().getDrawable(R.color.white));
        }
        for (InfraredStudyStateBean bean : mStateData) {
            TextView textView;
            Log.e("stone-learn", "bean.getFunc_command() = " + bean.getFunc_command());
            // For "temperature" entries the lookup key is "temperature" followed by func_value's
            // value, so value 26 gives "temperature26". This reads func_value, so such entries
            // must carry one.
            if (bean.getFunc_command().equals("temperature")) {
                textView = mViewData.get("temperature" + bean.getFunc_value().getValue());
            } else {
                textView = mViewData.get(bean.getFunc_command());
            }
            if (textView != null) {
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));
            }
        }
    }

    /**
     * Confirmation dialog for clearing one learned button, shown as soon as it is constructed.
     * What appears on screen is the inner mWindow, not this object, and confirming sends a delete
     * for the matching study code.
     */
    class RemoveBindingPopupWindow extends PopupWindow {
        public PopupWindow mWindow;
        public String funcCommand;
        public JSONObject funcValue;

        public RemoveBindingPopupWindow(Context context, String functionCommand, JSONObject functionValue) {
            funcCommand = functionCommand;
            funcValue = functionValue;
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_show_call, null, false);
            // Full-screen and focusable, so it takes input until dismissed. fl_layout fills it and
            // acts as the background that dismisses it.
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            // The title bar is passed only as the parent view, and Gravity.CENTER with zero
            // offsets centers the popup on the screen.
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View contentView) {
            FrameLayout fl_layout = (FrameLayout) contentView.findViewById(R.id.fl_layout);
            LinearLayout ll_layout = (LinearLayout) contentView.findViewById(R.id.ll_layout);
            TextView title = (TextView) contentView.findViewById(R.id.tv_title);
            TextView message = (TextView) contentView.findViewById(R.id.tv_message);
            Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);
            Button confirm = (Button) contentView.findViewById(R.id.btn_confirm);

            title.setText("注意");
            message.setText("确定要清理当前按钮的设置？");
            cancel.setText("取消");
            confirm.setText("确定");

            // Tapping outside the dialog body closes it without deleting anything.
            fl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // Swallow clicks on the dialog body so they don't reach the dismissing background
            ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open until the "delete" reply closes it.
                    showLoadingDialogNotDismiss("删除中");
                    // Uses the study_code of the first entry with this command; a "temperature"
                    // entry must also have a func_value value equal to funcValue's "temperature"
                    // field. If nothing matches, 0 is sent.
                    int studyCode = 0;
                    for (InfraredStudyStateBean bean : mStateData) {
                        if (bean.getFunc_command().equals(funcCommand)) {
                            if (!funcCommand.equals("temperature")) {
                                studyCode = bean.getStudy_code();
                                break;
                            } else if (bean.getFunc_value().getValue() == funcValue.optInt("temperature")) {
                                studyCode = bean.getStudy_code();
                                break;
                            }
                        }
                    }
                    // The reply comes back as an "infrared_code_control" message with command
                    // "delete", which resets mNowChooseView.
                    ATGatewaySDK.getInstance().deleteInfraredCodeWithNothing(
                            mServerIp,
                            mToken,
                            mDynamicKey,
                            mBean.getDev_mac_addr(),
                            mBean.getDev_uptype(),
                            mBean.getDev_key(),
                            studyCode);
                    // The popup closes right after sending, without waiting for the reply.
                    mWindow.dismiss();
                }
            });
        }
    }
}
