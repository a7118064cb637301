/*
 * Remote-control screen for a gateway-attached TV box: each key press becomes a named command sent
 * through the gateway SDK, tagged with the device and room names from the bean passed in the
 * intent. On creation it reads the server IP, MAC and bean, wires the key listeners, asks the
 * gateway for manager credentials and registers itself as the SDK callback listener. Replies
 * arrive in atSmarthomeBackCall, which stores the token and dynamic key and then fetches the
 * channel favourites. Favourites live in mData, which the callback, the favourites popup and its
 * adapter all share. Keys pressed before the credentials reply carry whatever token and key are
 * held at that moment, null at first.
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
 * The activity is the click listener for every key in its own layout and in the "more" dialog, so
 * onClick handles both sets of views, and it also receives every SDK reply through
 * IDataUpCallBack.
 */
public class TVBoxControlActivity extends ATActivityBase implements View.OnClickListener, IDataUpCallBack {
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
    LinearLayout llCollection;
    LinearLayout llNumber;
    LinearLayout llOther;
    ImageView ivOpenSwitch;
    /**
     * Built once by initMore during initView; the "more" button only shows it, so each dialog key
     * reuses the same views and listeners.
     */
    AlertDialog alertDialog;
    private String mServerIp;
    private String mServerMac;
    private DeviceManagerBean mBean;

