/*
 * Lets the user teach a gateway-attached air conditioner its infrared codes one button at a time,
 * and clear codes already learned. onCreate reads the gateway IP, MAC and device bean. It maps
 * each function key to its TextView, then asks the gateway for its manager data and registers for
 * replies. Every reply arrives in atSmarthomeBackCall. Once a token and a dynamic key are known,
 * afterHasTokenKey queries the stored codes, and notifyDataSetChanged paints each learned button
 * with the chioce_01_set drawable. Tapping a plain button sends a learn request. Tapping a painted
 * button opens a popup that deletes that button's code by its study code.
 */
package com.telririo.ipcam.activity.gateway;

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

public class AirConditionInfraredLearnActivity extends ATActivityBase implements View.OnClickListener, IDataUpCallBack {

    private MyTitleBar mTitleBar;

    /**
     * Keys are the func_command strings the gateway uses, so a reply's command finds its button
     * directly. Temperature buttons are the exception: their keys are "temperature" plus the
     * degree, from 17 to 31.
     */
    private Map<String, TextView> mViewData = new HashMap<>();
    /**
     * Learned codes for this device from the last query reply. The list is rebuilt on each
     * matching query, and the delete popup reads it to find a study code.
     */
    private List<InfraredStudyStateBean> mStateData = new ArrayList<>();

