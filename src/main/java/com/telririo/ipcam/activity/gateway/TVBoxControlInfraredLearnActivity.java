/*
 * Shows a TV-box remote layout whose buttons each learn an infrared code through a gateway, and
 * marks the buttons that already have a learned code. onCreate reads the gateway address and
 * device bean, maps each function-command string to its button and registers for gateway
 * callbacks. atSmarthomeBackCall then drives the flow: the token and dynamic key arrive, a query
 * of learned codes follows, and its reply repaints the button backgrounds. A click starts
 * learning, or, on a highlighted button, opens a popup that deletes that code by its study code. A
 * successful learn re-runs the query, so the highlights follow the gateway's state.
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

/**
 * 电视盒子，学习红外码
 */
public class TVBoxControlInfraredLearnActivity extends ATActivityBase implements IDataUpCallBack,View.OnClickListener{

    private String mServerIp;
    private String mServerMac;
    private DeviceManagerBean mBean;
    /**
     * Token and dynamic key come from gateway replies and are sent with every learn, query and
     * delete call; they are null until the first reply fills them.
     */
    private String mToken;
    private String mDynamicKey;
    /**
     * Keys are function-command strings as the gateway reports them; notifyDataSetChanged looks
     * buttons up by exact key, so a key must match the reported func_command text.
     */
    private Map<String,TextView> mViewData = new HashMap<>();
    private MyTitleBar mTitleBar;
    /**
     * Learned entries from the last query reply for this device; the delete popup searches it for
     * the study code to send.
     */
    private List<InfraredStudyStateBean> mStateData = new ArrayList<>();
    /**
     * The button clicked last, repainted when the learn or delete reply comes back.
     */
    private View mNowChooseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up in initView must exist in this layout; findViewById returns null for
        // a missing one, and the listener loop would then throw.
        setContentView(R.layout.activity_tv_box_condition_infrared_learn);

        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        // The bean's key, MAC, net address and types go into every gateway call, so this extra is
        // required.
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");

        // Views are bound before initData starts gateway traffic, so callbacks that repaint
        // buttons find them in mViewData.
        initView();

