/*
 * Lists the other accounts that share a gateway and lets the user delete them. onCreate binds
 * FriendManagerAdapter to mData, requests gateway manager data and registers this activity for SDK
 * replies. Once a token and dynamic key are known from that reply or from the login handshake,
 * afterHasTokenKey sends a friend query, and its reply fills mData. A row's delete button sends a
 * delete request, and the account is removed from mData only when the gateway's "delete" reply
 * names it.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManagementActivity extends ATActivityBase implements IDataUpCallBack {
    /**
     * Accounts shown in the list, excluding the current user. It is refilled on each query reply
     * and shrinks on each delete reply.
     */
    private List<String> mData = new ArrayList<>();
    private FriendManagerAdapter mAdapter;
    private String mServerIp;
    private String mServerMac;
    /**
     * mToken and mDynamicKey are filled from the gateway manager reply or the login replies and
     * are sent with each query and delete.
     */
    private String mToken;
    private String mDynamicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);
        mServerIp = getIntent().getStringExtra("serverIp");
        mServerMac = getIntent().getStringExtra("serverMac");
        MyTitleBar titlebar = (MyTitleBar) this.findViewById(R.id.titlebar);
        ListView lv_ipcam_friendlist = (ListView) this.findViewById(R.id.lv_ipcam_friendlist);

        titlebar.setTitle("用户管理");
        mAdapter = new FriendManagerAdapter(UserManagementActivity.this);
        lv_ipcam_friendlist.setAdapter(mAdapter);
        // The gateway manager reply supplies the credentials, and the friend list is queried once
        // they arrive.
        ATGatewaySDK.getInstance().getGatewayManager(mServerIp);

        ATGatewaySDK.getInstance().addHttpCallbackListener(UserManagementActivity.this);
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        Log.e("stone", "user js = " + jsonObject);
        switch (jsonObject.optString("msg_type")) {
            case "gateway_manager":
                mToken = jsonObject.optString("token");
                mDynamicKey = jsonObject.optString("dynamic_key");
                afterHasTokenKey();
                break;
            case "friend_manager":
                switch (jsonObject.optString("command")) {
                    case "query":
                        // A missing list empties the view, because mData is cleared before the
                        // loop, which checks for null.
                        JSONArray list = jsonObject.optJSONArray("list");
                        mData.clear();
                        for (int i = 0; list != null && i < list.length(); i++) {
                            String account = list.optJSONObject(i).optString("account");
                            // The current user is not listed
                            if (!account.equals(ATGatewaySDK.getInstance().getUserAccount())) {
                                mData.add(account);
                            }
                        }
                        break;
                    // Removes the account named in the reply; if that account is not in mData
                    // nothing changes, and the list is refreshed either way.
                    case "delete":
                        String account = jsonObject.optString("account");
                        mData.remove(account);
                        break;
                }
                // Runs for every "friend_manager" reply, including commands other than query and
                // delete.
                mAdapter.notifyDataSetChanged();
                break;
        }
        switch (jsonObject.optString("cmd")) {
            // Whichever of the token and dynamic password arrives second triggers prepareToLogin,
            // once both are known.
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
            case "set_dev_id":
                afterHasTokenKey();
                break;
        }
    }

    /**
     * Sends the friend query with the current credentials, then stores them in the SDK through
     * setZigBeeToken and setZigBeeKey.
     */
    private void afterHasTokenKey() {
        ATGatewaySDK.getInstance().queryFriend(mServerIp, mToken, mDynamicKey);
        ATGatewaySDK.getInstance().setZigBeeToken(mToken);
        ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ATGatewaySDK.getInstance().removeHttpCallbackListener(UserManagementActivity.this);
    }

    class FriendManagerAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;

        public FriendManagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.ipcamsetting_friends_manager_item, parent, false);
            TextView tv_ipcamsetting_friendname = (TextView) view.findViewById(R.id.tv_ipcamsetting_friendname);
            Button btn_ipcamsetting_frienddelete = (Button) view.findViewById(R.id.btn_ipcamsetting_frienddelete);

            tv_ipcamsetting_friendname.setText(mData.get(position));
            btn_ipcamsetting_frienddelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is removed here; the account leaves mData only when the "delete"
                    // reply arrives. position is read at click time, so it indexes mData as it
                    // stands at that moment.
                    ATGatewaySDK.getInstance().deleteFriend(mServerIp, mToken, mDynamicKey, mData.get(position));
                }
            });

            return view;
        }
    }
}
