/*
 * Shows a camera's live view beside a three-by-three grid of motion-detection cells that the user
 * toggles, then sends the edited grid to the camera. onCreate parses the cell flags from the
 * launching intent and builds the grid, then registers for SDK replies. It either starts the
 * remote-play services with the user's account or takes a LAN IP address, and then attaches the
 * video fragment in initData. The "完成" button shows a loading dialog and calls setDetectAlarm.
 * onReceivedData dismisses that dialog and shows a toast when the camera confirms the change.
 * onDestroy unregisters both callbacks.
 */
package com.telririo.ipcam.activity.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.telririo.ipcam.IpcamRemoteFragment;
import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.utils.SPUtils;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.IpCameraFragment;
import com.telririo.ipcamlibrary.listener.CameraGlSurfaceViewListener;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.server.AtSmarthomeInterface;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;
import com.telririo.ipcamlibrary.server.SocketServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectAreaActivity extends ATActivityBase implements DataCallbackListener, IDataUpCallBack, CameraGlSurfaceViewListener {

    private IpCameraFragment mIpCameraFragment;
    private String mFirmwarePassword;
    private String mIpAddress;
    private String mUuid;
    /**
     * Per-cell flags in grid order, indices 0 to 8: 1 marks a watched cell and 0 an unwatched one.
     * The tile listeners edit this array in place, and the button sends it as it stands.
     */
    private JSONArray alarmArea;
    private String userAccount;
    private String userPassword;
    /**
     * Stays null unless the intent carries an "action" extra, and only "remoteplay" changes the
     * connection path.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delect_area);

        try {
            // A JSONException here skips initView, so neither the grid nor the title bar button is
            // set up.
            alarmArea = new JSONArray(getIntent().getStringExtra("alarmArea"));
            Log.e("stone","DetectAreaActivity alarmArea = "+alarmArea.toString());
            Log.e("stone","alarmArea 0 = "+alarmArea.getInt(0));
            initView();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        mUuid = getIntent().getStringExtra("deviceuuid");
        // Read through SPUtils under "firmware_password" with a fallback, then paired with the
        // device uuid for the SDK login.
        mFirmwarePassword = (String) SPUtils.get(this, "firmware_password", "12345678");
        ATCameraSDK.getInstance().initAccountPassword(mUuid, mFirmwarePassword);
        // Registering both listeners before any request is sent means the reply to the button's
        // setDetectAlarm call reaches onReceivedData.
        ATCameraSDK.getInstance().addDataCallbackListener(this);
        AtSmarthomeInterface.setDataUpCallBack(this);

        if (getIntent().hasExtra("action")){
            action = getIntent().getStringExtra("action");
        }
        // The null and empty checks add nothing beyond equals("remoteplay"). Only that value takes
        // the remote path, and any other value falls through to the LAN branch.
        if (action!=null&&!action.equals("")&&action.equals("remoteplay")){
            userAccount = getIntent().getStringExtra("useraccount");
            Log.e("stone","userAccount = "+userAccount);
            userPassword = getIntent().getStringExtra("userpassword");
            AtSmarthomeInterface.setAccoutPassword(userAccount,userPassword);
            // Remote play starts the local SocketServer service and the SDK's own service with the
            // same account. mIpAddress stays null, so initData skips setIpAddress.
            Intent ai = new Intent(getApplicationContext(), SocketServer.class);
            startService(ai);
            ATCameraSDK.getInstance().startService(this,userAccount,userPassword);
        }else {
            mIpAddress = getIntent().getStringExtra("deviceip");
            Log.e("stone","onCreate action mIpAddress = "+mIpAddress);
        }


        // Runs last so that mIpAddress is already set, or left null, before initData decides
        // whether to pass it to the SDK.
        initData();
    }

    /**
     * Throws if alarmArea has fewer than nine entries, or a non-numeric entry, at the index being
     * read. Tiles after that index then get neither their initial highlight nor a click listener.
     */
    public void initView() throws JSONException {
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.titlebar);
        titleBar.setRightButtonText("完成");
        titleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                showLoadingDialog("请等待");
                // Sends the start, end and status strings unchanged from the launching intent,
                // together with the current alarmArea, so only the cell flags can change on this
                // screen. The dialog shown above is closed by onReceivedData.
                ATCameraSDK.getInstance().setDetectAlarm(getIntent().getStringExtra("alarmStart"),getIntent().getStringExtra("alarmEnd"),getIntent().getStringExtra("alarmStatus"),alarmArea);
            }
        });
        final ImageView ivImage1 = (ImageView) findViewById(R.id.iv_image1);
        final ImageView ivImage2 = (ImageView) findViewById(R.id.iv_image2);
        final ImageView ivImage3 = (ImageView) findViewById(R.id.iv_image3);
        final ImageView ivImage4 = (ImageView) findViewById(R.id.iv_image4);
        final ImageView ivImage5 = (ImageView) findViewById(R.id.iv_image5);
        final ImageView ivImage6 = (ImageView) findViewById(R.id.iv_image6);
        final ImageView ivImage7 = (ImageView) findViewById(R.id.iv_image7);
        final ImageView ivImage8 = (ImageView) findViewById(R.id.iv_image8);
        final ImageView ivImage9 = (ImageView) findViewById(R.id.iv_image9);

        // Only a value of exactly 1 highlights a tile at start. For example, [0,1,0,0,0,0,0,0,1]
        // paints tiles 2 and 9 orange.
        if (alarmArea.getInt(0)==1){
            ivImage1.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }
        if (alarmArea.getInt(1)==1){
            ivImage2.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }
        if (alarmArea.getInt(2)==1){
            ivImage3.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }
        if (alarmArea.getInt(3)==1){
            ivImage4.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }
        if (alarmArea.getInt(4)==1){
            ivImage5.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }
        if (alarmArea.getInt(5)==1){
            ivImage6.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }
        if (alarmArea.getInt(6)==1){
            ivImage7.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }
        if (alarmArea.getInt(7)==1){
            ivImage8.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }
        if (alarmArea.getInt(8)==1){
            ivImage9.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
        }

        // Each tile toggles its own index. A 0 becomes 1 and shows the orange line. Any other
        // value becomes 0 and clears the image, so tapping tile 2 in the example above writes 0 at
        // index 1.
        ivImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(0)==0){
                        alarmArea.put(0,1);
                        ivImage1.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(0,0);
                        ivImage1.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(1)==0){
                        alarmArea.put(1,1);
                        ivImage2.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(1,0);
                        ivImage2.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(2)==0){
                        alarmArea.put(2,1);
                        ivImage3.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(2,0);
                        ivImage3.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(3)==0){
                        alarmArea.put(3,1);
                        ivImage4.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(3,0);
                        ivImage4.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(4)==0){
                        alarmArea.put(4,1);
                        ivImage5.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(4,0);
                        ivImage5.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(5)==0){
                        alarmArea.put(5,1);
                        ivImage6.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(5,0);
                        ivImage6.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(6)==0){
                        alarmArea.put(6,1);
                        ivImage7.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(6,0);
                        ivImage7.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivImage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(7)==0){
                        alarmArea.put(7,1);
                        ivImage8.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(7,0);
                        ivImage8.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivImage9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (alarmArea.getInt(8)==0){
                        alarmArea.put(8,1);
                        ivImage9.setImageDrawable(getResources().getDrawable(R.drawable.icn_line_orange));
                    }else{
                        alarmArea.put(8,0);
                        ivImage9.setImageDrawable(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty or null address leaves the SDK's address unchanged, which is the case on the
     * remote-play path.
     */
    public void initData() {
        if (!TextUtils.isEmpty(mIpAddress)) {
            ATCameraSDK.getInstance().setIpAddress(mIpAddress);
        }

        // The fragment reports surface events back to this activity and fills R.id.container,
        // replacing any fragment already there.
        IpcamRemoteFragment ipcamRemoteFragment = IpcamRemoteFragment.getInstance();
        ipcamRemoteFragment.setCameraGlSurfaceViewListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ipcamRemoteFragment).commit();
        mIpCameraFragment = ipcamRemoteFragment;

    }

    @Override
    protected void onDestroy() {
        ATCameraSDK.getInstance().removeDataCallbackListener(this);
        // Clearing the static callback keeps AtSmarthomeInterface from delivering to this activity
        // after it is destroyed.
        AtSmarthomeInterface.setDataUpCallBack(null);
        super.onDestroy();
    }

    @Override
    public void onReceivedData(String json) {
        Log.e("stone","DetectAreaActivity onReceivedData = "+json);
        dismissDialog("请等待");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string for a missing key, so replies without "monitor" or
            // "result" pass quietly with no toast. Only a payload that is not valid JSON reaches
            // the catch.
            if ("set_detect_alarm".equals(jsonObject.optString("monitor")) && "success".equals(jsonObject.optString("result"))) {
                showToast("修改成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void atSmarthomeBackCall(JSONObject jsonObject) {
        Log.e("stone","DetectAreaActivity atSmarthomeBackCall = "+jsonObject);
    }

    @Override
    public void onGlSurfaceViewReady(SurfaceView glSurfaceView, int videoWith, int videoHeight) {
        Log.e("stone","DetectAreaActivity onGlSurfaceViewReady");
    }

    @Override
    public void onGlSurfaceViewClick(SurfaceView glSurfaceView) {
        Log.e("stone","DetectAreaActivity onGlSurfaceViewClick");
    }

}