        initData();
    }

    private void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        mViewData.put("on_off",(TextView) findViewById(R.id.tv_switch));
        mViewData.put("channel+",(TextView) findViewById(R.id.tv_channel_add));
        mViewData.put("channel-",(TextView) findViewById(R.id.tv_channel_minus));
        mViewData.put("volume+",(TextView) findViewById(R.id.tv_volume_add));
        mViewData.put("volume-",(TextView) findViewById(R.id.tv_volume_minus));
        mViewData.put("down",(TextView) findViewById(R.id.tv_down));
        mViewData.put("left",(TextView) findViewById(R.id.tv_left));
        mViewData.put("right",(TextView) findViewById(R.id.tv_right));
        mViewData.put("up",(TextView) findViewById(R.id.tv_up));
        mViewData.put("ok",(TextView) findViewById(R.id.tv_ok));
        mViewData.put("back",(TextView) findViewById(R.id.tv_back));
        mViewData.put("mute",(TextView) findViewById(R.id.tv_silent));
        mViewData.put("key_1",(TextView) findViewById(R.id.tv_num_1));
        mViewData.put("key_2",(TextView) findViewById(R.id.tv_num_2));
        mViewData.put("key_3",(TextView) findViewById(R.id.tv_num_3));
        mViewData.put("key_4",(TextView) findViewById(R.id.tv_num_4));
        mViewData.put("key_5",(TextView) findViewById(R.id.tv_num_5));
        mViewData.put("key_6",(TextView) findViewById(R.id.tv_num_6));
        mViewData.put("key_7",(TextView) findViewById(R.id.tv_num_7));
        mViewData.put("key_8",(TextView) findViewById(R.id.tv_num_8));
        mViewData.put("key_9",(TextView) findViewById(R.id.tv_num_9));
        mViewData.put("key_0",(TextView) findViewById(R.id.tv_num_0));
        mViewData.put("zixun",(TextView) findViewById(R.id.tv_zixunv));
        mViewData.put("menu",(TextView) findViewById(R.id.tv_menu));
        mViewData.put("info",(TextView) findViewById(R.id.tv_info));
        mViewData.put("favor",(TextView) findViewById(R.id.tv_favor));
        mViewData.put("audioch",(TextView) findViewById(R.id.tv_audioch));
        mViewData.put("playbill",(TextView) findViewById(R.id.tv_playbill));
        mViewData.put("pageup",(TextView) findViewById(R.id.tv_page_up));
        mViewData.put("pagedn",(TextView) findViewById(R.id.tv_page_dn));
        mViewData.put("red",(TextView) findViewById(R.id.tv_red));
        mViewData.put("green",(TextView) findViewById(R.id.tv_green));
        mViewData.put("yellow",(TextView) findViewById(R.id.tv_yellow));
        mViewData.put("blue",(TextView) findViewById(R.id.tv_blue));
        mViewData.put("exit",(TextView) findViewById(R.id.tv_exit));

        // The right title button ends learning and opens the control screen with the same three
        // extras.
        mTitleBar.setRightButtonText("学习完成");
        mTitleBar.setClickListener(new TitleClickInter() {

            @Override
            public void rightClick() {
                Intent intent = new Intent(TVBoxControlInfraredLearnActivity.this, TVBoxControlActivity.class);
                intent.putExtra("serverIp",mServerIp);
                intent.putExtra("serverMac",mServerMac);
                intent.putExtra("bean",mBean);
                startActivity(intent);
                // Finishing keeps the back key from returning to this learning screen.
                finish();
            }
        });

        // All buttons share this activity as their listener; onClick tells them apart by view id.
        Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            TextView textView = viewMap.getValue();
            textView.setOnClickListener(this);
        }
    }

    /**
     * Requests the gateway manager, whose gateway_manager reply supplies the token and key, and
     * registers this activity for replies until onDestroy removes it.
     */
    private void initData() {
        //唤起给令牌，获取令牌，然后操作设备
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);

        //添加网关数据回调监听，后面使用.removeHttpCallbackListener(this)去掉
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject object) {
        // One reply is checked by both switches, first by msg_type and then by cmd; optString
        // gives an empty string for a missing key, which matches no case.
        String msg_type = object.optString("msg_type");
        switch (msg_type){
            case "gateway_manager"://唤起给令牌
                // With token and key in hand, afterHasTokenKey immediately queries the learned
                // codes.
                mToken = object.optString("token");
                mDynamicKey = object.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "infrared_code_study"://学习红外码回调
                // The loading dialog opened in onClick is closed whatever the result.
                dismissDialog("学习中");
                String result = object.optString("result");
                // Only the literal "faild" counts as failure; any other result, including an empty
                // one, takes the success branch.
                if("faild".equals(result)){
                    String reason = object.optString("reason");
                    switch (reason){
                        case "study_timeout":
                            showToast("学习超时");
                            break;
                        case "code_overflow":
                            showToast("自学习红外码已满");
                            break;
                        default:
                            showToast("学习失败（"+reason+"）");
                            break;
                    }
                }else {
                    showToast("学习成功");
                    // mNowChooseView is set only in onClick, so it is null when no button has been
                    // clicked yet.
                    if(mNowChooseView != null){
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));//背景
                    }
                    // The query re-derives every highlight from the gateway, not only the clicked
                    // one.
                    afterHasTokenKey();
                }
                break;
            case "infrared_code_control"://删除 、 查询 红外码回调
                String command = object.optString("command");
                switch (command){
                    case "delete":
                        dismissDialog("删除中");
                        // Only the background is reset here; mStateData is not re-queried, so it
                        // keeps the deleted entry until the next query reply.
                        mNowChooseView.setBackgroundDrawable(getResources().getDrawable(R.color.white));//背景
                        break;
                    case "query":
                        // The reply lists all devices; only the one whose dev_key equals this
                        // bean's key is used.
                        JSONArray devices = object.optJSONArray("devices");
                        for (int i = 0; i < devices.length(); i++) {
                            JSONObject jo = devices.optJSONObject(i);
                            int dev_key = jo.optInt("dev_key");
                            int device_key = mBean.getDev_key();
                            if(device_key == dev_key){
                                Log.e("stone-learn","device.optInt(\"dev_key\")= "+jo.optInt("dev_key"));
                                JSONArray study_state = jo.optJSONArray("study_state");
                                // Cleared only once a matching device is found, so if none
                                // matches, the previous list and highlights stay as they were.
                                mStateData.clear();
                                for (int j = 0; j < study_state.length(); j++) {
                                    JSONObject study_state_result = study_state.optJSONObject(j);

                                    InfraredStudyStateBean infraredStudyState = new InfraredStudyStateBean();
                                    infraredStudyState.setFunc_command(study_state_result.optString("func_command"));
                                    infraredStudyState.setStudy_code(study_state_result.optInt("study_code"));
                                    //func_value 不一定存在
                                    InfraredStudyStateBean.FuncValueBean funcValueBean = null;
                                    JSONObject func_value = study_state_result.optJSONObject("func_value");
                                    if(func_value != null){
                                        funcValueBean = new InfraredStudyStateBean.FuncValueBean();
                                        funcValueBean.setTemperature(func_value.optInt("temperature"));
                                        funcValueBean.setValue(func_value.optInt("value"));
                                        infraredStudyState.setFunc_value(funcValueBean);
                                    }
                                    mStateData.add(infraredStudyState);
                                }
                                notifyDataSetChanged();//数据加载到当前view
                                // Leaves the device loop after the first matching device.
                                break;
                            }
                        }

                        break;
                }
                break;
        }

        // Login needs both token and dynamic password; each case sends prepareToLogin only if the
        // other value is already present, so whichever reply arrives second triggers it. Example:
        // login_nopasswd arrives while mDynamicKey is empty and does nothing; get_dynamic_passwd
        // then finds the token set and logs in.
        String cmd = object.optString("cmd");
        switch (cmd){
            case "login_nopasswd":
                mToken = object.optString("token");
                if(!TextUtils.isEmpty(mDynamicKey)){
                    ATGatewaySDK.getInstance().prepareToLogin(mToken,mDynamicKey);
                }
                break;
            case "get_dynamic_passwd":
                mDynamicKey = object.optString("dynamic_passwd");//这个就是动态密钥
                if(!TextUtils.isEmpty(mToken)){
                    ATGatewaySDK.getInstance().prepareToLogin(mToken,mDynamicKey);
                }
                break;
            case "set_dev_id":
                // After set_dev_id the learned codes are queried again.
                afterHasTokenKey();
                break;
            case "send_msg"://网关通信回调
                break;
        }
    }

    /**
     * The token and key are handed to the SDK before the query, which also carries them. Called
     * after the gateway_manager reply, after set_dev_id and after a successful study.
     */
    private void afterHasTokenKey() {
        // Stored in the SDK before the query, which also receives them as arguments.
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
        //查询已学习的红外码
        ATGatewaySDK.getInstance().searchInfraredCodeWithNothing(mServerIp,mToken,mDynamicKey,
                mBean.getDev_mac_addr(),mBean.getDev_uptype(),mBean.getDev_key());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initData, so gateway replies stop reaching this activity
        // once it is destroyed.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    /**
     * 点击未学习的按钮开始学习；点击已学习的按钮弹出确认框，确认后删除该按钮的红外码。
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // learn_code stays 0 for every button; only func_command differs.
        int learn_code = 0;
        String func_command = null;
        // func_value is always {"value":0} here; the JSONException from put is only caught and
        // printed.
        JSONObject func_value = new JSONObject();
        try {
            func_value.put("value",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before branching so the learn or delete reply repaints this button.
        mNowChooseView = v;
        // Must mirror the keys in initView; an id outside this chain leaves func_command null.
        if(id == R.id.tv_switch){
            func_command = "on_off";
        }else if(id == R.id.tv_channel_add){
            func_command = "channel+";
        }else if(id == R.id.tv_channel_minus){
            func_command = "channel-";
        }else if(id == R.id.tv_volume_add){
            func_command = "volume+";
        }else if(id == R.id.tv_volume_minus){
            func_command = "volume-";
        }else if(id == R.id.tv_down){
            func_command = "down";
        }else if(id == R.id.tv_left){
            func_command = "left";
        }else if(id == R.id.tv_right){
            func_command = "right";
        }else if(id == R.id.tv_up){
            func_command = "up";
        }else if(id == R.id.tv_ok){
            func_command = "ok";
        }else if(id == R.id.tv_back){
            func_command = "back";
        }else if(id == R.id.tv_silent){
            func_command = "mute";
        }else if(id == R.id.tv_num_1){
            func_command = "key_1";
        }else if(id == R.id.tv_num_2){
            func_command = "key_2";
        }else if(id == R.id.tv_num_3){
            func_command = "key_3";
        }else if(id == R.id.tv_num_4){
            func_command = "key_4";
        }else if(id == R.id.tv_num_5){
            func_command = "key_5";
        }else if(id == R.id.tv_num_6){
            func_command = "key_6";
        }else if(id == R.id.tv_num_7){
            func_command = "key_7";
        }else if(id == R.id.tv_num_8){
            func_command = "key_8";
        }else if(id == R.id.tv_num_9){
            func_command = "key_9";
        }else if(id == R.id.tv_num_0){
            func_command = "key_0";
        }else if(id == R.id.tv_zixunv){
            func_command = "zixun";
        }else if(id == R.id.tv_menu){
            func_command = "menu";
        }else if(id == R.id.tv_info){
            func_command = "info";
        }else if(id == R.id.tv_favor){
            func_command = "favor";
        }else if(id == R.id.tv_audioch){
            func_command = "audioch";
        }else if(id == R.id.tv_playbill){
            func_command = "playbill";
        }else if(id == R.id.tv_page_up){
            func_command = "pageup";
        }else if(id == R.id.tv_page_dn){
            func_command = "pagedn";
        }else if(id == R.id.tv_red){
            func_command = "red";
        }else if(id == R.id.tv_green){
            func_command = "green";
        }else if(id == R.id.tv_yellow){
            func_command = "yellow";
        }else if(id == R.id.tv_blue){
            func_command = "blue";
        }else if(id == R.id.tv_exit){
            func_command = "exit";
        }

        // A button counts as learned when its current background shares ConstantState with
        // chioce_01_set. Drawables loaded from one resource share a ConstantState, so the identity
        // test works; a white background gives a different state and takes the learn branch.
        Drawable.ConstantState state1 = v.getBackground().getCurrent().getConstantState();
        Drawable.ConstantState state2 = getResources().getDrawable(R.drawable.chioce_01_set).getCurrent().getConstantState();
        if (state1 == state2)
        {
            //如果已经学习过了，再次点击要弹出确认是否删除
            new RemoveBindingPopupWindow(this,func_command,func_value);
        } else {
            // This dialog stays up until the infrared_code_study reply dismisses it.
            showLoadingDialogNotDismiss("学习中");
            //开始学习需要 功能码 和 功能值
            ATGatewaySDK.getInstance().learnInfraredCodeWithNothing(mServerIp,mToken,mDynamicKey,mBean.getDev_net_addr(),
                    learn_code,mBean.getDev_mac_addr(),mBean.getDev_uptype(),mBean.getDev_key(),
                    func_command,func_value,mBean.getDev_class_type());
        }
    }

    /**
     * Resets every button to white first, then highlights each queried entry, so a button missing
     * from mStateData loses its highlight. Temperature entries are looked up as "temperature" plus
     * the value, e.g. value 26 gives "temperature26"; no such key is in mViewData here, so get
     * returns null and nothing is painted.
     */
    private void notifyDataSetChanged() {
        Set<Map.Entry<String, TextView>> entries = mViewData.entrySet();
        for (Map.Entry<String, TextView> viewMap : entries) {
            TextView textView = viewMap.getValue();
            textView.setBackgroundDrawable(getResources().getDrawable(R.color.white));//背景
        }
        for (InfraredStudyStateBean bean : mStateData) {
            TextView textView = null;
            Log.e("stone-learn","bean.getFunc_command() = "+bean.getFunc_command());
            if(bean.getFunc_command().equals("temperature")){
                textView = mViewData.get("temperature"+bean.getFunc_value().getValue());
            }else {
                textView = mViewData.get(bean.getFunc_command());
            }
            if(textView != null){
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chioce_01_set));//背景
            }
        }

    }

    /**
     * 清除按钮学习结果的确认弹出框
     */
    class RemoveBindingPopupWindow extends PopupWindow {

        /**
         * All display goes through this inner window; the constructor builds and shows it at once.
         */
        public PopupWindow mWindow;
        public String funcCommand;
        public JSONObject funcValue;

        public RemoveBindingPopupWindow(Context context, String funcCommand, JSONObject funcValue) {
            this.funcCommand = funcCommand;
            this.funcValue = funcValue;
            View mRootView = LayoutInflater.from(context).inflate(
                    R.layout.pop_show_call, null, false);
            // Full-screen and focusable, so it takes all touches; the transparent ColorDrawable(0)
            // background lets outside touches close it.
            mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(mRootView);
            // The title bar only supplies the window token; the popup is centred on screen.
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View mRootView) {
            FrameLayout fl_layout  = (FrameLayout) mRootView.findViewById(R.id.fl_layout);
            LinearLayout ll_layout  = (LinearLayout) mRootView.findViewById(R.id.ll_layout);
            TextView tv_title  = (TextView) mRootView.findViewById(R.id.tv_title);
            TextView tv_message  = (TextView) mRootView.findViewById(R.id.tv_message);
            Button btn_cancel  = (Button) mRootView.findViewById(R.id.btn_cancel);
            Button btn_call  = (Button) mRootView.findViewById(R.id.btn_confirm);

            tv_title.setText("注意");
            tv_message.setText("确定要清理当前按钮的设置？");
            btn_cancel.setText("取消");
            btn_call.setText("确定");

            // Tapping the backdrop closes the popup.
            fl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // The empty listener makes the dialog body consume its clicks, so taps inside it don't
            // close the popup.
            ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            btn_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialogNotDismiss("删除中");
                    // Stays 0 when no entry matches, and 0 is still sent to the gateway.
                    int study_code = 0;
                    for (InfraredStudyStateBean bean:mStateData) {
                        // Takes the first entry with the same func_command; temperature entries
                        // must also match funcValue's "temperature" key. With the funcValue from
                        // onClick, {"value":0}, optInt("temperature") gives 0.
                        if(bean.getFunc_command().equals(funcCommand)){
                            if(funcCommand.equals("temperature")){
                                if(bean.getFunc_value().getValue() == funcValue.optInt("temperature")){
                                    study_code = bean.getStudy_code();
                                    break;
                                }
                            }else {
                                study_code = bean.getStudy_code();
                                break;
                            }
                        }
                    }

                    // The reply comes back as infrared_code_control with command "delete", handled
                    // in atSmarthomeBackCall.
                    ATGatewaySDK.getInstance().deleteInfraredCodeWithNothing(mServerIp,mToken,mDynamicKey,mBean.getDev_mac_addr(),
                            mBean.getDev_uptype(),mBean.getDev_key(), study_code);

                    // The popup closes right after sending; the "删除中" dialog stays until the
                    // delete reply dismisses it.
                    mWindow.dismiss();
                }
            });
        }
    }
}
