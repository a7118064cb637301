/*
 * Shows and controls the camera's recording-to-storage switch and its storage card capacity, and
 * can format that card. onCreate wires two clickable rows, requests the card status and the record
 * status, then registers one listener that parses every JSON reply by its "monitor" field and
 * updates the switch, progress bar and two texts. Commands and replies are asynchronous: each
 * click opens a "请等待" loading dialog that the listener closes once a reply parses. onDestroy
 * removes the same listener instance.
 */
package com.telririo.ipcam.activity.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringStorageActivity extends ATActivityBase {

	private RadioButton mRbMonitoringStorage;
	private TextView mTvCanUseStorage;
	private TextView mTvTotalStorage;
	private ProgressBar mPbStorage;
	/**
	 * Held so onDestroy can remove exactly the listener registered in onCreate.
	 */
	private DataCallbackListener mDataCallbackListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitoring_storage);
		mRbMonitoringStorage = (RadioButton) findViewById(R.id.rb_monitoring_storage);
		mTvCanUseStorage = (TextView) findViewById(R.id.tv_can_use_storage);
		mTvTotalStorage = (TextView) findViewById(R.id.tv_total_storage);
		mPbStorage = (ProgressBar) findViewById(R.id.pb_storage);
		LinearLayout llFormattingSdcard = (LinearLayout) findViewById(R.id.ll_formatting_sdcard);

		RelativeLayout rlMonitoringStorage = (RelativeLayout) findViewById(R.id.rl_monitoring_storage);
		rlMonitoringStorage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingDialog("请等待");
				// Sends the opposite of the current state, then flips the button locally before
				// any reply arrives; a failed reply flips it back.
				ATCameraSDK.getInstance().enableRecord(!mRbMonitoringStorage.isChecked());
				mRbMonitoringStorage.setChecked(!mRbMonitoringStorage.isChecked());
			}
		});

		llFormattingSdcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingDialog("请等待");
				// The outcome arrives later as a "tf_storage_format" reply.
				ATCameraSDK.getInstance().formatTfStorage();
			}
		});

		ATCameraSDK.getInstance().getTfStorageStatus();
		ATCameraSDK.getInstance().getRecordStatus();
		ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {

			@Override
			public void onReceivedData(String jsonString) {
				Log.e("stone", "MonitoringStorageActivity = " + jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					String monitor = jsonObject.optString("monitor");
					switch (monitor) {
					case "get_record_alarm":
						// Any value other than "on", including a missing field, unchecks the
						// switch.
						mRbMonitoringStorage.setChecked("on".equals(jsonObject.optString("record")) ? true : false);
						break;
					case "get_tf_storage":
						String availableDiskStr = jsonObject.optString("available_disk");
						String totalDiskStr = jsonObject.optString("total_disk");
						// Percentage of free space, truncated by the int cast: 256 available of
						// 1024 total gives 25. A non-numeric field throws NumberFormatException,
						// caught below.
						mPbStorage.setProgress((int) ((Double.valueOf(availableDiskStr) / Double.valueOf(totalDiskStr) * 100)));
						mTvCanUseStorage.setText("可用：" + setStorageUnit(availableDiskStr));
						mTvTotalStorage.setText("总共：" + setStorageUnit(totalDiskStr));
						break;
					case "tf_storage_format":
						// getString throws JSONException when "result" is absent, so that reply
						// skips the dismiss below.
						showToast("success".equals(jsonObject.getString("result")) ? "格式化成功" : "格式化失败");
						break;
					case "set_record_off":
						if (!"success".equals(jsonObject.optString("result"))) {
							// the camera kept recording: the switch shows it again
							showToast("修改失败");
							mRbMonitoringStorage.setChecked(true);
							break;
						}
						showToast("关闭了视频监控存储");
						break;
					case "set_record_on":
						if (!"success".equals(jsonObject.optString("result"))) {
							showToast("修改失败");
							mRbMonitoringStorage.setChecked(false);
							break;
						}
						showToast("开启了视频监控存储");
						break;
					}
					// Runs for every reply that parses, including unmatched "monitor" values; a
					// thrown exception skips it and leaves the dialog open.
					dismissDialog("请等待");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
		super.onDestroy();
	}

	// Formats a byte count with the largest unit that keeps the value below 1024
	private String setStorageUnit(String disk) {
		String size = "0B";
		// Throws NumberFormatException for non-numeric text; the only caller catches it.
		double diskKB = Double.valueOf(disk);
		int time = 1;
		// Each division moves up one unit: 1536 becomes 1.5 with time 2, giving "1.5 KB"; 1048576
		// ends at 1.0 with time 3, giving "1.0 MB".
		while (diskKB >= 1024) {
			diskKB = diskKB / 1024;
			time++;
		}
		// The value is printed unrounded; a count of 1024^5 or more reaches time 6, matches no
		// case and returns "0B".
		switch (time) {
		case 1:
			size = diskKB + " B";
			break;
		case 2:
			size = diskKB + " KB";
			break;
		case 3:
			size = diskKB + " MB";
			break;
		case 4:
			size = diskKB + " GB";
			break;
		case 5:
			size = diskKB + " TB";
			break;
		}
		return size;
	}

}
