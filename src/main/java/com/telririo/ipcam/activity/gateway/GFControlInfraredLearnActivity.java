/*
 * An infrared-learning screen for one device, showing which of seven functions already have a
 * learned code. Each function's TextView is kept in mViewData under its command string. A view
 * counts as learned when its background is the chioce_01_set drawable. After the gateway_manager
 * reply supplies a token and key, afterHasTokenKey queries the learned states. The query reply
 * rebuilds mStateData, and notifyDataSetChanged repaints the views. Clicking an unlearned view
 * starts learning; clicking a learned one opens a confirmation popup that deletes its study code.
 * The title button opens GFControlActivity with the same extras.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class GFControlInfraredLearnActivity extends ATActivityBase implements IDataUpCallBack, View.OnClickListener {
    private MyTitleBar mTitleBar;
    private String mServerIp;
    private String mServerMac;
    private String mToken;//网关认证后返回的token
    private String mDynamicKey;//网关认证动态密钥

    private List<InfraredStudyStateBean> mStateData = new ArrayList<>();//学习的状态
    private Map<String, TextView> mViewData = new HashMap<>();//key为func_command的返回字段，View为TextView
    private DeviceManagerBean mBean;
    private View mNowChooseView;//当前选择的View

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gf_condition_infrared_learn);
        // The same three extras are forwarded unchanged to GFControlActivity when learning is
        // finished.
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy so no further SDK result reaches this
        // screen.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
        super.onDestroy();
    }

    private void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        // The map keys are the same command strings that onClick sends and that query replies
        // return as func_command, so notifyDataSetChanged finds each view by that string.
        mViewData.put("on_off", (TextView) findViewById(R.id.tv_switch));
        mViewData.put("audioch_left", (TextView) findViewById(R.id.tv_volume_left));
        mViewData.put("audioch_right", (TextView) findViewById(R.id.tv_volume_right));
        mViewData.put("volume-", (TextView) findViewById(R.id.tv_volume_minus));
        mViewData.put("volume+", (TextView) findViewById(R.id.tv_volume_add));
        mViewData.put("source_tv", (TextView) findViewById(R.id.tv_source_tv));
        mViewData.put("source_dvd", (TextView) findViewById(R.id.tv_source_dvd));

        mTitleBar.setRightButtonText("学习完成");
        mTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                // Passes on exactly the extras GFControlActivity reads, then finishes so this
                // screen leaves the back stack.
                Intent intent = new Intent(GFControlInfraredLearnActivity.this, GFControlActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("bean", mBean);
                startActivity(intent);
                finish();
            }

        });
        // Every mapped view shares this activity as click listener, and onClick tells them apart
        // by id.
        Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            viewMap.getValue().setOnClickListener(this);
        }
    }

    private void initData() {
        // Asks for the gateway manager; the gateway_manager case below takes the token and key
        // from its reply.
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject resultObj) {
        switch (resultObj.optString("msg_type")) {
            case "gateway_manager":
                mToken = resultObj.optString("token");
                mDynamicKey = resultObj.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "infrared_code_study":
                // Closes the loading dialog that onClick opened under the same label, whether
                // learning succeeded or failed.
                dismissDialog("学习中");
                // Only the exact string "faild" counts as failure; any other result, including a
                // missing one, takes the success branch.
                if ("faild".equals(resultObj.optString("result"))) {
                    switch (resultObj.optString("reason")) {
                        case "study_timeout":
                            showToast("学习超时");
                            break;
                        case "code_overflow":
                            showToast("自学习红外码已满");
                            break;
                        default:
                            showToast("学习失败（" + resultObj.optString("reason") + "）");
                            break;

                    }
                } else {
                    showToast("学习成功");
                    // mNowChooseView is the last view clicked, so it is marked learned at once,
                    // before the query below repaints everything.
                    if (mNowChooseView != null) {
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));
                    }
                    // The fresh query rebuilds mStateData, so a later delete can find the new
                    // study code.
                    ATGatewaySDK.getInstance().searchInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey, mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_key());
                }
                break;
            case "infrared_code_control":
                switch (resultObj.optString("command")) {
                    case "query":
                        JSONArray devices = resultObj.optJSONArray("devices");
                        // Only the first device whose dev_key equals the bean's key is read; the
                        // break then stops the loop. optInt yields 0 when dev_key is missing.
                        for (int j = 0; j < devices.length(); j++) {
                            JSONObject deviceObj = devices.optJSONObject(j);
                            if (mBean.getDev_key() == deviceObj.optInt("dev_key")) {
                                Log.e("rowan-learn","device.optInt(\"dev_key\")= "+deviceObj.optInt("dev_key"));
                                JSONArray studyState = deviceObj.optJSONArray("study_state");
                                // The list is cleared first, so after each query reply it holds
                                // only that reply's states.
                                mStateData.clear();
                                for (int i = 0; i < studyState.length(); i++) {
                                    JSONObject state = studyState.optJSONObject(i);
                                    InfraredStudyStateBean control = new InfraredStudyStateBean();
                                    control.setFunc_command(state.optString("func_command"));
                                    control.setStudy_code(state.optInt("study_code"));
                                    // func_value is optional; when it is absent the bean keeps no
                                    // FuncValueBean.
                                    JSONObject funcValue = state.optJSONObject("func_value");
                                    if (funcValue != null) {
                                        InfraredStudyStateBean.FuncValueBean funcValueBean = new InfraredStudyStateBean.FuncValueBean();
                                        funcValueBean.setTemperature(funcValue.optInt("temperature"));
                                        funcValueBean.setValue(funcValue.optInt("value"));
                                        control.setFunc_value(funcValueBean);
                                    }
                                    mStateData.add(control);
                                }
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    case "delete":
                        dismissDialog("删除中");
                        // A confirmed delete turns the chosen view back to white at once, without
                        // sending a new query.
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
                        break;
                }
                break;
        }
        // The login step works as in GFControlActivity: whichever of the token or dynamic password
        // arrives second triggers prepareToLogin.
        switch (resultObj.optString("cmd")) {
            case "login_nopasswd":
                mToken = resultObj.optString("token");
                if (!TextUtils.isEmpty(mDynamicKey)) {

                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            case "get_dynamic_passwd":
                mDynamicKey = resultObj.optString("dynamic_passwd");
                if (!TextUtils.isEmpty(mToken)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            case "send_msg":

                break;
            case "set_dev_id":
                afterHasTokenKey();
                break;
        }
    }

    /**
     * Besides storing the token and key in the SDK, this also starts the state query that paints
     * which buttons are learned.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
        ATGatewaySDK.getInstance().searchInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey, mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_key());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Kept so the learn and delete replies, which arrive later, know which view to recolour.
        mNowChooseView = v;
        String command = null;
        JSONObject value = new JSONObject();
        try {
            // The payload is always {"value":0}; it is sent with a learn request or handed to the
            // delete popup.
            value.put("value", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id == R.id.tv_switch) {
            command = "on_off";

        } else if (id == R.id.tv_volume_left) {
            command = "audioch_left";

        } else if (id == R.id.tv_volume_right) {
            command = "audioch_right";

        } else if (id == R.id.tv_volume_minus) {
            command = "volume-";

        } else if (id == R.id.tv_volume_add) {
            command = "volume+";

        } else if (id == R.id.tv_source_tv) {
            command = "source_tv";

        } else if (id == R.id.tv_source_dvd) {
            command = "source_dvd";

        }
        // Drawables loaded from the same resource share one ConstantState, so equal states mean
        // the view currently shows chioce_01_set, the learned marker. getCurrent resolves the
        // current layer if the background is a state-list drawable.
        Drawable.ConstantState compare = v.getBackground().getCurrent().getConstantState();
        Drawable.ConstantState contrast = getResources().getDrawable(R.drawable.chioce_01_set).getCurrent().getConstantState();

        if (compare == contrast) {//已经学习过，点击删除
            // The popup's constructor shows itself, so no reference needs to be kept.
            new RemoveBindingPopupWindow(this, command, value);
        } else {
            // This dialog stays open until the infrared_code_study reply dismisses it.
            showLoadingDialogNotDismiss("学习中");
            ATGatewaySDK.getInstance().learnInfraredCodeWithNothing(mServerIp,mToken,mDynamicKey,mBean.getDev_net_addr(),0,mBean.getDev_mac_addr(),mBean.getDev_uptype(),mBean.getDev_key(),command, value, mBean.getDev_class_type());

        }
    }

    /**
     * 更新View状态
     */
    private void notifyDataSetChanged() {
        Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            viewMap.getValue().setBackgroundDrawable(getResources().getDrawable(R.color.white));
        }
        for (InfraredStudyStateBean bean : mStateData) {
            Log.e("rowan-learn", "bean.getFunc_command() = " + bean.getFunc_command());
            TextView view = null;
            if (bean.getFunc_command().equals("temperature")) {
                view = mViewData.get("temperature" + bean.getFunc_value().getValue());
            } else {
                view = mViewData.get(bean.getFunc_command());
            }
            if (view != null) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));
            }
        }
    }

    /**
     * It extends PopupWindow but shows its content through the separate mWindow it creates, and
     * every dismissal goes through mWindow.
     */
    class RemoveBindingPopupWindow extends PopupWindow {
        public PopupWindow mWindow;
        public String funcCommand;
        public JSONObject funcValue;

        public RemoveBindingPopupWindow(Context context, String funcCommand, JSONObject value) {
            this.funcCommand = funcCommand;
            this.funcValue = value;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_show_call, null, false);
            // The last argument makes the window focusable, so it takes key and touch input while
            // shown.
            mWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            // ColorDrawable(0) is a fully transparent colour, so the window gets a background
            // without a visible fill.
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
//        设置点击外面是否消失
            mWindow.setOutsideTouchable(true);
//        设置是否可触摸
            mWindow.setTouchable(true);
            init(view);
            // The title bar serves only as an anchor for a window token; the popup is centred on
            // screen.
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            LinearLayout showLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            TextView message = (TextView) view.findViewById(R.id.tv_message);
            Button cancel = (Button) view.findViewById(R.id.btn_cancel);
            Button confirm = (Button) view.findViewById(R.id.btn_confirm);
            title.setText("注意");
            message.setText("确定要清理当前按钮的设置？");
            cancel.setText("取消");
            confirm.setText("确定");
            // A tap on the surrounding frame closes the popup without deleting anything.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // This empty listener consumes clicks on the inner panel, so they do not reach the
            // frame and close the popup.
            showLayout.setOnClickListener(new View.OnClickListener() {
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
                    // The "删除中" dialog closes when the infrared_code_control reply with command
                    // "delete" arrives.
                    showLoadingDialogNotDismiss("删除中");
                    // If no state matches, the delete request is sent with study code 0.
                    int study_code = 0;
                    for (InfraredStudyStateBean state : mStateData) {
                        if (state.getFunc_command().equals(funcCommand)) {
                            if (funcCommand.equals("temperature")) {
                                // For temperature, the state's stored value must equal the
                                // payload's "temperature" field before its code is taken.
                                if (state.getFunc_value().getValue() == funcValue.optInt("temperature")) {
                                    study_code = state.getStudy_code();
                                    break;
                                }
                            } else {
                                // For any other command, the first state with the same
                                // func_command gives the study code.
                                study_code = state.getStudy_code();
                                break;
                            }
                        }
                    }
                    ATGatewaySDK.getInstance().deleteInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey, mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_key(), study_code);
                    // The popup closes right after sending, while the loading dialog stays up
                    // until the reply.
                    mWindow.dismiss();
                }
            });
        }
    }
}
