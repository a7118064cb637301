/*
 * Runs a camera's settings screen, where each row either opens another screen (passing along
 * extras this activity received) or shows a centered popup. Camera replies arrive through the SDK
 * data listener, are dispatched on their "monitor" field, and then switch to the UI thread for
 * toasts and popups. A firmware check has three stages: a click sends getFirmwareVersion and
 * starts a 5 s timeout; the reply's version is sent to an update server on a background thread;
 * the server's answer goes to checkVersionInNetwork. Unbinding is confirmed either by the SDK
 * listener or by the AtSmarthomeInterface callback, and either one closes the screen with
 * RESULT_OK.
 */
package com.telririo.ipcam.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.OnDismissListener;
import com.telririo.ipcam.utils.NetWorkUtils;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.server.AtSmarthomeInterface;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 摄像头设置界面
 */
public class IpcamSettingActivity extends ATActivityBase implements
		View.OnClickListener {
	/**
	 * Each of these rows has this activity as its click listener, set in findView;
	 * rlFirmwareUpdate also serves as the anchor for every popup.
	 */
	private RelativeLayout rlInternetSetting, rlIpcamFriendManager, rlFirmwareUpdate, rlSafetySetting,
			rlCallSetting, rlMonitoringStorage, rlImageFlip, rlRemoveBinding;
	/**
	 * Timeout for a firmware version request. It is created once and restarted on each firmware
	 * click.
	 */
	private GetFirmwareVersionTimer mGetFirmwareVersionTimer;
	/**
	 * Cleared just before each firmware request. Any SDK message sets it, whatever its monitor
	 * type, and the timer's onFinish reads it to decide whether to report a timeout.
	 */
	private boolean isHasMsg = false;
	/**
	 * Keeps a second update popup from opening while one is on screen. It is set in
	 * checkVersionInNetwork and cleared by the popup's dismiss listener and its cancel and outside
	 * clicks.
	 */
	private boolean isPopupWindowShowwing = false;
	/**
	 * The listener is kept in a field so onDestroy can remove the same instance it registered.
	 */
	private DataCallbackListener mDataCallbackListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipcam_setting);
		findView();

		// The interval equals the duration, so the timer does no real ticking and onFinish runs
		// once, 5 s after start.
		mGetFirmwareVersionTimer = new GetFirmwareVersionTimer(5000, 5000);
		ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener =
				new DataCallbackListener() {
					@Override
					public void onReceivedData(final String js) {
						Log.e("onReceivedData", "IpcamSettingActivity js = "
								+ js);
						// Every incoming message counts as a reply and stops the timeout,
						// including replies unrelated to firmware.
						isHasMsg = true;
						mGetFirmwareVersionTimer.cancel();

						if (!TextUtils.isEmpty(js)) {
							try {
								JSONObject jsonObject = new JSONObject(js);
								// A missing "monitor" key becomes "" rather than null, so the
								// String switch below falls to default and does not throw.
								final String monitor = jsonObject.has("monitor") ? jsonObject
										.getString("monitor") : "";
								switch (monitor) {
								case "get_firmware_version":
									final String firmware_version = jsonObject.optString("firmware_version");
									// The HTTP request runs off the UI thread. Its result is
									// handed back with runOnUiThread because checkVersionInNetwork
									// dismisses a dialog and opens a popup.
									new Thread() {
										@Override
										public void run() {
											// The base URL can be overridden by the
											// "firmware.version_url" system property. The version
											// is percent-encoded, so for example "1.0 b" is sent
											// as "1.0%20b".
											final String json = NetWorkUtils.get(System.getProperty("firmware.version_url", "http://server.example/getversion")
													+ "?devicetype=ipcamera&devicemodel=" + Uri.encode(firmware_version));
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													checkVersionInNetwork(firmware_version, json);
												}
											});
										}
									}.start();
									break;
								case "update_firmware":
									final String result = jsonObject
											.has("result") ? jsonObject
											.getString("result") : "";
									// Maps the reply to an action: "success" gives 1, "failed"
									// gives 0, and any other value, including a missing key (""),
									// gives -1, which shows nothing.
									int action = 0;
									switch (result) {
									case "success":
										action = 1;
										break;
									case "failed":
										action = 0;
										break;
									default:
										action = -1;
										break;
									}

									switch (action) {
									case 0:
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToast("未发现内存卡，更新失败");
											}
										});
										break;
									case 1:
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToast("升级成功");
											}
										});
										break;
									case -1:
										break;
									}

									break;
								case "set_pic_direct":
									IpcamSettingActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													String result = jsonObject
															.optString("result");
													if ("success"
															.equals(result)) {
														showToast("修改成功");
													} else {
														showToast("修改失败");
													}
												}
											});

									break;
								case "delete_friend":
									// a friend that the friends list deleted, not this account
									if (jsonObject.has("friend_account") && !getIntent().getStringExtra("useraccount")
											.equals(jsonObject.optString("friend_account"))) {
										break;
									}
									IpcamSettingActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													String result = jsonObject
															.optString("result");
													if ("success"
															.equals(result)) {
														showToast("解除绑定成功");
														// RESULT_OK tells the calling screen that the
														// binding was removed before this screen finishes.
														setResult(RESULT_OK);
														finish();
													} else {
														showToast("解除绑定失败");
													}
												}
											});

									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

		// A second path to the same outcome: a "del_friend" command whose from_username matches
		// this screen's deviceuuid extra closes the screen with RESULT_OK.
		AtSmarthomeInterface.setDataUpCallBack(new IDataUpCallBack() {
			@Override
			public void atSmarthomeBackCall(JSONObject jo) {
				Log.e("onReceivedData", "IpcamSettingActivity jo = " + jo);
				if ("del_friend".equals(jo.opt("cmd")) && getIntent().getStringExtra("deviceuuid").equals(jo.optString("from_username"))) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("解除绑定成功");
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate and cancels the timer, so later replies and
		// the timeout no longer act on this destroyed screen.
		ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
		mGetFirmwareVersionTimer.cancel();
	}

	private void findView() {
		rlInternetSetting = (RelativeLayout) findViewById(R.id.rl_ipcamset_internetset);
		rlInternetSetting.setOnClickListener(this);
		rlIpcamFriendManager = (RelativeLayout) findViewById(R.id.rl_ipcamset_friendset);
		rlIpcamFriendManager.setOnClickListener(this);
		rlFirmwareUpdate = (RelativeLayout) findViewById(R.id.rl_firmware_update);
		rlFirmwareUpdate.setOnClickListener(this);
		rlSafetySetting = (RelativeLayout) findViewById(R.id.rl_safety_setting);
		rlSafetySetting.setOnClickListener(this);
		rlCallSetting = (RelativeLayout) findViewById(R.id.rl_call_setting);
		rlCallSetting.setOnClickListener(this);
		rlMonitoringStorage = (RelativeLayout) findViewById(R.id.rl_monitoring_storage);
		rlMonitoringStorage.setOnClickListener(this);
		rlImageFlip = (RelativeLayout) findViewById(R.id.rl_image_flip);
		rlImageFlip.setOnClickListener(this);
		rlRemoveBinding = (RelativeLayout) findViewById(R.id.rl_remove_binding);
		rlRemoveBinding.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.e("update", "onClick");
		// Only the safety-setting branch assigns this variable; the other branches build their own
		// local intents.
		Intent intent = null;
		int id = v.getId();
		if (id == R.id.rl_ipcamset_internetset) {
			// 摄像头网络信息
			Intent internetInfo = new Intent(this,
					InternetConnectingInfoActivity.class);
			startActivity(internetInfo);
		} else if (id == R.id.rl_ipcamset_friendset) {
			// 摄像头好友管理
			Intent internetfriend = new Intent(this,
					IpcamFriendManagerActivity.class);
			internetfriend.putExtra("useraccount",
					getIntent().getStringExtra("useraccount"));
			startActivity(internetfriend);
		} else if (id == R.id.rl_firmware_update) {
			// 固件升级
			Log.e("update", "固件升级");
			// The dismiss callback is empty. The wait dialog is closed either by
			// checkVersionInNetwork or by the timer's onFinish.
			showLoadingDialogWithLis(getString(R.string.please_wait),
					new OnDismissListener() {
						@Override
						public void dialogDismiss() {
						}
					});
			// The order matters: the flag is cleared before the request is sent and before the
			// timer starts, so a reply from an earlier request cannot hide this request's timeout.
			isHasMsg = false;
			ATCameraSDK.getInstance().getFirmwareVersion();
			mGetFirmwareVersionTimer.start();
		} else if (id == R.id.rl_safety_setting) {
			// 安全设置
			intent = new Intent(this, SafetySettingActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_call_setting) {
			// 报警设置
			Intent interCallSetting = new Intent(this,
					CallPoliceSettingActivity.class);
			interCallSetting.putExtra("action",
					getIntent().getStringExtra("action"));
			interCallSetting.putExtra("deviceuuid",
					getIntent().getStringExtra("deviceuuid"));
			interCallSetting.putExtra("useraccount",
					getIntent().getStringExtra("useraccount"));
			interCallSetting.putExtra("userpassword",
					getIntent().getStringExtra("userpassword"));
			interCallSetting.putExtra("deviceip",
					getIntent().getStringExtra("deviceip"));
			startActivity(interCallSetting);
		} else if (id == R.id.rl_monitoring_storage) {
			// 监控存储设置
			Intent monitoringStorageSetting = new Intent(this,
					MonitoringStorageActivity.class);
			startActivity(monitoringStorageSetting);
		} else if (id == R.id.rl_image_flip) {
			// 图像翻转设置
			new ImageFlipPopupWindow(this);
		} else if (id == R.id.rl_remove_binding) {
			// 解除绑定设置
			new RemoveBindingPopupWindow(this);
		}
	}

	/**
	 * Runs on the UI thread with the update server's reply, and closes the wait dialog first
	 * whatever the outcome. "failed" shows the server's reason, "success" opens the update popup
	 * unless one is already showing, and any other result shows nothing. Text that is not a JSON
	 * object is logged and ignored.
	 */
	private void checkVersionInNetwork(String firmware_version, String json) {
		Log.e("update", "firmware_version = " + firmware_version);

		dismissDialog(getString(R.string.please_wait));
		try {
			JSONObject jsonObject = new JSONObject(json);
			final String result = jsonObject.has("result") ? jsonObject
					.getString("result") : "";
			switch (result) {
			case "failed":
				String reason = jsonObject.has("reason") ? jsonObject
						.getString("reason") : "";
				showToast(reason);
				break;
			case "success":
				final String versiondesc = jsonObject.has("versiondesc") ? jsonObject
						.getString("versiondesc") : "";
				final String filesize = jsonObject.has("filesize") ? jsonObject
						.getString("filesize") : "";
				final String version = jsonObject.has("version") ? jsonObject
						.getString("version") : "";
				final String versionurl = jsonObject.has("versionurl") ? jsonObject
						.getString("versionurl") : "";
				final String md5sum = jsonObject.has("md5sum") ? jsonObject
						.getString("md5sum") : "";
				Log.e("update", "versionurl = " + versionurl + ", md5sum = "
						+ md5sum);

				if (!isPopupWindowShowwing) {
					// The flag is set before the popup is constructed. Constructing the popup is
					// what shows it.
					isPopupWindowShowwing = true;
					new UpdateVersionPopupWindow(IpcamSettingActivity.this,
							versiondesc, filesize, firmware_version, version,
							versionurl, md5sum);
				}

				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-shot timeout for firmware version requests. Only onFinish does any work.
	 */
	class GetFirmwareVersionTimer extends CountDownTimer {
		public GetFirmwareVersionTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Reports failure only when no SDK message arrived within the 5 s window. The message
			// blames a missing SD card.
			if (!isHasMsg) {
				dismissDialog(getString(R.string.please_wait));
				showToast("没有检测到SD卡，请插入SD卡后再进行固件升级");
			}
		}
	}

	/**
	 * Popup that lets the user pick the image orientation. The object itself is never shown; it
	 * builds and shows its own inner mWindow, so constructing it is enough to display the picker.
	 */
	class ImageFlipPopupWindow extends PopupWindow {
		public PopupWindow mWindow;

		public ImageFlipPopupWindow(Context context) {
			View pop = LayoutInflater.from(context).inflate(
					R.layout.pop_image_flip, null, false);
			// Full-screen and focusable. The outer fl_layout covers the whole screen and acts as
			// the tap-outside-to-close area.
			mWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mWindow.setBackgroundDrawable(new ColorDrawable(0));
			mWindow.setOutsideTouchable(true);
			mWindow.setTouchable(true);
			init(pop);
			mWindow.showAtLocation(rlFirmwareUpdate, Gravity.CENTER, 0, 0);
		}

		private void init(View pop) {
			final FrameLayout fl_layout = (FrameLayout) pop
					.findViewById(R.id.fl_layout);
			final LinearLayout ll_layout = (LinearLayout) pop
					.findViewById(R.id.ll_layout);
			final RadioGroup rgImageFlip = (RadioGroup) pop
					.findViewById(R.id.rg_image_flip);
			final RadioButton rbNormal = (RadioButton) pop
					.findViewById(R.id.rb_normal);
			final RadioButton rbSuckTop = (RadioButton) pop
					.findViewById(R.id.rb_suck_top);
			Button btn_cancel = (Button) pop.findViewById(R.id.btn_cancel);
			Button btn_confirm = (Button) pop.findViewById(R.id.btn_confirm);
			fl_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mWindow.dismiss();
				}
			});
			// This empty listener makes the inner panel consume its own taps, so tapping the panel
			// does not fall through to fl_layout and close the window.
			ll_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mWindow.dismiss();
				}
			});
			btn_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Normal maps to setPicDirect(0, 0) and any other choice maps to (1, 1). The
					// outcome is reported later by the "set_pic_direct" SDK reply.
					if (rbNormal.isChecked()) {
						ATCameraSDK.getInstance().setPicDirect(0, 0);
					} else {
						ATCameraSDK.getInstance().setPicDirect(1, 1);
					}
					mWindow.dismiss();
				}
			});
		}
	}

	/**
	 * Popup that shows the current and new firmware versions, the space needed and the release
	 * notes. Confirming asks the camera to download the firmware from versionurl and check it
	 * against md5sum.
	 */
	class UpdateVersionPopupWindow extends PopupWindow {
		public final PopupWindow mWindow;

		public UpdateVersionPopupWindow(Context context, String versiondesc,
				String filesize, String versionNow, String versionNew,
				String versionurl, String md5sum) {
			View pop = LayoutInflater.from(context).inflate(
					R.layout.pop_update_version, null, false);
			mWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mWindow.setBackgroundDrawable(new ColorDrawable(0));
			mWindow.setOutsideTouchable(true);
			mWindow.setTouchable(true);
			init(pop, versiondesc, filesize, versionNow, versionNew, versionurl, md5sum);
			// Clears the showing flag however the window closes, so the next successful check can
			// open a new popup.
			mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					isPopupWindowShowwing = false;
				}
			});
			mWindow.showAtLocation(rlFirmwareUpdate, Gravity.CENTER, 0, 0);
		}

		private void init(View pop, String versiondesc, String filesize,
				String versionNow, String versionNew, final String versionurl, final String md5sum) {
			TextView tvVersionNow = (TextView) pop
					.findViewById(R.id.tv_version_now);
			TextView tvVersionNew = (TextView) pop
					.findViewById(R.id.tv_version_new);
			TextView tvSize = (TextView) pop.findViewById(R.id.tv_size);
			TextView tvMsg = (TextView) pop.findViewById(R.id.tv_msg);
			Button btnConfirm = (Button) pop.findViewById(R.id.btn_confirm);
			Button btnCancel = (Button) pop.findViewById(R.id.btn_cancel);
			View flLayout = pop.findViewById(R.id.fl_layout);
			View llLayout = pop.findViewById(R.id.ll_layout);

            tvVersionNow.setText("目前版本：" + versionNow);
            tvVersionNew.setText("最新版本：" + versionNew);
            tvSize.setText("所需空间：" + filesize);
            tvMsg.setText(versiondesc);

			btnConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm does not close the popup. The result arrives as an "update_firmware"
					// SDK message and is shown as a toast.
					ATCameraSDK.getInstance().updateFirmware(versionurl, md5sum);
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isPopupWindowShowwing = false;
					mWindow.dismiss();
				}
			});

			flLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isPopupWindowShowwing = false;
					mWindow.dismiss();
				}
			});

			llLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Confirmation popup for removing this account's binding to the camera. It reuses a generic
	 * layout and fills in the title, message and button text itself.
	 */
	class RemoveBindingPopupWindow extends PopupWindow {
		public PopupWindow mWindow;

		public RemoveBindingPopupWindow(Context context) {
			View pop = LayoutInflater.from(context).inflate(
					R.layout.pop_show_call, null, false);
			mWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mWindow.setBackgroundDrawable(new ColorDrawable(0));
			mWindow.setOutsideTouchable(true);
			mWindow.setTouchable(true);
			init(pop);
			mWindow.showAtLocation(rlFirmwareUpdate, Gravity.CENTER, 0, 0);
		}

		private void init(View pop) {
			final FrameLayout fl_layout = (FrameLayout) pop
					.findViewById(R.id.fl_layout);
			final LinearLayout ll_layout = (LinearLayout) pop
					.findViewById(R.id.ll_layout);
			TextView tvTitle = (TextView) pop.findViewById(R.id.tv_title);
			TextView tvMessage = (TextView) pop.findViewById(R.id.tv_message);
			Button btn_cancel = (Button) pop.findViewById(R.id.btn_cancel);
			Button btn_confirm = (Button) pop.findViewById(R.id.btn_confirm);

			tvTitle.setText("解除绑定");
			tvMessage.setText("是否解除当前账号与该摄像头之间的绑定？");
			btn_cancel.setText("取消");
			btn_confirm.setText("确定");

			fl_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mWindow.dismiss();
				}
			});
			ll_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mWindow.dismiss();
				}
			});
			btn_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("stone", "account = " + getIntent().getStringExtra("useraccount"));
					// Sends the unbind request and closes the popup right away. The screen itself
					// closes only when a delete_friend or del_friend confirmation arrives.
					ATCameraSDK.getInstance().deleteUser(getIntent().getStringExtra("useraccount"));
					mWindow.dismiss();
				}
			});
		}
	}
}
