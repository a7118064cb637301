/*
 * Lists the scenes stored on a gateway and opens SceneSettingActivity to add or edit one. On start
 * it requests gateway credentials. atSmarthomeBackCall stores the token and dynamic key, asks for
 * the scene list and rebuilds mData from the combination_control_manager reply, but only while
 * this activity is the top one in its task. The add button and a row tap both start
 * SceneSettingActivity with request code TO_SETTING. onActivityResult re-queries the list with the
 * stored credentials when that screen returns RESULT_OK.
 */
package com.telririo.ipcam.activity.gateway;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.SceneBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description :  {@link #onActivityResult(int, int, Intent)} 方法写会刷新
 */

public class MySceneActivity extends ATActivityBase implements IDataUpCallBack {
    private String mServerIp;
    private String mServerMac;
    /**
     * Null until the gateway_manager reply or the login_nopasswd/get_dynamic_passwd pair fills
     * them; every scene query, including the refresh in onActivityResult, uses them.
     */
    private String mToken;
    private String mDynamicKey;
    private List<SceneBean> mData = new ArrayList<>();
    private FriendManagerAdapter mAdapter;
    /**
     * One request code serves both add and edit, so onActivityResult refreshes the same way after
     * either.
     */
    private static final int TO_SETTING = 0x31;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        MyTitleBar tbTitle = (MyTitleBar) findViewById(R.id.titlebar);
        ListView lvFriend = (ListView) findViewById(R.id.lv_ipcam_friendlist);
        tbTitle.setTitle("我的场景");
        tbTitle.setRightButtonText("添加");
        tbTitle.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(MySceneActivity.this, SceneSettingActivity.class);
                intent.putExtra("serverIp", mServerIp);
                intent.putExtra("serverMac", mServerMac);
                // Opens the settings screen with no scene attached, unlike a row tap, which passes
                // the bean under "data".
                startActivityForResult(intent,TO_SETTING);
            }
        });
        mAdapter = new FriendManagerAdapter(this);
        lvFriend.setAdapter(mAdapter);


        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject json) {
        // Replies are ignored unless the task's top activity is this class, so while
        // SceneSettingActivity is in front this still-registered listener leaves its replies
        // alone.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        String shortClassName = taskInfo.get(0).topActivity.getClassName();
        if (!shortClassName.equals(MySceneActivity.class.getName())) {
            Log.e("stone", "top is not MySceneActivity");
        } else {
            Log.e("stone", "user js = " + json);
            // Dispatches on msg_type; the cmd switch below runs on the same object independently.
            switch (json.optString("msg_type")) {
                case "gateway_manager":
                    mToken = json.optString("token");
                    mDynamicKey = json.optString("dynamic_key");

                    afterHasTokenKey();
                    break;
                case "combination_control_manager":
                    // On a non-success result the previous list is kept unchanged.
                    if ("success".equals(json.optString("result"))) {
                        mData.clear();
                        JSONArray combs = json.optJSONArray("combs");
                        if (combs != null) {
                            for (int i = 0; i < combs.length(); i++) {
                                JSONObject obj = combs.optJSONObject(i);
                                // Empty objects in the combs array are skipped, so they never
                                // become blank rows.
                                if (!"{}".equals(obj.toString())) {
                                    SceneBean sceneBean = new SceneBean();
                                    sceneBean.setScene_image(obj.optString("scene_image"));
                                    sceneBean.setCreate_time(obj.optString("create_time"));
                                    sceneBean.setDuration(obj.optInt("duration"));
                                    sceneBean.setControl_name(obj.optString("control_name"));
                                    mData.add(sceneBean);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }

            // Login handshake: whichever credential reply arrives second finds the other already
            // set and calls prepareToLogin; set_dev_id then loads the scenes.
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
                    afterHasTokenKey();
                    break;
            }
        }
    }

    /**
     * Requests the scene list and hands the same token and key to the SDK's ZigBee setters; called
     * from the gateway_manager and set_dev_id replies.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().getSceneManager(mServerIp, mToken, mDynamicKey, "");
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SDK replies from reaching this activity after it is gone.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    /**
     * Reads mData directly; item ids are positions.
     */
    class FriendManagerAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public FriendManagerAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so the click listener always captures this
            // position's bean.
            convertView = mInflater.inflate(R.layout.item_lv_my_scene, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);

            final SceneBean bean = mData.get(position);
            tvName.setText(bean.getControl_name());
            // Maps the scene_image name to a bundled drawable, e.g. "sleep" gives scene2_sleep;
            // any name not listed falls back to scene2_default.
            switch (bean.getScene_image()) {
                case "welcome":
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.scene2_welcome));
                    break;
                case "sleep":
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.scene2_sleep));
                    break;
                case "eat":
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.scene2_eat));
                    break;
                case "leave":
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.scene2_leave));
                    break;
                case "study":
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.scene2_study));
                    break;
                case "cinema":
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.scene2_cinema));
                    break;
                case "entertainment":
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.scene2_entertainment));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.scene2_default));
                    break;
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MySceneActivity.this, SceneSettingActivity.class);
                    intent.putExtra("serverIp", mServerIp);
                    intent.putExtra("serverMac", mServerMac);
                    // Passing the bean puts the settings screen in edit mode for this scene.
                    intent.putExtra("data", bean);
                    startActivityForResult(intent, TO_SETTING);
                }
            });
            return convertView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the settings screen triggers the refresh. The reply is
        // processed because this activity is on top again by then.
        if (requestCode == TO_SETTING && resultCode == RESULT_OK) {
            // 需要刷新一下
            Log.e("stone","my scene 刷新");
            ATGatewaySDK.getInstance().getSceneManager(mServerIp, mToken, mDynamicKey, "");
        }
    }
}
