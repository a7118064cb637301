/*
 * Lists the camera's friend accounts and deletes one when its button is tapped. onCreate registers
 * a data listener with ATCameraSDK before getData shows a wait dialog and asks for the friends, so
 * the reply arrives at an existing listener. The listener sorts each JSON reply by its "monitor"
 * field: get_friends_state fills friendList, and delete_friend names the removed account. Both
 * cases hand off to mHandler, which builds the adapter or drops the entry and refreshes the list.
 * The adapter's delete buttons call deleteFriend, and its result returns through the same
 * listener.
 */
package com.telririo.ipcam.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.telririo.ipcam.inter.OnDismissListener;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpcamFriendManagerActivity extends ATActivityBase {
    ListView friendListView;
    List<String> friendList = new ArrayList<>();
    FriendManagerAdapter friendManagerAdapter;
    /**
     * Message codes for mHandler; the two values must differ for handleMessage to tell the two
     * kinds of reply apart.
     */
    private int GETFRIENDSSUCCESS = 1;
    private int DELETESUCCESS = 2;
    private int friendLength = 0;
    private DataCallbackListener mDataCallbackListener;

    /**
     * Created during activity construction, so it runs messages on the thread that built the
     * activity, where the ListView and the adapter are updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            if (msg.what == GETFRIENDSSUCCESS) {
                // The wait dialog opened in getData is closed once a friends reply has been turned
                // into a list.
                IpcamFriendManagerActivity.this.dismissDialog(getString(R.string.please_wait));

                friendManagerAdapter = new FriendManagerAdapter(friendList, IpcamFriendManagerActivity.this);
                friendListView.setAdapter(friendManagerAdapter);
            } else if (msg.what == DELETESUCCESS) {
                // msg.obj is an Object, so this is remove(Object), which drops the first equal
                // string; for example, removing "a" from ["a","b","a"] leaves ["b","a"].
                friendList.remove(msg.obj);
                // Relies on the adapter having been created by an earlier GETFRIENDSSUCCESS
                // message.
                friendManagerAdapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);
        findView();
        ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {
            @Override
            public void onReceivedData(String s) {
                Log.e("onReceivedData", "IpcamFriendManagerActivity = " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // A reply without "monitor" leaves the empty string, falls to the default case
                    // and is ignored.
                    String monitor = "";
                    if (json.has("monitor")) {
                        monitor = json.getString("monitor");
                    }
                    switch (monitor) {
                        case "get_friends_state":
                            // get throws JSONException when "result" is absent; the catch below
                            // then logs it and the reply is dropped.
                            if ((json.get("result")).equals("success")) {
                                if (json.has("friends") && json.get("friends") != null && !json.get("friends").equals("")) {
                                    JSONArray jsonArray = (JSONArray) json.get("friends");
                                    // An empty array still shows the toast and then sends
                                    // GETFRIENDSSUCCESS, so the list is set with no rows and the
                                    // wait dialog closes.
                                    if (jsonArray.length() <= 0) {
                                        Log.e("stone", "no find friend");
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                showToast("该设备没有任何好友");
                                            }
                                        });
                                    }
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        String friend = (String) jsonArray.get(j).toString();
                                        // Inserting at index j into an empty list appends in reply
                                        // order; for example, ["a","b"] lands at indices 0 and 1.
                                        friendList.add(j, friend);
                                    }
                                    Message message = new Message();
                                    message.what = GETFRIENDSSUCCESS;
                                    mHandler.sendMessage(message);
                                }
                            }
                            break;
                        case "delete_friend":
                            if (json.has("result") && (json.get("result")).equals("success")) {
                                //从列表中移除已删除的好友
                                Message message = new Message();
                                message.what = DELETESUCCESS;
                                // The account name travels in msg.obj so the handler knows which
                                // entry to drop.
                                message.obj = json.getString("friend_account");
                                mHandler.sendMessage(message);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
    }

    private void findView() {
        friendListView = (ListView) findViewById(R.id.lv_ipcam_friendlist);
    }

    private void getData() {
        showLoadingDialogWithLis(getString(R.string.please_wait), new OnDismissListener() {
            @Override
            public void dialogDismiss() {
            }
        });
        ATCameraSDK.getInstance().getFriends();
        Log.e("friends", "列表 " + friendList.toString());
    }

    private void deleteFriend(String friendname) {
        // The list is not changed here; the entry disappears only when a successful delete_friend
        // reply comes back through the listener.
        ATCameraSDK.getInstance().deleteUser(friendname);

    }

    class FriendManagerAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;

        public FriendManagerAdapter(List<String> friendList, Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return friendList != null ? friendList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.ipcamsetting_friends_manager_item, parent, false);
            TextView friendName = (TextView) view.findViewById(R.id.tv_ipcamsetting_friendname);
            Button btnDeleteFriend = (Button) view.findViewById(R.id.btn_ipcamsetting_frienddelete);
            Log.e("stone", "name = " + friendList.get(position) + ";position = " + position);
            // Rows read from the activity's friendList, the same list the handler edits, rather
            // than from the list passed to the constructor.
            friendName.setText(friendList.get(position));
            btnDeleteFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("stone", "clicked position = " + position);
                    deleteFriend(friendList.get(position));

                }
            });
            return view;
        }
    }

}
