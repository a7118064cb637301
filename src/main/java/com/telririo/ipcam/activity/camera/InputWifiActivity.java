/*
 * Lets the user enter a Wi-Fi name and password, sends them to the camera through the SDK, and
 * waits for an SDK data callback whose JSON "result" reports the outcome. The name can also be
 * picked from a scan. The choose icon turns Wi-Fi on, starts a scan and shows a progress dialog. A
 * receiver, registered between onResume and onPause, turns the scan results into a chooser that
 * writes the chosen SSID into the name field. The camera's current SSID, passed as the "wifiname"
 * extra, is only shown as a hint.
 */
package com.telririo.ipcam.activity.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputWifiActivity extends ATActivityBase implements View.OnClickListener{

	/**
	 * The password field is bound in findview to the view with id tv_wifi_ipaddr.
	 */
	EditText etWifiName,etWifiPassword;
	Button btnEnter;
	WifiManager wifiManager;
	List<ScanResult> wifiList=new ArrayList<ScanResult>();
	String deviceWifiName;
	private WifiReceiver receiverWifi;
	private ProgressDialog dialog;
	ImageView ivChooseWifi;
	/**
	 * Makes the success toast appear once per activity instance even if several success replies
	 * arrive; finish() is still called on every one.
	 */
	int successCount=0;
	private DataCallbackListener mDataCallbackListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_wifi);
		findview();
		
		if(this.getIntent().hasExtra("wifiname")){
			deviceWifiName=this.getIntent().getStringExtra("wifiname");
			// Set as a hint rather than text, so the name field stays empty and the check in
			// onClick still makes the user type or pick a name.
			etWifiName.setHint(deviceWifiName);
		}
	}


	private void findview() {
		etWifiName=(EditText) findViewById(R.id.et_wifi_name);
		etWifiPassword=(EditText) findViewById(R.id.tv_wifi_ipaddr);
		ivChooseWifi=(ImageView) findViewById(R.id.iv_choose_wifi);
		ivChooseWifi.setOnClickListener(this);
		btnEnter=(Button) findViewById(R.id.btn_enter_wifi);
		btnEnter.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.iv_choose_wifi){//弹窗显示Wi-Fi列表
			showWfiList();
		}else if(id==R.id.btn_enter_wifi){//确认输入的账号密码
			// The check compares raw text without trimming, so a field holding only spaces is
			// accepted.
			if(etWifiName.getText().toString().equals("")||etWifiPassword.getText().toString().equals("")){
				Toast.makeText(this, "账户或者密码不可为空", Toast.LENGTH_SHORT).show();
			}else{
				enterWifiConfig(etWifiName.getText().toString(),etWifiPassword.getText().toString());
			}
		}
	}


	private void enterWifiConfig(String wifiname,String wifipass) {
		try {

			ATCameraSDK.getInstance().configureWifi(wifiname, wifipass);//提交设置的wifi账户密码给设备

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "设置设备wifi失败，请检查设备和手机是否在同一网络下", Toast.LENGTH_SHORT).show();
		}


		// The listener is registered after the try block, so it is added even when configureWifi
		// threw. Each submit replaces the listener of the one before.
		ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
		// The listener is created inside the call and stored in the field, so both the next submit
		// and onDestroy can remove it.
		ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {		
			@Override
			public void onReceivedData(String resultCode) {

				Log.e("onReceivedData","InputWifiActivity = "+resultCode);

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(resultCode);// 返回的是一个标准的json串
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// A "result" of "success" shows the toast once and closes the screen. Any other
				// value, or a missing key, shows the failure toast and keeps the screen open for
				// another try.
				if (jsonObject.has("result") && jsonObject.optString("result") != null) {
					if(jsonObject.optString("result").equals("success")){

						//wifi设置成功
						if(successCount==0){
							Toast.makeText(InputWifiActivity.this, "wifi设置成功", Toast.LENGTH_SHORT).show();
							successCount++;
						}			
						finish();
					}else{
						//wifi设置失败
						Toast.makeText(InputWifiActivity.this, "wifi设置失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					//wifi设置失败
					Toast.makeText(InputWifiActivity.this, "wifi设置失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}


	private void showWfiList() {
		wifiManager=(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		scanWifi();
	}


	private void scanWifi() {
		openWifi();
		wifiManager.startScan();
		// The progress dialog also marks a pending scan from this screen. WifiReceiver ignores
		// result broadcasts unless this dialog is showing.
		dialog = ProgressDialog.show(this, "", "正在扫描wifi,请稍候");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		receiverWifi = new WifiReceiver();
		// A new receiver is registered on each resume and unregistered in onPause, so scan results
		// reach this screen only while it is in the foreground.
		registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}


	private void openWifi() {
		if(!wifiManager.isWifiEnabled()){
			// Wi-Fi is switched on only when it is off, because a scan needs it enabled.
			wifiManager.setWifiEnabled(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiverWifi);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
	}
	/**
	 * One row is made per ScanResult, in scan order, so an SSID seen from several access points
	 * appears several times.
	 */
	private void showListDialog(final List<ScanResult> list) {
		final String[] items = new String[list.size()];
		for(int i=0;i<list.size();i++){
			items[i] = list.get(i).SSID;
		}
		AlertDialog.Builder listDialog = 
				new AlertDialog.Builder(InputWifiActivity.this);
		listDialog.setTitle("请选择Wi-Fi");
		listDialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// `which` indexes items, which follows the same order as the scan list.
				etWifiName.setText(items[which]);
			}
		});
		listDialog.show();
	}
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,Intent intent){
			if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
				// only handle results of a scan started from this screen
				if(dialog==null||!dialog.isShowing()){
					return;
				}
				// The list is replaced with the manager's latest results. The dialog is dismissed
				// before the chooser opens, so later scan broadcasts fail the isShowing guard and
				// are ignored.
				wifiList=wifiManager.getScanResults();
				dialog.dismiss();
				Log.e("wifi扫描完毕",wifiList.toString());
				showListDialog(wifiList);
			}
		}
	}
}
