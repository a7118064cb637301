/*
 * Shows the rooms on the gateway whose IP is passed in the intent, and lets the user add, rename
 * or delete them. On start it asks the SDK for gateway credentials. Once registered,
 * atSmarthomeBackCall receives the SDK's replies: it stores the token and dynamic key, then
 * requests the room list, and re-queries after each add, modify or delete reply. The list adapter
 * and the two popups share the activity's room list, credentials and parallel room-type arrays,
 * and send all requests through the ATGatewaySDK singleton. A popup appears as soon as it is
 * constructed and is closed from the callback when the matching reply arrives.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.RoomManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :  我的房间
 */

public class MyRoomActivity extends ATActivityBase implements IDataUpCallBack {
    private String mServerIp;
    private String mServerMac;
    /**
     * Null until filled by the gateway_manager reply or by the login_nopasswd/get_dynamic_passwd
     * pair; passed with every room query, add, modify and delete request.
     */
    private String mToken;
    private String mDynamicKey;
    /**
     * Besides pull-to-refresh, this view is the anchor both popups are shown over.
     */
    private SwipeRefreshLayout mSrlLyout;
    private RoomManagerAdapter mAdapter;
    /**
     * Holds the most recently opened popup so the add/modify reply can close it; opening another
     * popup replaces the reference.
     */
    private AddRoomPopupWindow mAddRoomPopupWindow;
    /**
     * Likewise kept so the delete reply can close the popup that sent the request.
     */
    private DeleteRoomPopupWindow mDeleteRoomPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        MyTitleBar tbTitle = (MyTitleBar) findViewById(R.id.titlebar);
        mSrlLyout = (SwipeRefreshLayout) findViewById(R.id.srl_layout);
        ListView lvFriend = (ListView) findViewById(R.id.lv_ipcam_friendlist);
        tbTitle.setRightButtonImage(R.drawable.add_icon);
        tbTitle.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                // Constructing the popup shows it; a null bean puts it in add mode rather than
                // edit mode.
                mAddRoomPopupWindow = new AddRoomPopupWindow(MyRoomActivity.this, null);
            }
        });
        tbTitle.setTitle("我的房间");
        mSrlLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the credential request rather than only
                // re-querying rooms; the spinner is stopped at the top of the next callback.
                ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
            }
        });
        mAdapter = new RoomManagerAdapter(this);
        lvFriend.setAdapter(mAdapter);


        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
        ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    }

    private List<RoomManagerBean> mRoomData = new ArrayList<>();
    /**
     * Parallel to mRoomClassType: spinner position i shows label i and sends type i. Both hold 14
     * entries and must stay aligned, e.g. picking position 2 sends "woshi".
     */
    private String[] mRoomClassName = {"客厅","餐厅","卧室","书房","厨房","洗手间","阳台","花园","桑拿房","健身房","游泳池","车库","吧台","娱乐间"};
    private String[] mRoomClassType = {"keting","canting","woshi","shufang","chufang","xishoujian","yangtai","huayuan","sangnafang","jianshenfang","youyongchi","cheku","batai","yulejian"};

    @Override
    public void atSmarthomeBackCall(JSONObject json) {
        // Any reply stops the refresh spinner, even one unrelated to rooms.
        mSrlLyout.setRefreshing(false);
        // Dispatches on msg_type. The cmd switch below runs independently on the same object, so
        // one reply can match a case in each.
        switch (json.optString("msg_type")) {
            case "gateway_manager":
                mToken = json.optString("token");
                mDynamicKey = json.optString("dynamic_key");

                afterHasTokenKey();
                break;
            case "room_manager":
                switch (json.optString("command")) {
                    case "query":
                        try {
                            JSONArray rooms = json.optJSONArray("rooms");
                            // Clearing first makes the list mirror the reply instead of
                            // accumulating across refreshes.
                            mRoomData.clear();
                            for (int i = 0; i < rooms.length(); i++) {
                                RoomManagerBean bean = new RoomManagerBean();
                                JSONObject obj = (JSONObject) rooms.get(i);
                                bean.setRoom_class_type(obj.optString("room_class_type"));
                                bean.setRoom_name(obj.optString("room_name"));
                                mRoomData.add(bean);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "add":
                    case "modify":
                        // Add and modify replies are handled the same way; isAdd only picks the
                        // verb in the toast.
                        boolean isAdd = "add".equals(json.optString("command"));
                        if ("success".equals(json.optString("result"))) {
                            showToast((isAdd ? "添加" : "修改") + "成功");
                            // Shows the spinner while the room list is re-fetched; the next
                            // callback clears it.
                            mSrlLyout.setRefreshing(true);
                            ATGatewaySDK.getInstance().getRoomManager(mServerIp, mToken, mDynamicKey);
                        } else {
                            showToast((isAdd ? "添加" : "修改") + "失败");
                        }
                        // -1 is Activity.RESULT_OK, so the calling screen is told of a change
                        // whether the request succeeded or failed.
                        setResult(-1);
                        // Closes the popup that sent the request only now, so it stays open until
                        // the gateway answers.
                        mAddRoomPopupWindow.dismiss();
                        break;
                    case "delete":
                        if ("success".equals(json.optString("result"))) {
                            showToast("删除成功");
                            mSrlLyout.setRefreshing(true);
                            ATGatewaySDK.getInstance().getRoomManager(mServerIp, mToken, mDynamicKey);
                        } else {
                            showToast("删除失败");
                        }
                        setResult(-1);
                        mDeleteRoomPopupWindow.dismiss();
                        break;
                }
                break;
        }

        // Login handshake: each reply stores its half of the credentials, and whichever arrives
        // second finds the other already set and calls prepareToLogin. A later set_dev_id reply
        // then loads the rooms.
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

    /**
     * Reached from the gateway_manager and set_dev_id replies. It requests the room list and hands
     * the same token and key to the SDK's ZigBee setters.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().getRoomManager(mServerIp, mToken, mDynamicKey);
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
     * Reads the activity's mRoomData directly, so notifyDataSetChanged after a query is enough to
     * redraw; item ids are just positions.
     */
    class RoomManagerAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;

        @Override
        public int getCount() {
            return mRoomData != null ? mRoomData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mRoomData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public RoomManagerAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView, so each row's click
            // listeners always capture the bean at its current position.
            convertView = mInflater.inflate(R.layout.item_lv_my_room, null);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
            ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            final RoomManagerBean bean = mRoomData.get(position);

            tvName.setText(bean.getRoom_name());
            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the popup in edit mode for this row's room.
                    mAddRoomPopupWindow = new AddRoomPopupWindow(MyRoomActivity.this, bean);
                }
            });
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the delete confirmation for this row's room.
                    mDeleteRoomPopupWindow = new DeleteRoomPopupWindow(MyRoomActivity.this, bean);
                }
            });

            return convertView;
        }

    }

    /**
     * The outer PopupWindow itself is never shown: the constructor builds and shows the
     * full-screen inner mWindow, and dismiss is overridden to close that inner window.
     */
    private class AddRoomPopupWindow extends PopupWindow {
        private Context mContext;
        private RoomManagerBean mBean;
        private PopupWindow mWindow;

        private AddRoomPopupWindow(Context context, RoomManagerBean bean) {
            this.mContext = context;
            this.mBean = bean;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_add_room, null, false);
            // The final true makes the window focusable, so the room-name EditText can take
            // keyboard input.
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Color 0 is fully transparent, so only the inflated layout's own backdrop is visible.
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            mWindow.showAtLocation(mSrlLyout, Gravity.CENTER, 0, 0);
        }

        private void init(View v) {
            FrameLayout flLayout = (FrameLayout) v.findViewById(R.id.fl_layout);
            LinearLayout llLayout = (LinearLayout) v.findViewById(R.id.ll_layout);
            TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
            final Spinner spRoom = (Spinner) v.findViewById(R.id.sp_room);
            final EditText etRoom = (EditText) v.findViewById(R.id.et_room);
            Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) v.findViewById(R.id.btn_confirm);
            // Spinner labels come from mRoomClassName, so a selected position indexes
            // mRoomClassType directly.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,android.R.layout.simple_list_item_multiple_choice,mRoomClassName);
            spRoom.setAdapter(adapter);
            // Recolours the selected item's text to black each time a selection is made.
            spRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView)view).setTextColor(getResources().getColor(android.R.color.black));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Edit mode: retitles the dialog, preselects the bean's room type and pre-fills its
            // name. If no type matches, the spinner stays at its first entry.
            if (mBean != null) {
                tvTitle.setText("修改房间");

                for (int i = 0; i < mRoomClassType.length; i++) {
                    if (mRoomClassType[i].equals(mBean.getRoom_class_type())) {
                        spRoom.setSelection(i,true);
                        break;
                    }
                }
                etRoom.setText(mBean.getRoom_name());
            }
            // Tapping the full-screen backdrop closes the popup without sending anything.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // The no-op listener makes this view clickable, so taps on the dialog body are
            // consumed there instead of falling through to a view behind it.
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
            // Confirm sends the request but leaves the popup open; the add/modify branch of the
            // callback closes it. Modify identifies the room by its old name from the bean and
            // sends the new name from the field: renaming "A" to "B" sends the chosen type, "A"
            // and "B". The name is sent as typed, even if empty.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBean != null) {
                        ATGatewaySDK.getInstance().modifyRoomManager(mServerIp, mToken, mDynamicKey, mRoomClassType[spRoom.getSelectedItemPosition()], mBean.getRoom_name(), etRoom.getText().toString());
                    } else {
                        ATGatewaySDK.getInstance().addRoomManager(mServerIp, mToken, mDynamicKey, mRoomClassType[spRoom.getSelectedItemPosition()], etRoom.getText().toString());
                    }
                }
            });
        }

        @Override
        public void dismiss() {
            // Forwards to the inner window that was actually shown.
            mWindow.dismiss();
        }
    }

    /**
     * Same full-screen inner-window structure as AddRoomPopupWindow; it only confirms a delete of
     * one room and needs a non-null bean.
     */
    private class DeleteRoomPopupWindow extends PopupWindow {
        private Context mContext;
        private RoomManagerBean mBean;
        private PopupWindow mWindow;
        private DeleteRoomPopupWindow(Context context, RoomManagerBean bean) {
            this.mContext = context;
            this.mBean = bean;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_delete_room, null, false);
            mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(view);
            mWindow.showAtLocation(mSrlLyout, Gravity.CENTER, 0, 0);
        }

        private void init(View v) {
            final FrameLayout flLayout = (FrameLayout) v.findViewById(R.id.fl_layout);
            RelativeLayout rlLayout = (RelativeLayout) v.findViewById(R.id.rl_layout);
            TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
            TextView tvTip = (TextView) v.findViewById(R.id.tv_tip);
            final Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) v.findViewById(R.id.btn_confirm);
            // Both title and tip quote the room name taken from the bean.
            tvTitle.setText("确定删除“" + mBean.getRoom_name() + "”吗");
            tvTip.setText("删除“" + mBean.getRoom_name() + "”，“" + mBean.getRoom_name() + "”的设备将移动到“未编辑”项");
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            rlLayout.setOnClickListener(new View.OnClickListener() {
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
                    // Deletes by room name alone; the popup stays open until the delete branch of
                    // the callback closes it.
                    ATGatewaySDK.getInstance().deleteRoomManager(mServerIp, mToken, mDynamicKey, mBean.getRoom_name());
                }
            });
        }

        @Override
        public void dismiss() {
            mWindow.dismiss();
        }
    }

}
