/*
 * Shows whether the camera's Ethernet and Wi-Fi are configured and opens the editor for each.
 * Every onResume asks the SDK for network status. A single listener, created on the first resume
 * and removed in onDestroy, parses each JSON reply, caches the eth0 settings and the wlan0 SSID,
 * and on "success" marks each interface as set when its IP is non-empty. Tapping a row passes the
 * cached values as extras to InputEthernetActivity, or passes the SSID to InputWifiActivity.
 */
package com.telririo.ipcam.activity.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetConnectingInfoActivity extends ATActivityBase implements View.OnClickListener,IDataUpCallBack{
	RelativeLayout rlethernet,rlwifiset;
	TextView wifiState,ethernet;
	private String mEthDhcp,mEthIp,mEthNetmask,mEthGateway,mDns;
	String deviceWifiName;
	private DataCallbackListener mDataListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inter_connecting_info);
		findview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void onDestroy() {
		ATCameraSDK.getInstance().removeDataCallbackListener(mDataListener);
		super.onDestroy();
	}

	private void init() {
		try {
			ATCameraSDK.getInstance().getNetworkStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The null check keeps one listener across resumes. Coming back from an editor asks for
		// status again without adding a second listener.
		if (mDataListener != null) {
			return;
		}
		mDataListener = new DataCallbackListener() {
			
			@Override
			public void onReceivedData(String resultCode) {
				Log.e("onReceivedData","InternetConnectingInfoActivity = "+resultCode);

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(resultCode);
					// optString returns "" for a missing key. After the first reply these fields
					// are therefore never null, and a reply lacking the keys resets them to "".
					mEthDhcp = jsonObject.optString("eth0_dhcp");
					mEthIp = jsonObject.optString("eth0_ip");
					mEthNetmask = jsonObject.optString("eth0_netmask");
					mEthGateway = jsonObject.optString("eth0_gateway");
					mDns = jsonObject.optString("dns");
					deviceWifiName= jsonObject.optString("wlan0_ssid");
					if (jsonObject.has("result") && jsonObject.optString("result") != null) {
						if(jsonObject.optString("result").equals("success")){
							// The labels are only ever set, never reset, so an interface that
							// later has no IP still shows as set on this instance.
							if(!TextUtils.isEmpty(jsonObject.optString("eth0_ip"))){
								ethernet.setText("已设置");
								ethernet.setTextColor(getResources().getColor(R.color.titleColor));
							}
							if(!TextUtils.isEmpty(jsonObject.optString("wlan0_ip"))){
								wifiState.setText("已设置");
								wifiState.setTextColor(getResources().getColor(R.color.titleColor));
							}
						}		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		};
		ATCameraSDK.getInstance().addDataCallbackListener(mDataListener);
	}

	private void findview() {
		rlethernet=(RelativeLayout) findViewById(R.id.rl_ethernet);
		rlethernet.setOnClickListener(this);
		ethernet=(TextView) findViewById(R.id.tv_ethernet_state);
		rlwifiset=(RelativeLayout) findViewById(R.id.rl_ipcamset_wifiset);
		rlwifiset.setOnClickListener(this);
		wifiState=(TextView) findViewById(R.id.tv_wifi_state);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.rl_ethernet){
			Intent lineInfo=new Intent(this,InputEthernetActivity.class);
			lineInfo.putExtra("ethDhcp", mEthDhcp);
			lineInfo.putExtra("ethIp", mEthIp);lineInfo.putExtra("ethNetmask", mEthNetmask);
			lineInfo.putExtra("ethGateway", mEthGateway);lineInfo.putExtra("dns", mDns);
			startActivity(lineInfo);
		}else if(id==R.id.rl_ipcamset_wifiset){
			Intent wifiInfo=new Intent(this,InputWifiActivity.class);
			// deviceWifiName is null only until the first reply. After that it is at least "",
			// which InputWifiActivity shows as an empty hint.
			if(deviceWifiName!=null){
				wifiInfo.putExtra("wifiname", deviceWifiName);
			}
			startActivity(wifiInfo);
		}
	}

	@Override
	public void atSmarthomeBackCall(JSONObject backJson) {
		Log.e("网络状态====>", backJson.toString());
	}
}
