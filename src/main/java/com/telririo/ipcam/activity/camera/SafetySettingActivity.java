/*
 * Edits two camera safety settings: a timed on/off window and the video password. onCreate
 * requests the current timer, wires the checkbox to send the timer with the times on screen, and
 * lets two rows open one of two popups; a single listener handles the timer and password replies.
 * The time popup only rewrites the activity's two time texts, so nothing reaches the camera until
 * the checkbox is clicked. The password popup stores the new password in mNewPassword and sends
 * it; the listener saves it locally and closes the popup only on a "success" reply.
 */
package com.telririo.ipcam.activity.camera;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.utils.SPUtils;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetySettingActivity extends ATActivityBase {

	private RelativeLayout mRlWorkTime;

	private CheckBox mRbWorkTime;

	private LinearLayout mLlChangePassword;

	private TextView mTvWorkTimeStart;
	private TextView mTvWorkTimeEnd;

	/**
	 * The listener dismisses this popup's window after a successful password reply.
	 */
	private ChangePasswordPopupWindow mChangePasswordPopupWindow;
	/**
	 * Set by the popup's confirm handler before the request, and persisted only once the camera
	 * reports success.
	 */
	private String mNewPassword;
	private DataCallbackListener mDataCallbackListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety_setting);
		mRlWorkTime = (RelativeLayout) findViewById(R.id.rl_work_time);
		mRbWorkTime = (CheckBox) findViewById(R.id.rb_work_time);
		mLlChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
		mTvWorkTimeStart = (TextView) findViewById(R.id.tv_work_time_start);
		mTvWorkTimeEnd = (TextView) findViewById(R.id.tv_work_time_end);
		ATCameraSDK.getInstance().getSleepTime();
		mRbWorkTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("stone", "SafetySettingActivity mRbWorkTime.isChecked() = " + mRbWorkTime.isChecked());
				showLoadingDialog("请等待");
				// The CheckBox has already toggled when onClick runs, so isChecked is the new
				// state; it is sent as "on" or "off" with the current start and end texts.
				ATCameraSDK.getInstance().setSleepTime(mRbWorkTime.isChecked() ? "on" : "off", mTvWorkTimeStart.getText().toString(),
						mTvWorkTimeEnd.getText().toString());
			}
		});

		mRlWorkTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not stored: the popup shows itself from its constructor.
				new WorkTimePopupWindow(SafetySettingActivity.this);
			}
		});

		mLlChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChangePasswordPopupWindow = new ChangePasswordPopupWindow(SafetySettingActivity.this);
			}
		});
		ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {

			@Override
			public void onReceivedData(String jsonString) {
				Log.e("onReceivedData", "SafetySettingActivity = " + jsonString);
				if (!TextUtils.isEmpty(jsonString)) {
					// Closes the loading dialog for any non-empty reply, before its type is known.
					dismissDialog("请等待");
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						String monitor = "";
						if (jsonObject.has("monitor")) {
							monitor = jsonObject.getString("monitor");
						}
						String result = "";
						// A reply without "monitor" leaves "" and matches no case.
						switch (monitor) {
						case "get_timer":
						case "set_timer":
							// Both replies are read the same way: switch and times are overwritten
							// from the reply, and missing fields set them unchecked and to empty
							// text.
							mRbWorkTime.setChecked("on".equals(jsonObject.optString("timer_en")) ? true : false);
							mTvWorkTimeStart.setText(jsonObject.optString("timer_start"));
							mTvWorkTimeEnd.setText(jsonObject.optString("timer_end"));
							if (monitor.equals("set_timer")) {
								if ("success".equals(jsonObject.optString("result"))) {
									showToast("修改成功");
								} else {
									showToast("修改失败");
								}
							}
							break;
						case "modify_video_passwd":
							if (jsonObject.has("result")) {
								result = jsonObject.getString("result");
							}
							// A missing "result" leaves "" and falls to the default failure toast.
							switch (result) {
							case "success":
								showToast("修改成功");
								Log.e("stone", "new password saved");
								SPUtils.put(SafetySettingActivity.this, "firmware_password", mNewPassword);
								mChangePasswordPopupWindow.mWindow.dismiss();
								break;
							case "password_wrong":
								showToast("密码错误");
								break;
							default:
								showToast("修改失败");
								break;
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
	}

	/**
	 * Extends PopupWindow but displays an inner PopupWindow built in its constructor rather than
	 * itself.
	 */
	class WorkTimePopupWindow extends PopupWindow {
		private PopupWindow mWindow;
		// Set while the picker is updated programmatically so onTimeChanged ignores it
		private boolean isChangeTime = false;
		/**
		 * The time field (tvStart or tvEnd) the picker currently writes to; set by init's final
		 * performClick before any picker change can arrive.
		 */
		private TextView nowTextView;

		public WorkTimePopupWindow(Context context) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.pop_move_call_time, null, false);
			mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// A fully transparent background (alpha 0) with a focusable window.
			mWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
			mWindow.setOutsideTouchable(true);
			mWindow.setTouchable(true);
			init(contentView);
			mWindow.showAtLocation(mRlWorkTime, Gravity.CENTER, 0, 0);
		}

		private void init(View contentView) {
			FrameLayout flLayout = (FrameLayout) contentView.findViewById(R.id.fl_layout);
			LinearLayout llLayout = (LinearLayout) contentView.findViewById(R.id.ll_layout);
			TextView tvStart = (TextView) contentView.findViewById(R.id.tv_start);
			TextView tvEnd = (TextView) contentView.findViewById(R.id.tv_end);
			TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.time_picker);
			Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
			Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
			tvStart.setText(mTvWorkTimeStart.getText().toString());
			tvEnd.setText(mTvWorkTimeEnd.getText().toString());
			timePicker.setIs24HourView(true);
			// Taps on the dimmed area close the popup; the empty listener on llLayout takes clicks
			// on the card so they do not reach flLayout.
			flLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindow.dismiss();
				}
			});

			llLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			tvStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reselecting the active field does nothing; otherwise the picker is loaded
					// from "H:MM" text, so "7:05" sets hour 7 and minute 5, and text without ':'
					// makes substring throw.
					if (nowTextView != tvStart) {
						// The flag makes onTimeChanged ignore these two setter calls, which would
						// otherwise write a half-updated time such as the new hour with the old
						// minute back into the field.
						isChangeTime = true;
						timePicker.setCurrentHour(Integer.valueOf(tvStart.getText().toString().substring(0, tvStart.getText().toString().indexOf(":"))));
						timePicker.setCurrentMinute(Integer.valueOf(tvStart.getText().toString().substring(tvStart.getText().toString().indexOf(":") + 1)));
						isChangeTime = false;
						nowTextView = tvStart;

						// The selected field is shaded gray and the other reset to white.
						tvEnd.setBackgroundColor(getResources().getColor(android.R.color.white));
						tvStart.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
					}
				}
			});

			tvEnd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (nowTextView != tvEnd) {
						isChangeTime = true;
						timePicker.setCurrentHour(Integer.valueOf(tvEnd.getText().toString().substring(0, tvEnd.getText().toString().indexOf(":"))));
						timePicker.setCurrentMinute(Integer.valueOf(tvEnd.getText().toString().substring(tvEnd.getText().toString().indexOf(":") + 1)));
						isChangeTime = false;
						nowTextView = tvEnd;
						tvStart.setBackgroundColor(getResources().getColor(android.R.color.white));
						tvEnd.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
					}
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
					// Copies both popup times into the activity's texts only; they reach the
					// camera on the next checkbox click.
					String startTime = tvStart.getText().toString();
					String endTime = tvEnd.getText().toString();
					mTvWorkTimeStart.setText(startTime);
					mTvWorkTimeEnd.setText(endTime);
					mWindow.dismiss();
				}
			});

			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					if (!isChangeTime)
						nowTextView.setText(new StringBuilder().append(hourOfDay).append(":").append(minute < 10 ? "0" + minute : minute).toString());
				}
			});

			// Runs after all listeners are set so the start field is selected and the picker
			// loaded when the popup opens.
			tvStart.performClick();
		}
	}

	/**
	 * Same popup pattern as the time window; mWindow is public so the activity's listener can
	 * close it on success.
	 */
	class ChangePasswordPopupWindow extends PopupWindow {

		/**
		 * Final, so a later popup replaces the activity's reference instead of this window.
		 */
		public final PopupWindow mWindow;

		public ChangePasswordPopupWindow(Context context) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.pop_change_password, null, false);
			mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			mWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
			mWindow.setOutsideTouchable(true);
			mWindow.setTouchable(true);
			init(contentView);
			mWindow.showAtLocation(mRlWorkTime, Gravity.CENTER, 0, 0);
		}

		private void init(View contentView) {
			View flLayout = contentView.findViewById(R.id.fl_layout);
			View llLayout = contentView.findViewById(R.id.ll_layout);
			EditText etOriginalPassword = (EditText) contentView.findViewById(R.id.et_original_password);
			EditText etNewPassword = (EditText) contentView.findViewById(R.id.et_new_password);
			EditText etAgainPassword = (EditText) contentView.findViewById(R.id.et_again_password);
			Button btnConifrm = (Button) contentView.findViewById(R.id.btn_confirm);
			Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
			flLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindow.dismiss();
				}
			});

			llLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			btnConifrm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String originalPassword = etOriginalPassword.getText().toString();
					// Checks run in order and the first failure shows its toast and returns
					// without sending.
					if (TextUtils.isEmpty(originalPassword)) {
						showToast("原密码不能为空");
						return;
					}
					mNewPassword = etNewPassword.getText().toString();
					if (TextUtils.isEmpty(mNewPassword)) {
						showToast("新密码不能为空");
						return;
					}
					String againPassword = etAgainPassword.getText().toString();
					if (TextUtils.isEmpty(againPassword)) {
						showToast("再输入新密码不能为空");
						return;
					}
					// Compared exactly, so case and spaces count.
					if (!mNewPassword.equals(againPassword)) {
						showToast("新密码不一致");
						return;
					}

					Log.e("update", "originalPassword entered");
					Log.e("update", "newPassword entered");
					// The popup stays open; the reply arrives as "modify_video_passwd" and decides
					// whether it closes.
					ATCameraSDK.getInstance().modifyPassword(originalPassword, mNewPassword);
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindow.dismiss();
				}
			});
		}
	}
}
