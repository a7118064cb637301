/*
 * Controls a curtain device on the gateway with open, stop and close buttons and animates a
 * curtain image to match. It runs the same credential handshake as the other gateway screens, then
 * each click sends a device_control command behind a loading dialog. The reply updates the bean's
 * stored power state and starts or cancels one of two CurtainTimer instances, which swap among
 * seven drawable frames every 500 ms. The activity registers for gateway callbacks in initData and
 * unregisters in onDestroy.
 */
package com.telririo.ipcam.activity.gateway;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the gateway callback and as the shared click handler for the three command buttons.
 */
public class CurtainControlActivity extends ATActivityBase implements IDataUpCallBack,
    View.OnClickListener {

  private String mToken;
  private String mDynamicKey;
  private String mServerIp;
  private String mServerMac;
  private MyTitleBar mTitleBar;
  private ImageView mIvAnimation;
  private TextView mTvOpen;
  private TextView mTvStop;
  private TextView mTvClose;
  private DeviceManagerBean mBean;
  /**
   * One timer per direction; both are created in initData and must exist before any device_control
   * reply is handled.
   */
  private CurtainTimer mOpenCurationTimer;
  private CurtainTimer mCloseCurationTimer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_curtain_control);
    mServerIp = getIntent().getStringExtra("serverIp");
    mServerMac = getIntent().getStringExtra("serverMac");
    mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");
    initView();
    initData();
  }

  private void initView() {
    mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
    mIvAnimation = (ImageView) findViewById(R.id.iv_animation);
    mTvOpen = (TextView) findViewById(R.id.tv_open);
    mTvStop = (TextView) findViewById(R.id.tv_stop);
    mTvClose = (TextView) findViewById(R.id.tv_close);
    // Picks the starting frame from the stored power state: frame 1 for open, 4 for stop, 7 for
    // close; any other value keeps the layout's default image.
    switch (mBean.getDev_state().getPower()) {
    case "open":
      mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_01));
      break;
    case "stop":
      mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_04));
      break;
    case "close":
      mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_07));
      break;
    }
    mTvOpen.setOnClickListener(this);
    mTvStop.setOnClickListener(this);
    mTvClose.setOnClickListener(this);
  }

  private void initData() {
    mOpenCurationTimer = new CurtainTimer("open");
    mCloseCurationTimer = new CurtainTimer("close");
    // Registration comes before the credential request so the gateway_manager reply is received by
    // this activity.
    ATGatewaySDK.getInstance().addHttpCallbackListener(this);
    ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
  }

  @Override
  protected void onDestroy() {
    ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
    super.onDestroy();
  }

  @Override public void atSmarthomeBackCall(JSONObject jsonObject) {
    Log.e("devlog", "curtain msg_type = " + jsonObject.optString("msg_type"));
    // Any incoming message closes the loading dialog, not only the control reply it was shown for.
    dismissDialog("加载中");
    switch (jsonObject.optString("msg_type")) {
    case "gateway_manager":
      mToken = jsonObject.optString("token");
      mDynamicKey = jsonObject.optString("dynamic_key");
      afterHasTokenKey();
      break;
    case "device_control":
      // The stored state changes only on the gateway's success reply; a failure is only shown.
      // The opposite timer is stopped first so only one animation runs at a time.
      if ("faild".equals(jsonObject.optString("result"))) {
        showToast("控制失败（" + jsonObject.optString("reason") + "）");
        break;
      }
      switch (jsonObject.optString("func_command")) {
      case "open":
        mBean.getDev_state().setPower("open");
        mCloseCurationTimer.close();
        mOpenCurationTimer.open();
        break;
      case "stop":
        mBean.getDev_state().setPower("stop");
        mCloseCurationTimer.close();
        mOpenCurationTimer.close();
        break;
      case "close":
        mBean.getDev_state().setPower("close");
        mCloseCurationTimer.open();
        mOpenCurationTimer.close();
        break;

      }
      break;
    }
    switch (jsonObject.optString("cmd")) {
    case "get_dynamic_passwd":
      mDynamicKey = jsonObject.optString("dynamic_passwd");
      if (!TextUtils.isEmpty(mToken)) {
        ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
      }
      break;
    case "login_nopasswd":
      mToken = jsonObject.optString("token");
      if (!TextUtils.isEmpty(mDynamicKey)) {
        ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
      }
      break;
    case "set_dev_id":
      afterHasTokenKey();
      break;
    case "send_msg":
      break;
    }
  }

  /**
   * Only hands the credentials to the SDK for ZigBee calls; unlike the collection screen, nothing
   * is queried here.
   */
  public void afterHasTokenKey() {
    ATGatewaySDK.getInstance().setZigBeeToken(mToken);
    ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
  }

  /**
   * Every command is sent with the fixed value {"value":0}. A request goes out only when the
   * command differs from the stored power, so tapping open while the state is already "open" does
   * nothing.
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    String funcCommand = null;
    JSONObject funcValue = new JSONObject();
    try {
      funcValue.put("value", 0);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (id == R.id.tv_open) {
      funcCommand = "open";
    } else if (id == R.id.tv_stop) {
      funcCommand = "stop";
    } else if (id == R.id.tv_close) {
      funcCommand = "close";
    }
    if (!mBean.getDev_state().getPower().equals(funcCommand)) {
      // The dialog stays up until the next gateway callback dismisses it.
      showLoadingDialogNotDismiss("加载中");
      ATGatewaySDK.getInstance()
          .controlDeviceWithRoom(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(),
              mBean.getRoom_name(), funcCommand, funcValue);
    }
  }

  /**
   * Steps the curtain animation frame by frame; "open" counts down, "close" counts up.
   */
  class CurtainTimer extends CountDownTimer {

    /**
     * Frame index: the open timer starts at 8 and counts down, the close timer starts at 0 and
     * counts up.
     */
    private int mTime;
    private final String mType;

    private CurtainTimer(String type) {
      // Runs 4000 ms with a tick every 500 ms, so one run steps through the frames one per tick.
      super(8 * 500, 500);
      mType = type;
    }

    @Override public void onTick(long millisUntilFinished) {
      switch (mType) {
      case "open":
        mTime--;
        break;
      case "close":
        mTime++;
        break;
      }
      // Only values 1 to 7 change the image; for open the first tick turns 8 into 7 and later
      // ticks walk down to frame 1, while close walks 1 up to 7. Any other value leaves the last
      // frame showing.
      switch (mTime) {
      case 1:
        mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_01));
        break;
      case 2:
        mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_02));
        break;
      case 3:
        mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_03));
        break;
      case 4:
        mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_04));
        break;
      case 5:
        mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_05));
        break;
      case 6:
        mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_06));
        break;
      case 7:
        mIvAnimation.setImageDrawable(getResources().getDrawable(R.drawable.cartoon_cuntain_07));
        break;
      }
    }

    /**
     * Nothing is reset on finish, so the image stays on the last frame reached.
     */
    @Override public void onFinish() {
    }

    /**
     * Resets the index to the start for this direction, then cancel followed by start restarts a
     * countdown that may already be running.
     */
    public void open() {
      switch (mType) {
      case "open":
        mTime = 8;
        break;
      case "close":
        mTime = 0;
        break;
      }
      cancel();
      start();
    }

    /**
     * Resets the index and stops the countdown, leaving the image on whatever frame it showed
     * last.
     */
    public void close() {
      switch (mType) {
      case "open":
        mTime = 8;
        break;
      case "close":
        mTime = 0;
        break;
      }
      cancel();
    }
  }
}
