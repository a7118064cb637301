/*
 * Implements a TV remote-control screen that sends button presses to a TV through a gateway.
 * onCreate reads the gateway IP, MAC and device bean from the Intent, builds the buttons, asks the
 * gateway for management info and registers this activity for its replies. Replies arrive in
 * atSmarthomeBackCall, which stores the token and dynamic key and then loads the favourite channel
 * list. Every control command is sent with whatever token and key are stored when the button is
 * tapped. The favourites list mData is shared between the callback, which changes it, and the
 * adapter in the favourites popup, which displays it.
 */
package com.telririo.ipcam.activity.gateway;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.CollectionBean;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every button on the screen, including the buttons in the "more keys" dialog,
 * and receives gateway replies through IDataUpCallBack.
 */
public class TVControlActivity extends ATActivityBase implements View.OnClickListener, IDataUpCallBack {

    LinearLayout llNumber;      //数字包（+0)
    LinearLayout llCollection;  //收藏台额
    ImageView ivVolumeAdd;
    ImageView ivVolumeReduce;
    ImageView ivPindaoAdd;
    ImageView ivPindaoReduce;
    ImageView ivCenterUp;
    ImageView ivCenterDown;
    ImageView ivCenterLeft;
    ImageView ivCenterRight;
    ImageView ivCenterOk;
    LinearLayout llSilence;
    LinearLayout llBack;
    LinearLayout llOther;    //其他包
    ImageView ivOpenSwitch;
    /**
     * Connection target and device description taken from the launching Intent; each command and
     * favourites query reads them.
     */
    private String mServerIp;
    private String mServerMac;
    private DeviceManagerBean mBean;
    /**
     * Session credentials filled in by atSmarthomeBackCall, from either the gateway_manager
     * message or the login replies; both are passed with every control request.
     */
    private String mToken;
    private String mDynamicKey;
    /**
     * Built once in initMore and shown again on each tap of the "more" button rather than rebuilt.
     */
    AlertDialog alertDialog;
    /**
     * Favourite channels: replaced on a query reply, appended on an add, and an element removed on
     * a delete. CollectionAdapter reads this same list directly.
     */
    private List<CollectionBean> mData = new ArrayList<>();
    /**
     * Stays null until the favourites popup is first opened, so every refresh in the callback
     * checks it first.
     */
    private CollectionAdapter mAdapter;
    /**
     * Kept only so onDestroy can close the windows; each tap that opens a popup overwrites the
     * field with the new one.
     */
    private NumberKeyBoardPopupWindow mNumberPopup;
    private CollectionPopupWindow mCollectionPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvcontrol);
        // The extras are read before initData, because initData passes mServerIp to the gateway
        // request.
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");
        initView();
        initData();
    }

    /**
     * Binds every button to the shared onClick and then prepares the "more keys" dialog. The
     * dialog's buttons are wired here too, so their ids reach the same dispatcher.
     */
    private void initView(){
        ivVolumeAdd = (ImageView) findViewById(R.id.iv_tv_volumeadd);
        ivVolumeReduce = (ImageView) findViewById(R.id.iv_tv_volumereduce);
        ivPindaoAdd = (ImageView) findViewById(R.id.iv_tv_pindaoadd);
        ivPindaoReduce = (ImageView) findViewById(R.id.iv_tv_pindaoreduce);
        ivCenterUp = (ImageView) findViewById(R.id.iv_tv_center_up);
        ivCenterDown = (ImageView) findViewById(R.id.iv_tv_center_down);
        ivCenterLeft = (ImageView) findViewById(R.id.iv_tv_center_left);
        ivCenterRight = (ImageView) findViewById(R.id.iv_tv_center_right);
        ivCenterOk = (ImageView) findViewById(R.id.iv_tv_center_ok);
        llSilence = (LinearLayout) findViewById(R.id.ll_tv_quiet);
        llBack = (LinearLayout) findViewById(R.id.ll_tv_back);
        llCollection = (LinearLayout) findViewById(R.id.ll_tv_collection);
        llNumber = (LinearLayout) findViewById(R.id.ll_tv_number);
        llOther = (LinearLayout) findViewById(R.id.ll_tv_more);
        ivOpenSwitch = (ImageView) findViewById(R.id.iv_tv_openswitch);
        ivVolumeAdd.setOnClickListener(this);
        ivVolumeReduce.setOnClickListener(this);
        ivPindaoAdd.setOnClickListener(this);
        ivPindaoReduce.setOnClickListener(this);
        ivCenterUp.setOnClickListener(this);
        ivCenterDown.setOnClickListener(this);
        ivCenterLeft.setOnClickListener(this);
        ivCenterRight.setOnClickListener(this);
        ivCenterOk.setOnClickListener(this);
        llSilence.setOnClickListener(this);
        llBack.setOnClickListener(this);
        llCollection.setOnClickListener(this);
        llNumber.setOnClickListener(this);
        llOther.setOnClickListener(this);
        ivOpenSwitch.setOnClickListener(this);
        initMore();
    }

    /**
     * The dialog's twelve buttons also use this activity as their listener, so they are handled in
     * onClick's command branch. Tapping one sends a command and leaves the dialog open.
     */
    public void initMore(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.tv_control_more, null);
        TextView tvZhiShi = (TextView) view.findViewById(R.id.tv_tv_more_zhishi);
        TextView tvPingXian = (TextView) view.findViewById(R.id.tv_tv_more_pingxian);
        TextView tvHuaZhongHua = (TextView) view.findViewById(R.id.tv_tv_more_huazhonghua);
        TextView tvScale = (TextView) view.findViewById(R.id.tv_tv_more_scale);
        TextView tvSwitch = (TextView) view.findViewById(R.id.tv_tv_more_switch);
        TextView tvLiYin = (TextView) view.findViewById(R.id.tv_tv_more_liyin);
        TextView tvBanYin = (TextView) view.findViewById(R.id.tv_tv_more_banyin);
        TextView tvNormal = (TextView) view.findViewById(R.id.tv_tv_more_normal);
        TextView tvSleep = (TextView) view.findViewById(R.id.tv_tv_more_sleep);
        TextView tvToBack = (TextView) view.findViewById(R.id.tv_tv_more_toback);
        TextView tvAvTv = (TextView) view.findViewById(R.id.tv_tv_more_avtv);
        TextView tvMenu = (TextView) view.findViewById(R.id.tv_tv_more_menu);
        tvZhiShi.setOnClickListener(this);
        tvPingXian.setOnClickListener(this);
        tvHuaZhongHua.setOnClickListener(this);
        tvScale.setOnClickListener(this);
        tvSwitch.setOnClickListener(this);
        tvLiYin.setOnClickListener(this);
        tvBanYin.setOnClickListener(this);
        tvNormal.setOnClickListener(this);
        tvSleep.setOnClickListener(this);
        tvToBack.setOnClickListener(this);
        tvAvTv.setOnClickListener(this);
        tvMenu.setOnClickListener(this);

        builder.setTitle("其他按键").setView(view);
        alertDialog = builder.create();
    }

    /**
     * The gateway_manager reply to this request supplies the token and key. The listener must be
     * registered, or that reply never reaches atSmarthomeBackCall.
     */
    private void initData(){
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only three ids open more UI (the more dialog, favourites and the number pad). Every
        // other id falls through to building and sending a command.
        int id = v.getId();
        if (id == R.id.ll_tv_more) {
            alertDialog.show();
        } else if (id == R.id.ll_tv_collection) {
            // The popup constructor shows itself, so creating it is enough. A new window is made
            // on every tap.
            mCollectionPopup = new CollectionPopupWindow(this);
        } else if (id == R.id.ll_tv_number) {
            mNumberPopup = new NumberKeyBoardPopupWindow(this);
        } else {
            String command = null;
            JSONObject value = new JSONObject();
            try {
                value.put("value", 0); //没有的时候，可以设置为0
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Maps the tapped view to a gateway command name, e.g. tapping iv_tv_volumeadd sends
            // "volume+" with payload {"value":0}.
            if (id == R.id.iv_tv_volumeadd) {
                command = "volume+";
            } else if (id == R.id.iv_tv_volumereduce) {
                command = "volume-";
            } else if (id == R.id.iv_tv_pindaoadd) {
                command = "channel+";
            } else if (id == R.id.iv_tv_pindaoreduce) {
                command = "channel-";
            } else if (id == R.id.iv_tv_center_up) {
                command = "up";
            } else if (id == R.id.iv_tv_center_down) {
                command = "down";
            } else if (id == R.id.iv_tv_center_left) {
                command = "left";
            } else if (id == R.id.iv_tv_center_right) {
                command = "right";
            } else if (id == R.id.iv_tv_center_ok) {
                command = "ok";
            } else if (id == R.id.ll_tv_quiet) {
                command = "mute";
            } else if (id == R.id.ll_tv_back) {
                command = "back";
            } else if (id == R.id.iv_tv_openswitch) {
                command = "on_off";
            } else if (id == R.id.tv_tv_more_zhishi) {
                command = "zhishi";
            } else if (id == R.id.tv_tv_more_pingxian) {
                command = "pingxian";
            } else if (id == R.id.tv_tv_more_huazhonghua) {
                command = "picinpic";
            } else if (id == R.id.tv_tv_more_scale) {
                command = "proportion";
            } else if (id == R.id.tv_tv_more_switch) {
                command = "switch";
            } else if (id == R.id.tv_tv_more_liyin) {
                command = "liyin";
            } else if (id == R.id.tv_tv_more_banyin) {
                command = "sound";
            } else if (id == R.id.tv_tv_more_normal) {
                command = "normal";
            } else if (id == R.id.tv_tv_more_sleep) {
                command = "sleep";
            } else if (id == R.id.tv_tv_more_toback) {
                command = "wangfan";
            } else if (id == R.id.tv_tv_more_avtv) {
                command = "at_tv";
            } else if (id == R.id.tv_tv_more_menu) {
                command = "menu";
            }
            // The device and room names from mBean identify the target, and the token and key are
            // the ones held at this moment.
            ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                    mBean.getDevice_name(), mBean.getRoom_name(), command, value);
        }
    }

    /**
     * Two independent switches run in turn, the first on msg_type and the second on cmd, so one
     * reply can trigger both. The favourites query path can return early and skip the second.
     */
    @Override
    public void atSmarthomeBackCall(JSONObject response) {
        switch (response.optString("msg_type")) {
            case "gateway_manager"://网关管理信息频道
                // This reply carries both credentials at once, so the favourites list can be
                // requested straight away.
                mToken = response.optString("token");
                mDynamicKey = response.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "device_control": //设备控制
                // The toast appears only when result is the exact string "faild"; any other result
                // is silent.
                if("faild".equals(response.optString("result"))){
                    showToast("控制失败（" + response.optString("reason") + "）");
                }
                break;
            case "tv_channel_collect"://频道采集msg_type：tv_channel_collect
                switch (response.optString("command")){
                    case "query"://查询收藏台command：query
                        // A query reply replaces the whole list, so the old entries are cleared
                        // first. It is treated as empty when the array is missing, index 0 is not
                        // an object, or the first object is "{}". In that case the adapter is
                        // refreshed to show nothing and the method returns before the cmd switch.
                        JSONArray datas = response.optJSONArray("channels");
                        mData.clear();
                        if(datas == null || datas.optJSONObject(0) == null
                                || "{}".equals(datas.optJSONObject(0).toString())){
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        // An element that is not a JSON object throws, is logged and skipped; the
                        // remaining channels are still added.
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject json;
                            try {
                                json = datas.getJSONObject(i);
                                CollectionBean collectionBean = new CollectionBean();
                                collectionBean.setChannel_image(json.optString("channel_image"));
                                collectionBean.setChannel_name(json.optString("channel_name"));
                                collectionBean.setChannel_num(json.optString("channel_num"));
                                mData.add(collectionBean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "add"://添加收藏台command：add
                        // An add reply carries one channel in top-level fields and is appended
                        // without a duplicate check, so the same channel reported twice shows
                        // twice.
                        CollectionBean bean = new CollectionBean();
                        bean.setChannel_image(response.optString("channel_image"));
                        bean.setChannel_name(response.optString("channel_name"));
                        bean.setChannel_num(response.optString("channel_num"));
                        mData.add(bean);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "delete"://删除收藏台command：delete
                        // A fresh bean is built from the reply, and List.remove deletes the first
                        // element equal to it by CollectionBean.equals. Whether a stored channel
                        // matches therefore depends on that equals method.
                        CollectionBean deleteBean = new CollectionBean();
                        deleteBean.setChannel_image(response.optString("channel_image"));
                        deleteBean.setChannel_name(response.optString("channel_name"));
                        deleteBean.setChannel_num(response.optString("channel_num"));
                        mData.remove(deleteBean);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                break;
        }
        // The login replies can come in either order, and prepareToLogin runs once both values are
        // present. For example, if get_dynamic_passwd comes first while mToken is empty, only the
        // key is stored; a later login_nopasswd then sets the token, sees the key and logs in.
        switch(response.optString("cmd")){
            case "get_dynamic_passwd":
                //登陆网关时获取动态密钥信息的返回
                mDynamicKey = response.optString("dynamic_passwd");
                if(!TextUtils.isEmpty(mToken)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            case "login_nopasswd":
                //登陆网关的返回
                mToken = response.optString("token");
                if(!TextUtils.isEmpty(mDynamicKey)) {
                    ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
                }
                break;
            case "send_msg":
                //成功发送消息的返回
                break;
            // Reloads favourites and passes the credentials to the ZigBee side again, using the
            // stored token and key.
            case "set_dev_id":
                afterHasTokenKey();
                break;
        }
    }

    /**
     * Sends the favourites query, whose reply returns as tv_channel_collect with command "query",
     * and hands the same token and key to the ZigBee setters.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().getChannelCollect(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(), mBean.getRoom_name());
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }

    /**
     * The keypad extends PopupWindow, but what appears on screen is the inner mWindow. onDestroy
     * closes it through that field.
     */
    public class NumberKeyBoardPopupWindow extends PopupWindow implements View.OnClickListener{

        private PopupWindow mWindow;

        public NumberKeyBoardPopupWindow(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_number_keyboard, null, false);
            // Full-screen and focusable. The transparent background (colour 0) together with
            // outside touch lets taps on the dimmed area reach the dismiss handlers.
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            // llNumber only supplies a window to attach to; Gravity.CENTER with zero offsets
            // centres the pad.
            mWindow.showAtLocation(llNumber, Gravity.CENTER, 0, 0);
        }

        /**
         * Digit keys go to this class's onClick. Cancel and the outer fl_layout background close
         * the pad.
         */
        private void init(View view) {
            view.findViewById(R.id.tv_1).setOnClickListener(this);
            view.findViewById(R.id.tv_2).setOnClickListener(this);
            view.findViewById(R.id.tv_3).setOnClickListener(this);
            view.findViewById(R.id.tv_4).setOnClickListener(this);
            view.findViewById(R.id.tv_5).setOnClickListener(this);
            view.findViewById(R.id.tv_6).setOnClickListener(this);
            view.findViewById(R.id.tv_7).setOnClickListener(this);
            view.findViewById(R.id.tv_8).setOnClickListener(this);
            view.findViewById(R.id.tv_9).setOnClickListener(this);
            view.findViewById(R.id.tv_0).setOnClickListener(this);
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            view.findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // Swallows clicks so taps on the keyboard do not reach the dismissing background
            view.findViewById(R.id.ll_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        /**
         * Each digit is sent on its own and the pad stays open. Entering 1 then 2 sends key_1 and
         * then key_2 as two separate commands.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String command = null;
            JSONObject value = new JSONObject();
            try {
                value.put("value", 0); //没有的时候，可以设置为0
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (id == R.id.tv_1) {
                command = "key_1";
            } else if (id == R.id.tv_2) {
                command = "key_2";
            } else if (id == R.id.tv_3) {
                command = "key_3";
            } else if (id == R.id.tv_4) {
                command = "key_4";
            } else if (id == R.id.tv_5) {
                command = "key_5";
            } else if (id == R.id.tv_6) {
                command = "key_6";
            } else if (id == R.id.tv_7) {
                command = "key_7";
            } else if (id == R.id.tv_8) {
                command = "key_8";
            } else if (id == R.id.tv_9) {
                command = "key_9";
            } else if (id == R.id.tv_0) {
                command = "key_0";
            }
            ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey,
                    mBean.getDevice_name(), mBean.getRoom_name(), command, value);
        }
    }


    /**
     * Shows the favourite channels in a full-screen popup built like the number pad, with the
     * inner mWindow being the window on screen.
     */
    public class CollectionPopupWindow extends PopupWindow {

        private PopupWindow mWindow;
        private Context mContext;

        public CollectionPopupWindow(Context context) {
            mContext = context;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_collection, null, false);
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            // Anchored on llNumber like the keypad, only to obtain a window; it is centred with
            // zero offsets.
            mWindow.showAtLocation(llNumber, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            TextView tvEdit = (TextView) view.findViewById(R.id.tv_edit);
            ListView lvList = (ListView) view.findViewById(R.id.lv_list);
            // Replaces the activity's adapter, so later favourites replies refresh this list. Each
            // opening of the popup makes a new adapter.
            TVControlActivity.this.mAdapter = new CollectionAdapter(mContext);
            lvList.setAdapter(TVControlActivity.this.mAdapter);
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a channel only closes the popup; no command is sent for it.
                    CollectionPopupWindow.this.mWindow.dismiss();
                }
            });
            view.findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // Swallows clicks so taps on the list area do not reach the dismissing background
            view.findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Opens CollectionActivity with the same serverIp, serverMac and bean extras this
            // activity received. The popup stays open behind it.
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TVControlActivity.this, CollectionActivity.class);
                    intent.putExtra("serverIp", mServerIp);
                    intent.putExtra("serverMac", mServerMac);
                    intent.putExtra("bean", mBean);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Reads the activity's mData directly rather than a copy, so changes made in
     * atSmarthomeBackCall appear once notifyDataSetChanged is called.
     */
    public class CollectionAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        public CollectionAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CollectionBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it changes whenever the list is reloaded or an
            // earlier item is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView, and shows only the
            // channel name.
            convertView = mInflater.inflate(R.layout.item_lv_collection, parent, false);
            TextView tvCollection = (TextView) convertView.findViewById(R.id.tv_collection);
            ImageView ivCollection = (ImageView) convertView.findViewById(R.id.iv_collection);
            CollectionBean bean = mData.get(position);
            tvCollection.setText(bean.getChannel_name());
            return convertView;
        }

    }



    /**
     * Closes the dialog and both inner popup windows so none outlives the activity's window. The
     * listener is then removed so gateway replies stop reaching this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (mNumberPopup != null) {
            mNumberPopup.mWindow.dismiss();
        }
        if (mCollectionPopup != null) {
            mCollectionPopup.mWindow.dismiss();
        }
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }
}