    private String mServerIp;
    private String mServerMac;
    private DeviceManagerBean mBean;
    /**
     * mToken and mDynamicKey are null until a gateway_manager or login reply sets them. Every
     * query, learn and delete call passes them along.
     */
    private String mToken;
    private String mDynamicKey;
    /**
     * The button tapped last. Learn-success and delete replies do not name a button, so they
     * repaint whichever view this holds at that moment.
     */
    private View mNowChooseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_condition_infrared_learn);

        // These three extras are also forwarded to AirConditionControlActivity when learning is
        // finished.
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");

        // initView runs before initData so that mViewData and the click listeners exist before any
        // reply can reach notifyDataSetChanged.
        initView();
        initData();
    }

    private void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);

        // Each key equals the command string onClick sends for the same view. The lookup in
        // notifyDataSetChanged depends on that match.
        mViewData.put("off", (TextView) findViewById(R.id.tv_switch_off));
        mViewData.put("on", (TextView) findViewById(R.id.tv_switch_on));
        mViewData.put("mode_wet", (TextView) findViewById(R.id.tv_mode_frost));
        mViewData.put("mode_cool", (TextView) findViewById(R.id.tv_mode_cold));
        mViewData.put("mode_hot", (TextView) findViewById(R.id.tv_mode_hot));
        mViewData.put("mode_wind", (TextView) findViewById(R.id.tv_mode_wind));
        mViewData.put("mode_auto", (TextView) findViewById(R.id.tv_mode_auto));
        mViewData.put("wind_speed_height", (TextView) findViewById(R.id.tv_speed_strong));
        mViewData.put("wind_speed_middle", (TextView) findViewById(R.id.tv_speed_middle));
        mViewData.put("wind_speed_low", (TextView) findViewById(R.id.tv_speed_little));
        mViewData.put("wind_speed_auto", (TextView) findViewById(R.id.tv_speed_auto));
        mViewData.put("wind_direction_vertical", (TextView) findViewById(R.id.tv_swing_vertical));
        mViewData.put("wind_direction_horizontal", (TextView) findViewById(R.id.tv_swing_horizontal));
        mViewData.put("wind_direction_hand", (TextView) findViewById(R.id.tv_swing_manual));
        mViewData.put("sleep_off", (TextView) findViewById(R.id.tv_sleep_off));
        mViewData.put("sleep_on", (TextView) findViewById(R.id.tv_sleep_on));
        mViewData.put("strong_off", (TextView) findViewById(R.id.tv_strong_off));
        mViewData.put("strong_on", (TextView) findViewById(R.id.tv_strong_on));
        mViewData.put("light_off", (TextView) findViewById(R.id.tv_light_off));
        mViewData.put("light_on", (TextView) findViewById(R.id.tv_light_on));
        mViewData.put("airclear_off", (TextView) findViewById(R.id.tv_clear_off));
        mViewData.put("airclear_on", (TextView) findViewById(R.id.tv_clear_on));
        mViewData.put("heat_off", (TextView) findViewById(R.id.tv_heat_off));
        mViewData.put("heat_on", (TextView) findViewById(R.id.tv_heat_on));
        mViewData.put("economic_off", (TextView) findViewById(R.id.tv_economic_off));
        mViewData.put("economic_on", (TextView) findViewById(R.id.tv_economic_on));
        // notifyDataSetChanged builds these keys as "temperature" plus getTemperature(). For
        // example, a learned entry with temperature 24 looks up "temperature24" and paints
        // tv_temperature_24.
        mViewData.put("temperature17", (TextView) findViewById(R.id.tv_temperature_17));
        mViewData.put("temperature18", (TextView) findViewById(R.id.tv_temperature_18));
        mViewData.put("temperature19", (TextView) findViewById(R.id.tv_temperature_19));
        mViewData.put("temperature20", (TextView) findViewById(R.id.tv_temperature_20));
        mViewData.put("temperature21", (TextView) findViewById(R.id.tv_temperature_21));
        mViewData.put("temperature22", (TextView) findViewById(R.id.tv_temperature_22));
        mViewData.put("temperature23", (TextView) findViewById(R.id.tv_temperature_23));
        mViewData.put("temperature24", (TextView) findViewById(R.id.tv_temperature_24));
        mViewData.put("temperature25", (TextView) findViewById(R.id.tv_temperature_25));
        mViewData.put("temperature26", (TextView) findViewById(R.id.tv_temperature_26));
        mViewData.put("temperature27", (TextView) findViewById(R.id.tv_temperature_27));
        mViewData.put("temperature28", (TextView) findViewById(R.id.tv_temperature_28));
        mViewData.put("temperature29", (TextView) findViewById(R.id.tv_temperature_29));
        mViewData.put("temperature30", (TextView) findViewById(R.id.tv_temperature_30));
        mViewData.put("temperature31", (TextView) findViewById(R.id.tv_temperature_31));

        mTitleBar.setRightButtonText("学习完成");
        // "Learning done" opens the control screen with the same gateway and device extras. It
        // then finishes this activity, so Back does not return here.
        mTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(AirConditionInfraredLearnActivity.this, AirConditionControlActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("bean", mBean);
                startActivity(intent);
                finish();
            }
        });

        // All mapped buttons share the one onClick below, which tells them apart by view id.
        Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            viewMap.getValue().setOnClickListener(this);
        }
    }

    private void initData() {
        ATGatewaySDK gateway = ATGatewaySDK.getInstance();
        // The gateway_manager reply to this request carries the token and dynamic key, and that
        // reply triggers the first code query.
        gateway.getGatewayManager(mServerIp);
        gateway.addHttpCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the SDK stops delivering replies to this finished activity.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    /**
     * Each reply passes through two independent switches, one on msg_type and one on cmd. A reply
     * that carries both fields can therefore act in both.
     */
    @Override
    public void atSmarthomeBackCall(JSONObject json) {
        Log.e("stone", "learn atSmarthomeBackCall json = " + json);

        switch (json.optString("msg_type")) {
            case "gateway_manager":
                mToken = json.optString("token");
                mDynamicKey = json.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "infrared_code_control":
                switch (json.optString("command")) {
                    case "query":
                        // Only the entry whose dev_key equals this bean's key is used. The break
                        // after notifyDataSetChanged stops at the first match.
                        JSONArray devices = json.optJSONArray("devices");
                        JSONObject device;
                        for (int i = 0; i < devices.length(); i++) {
                            device = devices.optJSONObject(i);
                            if (mBean.getDev_key() == device.optInt("dev_key")) {
                                Log.e("stone-learn", "device.optInt(\"dev_key\")= " + device.optInt("dev_key"));
                                JSONArray study_states = device.optJSONArray("study_state");
                                // The list is cleared only when a matching device is found. If
                                // none matches, both mStateData and the button backgrounds keep
                                // their previous state.
                                mStateData.clear();
                                JSONObject state;
                                for (int j = 0; j < study_states.length(); j++) {
                                    state = study_states.optJSONObject(j);
                                    InfraredStudyStateBean infraredStudyStateBean = new InfraredStudyStateBean();
                                    infraredStudyStateBean.setFunc_command(state.optString("func_command"));
                                    infraredStudyStateBean.setStudy_code(state.optInt("study_code"));
                                    JSONObject func_value = state.optJSONObject("func_value");
                                    // func_value may be absent. notifyDataSetChanged reads it only
                                    // for temperature entries.
                                    if (func_value != null) {
                                        InfraredStudyStateBean.FuncValueBean valueBean = new InfraredStudyStateBean.FuncValueBean();
                                        valueBean.setTemperature(func_value.optInt("temperature"));
                                        valueBean.setValue(func_value.optInt("value"));
                                        infraredStudyStateBean.setFunc_value(valueBean);
                                    }
                                    mStateData.add(infraredStudyStateBean);
                                }
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    case "delete":
                        // A delete reply closes the loading dialog and paints the last tapped
                        // button white, without looking at any result field.
                        dismissDialog("删除中");
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
                        break;
                }
                break;
            case "infrared_code_study":
                // The "学习中" loading dialog is closed on both failure and success.
                dismissDialog("学习中");
                // Failure is recognised only by a result equal to "faild". Known reasons map to
                // specific toasts, and any other reason is shown inside the generic message.
                if ("faild".equals(json.optString("result"))) {
                    switch (json.optString("reason")) {
                        case "study_timeout":
                            showToast("学习超时");
                            break;
                        case "code_overflow":
                            showToast("自学习红外码已满");
                            break;
                        default:
                            showToast("学习失败（" + json.optString("reason") + "）");
                            break;
                    }
                    // This break leaves the msg_type switch, so the cmd switch below still runs
                    // for this reply.
                    break;
                } else {
                    // Marks the button as learned locally and re-queries the gateway for the stored codes.
                    showToast("学习成功");
                    if (mNowChooseView != null) {
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));
                    }
                    // Re-queries the gateway so mStateData and every button's background match
                    // what is actually stored.
                    afterHasTokenKey();
                }
                break;
        }

        // Login replies arrive separately. Each stores its half and calls prepareToLogin only if
        // the other half is already present, so whichever reply comes second starts the login.
        switch (json.optString("cmd")) {
            case "login_nopasswd":
                mToken = json.optString("token");
                if (!TextUtils.isEmpty(mDynamicKey)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            case "get_dynamic_passwd":
                mDynamicKey = json.optString("dynamic_passwd");
                if (!TextUtils.isEmpty(mToken)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            case "set_dev_id":
                // After set_dev_id the code list is re-queried with the current credentials.
                afterHasTokenKey();
                break;
            case "send_msg":
                break;
        }
    }

    /**
     * Stores the current token and key in the SDK, then asks the gateway for this device's learned
     * codes by MAC, uptype and key. The answer returns through the "query" branch of
     * atSmarthomeBackCall.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
        ATGatewaySDK.getInstance().searchInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey, mBean.getDev_mac_addr(),
                mBean.getDev_uptype(), mBean.getDev_key());
    }

    /**
     * Turns the tapped view into a command and value for the gateway. For example,
     * tv_temperature_22 gives command "temperature" with value {"temperature":22}, and tv_light_on
     * gives "light_on" with {"value":0}.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        mNowChooseView = view;

        String command = null;
        JSONObject value = new JSONObject();

        try {
            if (id == R.id.tv_switch_off) {
                command = "off";
            } else if (id == R.id.tv_switch_on) {
                command = "on";
            } else if (id == R.id.tv_mode_frost) {
                command = "mode_wet";
            } else if (id == R.id.tv_mode_cold) {
                command = "mode_cool";
            } else if (id == R.id.tv_mode_hot) {
                command = "mode_hot";
            } else if (id == R.id.tv_mode_wind) {
                command = "mode_wind";
            } else if (id == R.id.tv_mode_auto) {
                command = "mode_auto";
            } else if (id == R.id.tv_speed_strong) {
                command = "wind_speed_height";
            } else if (id == R.id.tv_speed_middle) {
                command = "wind_speed_middle";
            } else if (id == R.id.tv_speed_little) {
                command = "wind_speed_low";
            } else if (id == R.id.tv_speed_auto) {
                command = "wind_speed_auto";
            } else if (id == R.id.tv_swing_vertical) {
                command = "wind_direction_vertical";
            } else if (id == R.id.tv_swing_horizontal) {
                command = "wind_direction_horizontal";
            } else if (id == R.id.tv_swing_manual) {
                command = "wind_direction_hand";
            } else if (id == R.id.tv_sleep_off) {
                command = "sleep_off";
            } else if (id == R.id.tv_sleep_on) {
                command = "sleep_on";
            } else if (id == R.id.tv_strong_off) {
                command = "strong_off";
            } else if (id == R.id.tv_strong_on) {
                command = "strong_on";
            } else if (id == R.id.tv_light_off) {
                command = "light_off";
            } else if (id == R.id.tv_light_on) {
                command = "light_on";
            } else if (id == R.id.tv_clear_off) {
                command = "airclear_off";
            } else if (id == R.id.tv_clear_on) {
                command = "airclear_on";
            } else if (id == R.id.tv_heat_off) {
                command = "heat_off";
            } else if (id == R.id.tv_heat_on) {
                command = "heat_on";
            } else if (id == R.id.tv_economic_off) {
                command = "economic_off";
            } else if (id == R.id.tv_economic_on) {
                command = "economic_on";
            } else if (id == R.id.tv_temperature_17) {
                command = "temperature";
                value.put(command, 17);
            } else if (id == R.id.tv_temperature_18) {
                command = "temperature";
                value.put(command, 18);
            } else if (id == R.id.tv_temperature_19) {
                command = "temperature";
                value.put(command, 19);
            } else if (id == R.id.tv_temperature_20) {
                command = "temperature";
                value.put(command, 20);
            } else if (id == R.id.tv_temperature_21) {
                command = "temperature";
                value.put(command, 21);
            } else if (id == R.id.tv_temperature_22) {
                command = "temperature";
                value.put(command, 22);
            } else if (id == R.id.tv_temperature_23) {
                command = "temperature";
                value.put(command, 23);
            } else if (id == R.id.tv_temperature_24) {
                command = "temperature";
                value.put(command, 24);
            } else if (id == R.id.tv_temperature_25) {
                command = "temperature";
                value.put(command, 25);
            } else if (id == R.id.tv_temperature_26) {
                command = "temperature";
                value.put(command, 26);
            } else if (id == R.id.tv_temperature_27) {
                command = "temperature";
                value.put(command, 27);
            } else if (id == R.id.tv_temperature_28) {
                command = "temperature";
                value.put(command, 28);
            } else if (id == R.id.tv_temperature_29) {
                command = "temperature";
                value.put(command, 29);
            } else if (id == R.id.tv_temperature_30) {
                command = "temperature";
                value.put(command, 30);
            } else if (id == R.id.tv_temperature_31) {
                command = "temperature";
                value.put(command, 31);
            }
            // Every non-temperature command carries value 0.
            if (!value.has("temperature")) {
                value.put("value", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A button showing the "learned" background asks to clear its code; otherwise it starts learning
        if (view.getBackground().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.chioce_01_set)
                .getCurrent().getConstantState()) {
            // The popup shows itself from its constructor, so no reference to it is kept here.
            new RemoveBindingPopupWindow(AirConditionInfraredLearnActivity.this, command, value);
        } else {
            // The dialog stays up until the infrared_code_study reply closes it. Unlike query and
            // delete, the learn call also passes the device's network address and class type.
            showLoadingDialogNotDismiss("学习中");
            ATGatewaySDK.getInstance().learnInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey, mBean.getDev_net_addr(),
                    0, mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_key(), command, value,
                    mBean.getDev_class_type());
        }
    }

    //刷新数据内容
    private void notifyDataSetChanged() {
        // Paints every button white first, then paints only the buttons learned in mStateData.
        // This way a button whose code was removed loses its mark.
        TextView textView = null;

        Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            viewMap.getValue().setBackgroundDrawable(getResources().getDrawable(R.color.white));
        }

        for (InfraredStudyStateBean bean : mStateData) {
            Log.e("stone-learn", "bean.getFunc_command() = " + bean.getFunc_command());
            // Temperature entries need func_value. Other entries are matched by their command
            // string alone.
            if (bean.getFunc_command().equals("temperature")) {
                textView = mViewData.get("temperature" + bean.getFunc_value().getTemperature());
            } else {
                textView = mViewData.get(bean.getFunc_command());
            }
            // Commands with no mapped button are skipped. For example, a temperature of 32 yields
            // "temperature32", which is not a key in mViewData.
            if (textView != null) {
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));
            }
        }
    }

    /**
     * Confirms and performs clearing of one button's learned code. The window actually shown is
     * the inner mWindow, not this PopupWindow instance.
     */
    class RemoveBindingPopupWindow extends PopupWindow {

        public PopupWindow mWindow;
        public String funcCommand;
        public JSONObject funcValue;

        /**
         * Inflates the dialog layout into a full-screen, focusable window, wires its buttons and
         * shows it centred over the title bar right away.
         */
        public RemoveBindingPopupWindow(Context context, String command, JSONObject value) {
            this.funcCommand = command;
            this.funcValue = value;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_show_call, null, false);
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A transparent background combined with outside touch lets taps outside the window
            // reach its dismiss handling.
            mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            FrameLayout flLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
            tvTitle.setText("注意");
            tvMessage.setText("确定要清理当前按钮的设置？");
            btnCancel.setText("取消");
            btnConfirm.setText("确定");

            // Tapping the full-screen frame around the dialog body dismisses the window.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mWindow.dismiss();
                }
            });
            // Consumes clicks so touching the dialog body does not dismiss it
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mWindow.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The study code is found by command. For temperature buttons the temperature
                    // must match as well, and the first match wins. If nothing matches, study_code
                    // stays 0 and is sent as is.
                    showLoadingDialogNotDismiss("删除中");
                    int study_code = 0;
                    for (InfraredStudyStateBean bean : mStateData) {
                        if (bean.getFunc_command().equals(funcCommand)) {
                            if (funcCommand.equals("temperature")) {
                                if (bean.getFunc_value().getTemperature() == funcValue.optInt("temperature")) {
                                    study_code = bean.getStudy_code();
                                    break;
                                }
                            } else {
                                study_code = bean.getStudy_code();
                                break;
                            }
                        }
                    }
                    // The delete reply is handled in the "delete" branch, which closes the "删除中"
                    // dialog and paints mNowChooseView white. The popup is dismissed as soon as
                    // the request is sent.
                    ATGatewaySDK.getInstance().deleteInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey,
                            mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_key(), study_code);
                    mWindow.dismiss();
                }
            });
        }
    }
}
