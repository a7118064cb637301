/*
 * Edits a camera's wired network settings: the DHCP switch and the IP address, subnet mask,
 * gateway and DNS fields. Intent extras fill the form. setState keeps the manual fields disabled
 * whenever DHCP is on. The "完成" button sends everything through configureEthernet. The reply
 * tagged "eth0_config" gives a success or failure toast.
 */
package com.telririo.ipcam.activity.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InputEthernetActivity extends ATActivityBase implements DataCallbackListener {

    private LinearLayout mLlDhcp;
    private RadioButton mRbDhcp;
    private EditText mEtIpAddress;
    private EditText mEtSubnetMask;
    private EditText mEtGatewayAddress;
    private EditText mEtDns;
    private MyTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_ethernet);
        // initView must run before initData, since initData writes into the views it looks up.
        initView();
        initData();
        ATCameraSDK.getInstance().addDataCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        ATCameraSDK.getInstance().removeDataCallbackListener(this);
        super.onDestroy();
    }

    private void initData() {
        String ethDhcp = getIntent().getStringExtra("ethDhcp");
        String ethIp = getIntent().getStringExtra("ethIp");
        String ethNetmask = getIntent().getStringExtra("ethNetmask");
        String ethGateway = getIntent().getStringExtra("ethGateway");
        String dns = getIntent().getStringExtra("dns");

        // Only the exact string "on" turns DHCP on. Null or any other value leaves it off with the
        // manual fields editable.
        mRbDhcp.setChecked("on".equals(ethDhcp));
        setState("on".equals(ethDhcp));

        mEtIpAddress.setText(ethIp);
        mEtSubnetMask.setText(ethNetmask);
        mEtGatewayAddress.setText(ethGateway);
        mEtDns.setText(dns);

    }

    private void initView() {
        mLlDhcp = (LinearLayout) findViewById(R.id.ll_dhcp);
        mRbDhcp = (RadioButton) findViewById(R.id.rb_dhcp);
        mEtIpAddress = (EditText) findViewById(R.id.et_ip_address);
        mEtSubnetMask = (EditText) findViewById(R.id.et_subnet_mask);
        mEtGatewayAddress = (EditText) findViewById(R.id.et_gateway_address);
        mEtDns = (EditText) findViewById(R.id.et_dns);

        mTitleBar = (MyTitleBar) findViewById(R.id.titlebar);
        mTitleBar.setRightButtonText("完成");
        mTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
                showLoadingDialog("请等待");
                // The SDK takes DNS before gateway, so the argument order here differs from the
                // form's field order.
                ATCameraSDK.getInstance().configureEthernet(mRbDhcp.isChecked() ? "on" : "off",
                        mEtIpAddress.getText().toString(),
                        mEtSubnetMask.getText().toString(),
                        mEtDns.getText().toString(),
                        mEtGatewayAddress.getText().toString());
            }
        });

        // Tapping the row flips the radio button through setState, so the checked state and the
        // enabled fields stay in step.
        mLlDhcp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(!mRbDhcp.isChecked());
            }
        });

    }

    /**
     * Checks the DHCP button and disables the four address fields when true. When false, it
     * unchecks the button and re-enables the fields.
     */
    private void setState(boolean isOpen) {
        mRbDhcp.setChecked(isOpen);
        mEtIpAddress.setEnabled(!isOpen);
        mEtSubnetMask.setEnabled(!isOpen);
        mEtGatewayAddress.setEnabled(!isOpen);
        mEtDns.setEnabled(!isOpen);
    }


    @Override
    public void onReceivedData(String json) {
        Log.e("stone","InputEthernetActivity = "+json);
        // Dismissed for any reply before parsing, so a malformed message still closes the dialog.
        dismissDialog("请等待");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "monitor" or "result" is missing. Such replies land in the
            // catch and show no toast.
            if ("eth0_config".equals(jsonObject.getString("monitor"))) {
                if ("success".equals(jsonObject.getString("result"))) {
                    showToast("修改成功");
                } else {
                    showToast("修改失败");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
