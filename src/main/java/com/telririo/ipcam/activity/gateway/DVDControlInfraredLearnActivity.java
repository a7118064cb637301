/*
 * An infrared learning screen for a DVD device. It shows nine buttons, each keyed by its gateway
 * func_command, and highlights a button when the gateway reports a learned code for that command.
 * After credentials arrive through atSmarthomeBackCall, it queries the device's study states and
 * repaints the buttons from them. Tapping a plain button starts learning that command under a
 * loading dialog. Tapping a highlighted button opens a confirmation popup that deletes the
 * matching study code. mNowChooseView remembers the last tapped button so replies can recolor it,
 * and the title bar's right button moves on to DVDControlActivity.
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

public class DVDControlInfraredLearnActivity extends ATActivityBase implements IDataUpCallBack, View.OnClickListener {

    private DeviceManagerBean mBean;
    private String mServerIp;
    private String mServerMac;

    private String mToken;
    private String mDynamicKey;

    private MyTitleBar mTitleBar;
    /**
     * Maps each func_command string to its button. The keys must equal the gateway's func_command
     * values for notifyDataSetChanged to find the right button.
     */
    private Map<String, TextView> mViewData = new HashMap<>();
    /**
     * Holds the latest study states for this device. Each query reply replaces the list, and the
     * delete popup searches it for the study code.
     */
    private List<InfraredStudyStateBean> mStateData = new ArrayList<>();

    /**
     * Set on every tap. Learn and delete replies recolor whichever button was tapped last, so a
     * reply that arrives after another tap affects the newer button.
     */
    private View mNowChooseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvd_condition_infrared_learn);

        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener before the base teardown so no SDK message reaches this activity
        // while it is being destroyed.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
        super.onDestroy();
    }

    private void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        mViewData.put("on_off", (TextView) findViewById(R.id.tv_switch));
        mViewData.put("play", (TextView) findViewById(R.id.tv_play));
        mViewData.put("pause", (TextView) findViewById(R.id.tv_pause));
        mViewData.put("play_previous", (TextView) findViewById(R.id.tv_previous));
        mViewData.put("play_next", (TextView) findViewById(R.id.tv_next));
        mViewData.put("volume-", (TextView) findViewById(R.id.tv_volume_minus));
        mViewData.put("volume+", (TextView) findViewById(R.id.tv_volume_add));
        mViewData.put("stop", (TextView) findViewById(R.id.tv_stop));
        mViewData.put("warehouse_in_out", (TextView) findViewById(R.id.tv_warehouse_inout));

        mTitleBar.setRightButtonText("学习完成");
        mTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                // The learning-finished button hands the same three extras to the control screen.
                // It then finishes, so going back does not return to learning.
                Intent intent = new Intent(DVDControlInfraredLearnActivity.this, DVDControlActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                intent.putExtra("bean", mBean);
                startActivity(intent);
                finish();
            }
        });

        // All nine buttons share this activity's onClick, which tells them apart by view id.
        Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            viewMap.getValue().setOnClickListener(this);
        }
    }

    private void initData() {
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        switch (jsonObject.optString("msg_type")) {
            case "gateway_manager":
                mToken = jsonObject.optString("token");
                mDynamicKey = jsonObject.optString("dynamic_key");
                // Besides storing the credentials, afterHasTokenKey queries the learned codes,
                // which gives the first highlight of the buttons.
                afterHasTokenKey();
                break;
            case "infrared_code_study":
                // Closes the loading dialog opened with the same label in onClick, whether
                // learning succeeded or failed.
                dismissDialog("学习中");
                if ("faild".equals(jsonObject.optString("result"))) {
                    // Known failure codes get a fixed message (timeout, or learned-code storage
                    // full); any other reason is shown raw in parentheses.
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
                } else {
                    showToast("学习成功");
                    // Marks the tapped button as learned right away, then re-queries so the whole
                    // button set is synced with the gateway.
                    if (mNowChooseView != null)
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));
                    afterHasTokenKey();
                }
                break;
            case "infrared_code_control":
                switch (jsonObject.optString("command")) {
                    case "delete":
                        dismissDialog("删除中");
                        // Any delete reply clears the last tapped button to white; the reply's
                        // result is not checked here.
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
                        break;
                    case "query":
                        JSONArray devices = jsonObject.optJSONArray("devices");
                        // Only the first device whose dev_key equals this bean's is used; entries
                        // for other devices are skipped.
                        for (int i = 0; i < devices.length(); i++) {
                            JSONObject device = devices.optJSONObject(i);
                            if (mBean.getDev_key() == device.optInt("dev_key")) {
                                Log.e("stone-learn", "device.optInt(\"dev_key\")= " + device.optInt("dev_key"));
                                JSONArray studyStates = device.optJSONArray("study_state");
                                // The list is cleared before it is refilled, so codes the gateway
                                // no longer reports lose their highlight.
                                mStateData.clear();
                                for (int j = 0; j < studyStates.length(); j++) {
                                    JSONObject studyState = studyStates.optJSONObject(j);
                                    InfraredStudyStateBean bean = new InfraredStudyStateBean();
                                    bean.setFunc_command(studyState.optString("func_command"));
                                    bean.setStudy_code(studyState.optInt("study_code"));
                                    // func_value is optional. When it is absent, the bean keeps no
                                    // FuncValueBean.
                                    JSONObject funcValue = studyState.optJSONObject("func_value");
                                    if (funcValue != null) {
                                        InfraredStudyStateBean.FuncValueBean valueBean = new InfraredStudyStateBean.FuncValueBean();
                                        valueBean.setTemperature(funcValue.optInt("temperature"));
                                        valueBean.setValue(funcValue.optInt("value"));
                                        bean.setFunc_value(valueBean);
                                    }
                                    mStateData.add(bean);
                                }
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                }
                break;
        }
        // Runs the same two-part credential handshake as the control screen, where whichever of
        // token and dynamic password arrives second triggers prepareToLogin.
        switch (jsonObject.optString("cmd")) {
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
            case "set_dev_id":
                afterHasTokenKey();
                break;
        }
    }

    /**
     * 获取到tokenKey后，处理相应逻辑
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
        // Also asks the gateway for this device's learned infrared codes, identified by MAC
        // address, uptype and dev_key.
        ATGatewaySDK.getInstance().searchInfraredCodeWithNothing(mServerIp, mToken,
                mDynamicKey, mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_key());
    }

    @Override
    public void onClick(View v) {
        // Stored before dispatching so that later callbacks and the popup know which button was
        // tapped.
        mNowChooseView = v;
        int id = v.getId();
        String funcCommand = null;
        JSONObject funcValue = new JSONObject();
        try {
            funcValue.put("value", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id == R.id.tv_switch) {
            //开关机
            funcCommand = "on_off";
        } else if (id == R.id.tv_play) {
            //播放
            funcCommand = "play";
        } else if (id == R.id.tv_pause) {
            //暂停
            funcCommand = "pause";
        } else if (id == R.id.tv_previous) {
            //上一场
            funcCommand = "play_previous";
        } else if (id == R.id.tv_next) {
            //下一场
            funcCommand = "play_next";
        } else if (id == R.id.tv_volume_minus) {
            //音量减
            funcCommand = "volume-";
        } else if (id == R.id.tv_volume_add) {
            //音量加
            funcCommand = "volume+";
        } else if (id == R.id.tv_stop) {
            //停止播放
            funcCommand = "stop";
        } else if (id == R.id.tv_warehouse_inout) {
            //进出仓
            funcCommand = "warehouse_in_out";
        }
        // The learned state is read back from the button's own background: if its current drawable
        // shares constant state with chioce_01_set, it was highlighted by a query or a learn
        // reply, so the tap offers deletion instead of learning.
        if (v.getBackground().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.chioce_01_set).getCurrent().getConstantState()) {
            new RemoveBindingPopupWindow(this, funcCommand, funcValue);
        } else {
            // The dialog stays up until an "infrared_code_study" reply closes it by this same
            // label.
            showLoadingDialogNotDismiss("学习中");
            ATGatewaySDK.getInstance().learnInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey,
                    mBean.getDev_net_addr(), 0, mBean.getDev_mac_addr(), mBean.getDev_uptype(),
                    mBean.getDev_key(), funcCommand, funcValue, mBean.getDev_class_type());
        }
    }

    private void notifyDataSetChanged() {
        // Every button is reset to white first, so only commands in the current mStateData end up
        // highlighted.
        Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            viewMap.getValue().setBackgroundDrawable(getResources().getDrawable(R.color.white));
        }
        TextView textView;
        for (InfraredStudyStateBean bean : mStateData) {
            Log.e("stone-learn", "bean.getFunc_command() = " + bean.getFunc_command());
            // Temperature entries are looked up by "temperature" plus their value. For example,
            // value 26 gives "temperature26", which is not one of the nine keys put in initView,
            // so the lookup returns null and is skipped.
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
     * 弹出窗口类
     */
    class RemoveBindingPopupWindow extends PopupWindow {
        /**
         * All display goes through mWindow. The constructor both builds and shows it, so creating
         * this object is enough to open the dialog.
         */
        public PopupWindow mWindow;

        public String funcCommand;
        public JSONObject funcValue;

        public RemoveBindingPopupWindow(Context context, String funcCommand, JSONObject funcValue) {
            this.funcCommand = funcCommand;
            this.funcValue = funcValue;
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_show_call, null, false);
            // The full-screen, focusable window takes all touches. The transparent background with
            // outside-touch enabled lets the window close when tapped outside its content.
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View contentView) {
            FrameLayout flLayout = (FrameLayout) contentView.findViewById(R.id.fl_layout);
            LinearLayout llLayout = (LinearLayout) contentView.findViewById(R.id.ll_layout);
            TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) contentView.findViewById(R.id.tv_message);
            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);

            tvTitle.setText("注意");
            tvMessage.setText("确定要清理当前按钮的设置？");
            btnCancel.setText("取消");
            btnConfirm.setText("确定");

            // A tap on the surrounding frame closes the popup.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });

            // Consumes clicks on the content area so they do not fall through to the frame and
            // close the popup.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //空点击，点击内容区域时不关闭弹窗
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
                    showLoadingDialogNotDismiss("删除中");
                    // Finds the study code of the first state whose func_command matches. For
                    // "temperature", its value must also equal funcValue's "temperature", and
                    // onClick only puts "value":0, so optInt gives 0 there. If nothing matches, 0
                    // is sent.
                    int studyCode = 0;
                    for (InfraredStudyStateBean bean : mStateData) {
                        if (bean.getFunc_command().equals(funcCommand)) {
                            if (funcCommand.equals("temperature")) {
                                if (bean.getFunc_value().getValue() == funcValue.optInt("temperature")) {
                                    studyCode = bean.getStudy_code();
                                    break;
                                }
                            } else {
                                studyCode = bean.getStudy_code();
                                break;
                            }
                        }
                    }
                    // The "删除中" dialog opened above is closed by the delete reply, which also
                    // clears the button's highlight.
                    ATGatewaySDK.getInstance().deleteInfraredCodeWithNothing(mServerIp, mToken, mDynamicKey,
                            mBean.getDev_mac_addr(), mBean.getDev_uptype(), mBean.getDev_key(), studyCode);
                    // The popup closes immediately and does not wait for the gateway's answer.
                    mWindow.dismiss();
                }
            });
        }
    }

}
