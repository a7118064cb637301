/*
 * Receives callbacks from the WeChat open SDK and passes each response on as a broadcast. onCreate
 * builds the IWXAPI from the app id that Util reads from the context, then hands it the launching
 * intent. onNewIntent does the same for intents that reach an existing instance. The SDK then
 * calls onResp, which copies the error code, type and message into extras and adds the auth code
 * or the mini-program extMsg by response type. It then broadcasts the result and finishes.
 */
package com.melbelia.zhangyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String APP_ID = Util.getAppId(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this newer intent rather than the one the
		// activity was created with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("type", resp.getType());
		intent.putExtra("msg", resp.errStr);
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
			String code = ((SendAuth.Resp) resp).code;
			intent.putExtra("code", code);
		}else if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
			String extraData =launchMiniProResp.extMsg;
			intent.putExtra("extMsg", extraData);
		}
		// Broadcast the response to the package's ".weixinshare" receiver
		intent.setAction(getPackageName()+".weixinshare");
		// Limiting the broadcast to the app's own package keeps the auth code within this app's
		// receivers.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Log.v(TAG,"发送成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.v(TAG,"发送取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.v(TAG,"发送被拒绝");
				break;
			default:
				Log.v(TAG,"发送返回");
				break;
		}
		finish();
	}
}
