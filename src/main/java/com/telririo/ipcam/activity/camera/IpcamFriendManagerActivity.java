/*
 * Lists the accounts that share the camera, leaving out the user's own account from the
 * "useraccount" extra, and deletes them on request. onCreate registers an SDK data listener and
 * then calls getData, which shows a wait dialog and requests the friends. Each reply is routed by
 * its JSON "monitor" key. A friends reply fills friendList and posts GETFRIENDSSUCCESS, and
 * mHandler then closes the dialog and attaches an adapter. A delete reply posts DELETESUCCESS with
 * the account, and the handler removes it and refreshes the view. The listener, the handler and
 * the rows all share friendList directly, since the adapter reads it on every call.
 */
package com.telririo.ipcam.activity.camera;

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

public class IpcamFriendManagerActivity extends ATActivityBase{

	ListView friendListView;
	List<String> friendList=new ArrayList<>();
	/**
	 * Message codes in `what` that let mHandler tell the two reply kinds apart.
	 */
	private int GETFRIENDSSUCCESS=1;
	private int DELETESUCCESS=2;
	private int friendLength=0;
	private String mAccount;
	FriendManagerAdapter friendManagerAdapter;
	private DataCallbackListener mDataCallbackListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipcam_friend_manager);
		findView();
		mAccount=getIntent().getStringExtra("useraccount");
		// The listener is registered before getData sends the request, so a receiver is already in
		// place for the reply. The stored reference lets onDestroy remove it.
		ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {
			
			@Override
			public void onReceivedData(String resultCode) {

				Log.e("onReceivedData","IpcamFriendManagerActivity = "+resultCode);

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(resultCode);// 返回的是一个标准的json串

					// A reply without a "monitor" key keeps function as "", reaches the default
					// branch and is ignored.
					String function = "";
					if (jsonObject.has("monitor")) {
						function = jsonObject.getString("monitor");
					}
					switch (function) {
					case "get_friends_state":
						// A missing or failed "result" closes the wait dialog and shows an error.
						if ("success".equals(jsonObject.optString("result")) 
								&& jsonObject.has("friends") && jsonObject.get("friends") != null && !jsonObject.get("friends").equals("")) {
							// The cast assumes a non-empty "friends" value is a JSON array.
							JSONArray jsonarray = (JSONArray) jsonObject.get("friends");
							
							// An empty array only adds a toast. The code still falls through and
							// posts GETFRIENDSSUCCESS, so the dialog closes and an empty adapter
							// is set.
							if (jsonarray.length() <= 0) {
								Log.e("stone", "no find friend");
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showToast("该设备没有任何好友");
									}
								});
							}
							
							for (int i = 0; i < jsonarray.length(); i++) {
								// Entries are appended to whatever friendList already holds. For
								// example, with mAccount "a" and friends ["a","b"], only "b" is
								// added.
								if(!jsonarray.get(i).toString().equals(mAccount)){
									friendList.add(jsonarray.get(i).toString());//用户好友id
								}
							}
							Message msg=new Message();
							msg.what=GETFRIENDSSUCCESS;
							mHandler.sendMessage(msg);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissDialog(getString(R.string.please_wait));
									showToast("获取好友列表失败");
								}
							});
						}
						break;
						case "delete_friend":
							if (jsonObject.has("result") && jsonObject.get("result").equals("success") ) {
								// The account is removed from the list in mHandler on the main
								// thread.
								Message msg=new Message();
								msg.what=DELETESUCCESS;
								msg.obj=jsonObject.getString("friend_account");//用户好友id
								mHandler.sendMessage(msg);
							}
						break;
						default:
							break;
					}
					}catch (JSONException e) {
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
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==GETFRIENDSSUCCESS){
				dismissDialog(getString(R.string.please_wait));
				// A new adapter is attached on every successful friends reply. It reads friendList
				// rather than a copy.
				friendManagerAdapter=new FriendManagerAdapter(IpcamFriendManagerActivity.this);
				friendListView.setAdapter(friendManagerAdapter);
			}else if(msg.what==DELETESUCCESS){
				// Requires the friend list to have loaded first, since the adapter is only created
				// on GETFRIENDSSUCCESS. remove(Object) deletes only the first entry equal to this
				// account.
				friendList.remove(msg.obj);
				friendManagerAdapter.notifyDataSetChanged();
			}
		}
	};
	private void findView(){
		friendListView=(ListView) findViewById(R.id.lv_ipcam_friendlist);
	}
	private void getData(){
		// The dismiss listener is empty, so closing the dialog by hand has no effect on the
		// pending request.
		showLoadingDialogWithLis(getString(R.string.please_wait), new OnDismissListener() {
			@Override
			public void dialogDismiss() {
			}
		});
		ATCameraSDK.getInstance().getFriends();
		// This logs friendList as it stands when the request is sent, not the reply.
		Log.e("friends","列表 "+friendList.toString());
	}
	class FriendManagerAdapter extends BaseAdapter{
		Context context;
		private LayoutInflater inflater;
		public FriendManagerAdapter(Context context) {
			super();
			this.context = context;
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Returns 0 when friendList is null instead of throwing.
			return friendList!=null?friendList.size():0;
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
			// A new row is inflated on every call and convertView is not reused, so no state
			// carries over between rows.
			convertView=inflater.inflate(R.layout.ipcamsetting_friends_manager_item, parent,false);
			TextView tvName=(TextView) convertView.findViewById(R.id.tv_ipcamsetting_friendname);
			Button btnDeleteFriend=(Button) convertView.findViewById(R.id.btn_ipcamsetting_frienddelete);
			Log.e("stone","name = "+friendList.get(position)+";position = "+position);
			tvName.setText(friendList.get(position));
			btnDeleteFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("stone", "clicked position = "+position);
					// The account is read from friendList at click time. The row disappears only
					// after the device confirms with a delete_friend success reply.
					deleteFriend(friendList.get(position));
				}
			});		
			return convertView;
		}		
	}
	
	private void deleteFriend(String friendname){
		// Only the request is sent here; friendList changes in mHandler when the reply arrives.
		ATCameraSDK.getInstance().deleteUser(friendname);
	}
}