    /**
     * Set from gateway_manager or login_nopasswd replies and passed with every control and
     * favourites request.
     */
    private String mToken;
    /**
     * Set from gateway_manager or get_dynamic_passwd replies; paired with mToken on every request.
     */
    private String mDynamicKey;
    /**
     * Favourites list shared by the callback, which rewrites it, and by CollectionAdapter, which
     * reads it live.
     */
    private List<CollectionBean> mData = new ArrayList<>();
    /**
     * Stays null until the favourites popup is first opened, so every callback path checks for
     * null before notifying it.
     */
    private CollectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvbox_control);
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        // mBean is dereferenced for device and room names on every command, so the caller must
        // supply this extra.
        mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");
        // initView runs before initData so that the listeners and the "more" dialog exist before
        // any gateway reply is requested.
        initView();
        initData();
    }

    private void initView() {
        ivVolumeAdd = (ImageView) findViewById(R.id.iv_tv_box_volumeadd);
        ivVolumeReduce = (ImageView) findViewById(R.id.iv_tv_box_volumereduce);
        ivPindaoAdd = (ImageView) findViewById(R.id.iv_tv_box_pindaoadd);
        ivPindaoReduce = (ImageView) findViewById(R.id.iv_tv_box_pindaoreduce);
        ivCenterUp = (ImageView) findViewById(R.id.iv_tv_box_center_up);
        ivCenterDown = (ImageView) findViewById(R.id.iv_tv_box_center_down);
        ivCenterLeft = (ImageView) findViewById(R.id.iv_tv_box_center_left);
        ivCenterRight = (ImageView) findViewById(R.id.iv_tv_box_center_right);
        ivCenterOk = (ImageView) findViewById(R.id.iv_tv_box_center_ok);
        llSilence = (LinearLayout) findViewById(R.id.ll_tv_box_quiet);
        llBack = (LinearLayout) findViewById(R.id.ll_tv_box_back);
        llCollection = (LinearLayout) findViewById(R.id.ll_tv_box_collection);
        llNumber = (LinearLayout) findViewById(R.id.ll_tv_box_number);
        llOther = (LinearLayout) findViewById(R.id.ll_tv_box_more);
        ivOpenSwitch = (ImageView) findViewById(R.id.iv_tv_box_openswitch);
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
        // Building the dialog here means the "more" click in onClick can call show() without
        // checking for null.
        initMore();
    }

    public void initMore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.tv_box_control_more, null);
        View tvTvBoxZixun = view.findViewById(R.id.tv_tv_box_zixun);
        View tvTvBoxMenu = view.findViewById(R.id.tv_tv_box_menu);
        View tvTvBoxInfo = view.findViewById(R.id.tv_tv_box_info);
        View tvTvBoxFavor = view.findViewById(R.id.tv_tv_box_favor);
        View tvTvBoxAudioch = view.findViewById(R.id.tv_tv_box_audioch);
        View tvTvBoxPlaybill = view.findViewById(R.id.tv_tv_box_playbill);
        View tvTvBoxPageup = view.findViewById(R.id.tv_tv_box_pageup);
        View tvTvBoxPagedn = view.findViewById(R.id.tv_tv_box_pagedn);
        View tvTvBoxRed = view.findViewById(R.id.tv_tv_box_red);
        View tvTvBoxGreen = view.findViewById(R.id.tv_tv_box_green);
        View tvTvBoxYellow = view.findViewById(R.id.tv_tv_box_yellow);
        View tvTvBoxBlue = view.findViewById(R.id.tv_tv_box_blue);
        View tvTvBoxExit = view.findViewById(R.id.tv_tv_box_exit);
        tvTvBoxZixun.setOnClickListener(this);
        tvTvBoxMenu.setOnClickListener(this);
        tvTvBoxInfo.setOnClickListener(this);
        tvTvBoxFavor.setOnClickListener(this);
        tvTvBoxAudioch.setOnClickListener(this);
        tvTvBoxPlaybill.setOnClickListener(this);
        tvTvBoxPageup.setOnClickListener(this);
        tvTvBoxPagedn.setOnClickListener(this);
        tvTvBoxRed.setOnClickListener(this);
        tvTvBoxGreen.setOnClickListener(this);
        tvTvBoxYellow.setOnClickListener(this);
        tvTvBoxBlue.setOnClickListener(this);
        tvTvBoxExit.setOnClickListener(this);
        builder.setTitle("其他按键").setView(view);
        alertDialog = builder.create();
    }

    private void initData() {
        // The reply comes back asynchronously as msg_type "gateway_manager" and carries the token
        // and dynamic key.
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        // Paired with the removal in onDestroy; until then every SDK reply is routed to
        // atSmarthomeBackCall.
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these three ids open extra UI; every other id falls through to the branch that
        // sends a command.
        if (v.getId() == R.id.ll_tv_box_collection) {
            // 收藏
            new CollectionPopupWindow(this);
        } else if (v.getId() == R.id.ll_tv_box_number) {
            // 数字键盘
            new NumberKeyBoardPopupWindow(this);
        } else if (v.getId() == R.id.ll_tv_box_more) {
            // 更多
            alertDialog.show();
        } else {
            String funcCommand = null;
            // Every key sends the same payload {"value":0}; only the command name changes.
            JSONObject funcJson = new JSONObject();
            try {
                funcJson.put("value", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Maps the clicked id to its command name, for keys in the main layout as well as keys
            // in the "more" dialog.
            if (v.getId() == R.id.iv_tv_box_volumeadd) {
                // 音量+
                funcCommand = "volume+";
            } else if (v.getId() == R.id.iv_tv_box_volumereduce) {
                // 音量-
                funcCommand = "volume-";
            } else if (v.getId() == R.id.iv_tv_box_pindaoadd) {
                // 频道+
                funcCommand = "channel+";
            } else if (v.getId() == R.id.iv_tv_box_pindaoreduce) {
                // 频道-
                funcCommand = "channel-";
            } else if (v.getId() == R.id.iv_tv_box_center_up) {
                // 上
                funcCommand = "up";
            } else if (v.getId() == R.id.iv_tv_box_center_down) {
                // 下
                funcCommand = "down";
            } else if (v.getId() == R.id.iv_tv_box_center_left) {
                // 左
                funcCommand = "left";
            } else if (v.getId() == R.id.iv_tv_box_center_right) {
                // 右
                funcCommand = "right";
            } else if (v.getId() == R.id.iv_tv_box_center_ok) {
                // OK
                funcCommand = "ok";
            } else if (v.getId() == R.id.ll_tv_box_quiet) {
                // 静音
                funcCommand = "mute";
            } else if (v.getId() == R.id.ll_tv_box_back) {
                // 返回
                funcCommand = "back";
            } else if (v.getId() == R.id.iv_tv_box_openswitch) {
                // 开关
                funcCommand = "on_off";
            } else if (v.getId() == R.id.tv_tv_box_zixun) {
                // 资讯
                funcCommand = "zixun";
            } else if (v.getId() == R.id.tv_tv_box_menu) {
                // 菜单
                funcCommand = "menu";
            } else if (v.getId() == R.id.tv_tv_box_info) {
                // INFO
                funcCommand = "info";
            } else if (v.getId() == R.id.tv_tv_box_favor) {
                // FAVOR
                funcCommand = "favor";
            } else if (v.getId() == R.id.tv_tv_box_audioch) {
                // AUDIOCH
                funcCommand = "audioch";
            } else if (v.getId() == R.id.tv_tv_box_playbill) {
                // PLAYBILL
                funcCommand = "playbill";
            } else if (v.getId() == R.id.tv_tv_box_pageup) {
                // PAGEUP
                funcCommand = "pageup";
            } else if (v.getId() == R.id.tv_tv_box_pagedn) {
                // PAGEDN
                funcCommand = "pagedn";
            } else if (v.getId() == R.id.tv_tv_box_red) {
                // RED
                funcCommand = "red";
            } else if (v.getId() == R.id.tv_tv_box_green) {
                // GREEN
                funcCommand = "green";
            } else if (v.getId() == R.id.tv_tv_box_yellow) {
                // YELLOW
                funcCommand = "yellow";
            } else if (v.getId() == R.id.tv_tv_box_blue) {
                // BLUE
                funcCommand = "blue";
            } else if (v.getId() == R.id.tv_tv_box_exit) {
                // EXIT
                funcCommand = "exit";
            }
            // Sends the command with the current token and key and the bean's device and room
            // names; nothing here waits for a reply, since failures come back later as
            // "device_control".
            ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(), mBean.getRoom_name(), funcCommand, funcJson);
        }
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        // Two independent switches run in turn, the first on msg_type and the second on cmd, so a
        // single reply can trigger both.
        switch (jsonObject.optString("msg_type")) {
            case "gateway_manager":
                mToken = jsonObject.optString("token");
                mDynamicKey = jsonObject.optString("dynamic_key");
                // Both credentials arrive in one reply, so the favourites list can be requested at
                // once.
                afterHasTokenKey();
                break;
            case "device_control":
                // Only a result equal to the literal "faild" produces a toast showing the reply's
                // reason; any other result is ignored.
                if ("faild".equals(jsonObject.optString("result"))) {
                    showToast("控制失败（" + jsonObject.optString("reason") + "）");
                }
                break;
            case "tv_channel_collect":
                // Favourites replies carry a sub-command: query replaces the whole list, while add
                // and delete change a single entry.
                switch (jsonObject.optString("command")) {
                    case "query":// 查询收藏列表
                        JSONArray array = jsonObject.optJSONArray("channels");
                        // Clearing first makes a query replace the list rather than append to it.
                        mData.clear();
                        // No favourites is signalled by a null array, an empty array, or a first
                        // element that prints as "{}"; for example channels [{}] leaves mData
                        // empty. A first element that is not an object prints as "null" and falls
                        // through to parsing.
                        if (array == null || array.length() == 0 || "{}".equals(String.valueOf(array.optJSONObject(0)))) {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // Returning here also skips the cmd switch below for this reply.
                            return;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = null;
                            // An element that is not an object is skipped with a stack trace, and
                            // the loop goes on to the rest.
                            try {
                                json = array.getJSONObject(i);
                                CollectionBean bean = new CollectionBean();
                                bean.setChannel_image(json.optString("channel_image"));
                                bean.setChannel_name(json.optString("channel_name"));
                                bean.setChannel_num(json.optString("channel_num"));
                                mData.add(bean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // With no popup opened yet, mData still holds the data, and the next
                        // adapter shows it when created.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "add":// 添加收藏
                        // The added channel is appended as a new entry; there is no check against
                        // an existing one.
                        CollectionBean bean = new CollectionBean();
                        bean.setChannel_image(jsonObject.optString("channel_image"));
                        bean.setChannel_name(jsonObject.optString("channel_name"));
                        bean.setChannel_num(jsonObject.optString("channel_num"));
                        mData.add(bean);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "delete":// 删除收藏
                        CollectionBean b = new CollectionBean();
                        b.setChannel_image(jsonObject.optString("channel_image"));
                        b.setChannel_name(jsonObject.optString("channel_name"));
                        b.setChannel_num(jsonObject.optString("channel_num"));
                        // List.remove finds the entry through CollectionBean's equals, so this
                        // fresh bean removes a stored one only if that equals treats them as
                        // equal.
                        mData.remove(b);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                break;
            default:
                break;
        }
        // The login path delivers its two credentials in separate replies; whichever reply arrives
        // second finds the other value present and calls prepareToLogin. For example,
        // get_dynamic_passwd first with mToken null only stores the key, then login_nopasswd sets
        // the token, sees the key and logs in.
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
                // After a device id is set, the favourites are fetched again and the SDK's ZigBee
                // credentials are refreshed.
                afterHasTokenKey();
                break;
        }
    }

    /**
     * Requests the favourites list, whose reply arrives as "tv_channel_collect" with command
     * "query", and pushes the current token and key into the SDK's ZigBee setters.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().getChannelCollect(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(), mBean.getRoom_name());// 获取收藏列表
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the SDK would keep delivering replies to a destroyed activity.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    }

    /**
     * The window actually shown is the inner mWindow; the outer PopupWindow instance only holds it
     * and acts as the digit click listener.
     */
    public class NumberKeyBoardPopupWindow extends PopupWindow implements View.OnClickListener {
        private PopupWindow mWindow;

        public NumberKeyBoardPopupWindow(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_number_keyboard, null, false);
            // The window fills the screen and is focusable (the last argument), so it takes key
            // and touch input while open.
            mWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            // A transparent background drawable together with outside-touchable lets touches
            // outside the content dismiss the window.
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            // llNumber only supplies the window token; with Gravity.CENTER and zero offsets the
            // window sits centred on the screen.
            mWindow.showAtLocation(llNumber, Gravity.CENTER, 0, 0);
        }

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
            // fl_layout is the full-screen backdrop, so tapping anywhere around the keypad closes
            // it.
            view.findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // The empty listener makes the keypad panel clickable, so taps on its gaps are
            // consumed there and do not reach the backdrop, which would close the window.
            view.findViewById(R.id.ll_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            String funcCommand = null;
            JSONObject json = new JSONObject();
            try {
                json.put("value", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each digit sends its own key_N command straight away and leaves the keypad open;
            // there is no buffering of multi-digit channel numbers.
            if (id == R.id.tv_1) {
                funcCommand = "key_1";
            } else if (id == R.id.tv_2) {
                funcCommand = "key_2";
            } else if (id == R.id.tv_3) {
                funcCommand = "key_3";
            } else if (id == R.id.tv_4) {
                funcCommand = "key_4";
            } else if (id == R.id.tv_5) {
                funcCommand = "key_5";
            } else if (id == R.id.tv_6) {
                funcCommand = "key_6";
            } else if (id == R.id.tv_7) {
                funcCommand = "key_7";
            } else if (id == R.id.tv_8) {
                funcCommand = "key_8";
            } else if (id == R.id.tv_9) {
                funcCommand = "key_9";
            } else if (id == R.id.tv_0) {
                funcCommand = "key_0";
            }
            ATGatewaySDK.getInstance().controlDeviceWithRoom(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(), mBean.getRoom_name(), funcCommand, json);
        }
    }

    /**
     * Same full-screen pattern as the keypad popup; opening it also creates and installs the
     * adapter that the SDK callback later refreshes.
     */
    public class CollectionPopupWindow extends PopupWindow {
        private PopupWindow mWindow;
        private Context mContext;

        public CollectionPopupWindow(Context context) {
            mContext = context;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_collection, null, false);
            mWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            // Also anchored to llNumber only for its window token; the window is centred on the
            // screen.
            mWindow.showAtLocation(llNumber, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            TextView tvEdit = (TextView) view.findViewById(R.id.tv_edit);
            ListView lvList = (ListView) view.findViewById(R.id.lv_list);
            // A new adapter replaces mAdapter on each opening, so callback refreshes reach the
            // most recent list; because it reads the shared mData, the entries already loaded
            // appear at once.
            mAdapter = new CollectionAdapter(mContext);
            lvList.setAdapter(mAdapter);
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a favourite only closes the popup; no channel command is sent from
                    // here.
                    mWindow.dismiss();
                }
            });
            // Backdrop tap dismisses, and the empty listener on rl_layout below stops taps on the
            // panel from reaching the backdrop.
            view.findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            view.findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen receives the same three extras this activity was started
                    // with.
                    Intent intent = new Intent(TVBoxControlActivity.this, CollectionActivity.class);
                    intent.putExtra("serverIp", mServerIp);
                    intent.putExtra("serverMac", mServerMac);
                    intent.putExtra("bean", mBean);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Reads the activity's mData directly, so it holds no copy and depends on notifyDataSetChanged
     * after each callback change.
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
            // Rows use their position as id, since favourites carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, without reusing convertView, and only the
            // channel name is set on it.
            convertView = mInflater.inflate(R.layout.item_lv_collection, parent, false);
            TextView tvCollection = (TextView) convertView.findViewById(R.id.tv_collection);
            ImageView ivCollection = (ImageView) convertView.findViewById(R.id.iv_collection);
            CollectionBean bean = mData.get(position);
            tvCollection.setText(bean.getChannel_name());
            return convertView;
        }
    }
}
