/*
 * Shows one IP camera's video and lets the user switch between remote, local, local HD and
 * playback views, pan or tilt the camera, talk, leave a timed voice message, take screenshots and
 * see alarm pop-ups. onCreate reads the device uuid and either a remote-play account or a device
 * IP from the intent, and registers with ATCameraSDK and AtSmarthomeInterface as a listener. It
 * then builds the widgets and pop-ups, loads the remote fragment and starts a once-a-second
 * receive-rate sampler. JSON replies from the SDK arrive in onReceivedData and drive the playback
 * timeline, the message countdown and reconnects; cloud alarms arrive in atSmarthomeBackCall.
 * onDestroy unregisters the listeners and the receiver, drops pending handler messages and stops
 * the sampler.
 */
package com.telririo.ipcam.activity.camera;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.IpcamLocalVlcFragment;
import com.telririo.ipcam.IpcamRemoteFragment;
import com.telririo.ipcam.IpcamReviewFragment;
import com.telririo.ipcam.R;
import com.telririo.ipcam.adapter.ReviewListViewAdapter;
import com.telririo.ipcam.autolayout.util.AutoUtils;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.utils.DensityUtils;
import com.telririo.ipcam.utils.SPUtils;
import com.telririo.ipcam.utils.ScreenUtils;
import com.telririo.ipcam.views.ControlImageView;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.IpCameraFragment;
import com.telririo.ipcamlibrary.listener.CameraGlSurfaceViewListener;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.server.AtSmarthomeInterface;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;
import com.telririo.ipcamlibrary.server.SocketServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewCameraMainActivity extends ATActivityBase implements
        View.OnClickListener, CameraGlSurfaceViewListener, DataCallbackListener, IDataUpCallBack {

    /**
     * Handler code for the voice-message countdown; each message carries the remaining seconds in
     * arg1.
     */
    private static final int MSG_LEAVE_MESSAGE = 0x1001;
    /**
     * Fragment now in the container. Mute, talk, screenshot, call and the countdown all act on it,
     * so it must be set before any of those can run; onDestroy sets it to null.
     */
    private IpCameraFragment currentFragment;
    private RelativeLayout root;
    private ImageView ivBack, ivRecord, ivShot, ivMore, ivMute, ivReview, ivFullScreen,ivReviewPause
            ,ivCall;
    private TextView tvMonitorType, tvCountDown, tvSpeed;
    private LinearLayout fragmentContainer,linearReviewControl;
    private TextView tvMonitorName;
    /**
     * The user's own sound choice. Talking and voice messages mute playback for a while, and this
     * value is what they restore afterwards.
     */
    private boolean isPlaySound = true;
    private boolean isReviewPaused ;
    private boolean isFullScreen = false;
    /**
     * Toggled by the record button and again by the countdown when it reaches zero, so it always
     * matches the record icon.
     */
    private boolean isLeaveMessage;
    private boolean isReview;
    /**
     * Set only when the user drags the playback list. An idle scroll seeks the recording only if
     * this is set, so the handler's own smooth scrolls never trigger a seek.
     */
    private boolean hasDragging;
    /**
     * One-thread scheduler that runs NetSpeedRunnable; it is shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    private ListView listView;
    private ReviewListViewAdapter reviewRecyclerAdapter;
    /**
     * Flat list of recording block times from get_record_blocktime, read as start/end pairs: entry
     * 2k is the start of block k and entry 2k+1 is its end. It is cleared when playback is left.
     */
    private List<Integer> blocks = new ArrayList<>();
    /**
     * List position last found at the centre after a scroll; -1 means none yet.
     */
    private int lastSelectedIndex = -1;
    /**
     * Handler code carrying a formatted speed string in obj.
     */
    private static final int MSG_SPEED = 0x1000;
    /**
     * Handler code carrying a list position in arg1 and a pixel offset in arg2.
     */
    private static final int MSG_REVIEW_PROGRESS = 0x1002;
    private ATCameraSDK ipCameraManager;
    /**
     * Live fragment saved on entering playback, so leaving playback can put it back.
     */
    private IpCameraFragment oldFragment;
    private ControlImageView controlImageView;
    private RelativeLayout titleBar;
    private LinearLayout bottomBar;
    private Button cbMoveLeftRight, cbMoveUpDown, btnMoveStop ;
    private String uuid, ipAddress;
    /**
     * Intent action; only "remoteplay" selects the account-based path, and any other value uses
     * the device IP.
     */
    String action;

    private BootBroadcastReceiver mBootBroadcastReceiver;
    /**
     * Account credentials for remote play; the password is also passed on to the settings screen.
     */
    String account = "", password = "";
    /**
     * Previous byte-counter sample. Zero means no sample yet, so the first run only records a
     * baseline.
     */
    private long lastTotalRxBytes = 0L;
    @SuppressLint("NewApi")
    @Override
    protected void setStatusBarColor(Window window) {
            // Paints the status bar black behind the video; Window.setStatusBarColor is an API 21
            // call.
            window.setStatusBarColor(getResources().getColor(R.color.black));
    }

    /**
     * 告警
     */
    private View mVRedPointBar, mVRedPoint;
    /**
     * Password loaded in onCreate. onRestart compares the stored value against this field, which
     * is never reassigned, so each restart compares against the value loaded at creation.
     */
    private String mFirmwarePassword;

    /**
     * Intent parsing must come before initView, because initPopWindow reads ipAddress to decide
     * whether the alarm-record entry is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_camera_main);
        allwayLight();


        //获取uuid
        uuid = getIntent().getStringExtra("deviceuuid");
        mFirmwarePassword = (String) SPUtils.get(this, "firmware_password", "12345678");
        Log.e("ivan", "uuid = " + uuid);
        Log.e("ivan", "firmwarePassword loaded");
        // finish() only schedules the close, so the rest of onCreate still runs with the empty
        // uuid.
        if ("".equals(uuid)) {
            showToast("未绑定设备");
            finish();
        }
        // Registers the device credentials with the SDK before this screen subscribes to its
        // replies.
        ATCameraSDK.getInstance().initAccountPassword(uuid,mFirmwarePassword);
        //监听返回值
        ATCameraSDK.getInstance().addDataCallbackListener(ListViewCameraMainActivity.this);
        AtSmarthomeInterface.setDataUpCallBack(this);

        if (getIntent().hasExtra("action")){
            action = getIntent().getStringExtra("action");
        }
        // Remote play stores the account for the cloud interface and starts both the SocketServer
        // service and the SDK service with it.
        if (action != null && !action.equals("") && action.equals("remoteplay")) {
            account = getIntent().getStringExtra("useraccount");
            Log.e("ivan", "account = "+account);
            password = getIntent().getStringExtra("userpassword");
            Log.e("ivan", "password received");
            AtSmarthomeInterface.setAccoutPassword(account,password);

            Intent serverintent = new Intent(getApplicationContext(), SocketServer.class);
            startService(serverintent);
            ATCameraSDK.getInstance().startService(ListViewCameraMainActivity.this, account, password);
        }else {
            // Local path. A non-empty IP later hides the alarm-record and playback entries and is
            // passed to the SDK in initData.
            ipAddress = getIntent().getStringExtra("deviceip");
            Log.e("ivan", "onCreate action ipAddress = "+ipAddress);
        }

        // initView must come before initData, which sets currentFragment, the fragment that the
        // touch and click handlers use.
        initView();
        initData();
        registerBroadcastReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back in front: the cloud server's messages (alarms) come to this screen again.
        AtSmarthomeInterface.setDataUpCallBack(this);
        String firmwarePassword = (String) SPUtils.get(this, "firmware_password", "12345678");
        Log.e("ivan", "onRestart firmwarePassword loaded");
        // Re-initialises the SDK only when the stored password differs from the one loaded at
        // creation.
        if (!mFirmwarePassword.equals(firmwarePassword)){
            ATCameraSDK.getInstance().initAccountPassword(uuid,firmwarePassword);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras on the new intent are not read; it only restarts the UDP search using the
        // password the SDK already holds.
        ATCameraSDK.getInstance().searchCameraByUDP(ATCameraSDK.getInstance().getPassword());

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The red dots follow the persisted alarm flag, which the alarm callback sets to true.
        // mVRedPoint lives in the settings pop-up, so initView must have run first.
        if ((boolean) SPUtils.get(this, "CallWaring", false)) {
            mVRedPoint.setVisibility(View.VISIBLE);
            mVRedPointBar.setVisibility(View.VISIBLE);
        } else {
            mVRedPoint.setVisibility(View.GONE);
            mVRedPointBar.setVisibility(View.GONE);
        }



    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Binds the layout views and listeners. It also calls initPopWindow, so that mVRedPoint exists
     * before onResume uses it.
     */
    private void initView() {
        titleBar = (RelativeLayout) findViewById(R.id.constraint_title);
        bottomBar = (LinearLayout) findViewById(R.id.constraint_bottom_bar);
        root = (RelativeLayout) findViewById(R.id.constraint_root);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMute = (ImageView) findViewById(R.id.iv_mute);
        ivRecord = (ImageView) findViewById(R.id.iv_record);
        ivShot = (ImageView) findViewById(R.id.iv_shot);
        ivReview = (ImageView) findViewById(R.id.iv_review);
        ivFullScreen = (ImageView) findViewById(R.id.iv_fullscreen);
        ivCall = (ImageView) findViewById(R.id.iv_call);
        controlImageView = (ControlImageView) findViewById(R.id.iv_control);
        linearReviewControl = (LinearLayout) findViewById(R.id.linear_review_control);
        fragmentContainer = (LinearLayout) findViewById(R.id.container);
        ivReviewPause = (ImageView) findViewById(R.id.iv_review_pause);
        mVRedPointBar = findViewById(R.id.v_red_point_bar);
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivMute.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivShot.setOnClickListener(this);
        ivReview.setOnClickListener(this);
        ivFullScreen.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivReviewPause.setOnClickListener(this);
        tvMonitorType = (TextView) findViewById(R.id.tv_monitor_type);
        tvMonitorType.setOnClickListener(this);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvMonitorName = (TextView) findViewById(R.id.tv_monitor_name);
        tvCountDown = (TextView) findViewById(R.id.tv_countdown);
        initPopWindow();
        // Push-to-talk. Pressing mutes playback and starts sending microphone audio. Releasing or
        // cancelling restores the user's sound choice and stops sending. Returning false lets the
        // click still fire, but onClick ignores iv_call.
        ivCall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        currentFragment.playSound(false);
                        currentFragment.audio_send_start();
                        ivMute.setImageResource(R.drawable.ic_mute);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        currentFragment.playSound(isPlaySound);
                        currentFragment.audio_send_stop();
                        ivMute.setImageResource(isPlaySound ? R.drawable.ic_sound : R.drawable.ic_mute);
                        break;
                }
                return false;
            }
        });
        listView = (ListView) findViewById(R.id.rc_review);
        reviewRecyclerAdapter = new ReviewListViewAdapter(blocks, this);
        listView.setAdapter(reviewRecyclerAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                // Only an idle list is read. Its centre position is found, for example first 3 and
                // last 11 give a middle of 7, and positions whose adapter view type is 0 are
                // skipped.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int firstItem = listView.getFirstVisiblePosition();
                    int lastItem = listView.getLastVisiblePosition();
                    int middle = (firstItem + lastItem) / 2;
                    Log.e("----","firstItem: "+firstItem+"  lastItem: "+lastItem+"  middle: "+middle);
                    if (middle != lastSelectedIndex && reviewRecyclerAdapter.getItemViewType(middle) != 0) {
                        reviewRecyclerAdapter.notifyDataSetChanged();
                        if (lastSelectedIndex != -1) {
                            reviewRecyclerAdapter.notifyDataSetChanged();
                        }
                        lastSelectedIndex = middle;
                        // Converts a list position into an index in blocks, using the same offset
                        // of 5 and two entries per block as the progress code. For example,
                        // position 7 gives (7-5)*2 = 4, the start time of the third block.
                        middle = (middle - 5) * 2;
                        // Seeks only when the index falls inside blocks and the user actually
                        // dragged. The drag flag is then cleared whether or not a seek happened.
                        if (middle >= 0 && middle < blocks.size() && hasDragging) {
                            //recordseek
                            ATCameraSDK.getInstance().recordseek(blocks.get( middle));
                        }
                        hasDragging = false;
                    }

                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Touch scrolling marks the next idle state as a user seek.
                    hasDragging = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        cbMoveLeftRight = (Button)findViewById(R.id.cb_move_left_right);
        cbMoveUpDown = (Button)findViewById(R.id.cb_move_top_bootm);
        btnMoveStop = (Button) findViewById(R.id.cb_move_stop);
        cbMoveLeftRight.setOnClickListener(this);
        btnMoveStop.setOnClickListener(this);
        cbMoveUpDown.setOnClickListener(this);

        // Scales these views for the screen through the layout helper.
        AutoUtils.auto(controlImageView);
        AutoUtils.auto(ivCall);
    }

    private PopupWindow pop,morePopupWindow;

    /**
     * Builds both pop-ups once. The monitor-type pop-up has a fixed height of 120 dp, and the
     * settings pop-up wraps its content and holds the red alarm dot.
     */
    private void initPopWindow() {
        int dpHeight = DensityUtils.dip2px(this, 120);
        View view = getLayoutInflater().inflate(R.layout.pop_camera_monitor_type, null, false);
        AutoUtils.auto(view);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, dpHeight);
        pop.setOutsideTouchable(true);
        view.findViewById(R.id.tv_monitor_local).setOnClickListener(this);
        view.findViewById(R.id.tv_monitor_local_hd).setOnClickListener(this);
        view.findViewById(R.id.tv_monitor_remote).setOnClickListener(this);

        View settingview = getLayoutInflater().inflate(R.layout.pop_camera_more_setting, null, false);
        mVRedPoint=  settingview.findViewById(R.id.v_red_point);
        morePopupWindow = new PopupWindow(settingview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopupWindow.setOutsideTouchable(true);
        settingview.findViewById(R.id.tv_alarm_record).setOnClickListener(this);
        settingview.findViewById(R.id.tv_camera_setting).setOnClickListener(this);

        // With a direct device IP, the alarm-record entry is hidden; ipAddress was already set in
        // onCreate.
        if (!TextUtils.isEmpty(ipAddress)){
            settingview.findViewById(R.id.tv_alarm_record).setVisibility(View.GONE);
        }

    }
    /**
     * Toggles the monitor-type pop-up below the bottom bar.
     */
    private void showDefendPopWindow() {

        if (pop.isShowing()) {
            pop.dismiss();
        } else
            pop.showAsDropDown(bottomBar);
    }
    /**
     * Toggles the settings pop-up below the more button.
     */
    private void showSettingPopWindow() {
        if (morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        } else
            morePopupWindow.showAsDropDown(ivMore);
    }
    /**
     * Closes only the monitor-type pop-up, and only when it is showing.
     */
    private void dismissPop() {
        if (pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * The remote fragment is the first view on both paths. On the IP path the SDK is given the
     * address before the fragment is attached.
     */
    private void initData() {
        ipCameraManager = ATCameraSDK.getInstance();
        if (!TextUtils.isEmpty(ipAddress)){
            Log.e("ivan", "list camera main ip address = " +ipAddress);
            ipCameraManager.setIpAddress(ipAddress);

        }

        IpcamRemoteFragment ipcamRemoteFragment = IpcamRemoteFragment.getInstance();
        ipcamRemoteFragment.setCameraGlSurfaceViewListener(this);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.container, ipcamRemoteFragment).commit();
        currentFragment = ipcamRemoteFragment;
        ivCall.setVisibility(View.VISIBLE);

        NetSpeedRunnable netSpeedRunnable = new NetSpeedRunnable();
        // Starts with no delay and repeats every 1000 ms, so each difference between byte counts
        // is roughly bytes per second.
        scheduledExecutorService.scheduleAtFixedRate(netSpeedRunnable, 0, 1000, TimeUnit.MILLISECONDS);

    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate. Removing all handler messages stops pending countdown ticks
        // from touching the views after destroy.
        super.onDestroy();
        Log.e("ivan", "camera main onDestroy");
        ATCameraSDK.getInstance().removeDataCallbackListener(ListViewCameraMainActivity.this);
        AtSmarthomeInterface.removeDataUpCallBack(this);
        unregisterReceiver(mBootBroadcastReceiver);
        handler.removeCallbacksAndMessages(null);
        currentFragment = null;
        scheduledExecutorService.shutdown();

    }

    @Override
    public void onClick(View v) {
        // Dispatches every button and pop-up entry by view id; they all share this listener.
        int id = v.getId();
        Log.e("ivan", "ListViewCameraMainActivity 点击事件已响应！");
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_mute) {
            isPlaySound = !isPlaySound;
            ivMute.setImageResource(isPlaySound ? R.drawable.ic_sound : R.drawable.ic_mute);
            currentFragment.playSound(isPlaySound);
        } else if (id == R.id.iv_record) {
            // Starting a message mutes playback, asks the SDK to begin and shows the countdown
            // view and a loading dialog. The countdown itself starts only when a record_start
            // success reply reaches onReceivedData. Stopping removes pending ticks, so the
            // countdown cannot flip isLeaveMessage back later.
            isLeaveMessage = !isLeaveMessage;
            ivRecord.setImageResource(isLeaveMessage ? R.drawable.ic_record_stop : R.drawable.ic_ipcam_message);
            if (isLeaveMessage) {
                currentFragment.playSound(false);
                ivMute.setImageResource(R.drawable.ic_mute);
                ipCameraManager.startLeaveMessage();
                tvCountDown.setVisibility(View.VISIBLE);
                showLoadingDialog(R.string.please_wait);
            } else {
                handler.removeMessages(MSG_LEAVE_MESSAGE);
                ivMute.setImageResource(isPlaySound ? R.drawable.ic_sound : R.drawable.ic_mute);
                currentFragment.playSound(isPlaySound);
                ipCameraManager.endLeaveMessage();
                currentFragment.audio_send_stop();
                tvCountDown.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_call) {
            // talking is handled by the touch listener
        }else if (id == R.id.tv_monitor_type) {
            showDefendPopWindow();
        } else if (id == R.id.iv_more) {
            showSettingPopWindow();
        } else if (id == R.id.tv_camera_setting) {
            morePopupWindow.dismiss();
            Intent intentsetting = new Intent(this, IpcamSettingActivity.class);
            intentsetting.putExtra("action",action);
            intentsetting.putExtra("deviceuuid",uuid);
            intentsetting.putExtra("useraccount",getIntent().getStringExtra("useraccount"));
            intentsetting.putExtra("userpassword",password);
            intentsetting.putExtra("deviceip", ipAddress);
            startActivityForResult(intentsetting, mSettingRequestCode);

        } else if (id == R.id.tv_alarm_record) {
            morePopupWindow.dismiss();
            Intent intentcall = new Intent(this, ListCallPoliceRecordActivity.class);
            startActivity(intentcall);

        } else if (id == R.id.tv_monitor_local) {
            // Switches to local VLC playback in standard quality. Talking and voice messages are
            // disabled here and any playback controls are hidden.
            isReview = false;
            dismissPop();
            IpcamLocalVlcFragment ipcamLocalFragment = IpcamLocalVlcFragment.getInstance(false);
            ipcamLocalFragment.setCameraGlSurfaceViewListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ipcamLocalFragment).commit();
            currentFragment = ipcamLocalFragment;
            tvMonitorType.setText(R.string.camera_remote_local);
            ivRecord.setVisibility(View.GONE);
            // Playback is offered on the local view only when no direct IP was given.
            if (!TextUtils.isEmpty(ipAddress)){
                ivReview.setVisibility(View.GONE);
            }else {
                ivReview.setVisibility(View.VISIBLE);

            }
            ivCall.setEnabled(false);
            linearReviewControl.setVisibility(View.GONE);

            ivMute.setImageResource(R.drawable.ic_sound);
            ivReview.setImageResource(R.drawable.ic_review);
        } else if (id == R.id.tv_monitor_local_hd) {
            // Same as the local branch, but the fragment is created in HD mode.
            isReview = false;
            dismissPop();
            IpcamLocalVlcFragment ipcamLocalFragmentHD = IpcamLocalVlcFragment.getInstance(true);
            ipcamLocalFragmentHD.setCameraGlSurfaceViewListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ipcamLocalFragmentHD).commit();
            currentFragment = ipcamLocalFragmentHD;
            tvMonitorType.setText(R.string.camera_remote_localHD);
            ivRecord.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(ipAddress)){
                ivReview.setVisibility(View.GONE);
            }else {
                ivReview.setVisibility(View.VISIBLE);

            }
            ivCall.setEnabled(false);
            linearReviewControl.setVisibility(View.GONE);
            ivMute.setImageResource(R.drawable.ic_sound);
            ivReview.setImageResource(R.drawable.ic_review);
        } else if (id == R.id.tv_monitor_remote) {
            // Remote view restores talking, voice messages and the playback button.
            isReview = false;
            dismissPop();

            tvMonitorType.setText(R.string.camera_remote_monitor);
            ivCall.setEnabled(true);
            IpcamRemoteFragment ipcamRemoteFragment = IpcamRemoteFragment.getInstance();
            ipcamRemoteFragment.setCameraGlSurfaceViewListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ipcamRemoteFragment).commit();
            currentFragment = ipcamRemoteFragment;
            ivMute.setVisibility(View.VISIBLE);
            ivRecord.setVisibility(View.VISIBLE);
            linearReviewControl.setVisibility(View.GONE);
            ivReview.setVisibility(View.VISIBLE);
            ivMute.setImageResource(R.drawable.ic_sound);
            ivReview.setImageResource(R.drawable.ic_review);
        } else if (id == R.id.iv_fullscreen) {
            // Flips the flag first, because setFullscreen and onBackPressed both read it.
            isFullScreen = !isFullScreen;
            setFullscreen(isFullScreen);
        } else if (id == R.id.iv_review) {
            // Entering playback saves the live fragment in oldFragment and shows the playback
            // controls. The record button is hidden because voice messages run only in the remote
            // view.
            isReview = !isReview;
            if (isReview) {
                ivReview.setImageResource(R.drawable.ic_review_on);
                IpcamReviewFragment ipcamReviewFragment = IpcamReviewFragment.getInstance();
                oldFragment = currentFragment;
                currentFragment = ipcamReviewFragment;
                ipcamReviewFragment.setCameraGlSurfaceViewListener(this);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container, ipcamReviewFragment).
                        commit();

                linearReviewControl.setVisibility(View.VISIBLE);
                ivRecord.setVisibility(View.GONE);
            } else {
                // Leaving playback commits two replacements in order. The later one, with
                // oldFragment, is what stays in the container and in currentFragment.
                IpcamRemoteFragment ipcamRemoteFragment = IpcamRemoteFragment.getInstance();
                ipcamRemoteFragment.setCameraGlSurfaceViewListener(this);
                currentFragment = ipcamRemoteFragment;
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.container, ipcamRemoteFragment).commit();

                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container, oldFragment).commit();
                currentFragment = oldFragment;
                linearReviewControl.setVisibility(View.GONE);
                ivReview.setImageResource(R.drawable.ic_review);
                // The record button comes back only if the restored fragment is the remote one.
                if (currentFragment instanceof IpcamRemoteFragment) {
                    ivRecord.setVisibility(View.VISIBLE);
                } else {
                    ivRecord.setVisibility(View.GONE);
                }
                // Empties the timeline so the next playback session starts from fresh block data.
                blocks.clear();
                reviewRecyclerAdapter.notifyDataSetChanged();
            }


        }else if (id == R.id.iv_shot) {
            currentFragment.screenShot();
        } else if (id == R.id.iv_review_pause) {
            // The icon toggles between play and pause, and recordpause is called in both
            // directions.
            isReviewPaused = !isReviewPaused;
            ivReviewPause.setImageResource(isReviewPaused ? R.drawable.ic_play_n : R.drawable.ic_pause_n);
            ATCameraSDK.getInstance().recordpause();
        } else if (id == R.id.cb_move_stop) {
            ipCameraManager.moveStop();
        } else if (id == R.id.cb_move_left_right) {
            ipCameraManager.moveLeftRight();

        }else if (id == R.id.cb_move_top_bootm) {
            ipCameraManager.moveUpDown();
        }

    }

    /**
     * Request code that marks a result as coming from the settings screen.
     */
    private int mSettingRequestCode = 110;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from settings is taken as an unbind. The caller receives {"uuid": <uuid>,
        // "type": "delete_camera"} as a string extra, and this screen closes.
        if (requestCode == mSettingRequestCode &&
                resultCode == RESULT_OK) {
            //解绑结果
            Intent resultData = new Intent();
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", uuid);
                json.put("type", "delete_camera");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultData.putExtra("result", json.toString());
            Log.e("return", "main = " + json.toString());
            setResult(RESULT_OK, resultData);
            finish();

        }

    }

    /**
     * Fullscreen means landscape and hides the pan, tilt and stop buttons; leaving it returns to
     * portrait.
     */
    public void setFullscreen(boolean fullscreen) {
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (fullscreen) screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setFullscreen(fullscreen, screenOrientation);
        if (fullscreen) {
            //隐藏控制图标
            cbMoveUpDown.setVisibility(View.GONE);
            cbMoveLeftRight.setVisibility(View.GONE);
            btnMoveStop.setVisibility(View.GONE);
        } else {
            //显示控制图标
            cbMoveUpDown.setVisibility(View.VISIBLE);
            cbMoveLeftRight.setVisibility(View.VISIBLE);
            btnMoveStop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the screen on during viewing and turns it on when the screen opens.
     */
    private void allwayLight() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, Back leaves fullscreen instead of closing the screen.
        if (isFullScreen) {
            setFullscreen(false);
            isFullScreen = false;
        } else {
            super.onBackPressed();
        }
    }

    private void startToHome(){
        Intent backHome = new Intent(Intent.ACTION_MAIN);
        backHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backHome.addCategory(Intent.CATEGORY_HOME);
        startActivity(backHome);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedData(String jsonObjectString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectString);
            Log.e("onReceivedData", "ListViewCameraMainActivity = " + jsonObjectString);
            String msg_type = jsonObject.has("msg_type") ? jsonObject.getString("msg_type") : "";
            String result = jsonObject.has("result") ? jsonObject.getString("result") : "";
            String monitor = jsonObject.has("monitor") ? jsonObject.getString("monitor") : "";
            String cmd = jsonObject.has("cmd") ? jsonObject.getString("cmd") : "";
            if ("get_record_sum".equals(monitor) && "success".equals(result)) {
                // The number of archive blocks goes to the adapter, which sizes the timeline from
                // it.
                int sum = jsonObject.getInt("sum");//获取到归档文件的个数
                reviewRecyclerAdapter.setBlockSum(sum);
            } else if ("get_record_blocktime".equals(monitor)) {
                // Block times are appended in the order received; consecutive values form
                // start/end pairs.
                JSONArray array = jsonObject.getJSONArray("blocktime");
                for (int i = 0; i < array.length(); i++) {
                    int time = array.getInt(i);
                    blocks.add(time);
                }
                reviewRecyclerAdapter.notifyDataSetChanged();
            } else if ("locked".equals(result)) {
                showToast(R.string.camera_locked);
            } else if ("ipcam_review_state".equals(msg_type)) {
                int mediatype = jsonObject.getInt("mediatype");

                // Playback position is tracked only for media type 1 and only while the playback
                // controls are visible.
                if (mediatype == 1 && linearReviewControl.getVisibility() == View.VISIBLE) {
                    //推送过来的时间
                    int timestamp = jsonObject.getInt("timestamp");
                    // blocks holds start/end pairs
                    for (int i = 0; i < blocks.size(); i += 2) {
                        //获取到块的开始时间
                        int start = blocks.get(i);
                        // 获取到块的结束时间
                        int end;
                        // An unpaired final start is treated as a block of zero length.
                        if (i + 1 >= blocks.size()) {
                            end = blocks.get(i);
                        } else {
                            end = blocks.get(i + 1);
                        }
                        if (timestamp >= start && timestamp <= end) {
                            // Locates the playing block and the pixel offset inside it. For
                            // example, with blocks [100,200] and timestamp 150, i is 0 and the
                            // position is 5; with a 300 px block the offset is 50*300/100 = 150.
                            int index = i / 2 + 5;
                            View blockView = ReviewListViewAdapter.getViewByPosition(index, listView);
                            int blockWidth =blockView.getWidth();

                            int offset = (int) ((double) ((timestamp - start) * blockWidth) / (end - start));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // Adds the block's x position plus half its width and subtracts
                                // half the list width. The scroll then brings the playing point
                                // toward the middle of the list, where the seek code reads its
                                // centre.
                                offset =(int) (offset+ blockView.getX() + blockView.getWidth() / 2 - listView.getWidth() / 2);
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_REVIEW_PROGRESS;
                            msg.arg1 = index;
                            msg.arg2 = offset;
                            handler.sendMessage(msg);
                            break;
                        }
                    }
                }
            } else if ("password_wrong".equals(result)) {
                // ignored
            } else if ("record_start".equals(monitor) && "success".equals(result)) {
                // The device accepted the message, so microphone audio starts and a 60-second
                // countdown begins on the handler.
                currentFragment.audio_send_start();
                Message msg = handler.obtainMessage();
                msg.arg1 = 60;
                msg.what = MSG_LEAVE_MESSAGE;
                handler.sendMessage(msg);
                dismissDialogId(R.string.success);
            } else if ("onlinestate".equals(cmd)) {
                // Looks for the entry whose username equals this device's uuid and stops at the
                // first match. If that entry is online, the UDP search reruns and the fragment
                // calls the camera.
                JSONArray array = new JSONArray(jsonObject.getString("onlinelist"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String username = object.getString("username");
                    String state = object.getString("state");
                    if (username.equals(uuid)) {
                        if ("online".equals(state)) {
                            ipCameraManager.searchCameraByUDP(ATCameraSDK.getInstance().getPassword());
                            currentFragment.call();
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void atSmarthomeBackCall(final JSONObject jsonObject) {
        Log.e("ivan", "camera main atSmarthomeBackCall = "+jsonObject);
        String msgType = jsonObject.optString("msg_type");
        switch (msgType) {
            case "ipcam_alarm":
                String callRecord = (String) SPUtils.get(this, "CallRecord", "[]");
                // Appends the alarm to a stored JSON array string by cutting off the closing
                // bracket. For example, "[]" becomes "[{...}]", and "[a]" becomes "[a,{...}]".
                String newCallRecord = callRecord.substring(0, callRecord.length() - 1) + (callRecord.length() <= 2 ? "" : ",") + jsonObject + "]";
                SPUtils.put(this, "CallRecord", newCallRecord);
                final int alarmType = jsonObject.optInt("alarm_type");
                final int devType = jsonObject.optInt("dev_type");
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Persists the alarm flag so onResume keeps the red dots shown, then opens
                        // the alarm pop-up on the UI thread.
                        SPUtils.put(ListViewCameraMainActivity.this, "CallWaring", true);
                        mVRedPoint.setVisibility(View.VISIBLE);
                        mVRedPointBar.setVisibility(View.VISIBLE);
                        new ShowCallPopupWindow(ListViewCameraMainActivity.this, alarmType, devType, jsonObject.optString("dev_name"));
                    }
                });
                break;
        }

    }

    /**
     * In fullscreen, the surface height is the screen width and the width follows 16:9 for control
     * type 2, else 4:3; a width of 1080 gives 1920 or 1440. Otherwise the width is the screen
     * width and the height is 9/16 or 3/4 of it, with the container at least 3/4. A width of 1080
     * gives a 607 px surface inside an 810 px container.
     */
    public void setFullscreen(boolean fullscreen, int screenOrientation) {

        View container = findViewById(R.id.container);
        SurfaceView glsurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        int height = 0, width = 0;
        if (fullscreen) {
            height = ScreenUtils.getSCREENWIDTH(this);
            if (ipCameraManager.getControlType() == 2) {
                width = height * 16 / 9;
            } else {
                width = height * 4 / 3;
            }
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(params);
            ViewGroup.LayoutParams glparams = glsurfaceView.getLayoutParams();
            glparams.height = height;
            glparams.width = width;
            glsurfaceView.setLayoutParams(glparams);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(screenOrientation);

            titleBar.setVisibility(View.GONE);
            ivCall.setVisibility(View.GONE);
            controlImageView.setVisibility(View.GONE);
        } else {

            width = ScreenUtils.getSCREENWIDTH(this);
            int defaultHeight = width * 3 / 4;
            if (ipCameraManager.getControlType() == 2) {
                height = width * 9 / 16;
            } else {
                height = width * 3 / 4;
            }

            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = width;
            params.height = height >= defaultHeight ? height : defaultHeight;
            container.setLayoutParams(params);
            ViewGroup.LayoutParams glparams = glsurfaceView.getLayoutParams();
            glparams.width = width;
            glparams.height = height;
            glsurfaceView.setLayoutParams(glparams);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(screenOrientation);

            titleBar.setVisibility(View.VISIBLE);

            ivCall.setVisibility(View.VISIBLE);
            controlImageView.setVisibility(View.VISIBLE);
        }
        // Also fixes the surface buffer size, so rendering matches the new layout size.
        if (glsurfaceView != null && glsurfaceView.getHolder() != null)
            glsurfaceView.getHolder().setFixedSize(width, height);
    }

    @Override
    public void onGlSurfaceViewReady(SurfaceView glsurfaceView, int videoWidth, int videoHeight) {
        View container = findViewById(R.id.container);
        if (isFullScreen) {
            int height = ScreenUtils.getSCREENWIDTH(this);
            int width = height * videoWidth / videoHeight;
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(params);
            ViewGroup.LayoutParams glparams = glsurfaceView.getLayoutParams();
            glparams.height = height;
            glparams.width = width;
            glsurfaceView.setLayoutParams(glparams);
        } else {
            int width = ScreenUtils.getSCREENWIDTH(this);
            int height = width * videoHeight / videoWidth;
            int defaultHeight = width * 3 / 4;
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = width;
            params.height = height >= defaultHeight ? height : defaultHeight;
            container.setLayoutParams(params);
            ViewGroup.LayoutParams glparams = glsurfaceView.getLayoutParams();
            glparams.width = width;
            glparams.height = height;
            glsurfaceView.setLayoutParams(glparams);
        }
        container.invalidate();
    }

    @Override
    public void onGlSurfaceViewClick(SurfaceView glSurfaceView) {
        // A tap on the video toggles the bottom bar and the fullscreen button independently.
        if (bottomBar.getVisibility() == View.VISIBLE)
            bottomBar.setVisibility(View.GONE);
        else
            bottomBar.setVisibility(View.VISIBLE);
        if (ivFullScreen.getVisibility()== View.VISIBLE)
            ivFullScreen.setVisibility(View.GONE);
        else
            ivFullScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread that created the activity and applies the UI updates sent by the
     * sampler and by onReceivedData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LEAVE_MESSAGE:
                    // Each tick shows the count and reposts count-1 one second later, so 60 gives
                    // 61 displays over about 60 seconds. At zero it ends the message the same way
                    // as a manual stop.
                    int count = msg.arg1;
                    tvCountDown.setText(count + "");
                    if (count > 0) {
                        Message message = handler.obtainMessage();
                        message.arg1 = count - 1;
                        message.what = MSG_LEAVE_MESSAGE;
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        // Zero is reached only while a message runs, so this toggle turns
                        // isLeaveMessage off and brings back the normal icon and sound.
                        isLeaveMessage = !isLeaveMessage;
                        ivRecord.setImageResource(isLeaveMessage ? R.drawable.ic_record_stop : R.drawable.ic_ipcam_message);
                        ivMute.setImageResource(isPlaySound ? R.drawable.ic_sound : R.drawable.ic_mute);
                        currentFragment.playSound(isPlaySound);
                        ipCameraManager.endLeaveMessage();
                        currentFragment.audio_send_stop();
                        tvCountDown.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SPEED:
                    String speed = (String) msg.obj;
                    tvSpeed.setText(speed);
                    break;
                case MSG_REVIEW_PROGRESS:
                    int index = msg.arg1;
                    int offset = msg.arg2;
                    if (linearReviewControl.getVisibility() == View.VISIBLE) {
                        Log.e("oleg", "smoothScrollToPosition: " + index);
                        int firstPosition = listView.getFirstVisiblePosition();
                        int lastPosition = listView.getLastVisiblePosition();
                        // Jumps to the block first if it lies past the last visible row, then
                        // scrolls by the pixel offset.
                        if (index > lastPosition) {
                            listView.smoothScrollToPosition(index);
                        }
                        listView.smoothScrollBy(offset, 0);
                    }
                    break;
            }

        }
    };

    /**
     * Samples the app's received bytes, falling back to the device total where per-app counts are
     * unsupported, and sends the per-second difference to the handler. For example, 524288 bytes
     * shows "512.00kb/s", and 2097152 bytes shows "2.00mb/s".
     */
    class NetSpeedRunnable implements Runnable {
        @Override
        public void run() {
            long totalRxbytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            if (totalRxbytes == TrafficStats.UNSUPPORTED) {
                totalRxbytes = TrafficStats.getTotalRxBytes();
            }
            if (lastTotalRxBytes == 0) {
                lastTotalRxBytes = totalRxbytes;
            } else {
                long speed = totalRxbytes - lastTotalRxBytes;
                lastTotalRxBytes = totalRxbytes;
                String speedString;
                if (speed < 1024 * 1024) {
                    speedString = String.format("%.2f", (double) speed / 1024) + "kb/s";
                } else {
                    speedString = String.format("%.2f", (double) speed / (1024 * 1024)) + "mb/s";
                }

                Message msg = handler.obtainMessage();
                msg.what = MSG_SPEED;
                msg.obj = speedString;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Listens for connectivity changes for as long as the screen exists; onDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        mBootBroadcastReceiver = new BootBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBootBroadcastReceiver, intentFilter);
    }

    private class BootBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("****", "oleg android.net.conn.CONNECTIVITY_CHANGE");
            // On any network change, the SDK's camera config is cleared and the UDP search reruns
            // so the camera is found again.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ATCameraSDK.getInstance().setCamConfig(null);
                ATCameraSDK.getInstance().searchCameraByUDP(ATCameraSDK.getInstance().getPassword());
            }
        }
    }

    /**
     * The constructor builds and shows its own inner full-screen, focusable pop-up. The outer
     * PopupWindow itself is never shown.
     */
    class ShowCallPopupWindow extends PopupWindow {
        private PopupWindow mWindow;

        public ShowCallPopupWindow(Context context, final int alarmType, final int devType, String devName) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_show_call, null, false);
            mWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            // A transparent background lets taps outside the dialog fall on fl_layout, which
            // dismisses it.
            mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView, alarmType, devType, devName);
            mWindow.showAtLocation(bottomBar, Gravity.CENTER, 0, 0);

        }

        /**
         * alarmType values 0 to 2 pick a title, and known devType codes pick a sensor label with
         * devName in parentheses. Any other value leaves the layout's default text.
         */
        private void init(View contentView, int alarmType, int devType, String devName) {
            FrameLayout flLayout = (FrameLayout) contentView.findViewById(R.id.fl_layout);
            LinearLayout llLayout = (LinearLayout) contentView.findViewById(R.id.ll_layout);
            TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) contentView.findViewById(R.id.tv_message);

            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);

            switch (alarmType) {
                case 0x00000000:
                    tvTitle.setText("移动侦测报警");
                    break;
                case 0x00000001:
                    tvTitle.setText("传感器报警");
                    break;
                case 0x00000002:
                    tvTitle.setText("婴儿哭声报警");
                    break;
            }
            switch (devType) {
                case 0x000000a0:
                    tvMessage.setText("人体热释红外传感器（" + devName+"）");
                    break;
                case 0x000000a1:
                    tvMessage.setText("门磁传感器（" + devName+"）");
                    break;
                case 0x000000a2:
                    tvMessage.setText("烟雾传感器（" + devName+"）");
                    break;
                case 0x000000a3:
                    tvMessage.setText("可燃气体传感器（" + devName+"）");
                    break;
                case 0x000000a4:
                    tvMessage.setText("一氧化碳传感器（" + devName+"）");
                    break;
                case 0x000000a5:
                    tvMessage.setText("温湿度传感器（" + devName+"）");
                    break;
                case 0x000000a6:
                    tvMessage.setText("水浸传感器（" + devName+"）");
                    break;
                case 0x000000a7:
                    tvMessage.setText("SOS紧急按钮（" + devName+"）");
                    break;

            }

            // Tapping the dimmed area closes the pop-up.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // consume clicks so they don't reach the dismissing background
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
            // Confirm opens the alarm record list and then closes the pop-up.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ListViewCameraMainActivity.this, ListCallPoliceRecordActivity.class);
                    startActivity(intent);
                    mWindow.dismiss();
                }
            });

        }


    }
}
