/*
 * Runs the camera settings screen. Three rows open other settings activities, and the firmware and
 * password rows send requests through ATCameraSDK. A firmware tap sends a version request and
 * starts a five-second timeout. The camera's firmware_version is then looked up on a version
 * server, and a success answer opens an update popup that can start the update. The password popup
 * checks its fields and sends a modify request. Every reply arrives on one shared data callback,
 * which tells them apart by their keys. The isHasMsg and isPopupWindowShowwing flags link the
 * callback, the timer and the popups.
 */
package com.telririo.ipcam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.OnDismissListener;
import com.telririo.ipcam.utils.NetWorkUtils;
import com.telririo.ipcam.utils.SPUtils;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcamSettingActivity extends ATActivityBase implements OnClickListener {
    private RelativeLayout rlInternetSetting;
    private RelativeLayout rlIpcamFriendManager;
    private RelativeLayout rlFirmwareUpdate;
    private RelativeLayout rlCallSetting;
    /**
     * Timeout for the firmware version request, restarted on each firmware tap and cancelled by
     * any incoming SDK message.
     */
    private GetFirmwareVersionTimer mGetFirmwareVersionTimer;
    /**
     * Set by any SDK message, not only a version reply; onFinish reads it to decide whether the
     * request went unanswered.
     */
    private boolean isHasMsg = false;
    private ChangePasswordPopupWindow mChangePasswordPopupWindow;
    /**
     * Holds the new password typed in the popup so the later success reply can save it under
     * firmware_password.
     */
    private String mNewPassword;
    private RelativeLayout rlChangePassword;
    /**
     * Stops update popups from stacking when several success answers arrive; set before a popup
     * opens and cleared when it is dismissed.
     */
    private boolean isPopupWindowShowwing = false;
    /**
     * Kept so onDestroy can remove exactly the instance that onCreate registered.
     */
    private DataCallbackListener mDataCallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_setting);
        findView();
        // Both values are 5000 ms and onTick is empty, so only onFinish matters: it runs five
        // seconds after start unless cancel comes first.
        mGetFirmwareVersionTimer = new GetFirmwareVersionTimer(5000,5000);
        // The listener is assigned to the field inside this expression so the same instance can be
        // removed later. A non-empty firmware_version marks a version reply; otherwise the monitor
        // key names which request the result belongs to.
        ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {
            @Override
            public void onReceivedData(String jsonstring) {
                Log.e("onReceivedData", "IpcamSettingActivity = "+jsonstring);
                // Any message, even an unrelated one, counts as an answer and stops the timeout,
                // so the SD-card toast in onFinish is skipped.
                isHasMsg = true;
                mGetFirmwareVersionTimer.cancel();
                // An empty or null string skips parsing, although the flag and the cancel above
                // have already taken effect.
                if(!TextUtils.isEmpty(jsonstring)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonstring);
                        // Missing keys default to an empty string, so the isEmpty checks and the
                        // string switches below never see null.
                        String firmware_version = "";
                        if (jsonObject.has("firmware_version")) {
                            firmware_version = jsonObject.getString("firmware_version");
                        }
                        if(!TextUtils.isEmpty(firmware_version)){
                            // Passes the camera's current version to the server lookup, which also
                            // closes the waiting dialog.
                            checkVersionInNetwork(firmware_version);
                        }else{
                            String monitor = "";
                            if(jsonObject.has("monitor")){
                                monitor = jsonObject.getString("monitor");
                            }
                            // Any other monitor value, including an empty one, is ignored.
                            switch (monitor){
                                case "update_firmware":
                                    String updateResult = "";
                                    if(jsonObject.has("result")){
                                        updateResult = jsonObject.getString("result");
                                    }
                                    // Only a failed result is reported to the user; any other
                                    // result for a firmware update shows nothing.
                                    switch(updateResult){
                                        case "failed":
                                            showToast("未发现内存卡，更新失败");
                                            break;
                                    }
                                    break;
                                case "modify_video_passwd":
                                    String changeResult = "";
                                    if(jsonObject.has("result")){
                                        changeResult = jsonObject.getString("result");
                                    }
                                    // A password_wrong reply leaves the popup open for another
                                    // try; result values other than these two are ignored.
                                    switch(changeResult){
                                        case "password_wrong":
                                            showToast("密码错误");
                                            break;
                                        case "success":
                                            showToast("修改成功");
                                            // Saves the value the popup's last confirm tap stored
                                            // in mNewPassword, then closes that popup.
                                            SPUtils.put(IpcamSettingActivity.this,"firmware_password",mNewPassword);
                                            mChangePasswordPopupWindow.mWindow.dismiss();
                                            break;
                                    }
                                    break;
                            }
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
        // Cancelling stops a pending onFinish from closing dialogs or showing a toast after the
        // activity is gone.
        mGetFirmwareVersionTimer.cancel();
        // Removes the same listener instance that onCreate added.
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
        super.onDestroy();
    }

    /**
     * Looks up the five setting rows and sends all their clicks to this activity's onClick.
     */
    private void findView() {
        rlInternetSetting = (RelativeLayout) findViewById(R.id.rl_ipcamset_internetset);
        rlInternetSetting.setOnClickListener(this);
        rlIpcamFriendManager = (RelativeLayout) findViewById(R.id.rl_ipcamset_friendset);
        rlIpcamFriendManager.setOnClickListener(this);
        rlFirmwareUpdate = (RelativeLayout) findViewById(R.id.rl_firmware_update);
        rlFirmwareUpdate.setOnClickListener(this);
        rlChangePassword = (RelativeLayout) findViewById(R.id.rl_change_password);
        rlChangePassword.setOnClickListener(this);
        rlCallSetting = (RelativeLayout) findViewById(R.id.rl_call_setting);
        rlCallSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.e("update","onClick");
        int id = v.getId();
        if (id == R.id.rl_ipcamset_internetset) {
            Intent internetInfo = new Intent(this, InternetConnectingInfoActivity.class);
            startActivity(internetInfo);
        } else if (id == R.id.rl_ipcamset_friendset) {
            Intent internetfriend = new Intent(this, IpcamFriendManagerActivity.class);
            startActivity(internetfriend);
        } else if (id == R.id.rl_firmware_update) {
            Log.e("update", "固件升级");
            // The dismiss callback is empty; the dialog is closed by checkVersionInNetwork or by
            // the timer's onFinish.
            showLoadingDialogWithLis(getString(R.string.please_wait), new OnDismissListener() {
                @Override
                public void dialogDismiss() {

                }
            });
            // Reset before sending, so only a message that arrives after this tap can stop the
            // timeout.
            isHasMsg = false;
            ATCameraSDK.getInstance().getFirmwareVersion();
            // Calling cancel before start restarts the countdown, so a repeated tap gets a fresh
            // five seconds instead of what was left from the earlier tap.
            mGetFirmwareVersionTimer.cancel();
            mGetFirmwareVersionTimer.start();
        } else if (id == R.id.rl_change_password) {
            // Each tap builds and shows a new popup; the field keeps the latest one so the success
            // reply closes it.
            mChangePasswordPopupWindow = new ChangePasswordPopupWindow(this);
        } else if (id == R.id.rl_call_setting) {
            Intent interCallSetting = new Intent(this,CallPoliceSettingActivity.class);
            startActivity(interCallSetting);
        }
    }

    /**
     * Puts the URL-encoded version into the devicemodel query and parses the string that
     * NetWorkUtils.get returns as JSON. For example, result success with version, filesize,
     * versiondesc, versionurl and md5sum opens the update popup with those values. Result failed
     * shows its reason as a toast. Any other result, or a body that cannot be parsed, shows
     * nothing.
     */
    private void checkVersionInNetwork(String firmware_version) {
        Log.e("update", "firmware_version = " + firmware_version);
        String get = NetWorkUtils.get("http://server.example/getversion?devicetype=ipcamera&devicemodel=" + Uri.encode(firmware_version));
        // The dialog is closed before parsing, so it goes away whatever the server answered.
        dismissDialog(getString(R.string.please_wait));
        try {
            JSONObject jsonObject = new JSONObject(get);
            String result = "";
            if (jsonObject.has("result")) {
                result = jsonObject.getString("result");
            }

            switch (result) {
                case "success":
                    String versiondesc = "";
                    if (jsonObject.has("versiondesc")) {
                        versiondesc = jsonObject.getString("versiondesc");
                    }
                    String filesize = "";
                    if (jsonObject.has("filesize")) {
                        filesize = jsonObject.getString("filesize");
                    }
                    String version = "";
                    if (jsonObject.has("version")) {
                        version = jsonObject.getString("version");
                    }
                    String versionurl = "";
                    if (jsonObject.has("versionurl")) {
                        versionurl = jsonObject.getString("versionurl");
                    }
                    String md5sum = "";
                    if (jsonObject.has("md5sum")) {
                        md5sum = jsonObject.getString("md5sum");
                    }
                    Log.e("update", "versionurl = " + versionurl
                            + ", md5sum = " + md5sum);
                    // Only one update popup is open at a time; further success answers are dropped
                    // while it is shown.
                    if(!isPopupWindowShowwing){
                        isPopupWindowShowwing = true;
                        // The constructor shows the window itself, so no reference is kept here.
                        new UpdateVersionPopupWindow(this, versiondesc, filesize, version, versionurl, md5sum);
                    }
                    break;
                case "failed":
                    String reason = "";
                    if (jsonObject.has("reason")) {
                        reason = jsonObject.getString("reason");
                    }
                    // reason defaults to an empty string when the server leaves it out, which
                    // gives an empty toast.
                    showToast(reason);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down the version request. onTick does nothing, and onFinish reports a missing SD card
     * only if no SDK message set isHasMsg during the countdown.
     */
    class GetFirmwareVersionTimer extends CountDownTimer{

        public GetFirmwareVersionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if(!isHasMsg) {
                // Closes the waiting dialog that the firmware tap opened, since no reply has
                // arrived to close it.
                dismissDialog(getString(R.string.please_wait));
                showToast("没有检测到SD卡，请插入SD卡后再进行固件升级");
            }
        }
    }

    /**
     * Full-screen update prompt. The window actually shown is the inner mWindow built in the
     * constructor, and building an instance shows it at once.
     */
    class UpdateVersionPopupWindow extends PopupWindow {
        public final PopupWindow mWindow;

        public UpdateVersionPopupWindow(Context context,String versiondesc,String filesize,String version,final String versionurl,final String md5sum) {
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_update_version, null, false);
            // MATCH_PARENT on both sides with focusable true makes the window cover the screen and
            // take key input.
            mWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A non-null background lets the window handle outside touches and dismissal; the
            // transparent colour keeps the layout's own look.
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            // The flag is cleared on every dismissal, whatever the cause, so the next success
            // answer can open a popup again.
            mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isPopupWindowShowwing = false;
                }
            });
            init(popView,versiondesc,filesize,version,versionurl,md5sum);
            // rlFirmwareUpdate only supplies the window token; CENTER with zero offsets places the
            // window in the middle of the screen.
            mWindow.showAtLocation(rlFirmwareUpdate, Gravity.CENTER, 0, 0);
        }

        /**
         * Usage: 初始化
         */
        private void init(View popView,String versiondesc,String filesize,String version,final String versionurl,final String md5sum) {
            // Fills in the server's version data and wires the buttons. Confirm asks the camera to
            // update from versionurl and md5sum, while cancel and the backdrop close the window.
            TextView tvVersion = (TextView) popView.findViewById(R.id.tv_version);
            TextView tvSize = (TextView) popView.findViewById(R.id.tv_size);
            TextView tvMsg = (TextView) popView.findViewById(R.id.tv_msg);
            Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
            View flLayout = popView.findViewById(R.id.fl_layout);
            View llLayout = popView.findViewById(R.id.ll_layout);

            tvVersion.setText("版本："+version);
            tvSize.setText("大小："+filesize);
            tvMsg.setText(versiondesc);

            //确认
            btnConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm leaves the popup open; the camera's outcome comes back later as an
                    // update_firmware monitor message on the activity's callback.
                    ATCameraSDK.getInstance().updateFirmware(versionurl,md5sum);
                }
            });
            //取消
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPopupWindowShowwing = false;
                    mWindow.dismiss();
                }
            });
            //空白处取消
            flLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPopupWindowShowwing = false;
                    mWindow.dismiss();
                }
            });
            // The empty listener makes the dialog body clickable, so taps on it are consumed there
            // and do not reach the backdrop's dismiss handler.
            llLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Full-screen popup for changing the camera's video password. It is built and shown like the
     * update popup but has no dismiss listener, since no flag tracks it.
     */
    class ChangePasswordPopupWindow extends PopupWindow {
        public final PopupWindow mWindow;

        public ChangePasswordPopupWindow(Context context) {
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_change_password, null, false);
            mWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(popView);
            mWindow.showAtLocation(rlFirmwareUpdate, Gravity.CENTER, 0, 0);
        }

        /**
         * Usage: 初始化
         */
        private void init(View popView) {
            // Looks up the three password fields and wires the buttons; the result of a valid
            // submission arrives later on the activity's callback, which closes this window on
            // success.
            View flLayout = popView.findViewById(R.id.fl_layout);
            View llLayout = popView.findViewById(R.id.ll_layout);
            final EditText etOriginalPassword = (EditText) popView.findViewById(R.id.et_original_password);
            final EditText etNewPassword = (EditText) popView.findViewById(R.id.et_new_password);
            final EditText etAgainPassword = (EditText) popView.findViewById(R.id.et_again_password);
            Button btnConifrm = (Button) popView.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
            //空白出点击
            flLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            //屏蔽PopupWindow本体点击
            llLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //确认
            btnConifrm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order (original, new, repeat, then match) and stop at the
                    // first failure with its own toast. For example, new abc and repeat abd gives
                    // the mismatch toast and sends nothing.
                    String originalPassword = etOriginalPassword.getText().toString();
                    if(TextUtils.isEmpty(originalPassword)){
                        showToast("原密码不能为空");
                    }else{
                        // Written to the activity field before the remaining checks, so the
                        // success reply saves the value from the last attempt that reached this
                        // line.
                        mNewPassword = etNewPassword.getText().toString();
                        if(TextUtils.isEmpty(mNewPassword)){
                            showToast("新密码不能为空");
                        }else{
                            String againPassword = etAgainPassword.getText().toString();
                            if(TextUtils.isEmpty(againPassword)){
                                showToast("再输入新密码不能为空");
                            }else{
                                if(!mNewPassword.equals(againPassword)){
                                    showToast("新密码不一致");
                                }else{
                                    // The popup stays open here; the modify_video_passwd success
                                    // reply closes it.
                                    ATCameraSDK.getInstance().modifyPassword(originalPassword,mNewPassword);
                                }
                            }
                        }
                    }
                }
            });
            //取消
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
        }
    }

}
