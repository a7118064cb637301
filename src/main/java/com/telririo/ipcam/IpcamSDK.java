/*
 * Bridges a hybrid web view to the native camera and ZigBee gateway screens. Each jsmethod_ entry
 * point parses the JSON string under its context's msg parameter, copies credentials and device
 * fields into Intent extras, launches the matching activity for a result and remembers the calling
 * context. onActivityResult takes the returned result JSON, adds a bindresult field set to 1 and
 * hands it to the remembered context as success. Because only one context is stored, only the most
 * recent launch is answered.
 */
package com.telririo.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.telririo.ipcam.activity.camera.ListViewCameraMainActivity;
import com.telririo.ipcam.activity.camera.ListViewFindCameraActivity;
import com.telririo.ipcam.activity.gateway.ListFindZigBeeGatewayActivity;
import com.telririo.ipcam.activity.gateway.SmartControlActivity;
import com.telririo.ipcam.utils.SPUtils;
import com.telririo.ipcamlibrary.server.AtSmarthomeInterface;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpcamSDK extends UZModule {

    /**
     * The same request code is used for all four launches, so the result handler treats every
     * returning screen alike.
     */
    private  static  final int BINDINGREQUEST = 1;

    /**
     * Overwritten by each successful launch and read in onActivityResult; a JSON parse failure
     * leaves the previous context in place.
     */
    private UZModuleContext mModuleContext;

    public IpcamSDK(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_showSerachCamActivity(UZModuleContext moduleContext) {
        Log.e("zigbee","search camera request");
        String json = moduleContext.optString("msg");
        Log.e("stone", "json find length = " + json.length());
        try {
            Log.e("stone","search-1");
            JSONObject obj = new JSONObject(json);
            String username = "";
            String psw = "";
            // Missing keys keep the empty-string defaults.
            if(obj.has("username")){
                username = obj.getString("username");
            }
            if(obj.has("password")){
                psw = obj.getString("password");
            }
            String e_password = "";
            if(obj.has("e_password")){
                e_password = obj.getString("e_password");
            }
            Log.e("stone","username = "+username);
            Intent intent = new Intent(getContext(), ListViewFindCameraActivity.class);
            // The e_password value is stored through SPUtils under firmware_password rather than
            // passed as an extra.
            SPUtils.put(getContext(),"firmware_password",e_password);
            intent.putExtra("account",username);
            intent.putExtra("password",psw);
            // The credentials also go to AtSmarthomeInterface before the screen starts.
            AtSmarthomeInterface.setAccoutPassword(username,psw);
            startActivityForResult(intent,BINDINGREQUEST);
            mModuleContext = moduleContext;
            Log.e("stone","find context = "+mModuleContext);
        } catch (JSONException e) {
            Log.e("stone","search-5");
            e.printStackTrace();
        }
    }

    public void jsmethod_showRemoteCamActivity(UZModuleContext moduleContext) {
        Log.e("zigbee","search ZigBee json = "+moduleContext.optString("msg"));
        String json = moduleContext.optString("msg");
        Log.e("stone", "json cam = " + json);
        try {
            // The message must be a JSON array, and only its first object is read; an empty array
            // throws inside the try, so nothing is launched.
            JSONArray array = new JSONArray(json);
            JSONObject obj = array.getJSONObject(0);
            String  username = "";
            String  password = "";
            String uuid = "";
            String  e_password = "";
            if(obj.has("username")){
                username = obj.getString("username");
            }
            if(obj.has("password")){
                password = obj.getString("password");
            }
            if(obj.has("network")){
                uuid = obj.getString("network");
            }
            if(obj.has("e_password")){
                e_password = obj.getString("e_password");
            }
            Intent intent = new Intent(getContext(), ListViewCameraMainActivity.class);
            SPUtils.put(getContext(),"firmware_password",e_password);
            intent.putExtra("action","remoteplay");
            // too short to be a valid device id
            if (uuid.getBytes().length < 10) {
                uuid = "";
            }
            intent.putExtra("deviceuuid", uuid);
            intent.putExtra("useraccount", username);
            intent.putExtra("userpassword", password);
            AtSmarthomeInterface.setAccoutPassword(username,password);
            startActivityForResult(intent,BINDINGREQUEST);
            mModuleContext = moduleContext;
            Log.e("stone","show context = "+mModuleContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_showSearachZigBeeGateway(UZModuleContext moduleContext){
        Log.e("zigbee","search ZigBee json = "+moduleContext.optString("msg"));
        String  json = moduleContext.optString("msg");
        try {
            JSONObject   obj = new JSONObject(json);
            // optString returns an empty string for absent keys, so missing fields arrive as empty
            // extras.
            String   username = obj.optString("username");
            String    userId = obj.optString("uid");
            String   password = obj.optString("password");
            Intent intent = new Intent(getContext(),ListFindZigBeeGatewayActivity.class);
            intent.putExtra("useraccount", username);
            intent.putExtra("userid", userId);
            intent.putExtra("userpassword", password);
            // Here the context is stored before the launch, whereas the camera methods store it
            // after startActivityForResult.
            mModuleContext = moduleContext;
            startActivityForResult(intent,BINDINGREQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_showZigBeeGateway(UZModuleContext moduleContext){

        Log.e("zigbee","search ZigBee json = "+moduleContext.optString("msg"));
        String  json = moduleContext.optString("msg");
        try {
            JSONObject   obj = new JSONObject(json);
            String   username = obj.optString("username");
            String    userId = obj.optString("uid");
            String   password = obj.optString("password");
            String  serverMac = obj.optString("server_mac");
            String  deviceName = obj.optString("device_name");
            Intent intent = new Intent(getContext(),SmartControlActivity.class);
            intent.putExtra("serverMac",serverMac);
            intent.putExtra("deviceName",deviceName);
            intent.putExtra("userid",userId);
            intent.putExtra("useraccount",username);
            intent.putExtra("userpassword",password);
            mModuleContext = moduleContext;
            startActivityForResult(intent,BINDINGREQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("stone", "result context = " + mModuleContext);
        // Cancelled or mismatched results are ignored, and the stored context then gets no answer.
        if (resultCode == Activity.RESULT_OK && requestCode == BINDINGREQUEST) {
            String json = data.getStringExtra("result");
            Log.e("return", "return = " + json);
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
                // bindresult 1 is added to whatever JSON the screen returned, so the web side sees
                // it on every successful result.
                obj.put("bindresult", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("stone", "result JS = " + obj);
            mModuleContext.success(obj, true);
        }
    }
}
