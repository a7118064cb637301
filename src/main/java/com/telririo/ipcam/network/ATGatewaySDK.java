/*
 * Singleton client for a smart-home gateway and an IP camera. It turns app calls into gateway
 * commands via GatewayCmdJson, wraps them in an envelope and sends each on its own worker thread,
 * either straight to the gateway on the LAN or through a public push-message server, as mIsLAN
 * selects. Every HTTP reply and every UDP reply is posted to MyHandler, which forwards it to the
 * registered listeners. UDP commands wait in a queue until SendThread sends them to the camera
 * address learned from a getconfig reply. The account, password, server MAC, token and key must be
 * set before the calls that read them.
 */
package com.telririo.ipcam.network;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telririo.ipcamlibrary.aes.AT_Aes;
import com.telririo.ipcamlibrary.aes.Base64Utils;
import com.telririo.ipcamlibrary.bean.CamConfig;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.server.HttpUtils2;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;
import com.telririo.ipcamlibrary.server.RSAUtil;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATGatewaySDK {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String keyWithPN = "YOUR_PN_KEY";
    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it, a second
     * thread could see a non-null reference to an instance whose constructor had not finished.
     */
    private static volatile ATGatewaySDK instance;
    /**
     * Message.what codes that tell UDP replies from HTTP replies. MyHandler switches on the
     * literals 0x1000 and 0x2000, so these values must stay equal to those cases.
     */
    private static final int UDP_COMMUNICATION = 0x1000;
    private static final int HTTP_COMMUNICATION = 0x2000;
    /**
     * Hand-off between sendUdpCommand callers and SendThread. It is unbounded, so add never blocks
     * and take waits until a command arrives.
     */
    private BlockingQueue<String> mSharedQueue = new LinkedBlockingQueue<>();
    /**
     * Listeners for UDP replies. As a Set it ignores a second add of the same listener, so each
     * listener is called at most once per message.
     */
    private Set<DataCallbackListener> dataCallbackListeners = new HashSet<>();
    /**
     * Listeners for HTTP replies, fed by dispatchHttpMessage with the parsed or unwrapped JSON
     * object.
     */
    private Set<IDataUpCallBack> mDataUpCallBacks = new HashSet<>();

    /**
     * Filled from a getconfig reply in processDataCallback; mIpAddress is its socket IP and is the
     * destination SendThread needs before it sends anything.
     */
    private CamConfig mCamConfig;
    private String mIpAddress;
    /**
     * Poll state read by doSearchZigBeeMsg on every cycle: the server id comes from
     * startSearchZigBeeMsg, and the token and key come from setZigBeeToken and setZigBeeKey.
     */
    private String mServerId;
    private String mToken;
    private String mKey;
    private Gson mGson;
    /**
     * Read at call time by nearly every command builder, so setAccountAndPassword must run before
     * any command; otherwise null goes into GatewayCmdJson.
     */
    private String mUserAccount;
    private String mUserPassword;

    /**
     * Used as to_username in every public-network envelope built by setJsonWithPN, so it addresses
     * the gateway through the push server.
     */
    private String mServerMac;


    /**
     * 下面是Udp异步线程池变量
     */
    private GatewayUdpThread mGatewayUdpThread;
    /**
     * Loop condition of SendThread. It is only checked between commands, so clearing it does not
     * wake a thread already blocked in take.
     */
    private boolean mIsRunning;
    /**
     * Chooses the route for each command at the moment it is called. A running poll chain also
     * rereads it on every cycle.
     */
    private boolean mIsLAN = false;
    private Timer mTimer;
    private MyHandler mHandler;
    private ScheduledExecutorService mScheduledExecutorService;
    private SendThread mSendThread;
    private boolean mIsSending = false;
    /**
     * volatile because the poll worker threads read it while the caller's thread writes it in
     * start/endSearchZigBeeMsg.
     */
    private volatile boolean mIsPolling = false;

    public String getUserAccount() {
        return mUserAccount;
    }

    /**
     * Only affects requests built after this call. Requests already running on worker threads keep
     * the route they chose.
     */
    public void setNetworkType(boolean isLan) {
        Log.e("network", "已设置为" + (isLan ? "内网" : "公网") + "接发数据");
        mIsLAN = isLan;
    }

    /**
     * The instance is created on the first call. Because the constructor builds a Handler with no
     * Looper argument, that first call must come from a thread that has a Looper (for example the
     * main thread), and every reply will be handled on that thread.
     */
    public static ATGatewaySDK getInstance() {
        if (instance == null) {
            synchronized (ATGatewaySDK.class) {
                if (instance == null) {
                    instance = new ATGatewaySDK();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to get the object; init runs exactly once per
     * instance.
     */
    private ATGatewaySDK() {
        init();
    }

    private void init() {
        mGson = new Gson();
        // Created before the UDP thread, because that thread is handed this handler to post
        // replies. Handler() binds to the calling thread's Looper and throws if that thread has
        // none.
        mHandler = new MyHandler();
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Given UDP_COMMUNICATION as its message code. MyHandler's 0x1000 case casts obj to
        // JSONObject, so replies posted under that code must carry a JSONObject.
        mGatewayUdpThread = new GatewayUdpThread(mHandler,UDP_COMMUNICATION);
        mGatewayUdpThread.start();
        mSendThread = new SendThread();
        // Set before start() so the new thread is guaranteed to see true when it first tests its
        // loop condition.
        mIsRunning = true;
        mSendThread.start();
    }

    /**
     * Stored as is and read by later command builders; loginWithPN and getGatewayManager also send
     * the password.
     */
    public void setAccountAndPassword (String account,String password){
        mUserAccount = account;
        mUserPassword = password;
    }

    /**
     * Must be set before any public-network command, since each one reads it as the envelope's
     * recipient.
     */
    public void setServerMac(String serverMac){
        mServerMac = serverMac;
    }

    /**
     * Returns at once. SendThread encrypts and sends the command later, and drops it if no camera
     * address has arrived yet.
     */
    public void sendUdpCommand(String command) {
        mSharedQueue.add(command);
    }

    /**
     * Runs on the handler thread for each UDP reply. Only a getconfig reply from the camera
     * monitor updates mCamConfig and mIpAddress before being forwarded; every other reply is
     * forwarded unchanged as a string.
     */
    private void processDataCallback(JSONObject jsonObject) {
        Log.e("stone", "json object = " + jsonObject);
        try {
            // Empty defaults make the equals tests below fail quietly when a key is absent,
            // instead of throwing.
            String msg_type = "";
            String command = "";
            if (jsonObject.has("msg_type")){
                msg_type = jsonObject.getString("msg_type");
            }
            if (jsonObject.has("result")){
                jsonObject.getString("result");
            }
            if (jsonObject.has("monitor")){
                command = jsonObject.getString("monitor");
            }
            // Example: {"msg_type":"ipcam_monitor","monitor":"getconfig","uuid":"u1",...} takes
            // this branch, while the same object with "monitor":"other" goes straight to
            // dispatchMessage.
            if ("ipcam_monitor".equals(msg_type) && "getconfig".equals(command)) {
                String uuid = "";
                // uuid is taken from the top level if present, otherwise from the nested
                // ipcam_config object.
                if (jsonObject.has("uuid")){
                    uuid = jsonObject.getString("uuid");
                }else {
                    // getJSONObject throws JSONException when ipcam_config is missing too; the
                    // catch below then swallows it, so such a message is neither parsed nor
                    // dispatched.
                    uuid = jsonObject.getJSONObject("ipcam_config").getString("uuid");
                }
                if (uuid != null) {

                    // The whole reply is mapped by Gson onto CamConfig, and its socket IP becomes
                    // the UDP destination that unblocks sending in SendThread.
                    mCamConfig = mGson.fromJson(jsonObject.toString(), CamConfig.class);
                    mIpAddress = mCamConfig.getSocketIp();
                    // Dispatched after mIpAddress is set, so a listener that queues a UDP command
                    // in response already has a destination.
                    dispatchMessage(jsonObject.toString());
                }

                Log.e("stone", "mCamConfig uuid: " + uuid);
            } else {
                // Every non-getconfig message reaches listeners as its JSON text.
                dispatchMessage(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * 回调给所有数据监听者
     */
    public void dispatchMessage(String result) {
        // Calls each listener in HashSet order, which is not defined. A listener must not add or
        // remove listeners inside onReceivedData, because the for-each iterator would throw
        // ConcurrentModificationException.
        for (DataCallbackListener dataCallbackListener : dataCallbackListeners) {
            dataCallbackListener.onReceivedData(result);
        }
    }

    /**
     * Same contract as dispatchMessage, but for HTTP listeners, which receive the JSONObject
     * itself, already unwrapped from a push-server send_msg frame.
     */
    public void dispatchHttpMessage(JSONObject result) {
        for (IDataUpCallBack httpBack : mDataUpCallBacks) {
            httpBack.atSmarthomeBackCall(result);
        }
    }

    /**
     * Adding a listener that is already registered does nothing.
     */
    public void addDataCallbackListener(DataCallbackListener listener) {
        dataCallbackListeners.add(listener);
    }
    public void addHttpCallbackListener(IDataUpCallBack listener) {
        mDataUpCallBacks.add(listener);
    }
    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeHttpCallbackListener(IDataUpCallBack listener){
        mDataUpCallBacks.remove(listener);
    }
    public void removeDataCallbackListener(DataCallbackListener listener){
        dataCallbackListeners.remove(listener);
    }


    /**
     * Builds the "private" envelope by string concatenation:
     * {"app_id":APP_ID,"encrypt":"private","msg":ciphertext}, where the ciphertext comes from
     * AT_Aes.setEncodeWithZigBee. The values are inserted as they are, without JSON escaping.
     */
    private String setJsonWithPrivate(String userCommand) {
        Log.e("stone-http", "等待加密==========");
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"app_id\":\"");
        builder.append(APP_ID);
        builder.append("\",");
        builder.append("\"encrypt\":\"private\",");
        builder.append("\"msg\":\"");
        builder.append(AT_Aes.setEncodeWithZigBee(userCommand));
        builder.append("\"");
        builder.append("}");
        return builder.toString();
    }

    /**
     * Builds the "dynamic" envelope: it adds the caller's token and encrypts the command with the
     * caller's AES key through setEncodeByKey, giving
     * {"app_id":...,"encrypt":"dynamic","token":...,"msg":ciphertext}. LAN GET requests use it.
     */
    private String setJsonWithDynamic(String token, String userCommand, String key) {
        Log.e("stone-http", "等待加密==========");
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"app_id\":\"");
        builder.append(APP_ID);
        builder.append("\",");
        builder.append("\"encrypt\":\"dynamic\",");
        builder.append("\"token\":\"");
        builder.append(token);
        builder.append("\"");
        builder.append(",");
        builder.append("\"msg\":\"");
        builder.append(AT_Aes.setEncodeByKey(userCommand, key));
        builder.append("\"");
        builder.append("}");
        return builder.toString();
    }

    /**
     * Builds the push-server frame
     * {"cmd":"send_msg","token":...,"to_username":...,"subject":"control","msg":command}. The
     * command stays plaintext here; each caller then encrypts the whole frame with setEncodeByKey
     * before posting it.
     */
    private String setJsonWithPN(String username, String userCommand, String token) {
        Log.e("stone-http", "等待加密==========");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "send_msg");
            jsonObject.put("token", token);
            jsonObject.put("to_username", username);
            jsonObject.put("subject", "control");
            jsonObject.put("msg", userCommand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 在当前局域网类广播搜索服务器
     */
    public void UdpSearch() {
        // The search command carries only the account. It is encrypted with the keyless setEncode
        // and broadcast over UDP, and any reply comes back through the 0x1000 handler path.
        String jsonString = GatewayCmdJson.UdpSearch(mUserAccount).toString();
        mGatewayUdpThread.sendBroadcast(AT_Aes.setEncode(jsonString).getBytes());
    }

    /**
     * zigbeeTaken
     */
    public void setZigBeeToken(String token) {
        // Needed by the poll loop: doSearchZigBeeMsg does nothing while the token is empty.
        mToken = token;
    }

    /**
     * Needed by the poll loop as well. The key is also the AES key passed to the poll request.
     */
    public void setZigBeeKey(String key) {
        mKey = key;
    }

    /**
     * 监听智能网关所有的上传信息
     */
    public void startSearchZigBeeMsg(String serverId) {
        // Records the server and raises the flag before the first poll, so the poll's guard
        // passes. Each call starts its own chain, so calling it again while a chain runs adds a
        // second, parallel chain.
        mServerId = serverId;
        mIsPolling = true;
        doSearchZigBeeMsg();
    }

    private void doSearchZigBeeMsg() {
        // Polling stops when the flag is cleared or when the token or key is empty. An empty token
        // or key at start means no request is ever made and nothing retries later.
        if (!mIsPolling || TextUtils.isEmpty(mToken) || TextUtils.isEmpty(mKey)) return;
        sendGetHttp(mServerId, mToken, mKey);
    }

    /**
     * Clearing the flag lets the current cycle finish its request (and any 10-second wait); its
     * closing call to doSearchZigBeeMsg then returns without starting another.
     */
    public void endSearchZigBeeMsg(){
        mIsPolling = false;
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * One poll cycle on a new thread. The thread makes a blocking request, handles the result,
     * then starts the next cycle itself, so cycles run one after another, each on a fresh thread.
     */
    private void sendGetHttp(String serverId, String token, String key) {

        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                String sendBjData = "";
                // The LAN URL is built from the server id, APP_ID and the token passed in. The
                // public URL is built from mToken and "phone", and the field values are reread on
                // every cycle.
                if (mIsLAN) {
                    sendBjData = HttpUtils2.sendBackCallGet(HttpUrlUtil.getGetUrlWithLAN(serverId,
                            APP_ID, token), key);
                } else {

                    sendBjData = HttpUtils2.sendBackCallGetInPN(HttpUrlUtil.getGetUrlWithPN(mToken, "phone"), mKey);
                }
                Log.e("Socket", "sendBjData = " + sendBjData);
                // Three outcomes: an empty or null result waits 10 s before the next cycle; the
                // literal "timeout" starts the next cycle at once without dispatching; any other
                // text goes to the handler as an HTTP reply.
                if (TextUtils.isEmpty(sendBjData)) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (!"timeout".equals(sendBjData)) {
                    HttpSendToMain(sendBjData);
                }
                // Continues the chain by starting the next cycle's thread. The guard in
                // doSearchZigBeeMsg is the only thing that ends it.
                doSearchZigBeeMsg();
            }
        });
        task.start();
    }

    /**
     * 通过推送用户登录
     */
    public void registerWithPN(String key) {
        // The register command (account and password) is encrypted with the caller's key and
        // posted to the POST_MSG endpoint. The same key is passed on to the HTTP layer.
        String jSONString = GatewayCmdJson.registerWithPN(mUserAccount, mUserPassword).toString();
        Log.e("stone-http", "等待加密 register==========" + AT_Aes.setEncodeByKey(jSONString, key));
        sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(jSONString, key), HttpUrlUtil.PostType.POST_MSG, key);
    }

    /**
     * 开启推送 添加手机为好友
     */
    public void addFriendWithPN(String token, String key, String zigbeeName) {
        // The add-friend command carries the token, the gateway name and the account. Like
        // registration, it goes as a key-encrypted POST_MSG body, not inside a send_msg frame.
        String jSONString = GatewayCmdJson.addFriendWithPN(token, zigbeeName, mUserAccount).toString();
        Log.e("stone-http", "等待加密==========" + jSONString);
        sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(jSONString, key), HttpUrlUtil.PostType.POST_MSG, key);
    }

    /**
     * 设置WLAN或移动网络模块参数
     *
     * @param serverId 服务器Id
     * @param wifiName wifi名称
     * @param wifiPwd  wifi密码
     */
    public void setWiFiInfo(String serverId, String serverMac, String wifiName, String wifiPwd) {
        // Always takes the LAN private-envelope POST to the given server id, whatever mIsLAN says;
        // only wifiName and wifiPwd go into the command with the account.
        String jSONString = GatewayCmdJson.setWiFiInfo(mUserAccount, wifiName, wifiPwd).toString();
        String json = setJsonWithPrivate(jSONString);
        sendHttpRequestWithPost(serverId, json);
    }


    /**
     * 校验网关Web管理端密码是否正确
     *
     * @param serverId 服务器Id
     * @param passWord 密码
     */
    public void checkGatewayPassword(String serverId, String passWord) {
        // Like setWiFiInfo, this always uses the LAN private POST, so it needs no token or key.
        String jSONString = GatewayCmdJson.checkGatewayPassword(mUserAccount, passWord).toString();
        String json = setJsonWithPrivate(jSONString);
        sendHttpRequestWithPost(serverId, json);
    }

    /**
     * 修改网关Web管理端密码
     *
     * @param serverId    服务端Id
     * @param oldPassWord 旧密码
     * @param newPassWord 新密码
     */
    public void editGatewayPassword(String serverId, String token, String key,
                                    String oldPassWord, String newPassWord) {
        // LAN: dynamic envelope sent by GET to the gateway. Public: send_msg frame to mServerMac,
        // encrypted with the key, posted to POST_MSG. Most methods below share these two routes.
        String jSONString = GatewayCmdJson.editGatewayPassword(mUserAccount, oldPassWord, newPassWord).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, key);
            sendHttpRequestWithGet(serverId, token, json, key);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 查询模块参数
     */
    public void getModuleInfo(String serverId, String token, String key) {
        // Unlike the shared pattern, the LAN route here uses the private-envelope POST, so token
        // and key only matter on the public route.
        String jSONString = GatewayCmdJson.getModuleInfo(mUserAccount).toString();
        if (mIsLAN) {
            String json = setJsonWithPrivate(jSONString);
            sendHttpRequestWithPost(serverId, json);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 添加http第三方监控用户
     *
     * @param serverId 服务器Id
     * @param token    http访问令牌
     * @param key      AES加密key
     * @param username 要添加的账号
     */
    public void addFriend(String serverId, String token, String key, String username) {
        // Always sends the dynamic envelope by LAN GET, even when mIsLAN is false.
        String jSONString = GatewayCmdJson.addFriend(mUserAccount, username).toString();
        String json = setJsonWithDynamic(token, jSONString, key);
        sendHttpRequestWithGet(serverId, token, json, key);
    }

    /**
     * 查询网关下面的http第三方监控用户
     *
     * @param serverId 服务器Id
     * @param token    http访问令牌
     * @param key      AES加密key
     */
    public void queryFriend(String serverId, String token, String key) {
        // Shared two-route pattern: the command carries only the account, and the reply arrives
        // through dispatchHttpMessage.
        String jSONString = GatewayCmdJson.queryFriend(mUserAccount).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, key);
            sendHttpRequestWithGet(serverId, token, json, key);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 删除http第三方监控用户
     *
     * @param serverId 服务器Id
     * @param key      AES加密key
     */
    public void deleteFriend(String serverId, String token, String key, String deleteUserName) {
        // Shared two-route pattern. The user to remove goes inside the command, and the caller's
        // key encrypts on both routes.
        String jSONString = GatewayCmdJson.deleteFriend(mUserAccount, deleteUserName).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, key);
            sendHttpRequestWithGet(serverId, token, json, key);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 查询网关绑定信息及情景列表
     *
     * @param serverId 服务器Id
     * @param server   服务器mac地址
     */
    public void getBingdingAndSearchScene(String serverId, String server) {
        // Always the LAN private POST. The server argument is put into the command, while serverId
        // picks the URL.
        String jSONString = GatewayCmdJson.getSceneList(mUserAccount, server).toString();
        String json = setJsonWithPrivate(jSONString);
        sendHttpRequestWithPost(serverId, json);
    }

    /**
     * app端向网关请求管理信息，公网模式下先登录再获取动态密码
     *
     * @param serverId 服务器Id
     */
    public void getGatewayManager(String serverId) {
        // LAN: one private-envelope request carrying account, password and APP_ID. Public: two
        // separate requests, login and dynamic password, each on its own thread, so nothing fixes
        // the order in which they reach the server or their replies arrive.
        if (mIsLAN) {
            String jSONString = GatewayCmdJson.getGatewayManager(mUserAccount, mUserPassword, APP_ID).toString();
            String json = setJsonWithPrivate(jSONString);
            sendHttpRequestWithPost(serverId, json);
        } else {
            // 获取AccessToken
            loginWithPN();
            // 获取动态密码
            getDynamicPasswordWithPN();
        }
    }

    /**
     * 向公网登录
     */
    public void loginWithPN() {
        // The login JSON is RSA-encrypted with RSAUtil, Base64-encoded and posted to the
        // SECURE_PORT endpoint. No AES key is involved, hence the null key.
        String jSONString = GatewayCmdJson.loginWithPN(mUserAccount, mUserPassword).toString();
        sendHttpRequestWithPostInPN(Base64Utils.encode(RSAUtil.encryptData(jSONString.getBytes())), HttpUrlUtil.PostType.SECURE_PORT, null);
    }

    /**
     * 获取动态密码
     */
    public void getDynamicPasswordWithPN() {
        // The only input is the current epoch time in milliseconds as a decimal string, for
        // example "1700000000000". It goes the same RSA/Base64/SECURE_PORT way as login.
        String jSONString = GatewayCmdJson.getDynamicPasswordWithPN(String.valueOf(System.currentTimeMillis())).toString();
        Log.e("stone-http", "等待加密==========" + jSONString);
        sendHttpRequestWithPostInPN(Base64Utils.encode(RSAUtil.encryptData(jSONString.getBytes())), HttpUrlUtil.PostType.SECURE_PORT, null);
    }

    /**
     * 推送登陆前设置开发者Id
     *
     * @param token http访问令牌
     * @param key   AES加密key
     */
    public void prepareToLogin(String token, String key) {
        // Builds {"token":...,"vid":"0000","pid":"0000","cmd":"set_dev_id"} by hand, then encrypts
        // it with the key and posts it to POST_MSG like the other push-server messages.
        StringBuilder jsonString = new StringBuilder();
        jsonString.append("{");
        jsonString.append("\"token\":");
        jsonString.append("\"");
        jsonString.append(token);
        jsonString.append("\",");
        jsonString.append("\"vid\":");
        jsonString.append("\"");
        jsonString.append("0000");
        jsonString.append("\",");
        jsonString.append("\"pid\":");
        jsonString.append("\"");
        jsonString.append("0000");
        jsonString.append("\",");
        jsonString.append("\"cmd\":");
        jsonString.append("\"set_dev_id\"");
        jsonString.append("}");
        Log.e("stone-http", "等待加密==========" + jsonString);
        sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(jsonString.toString(), key), HttpUrlUtil.PostType.POST_MSG, key);
    }

    /**
     * 同步网关时间
     *
     * @param serverId 服务器Id
     * @param token    http访问令牌
     */
    public void syncGatewaayTime(String serverId, String token, String key, String times) {
        // Shared two-route pattern. times is passed through as given inside the command.
        String jSONString = GatewayCmdJson.syncGatewaayTime(mUserAccount, times).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, key);
            sendHttpRequestWithGet(serverId, token, json, key);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 允许或禁止第三方设备联网
     *
     * @param serverId         服务器Id
     * @param allowScanNetwork 是否允许扫描网络
     * @param token            http访问令牌
     */
    public void deviceAllowNetwork(String serverId, String token, String key, String allowScanNetwork) {
        // Shared two-route pattern. allowScanNetwork is a string and goes into the command
        // unchanged.
        String jSONString = GatewayCmdJson.deviceAllowNetwork(mUserAccount, allowScanNetwork).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, key);
            sendHttpRequestWithGet(serverId, token, json, key);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 查询网关下的设备管理信息
     *
     * @param serverId 服务器Id
     * @param token    http访问令牌
     */
    public void getDeviceManager(String serverId, String token, String key) {
        // Shared two-route pattern, with only the account in the command.
        String jSONString = GatewayCmdJson.getDeviceManager(mUserAccount).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, key);
            sendHttpRequestWithGet(serverId, token, json, key);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 获取多控设备
     *
     * @param serverId 服务器Id
     * @param token    http访问令牌
     * @param uuid     AES加密key
     */
    public void getMoreControlDevice(String serverId, String token, String uuid) {
        // Always the LAN dynamic GET. The argument named uuid is the AES key, both for the
        // envelope and for the HTTP layer.
        String jSONString = GatewayCmdJson.getMoreControlDevice(mUserAccount).toString();
        String json = setJsonWithDynamic(token, jSONString, uuid);
        sendHttpRequestWithGet(serverId, token, json, uuid);
    }

    /**
     * 查询房间管理信息
     *
     * @param serverId 服务器Id
     * @param token    http访问令牌
     */
    public void getRoomManager(String serverId, String token, String key) {
        // Shared two-route pattern, with only the account in the command.
        String jSONString = GatewayCmdJson.getRoomManager(mUserAccount).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, key);
            sendHttpRequestWithGet(serverId, token, json, key);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 添加情景管理
     *
     * @param serverId      服务器Id
     * @param token         http访问令牌
     * @param uuid          AES加密key
     * @param sceneName     情景文件组名称
     * @param sceneImage    情景文件组图片编号
     * @param sceneTimels   情景执行间隔
     * @param sceneSinglels 情景文件组信息
     */
    public void addSceneManager(String serverId, String token, String uuid, String sceneName, String sceneImage, int sceneTimels, JSONArray sceneSinglels) {
        // Shared two-route pattern. uuid serves as the AES key on both routes, and the JSONArray
        // of steps is handed to GatewayCmdJson as is.
        String jSONString = GatewayCmdJson.addSceneManager(mUserAccount, sceneName, sceneImage, sceneTimels, sceneSinglels).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, uuid);
            sendHttpRequestWithGet(serverId, token, json, uuid);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, uuid), HttpUrlUtil.PostType.POST_MSG, uuid);
        }
    }

    /**
     * 修改情景管理
     *
     * @param serverId      服务器Id
     * @param token         http访问令牌
     * @param uuid          AES加密key
     * @param sceneName     情景文件组名称
     * @param newScene      原情景文件组名称
     * @param sceneImage    情景文件组图片编号
     * @param sceneTimels   情景执行间隔
     * @param sceneSinglels 情景文件组信息
     */
    public void modifySceneManager(String serverId, String token, String uuid, String sceneName, String newScene, String sceneImage, int sceneTimels, JSONArray sceneSinglels) {
        // Shared two-route pattern. Both the old and the new scene names go to GatewayCmdJson, and
        // uuid is again the AES key.
        String jSONString = GatewayCmdJson.modifySceneManager(mUserAccount, sceneName, newScene, sceneImage, sceneTimels, sceneSinglels).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, uuid);
            sendHttpRequestWithGet(serverId, token, json, uuid);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, uuid), HttpUrlUtil.PostType.POST_MSG, uuid);
        }
    }

    /**
     * 查询情景管理
     *
     * @param serverId  服务器Id
     * @param token     http访问令牌
     * @param uuid      AES加密key
     * @param sceneName 情景文件组名称
     */
    public void getSceneManager(String serverId, String token, String uuid, String sceneName) {
        // Shared two-route pattern, keyed by scene name, with uuid as the AES key.
        String jSONString = GatewayCmdJson.getSceneManager(mUserAccount, sceneName).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, uuid);
            sendHttpRequestWithGet(serverId, token, json, uuid);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, uuid), HttpUrlUtil.PostType.POST_MSG, uuid);
        }
    }

    /**
     * 删除情景管理
     *
     * @param serverId  服务器Id
     * @param token     http访问令牌
     * @param id        AES加密key
     * @param sceneName 情景文件组名称
     */
    public void deleteSceneManager(String serverId, String token, String id, String sceneName) {
        // Shared two-route pattern. Here id is the AES key, as in the methods that follow.
        String jSONString = GatewayCmdJson.deleteSceneManager(mUserAccount, sceneName).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 启用情景管理
     *
     * @param serverId  服务器Id
     * @param token     http访问令牌
     * @param id        AES加密key
     * @param sceneName 情景文件组名称
     */
    public void startSceneManager(String serverId, String token, String id, String sceneName) {
        // Shared two-route pattern, with id as the AES key and the scene name in the command.
        String jSONString = GatewayCmdJson.startSceneManager(mUserAccount, sceneName).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 设置设备管理
     *
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param deviceRoom       房间名称
     * @param deviceRoomType   房间类型
     * @param deviceName       设备器具或设备名称
     * @param deviceAddr       设备Mac地址
     * @param deviceKey        设备按键
     * @param deviceUpType     设备上线类型
     * @param deviceType       设备类型
     * @param deviceLock       设备锁定
     * @param openSoundFileId  设备打开时的语音类型
     * @param openSoundWhen    设备打开时的安防模式
     * @param closeSoundFileId 设备关闭时的语音类型
     * @param closeSoundWhen   设备关闭时的安防模式
     */
    public void setDeviceManager(String serverId, String token, String id, String deviceRoom, String deviceRoomType, String deviceName, String deviceAddr, int deviceKey, int deviceUpType, String deviceType, int deviceLock, String openSoundFileId, int openSoundWhen, String closeSoundFileId, int closeSoundWhen) {
        // Shared two-route pattern. All thirteen device fields go into the one command, and id is
        // the AES key.
        String jSONString = GatewayCmdJson.setDeviceManager(mUserAccount, deviceRoom, deviceRoomType, deviceName, deviceAddr, deviceKey, deviceUpType, deviceType, deviceLock, openSoundFileId, openSoundWhen, closeSoundFileId, closeSoundWhen).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 新物联设备上线
     *
     * @param serverId     服务器Id
     * @param deviceMac    设备Mac地址
     * @param deviceAddr   设备网络地址
     * @param deviceUpType 设备上线类型
     * @param soundId      设备按键
     * @param deviceLock   状态值
     * @param deviceSN     电量
     */
    public void newDeviceUp(String serverId, String deviceMac, String deviceAddr, int deviceUpType, int soundId, int deviceLock, String deviceSN) {
        // Always the LAN private POST, so it needs no token or key.
        String jSONString = GatewayCmdJson.newDeviceUp(mUserAccount, deviceMac, deviceAddr, deviceUpType, soundId, deviceLock, deviceSN).toString();
        String json = setJsonWithPrivate(jSONString);
        sendHttpRequestWithPost(serverId, json);
    }

    /**
     * 设备已经上线
     *
     * @param serverId 服务器Id
     * @param token    http访问令牌
     * @param key      AES加密Key
     */
    public void againDeviceUp(String serverId, String token, String key) {
        // Shared two-route pattern, with only the account in the command.
        String jSONString = GatewayCmdJson.againDeviceUp(mUserAccount).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, key);
            sendHttpRequestWithGet(serverId, token, json, key);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, key), HttpUrlUtil.PostType.POST_MSG, key);
        }
    }

    /**
     * 删除设备管理
     *
     * @param serverId      服务器Id
     * @param token         http访问令牌
     * @param id            AES加密key
     * @param deviceName    消息类型
     * @param deviceAddr    设备Mac地址
     * @param deviceNetAddr 设备网络地址
     * @param deviceUpType  设备按键
     * @param lockPassword  设备上线类型
     */
    public void deleteDeviceManager(String serverId, String token, String id, String deviceName, String deviceAddr, String deviceNetAddr, int deviceUpType, int lockPassword) {
        // Shared two-route pattern. Name, MAC address, network address, online type and lock
        // password identify the device in the command.
        String jSONString = GatewayCmdJson.deleteDeviceManager(mUserAccount, deviceName, deviceAddr, deviceNetAddr, deviceUpType, lockPassword).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 添加房间管理
     *
     * @param serverId  服务器Id
     * @param token     http访问令牌
     * @param id        AES加密key
     * @param room      房间类型
     * @param classType 房间名称
     */
    public void addRoomManager(String serverId, String token, String id, String room, String classType) {
        // Shared two-route pattern, with room and classType passed in that order to
        // GatewayCmdJson.
        String jSONString = GatewayCmdJson.addRoomManager(mUserAccount, room, classType).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }
    /**
     * 修改房间管理
     *
     * @param serverId  服务器Id
     * @param token     http访问令牌
     * @param id        AES加密key
     * @param room      房间类型
     * @param classType 原房间名称
     * @param newRoom   新房间名称
     */
    public void modifyRoomManager(String serverId, String token, String id, String room, String classType, String newRoom) {
        // Shared two-route pattern. room, classType and newRoom go to GatewayCmdJson in that
        // order.
        String jSONString = GatewayCmdJson.modifyRoomManager(mUserAccount, room, classType, newRoom).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }
    /**
     * 删除房间管理
     *
     * @param serverId 服务器Id
     * @param token    http访问令牌
     * @param id       AES加密key
     * @param room     房间名称
     */
    public void deleteRoomManager(String serverId, String token, String id, String room) {
        // Shared two-route pattern, keyed only by room name.
        String jSONString = GatewayCmdJson.deleteRoomManager(mUserAccount, room).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }
/**
 * 根据设备号控制
 * @param serverId       服务器Id
 * @param token          http访问令牌
 * @param id             AES加密key
 * @param classType      设备类型
 * @param deviceAddr     设备Mac地址
 * @param funcCommand    功能命令
 * @param deviceNetAddr  设备网络地址
 * @param deviceUpType   设备上线类型
 * @param gangIndex      设备按键
 * @param args           功能参数
 */
    public void controlDeviceWithMsg(String serverId, String token, String id, String classType, String deviceAddr, String funcCommand, String deviceNetAddr, int deviceUpType, int gangIndex, JSONObject args) {
        // Shared two-route pattern. Targets the device by MAC address, network address, online
        // type and gang index, with the function command and its args object.
        String jSONString = GatewayCmdJson.controlDeviceWithMsg(mUserAccount, classType, deviceAddr, funcCommand, deviceNetAddr, deviceUpType, gangIndex, args).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }
    /**
     * 根据设备名字和房间名字控制
     * @param serverId       服务器Id
     * @param token          http访问令牌
     * @param id             AES加密key
     * @param deviceName     设备名称
     * @param room           房间
     * @param funcCommand    功能命令
     * @param args           功能参数
     */
    public void controlDeviceWithRoom(String serverId, String token, String id, String deviceName, String room, String funcCommand, JSONObject args) {
        // Shared two-route pattern. Targets the device by name and room instead of by address.
        String jSONString = GatewayCmdJson.controlDeviceWithRoom(mUserAccount, deviceName, room, funcCommand, args).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 查询设备状态信息
     *
     * @param serverId      服务器Id
     * @param token         http访问令牌
     * @param id            AES加密key
     * @param deviceAddr    设备Mac地址
     * @param deviceUpType  设备上线类型
     * @param deviceNetAddr 设备网络地址
     * @param gangIndex     设备按键
     */
    public void getDeviceStateInfo(String serverId, String token, String id, String deviceAddr, int deviceUpType, String deviceNetAddr, int gangIndex) {
        // Shared two-route pattern. The state reply reaches HTTP listeners through the handler
        // like any other reply.
        String jSONString = GatewayCmdJson.getDeviceStateInfo(mUserAccount, deviceAddr, deviceUpType, deviceNetAddr, gangIndex).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 搜索红外数据
     * @param serverId       服务器Id
     * @param token          http访问令牌
     * @param id             AES加密key
     * @param deviceAddr     设备Mac地址
     * @param deviceUpType   设备上线类型
     * @param gangIndex      设备按键
     */
    public void searchInfraredCodeWithNothing(String serverId, String token, String id, String deviceAddr, int deviceUpType, int gangIndex) {
        // Shared two-route pattern for the infrared search command.
        String jSONString = GatewayCmdJson.searchInfraredCodeWithNothing(mUserAccount, deviceAddr, deviceUpType, gangIndex).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 红外学习
     * @param serverId       服务器Id
     * @param token          http访问令牌
     * @param id             AES加密key
     * @param devNetAddr     设备网络地址
     * @param studyCode      学习码编号
     * @param devMacAddr     设备Mac地址
     * @param devUpType      设备上线类型
     * @param devGangIndex   设备按键
     * @param funcCommand    功能命令
     * @param args           功能参数
     * @param devClassType   设备类型
     */
    public void learnInfraredCodeWithNothing(String serverId, String token, String id, String devNetAddr, int studyCode, String devMacAddr, int devUpType, int devGangIndex, String funcCommand, JSONObject args, String devClassType) {
        // Shared two-route pattern. learnInfraredCodeWithNothingInPN builds the same command but
        // addresses it differently.
        String jSONString = GatewayCmdJson.learnInfraredCodeWithNothing(mUserAccount, devNetAddr, studyCode, devMacAddr, devUpType, devGangIndex, funcCommand, args, devClassType).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 删除红外学习数据
     * @param serverId       服务器Id
     * @param token          http访问令牌
     * @param id             AES加密key
     * @param devMacAddr     设备Mac地址
     * @param devUpType      设备上线类型
     * @param devGangIndex   设备按键
     * @param studyCode      学习码编号
     */
    public void deleteInfraredCodeWithNothing(String serverId, String token, String id, String devMacAddr, int devUpType, int devGangIndex, int studyCode) {
        // Shared two-route pattern, with studyCode picking the learned code inside the command.
        String jSONString = GatewayCmdJson.deleteInfraredCodeWithNothing(mUserAccount, devMacAddr, devUpType, devGangIndex, studyCode).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 上传红外数据
     * @param serverId       服务器Id
     * @param token          http访问令牌
     * @param id             AES加密key
     * @param deviceUpType   设备上线类型
     * @param result         结果
     * @param studyCode      学习码编号
     * @param deviceNetAddr  设备网络地址
     * @param modleId        模块Id
     * @param gangIndex      设备按键
     */
    public void upInfraredCodeWithNothing(String serverId, String token, String id, int deviceUpType, String result, int studyCode, String deviceNetAddr, int modleId, int gangIndex) {
        // Always the LAN dynamic GET, even when mIsLAN is false.
        String jSONString = GatewayCmdJson.upInfraredCodeWithNothing(mUserAccount, deviceUpType, result, studyCode, deviceNetAddr, modleId, gangIndex).toString();
        String json = setJsonWithDynamic(token, jSONString, id);
        sendHttpRequestWithGet(serverId, token, json, id);
    }

    /**
     * 红外学习（App手机用户直接发送到推送的设备Id中）
     * @param token          http访问令牌
     * @param toUsername     接收方用户名
     * @param id             AES加密key
     * @param devNetAddr     设备网络地址
     * @param studyCode      学习码编号
     * @param devMacAddr     设备Mac地址
     * @param devUpType      设备上线类型
     * @param devGangIndex   设备按键
     * @param funcCommand    功能命令
     * @param args           功能参数
     * @param devClassType   设备类型
     */
    public void learnInfraredCodeWithNothingInPN(String token, String toUsername, String id, String devNetAddr, int studyCode, String devMacAddr, int devUpType, int devGangIndex, String funcCommand, JSONObject args, String devClassType) {
        // Same command as learnInfraredCodeWithNothing, but the frame goes to toUsername instead
        // of mServerMac and is posted to a URL built from the token by the library's own
        // HttpUrlUtil.
        String jSONString = GatewayCmdJson.learnInfraredCodeWithNothing(mUserAccount, devNetAddr, studyCode, devMacAddr, devUpType, devGangIndex, funcCommand, args, devClassType).toString();
        String json = setJsonWithPN(toUsername, jSONString, token);
        sendHttpRequestWithGetInPN(token,AT_Aes.setEncodeByKey(json, id),id);
    }

    /**
     * 匹配网关红外码
     * @param serverId    服务器Id
     * @param token       http访问令牌
     * @param id          AES加密key
     * @param devNumber   设备编号
     * @param devCode     设备码
     * @param devMacAddr  设备Mac地址
     * @param devUpType   设备上线类型
     * @param devKey      设备按键
     * @param timeOut     功能命令
     * @param lockTime    设备网络地址
     */
    public void checkInfraredCodeWithHave(String serverId, String token, String id,int devNumber,String devCode, String devMacAddr,int devUpType,int devKey, String timeOut, String lockTime) {
        // Always the LAN dynamic GET. The string arguments timeOut and lockTime go into the
        // command as they are.
        String jSONString = GatewayCmdJson.checkInfraredCodeWithHave(mUserAccount,devNumber,devCode, devMacAddr, devUpType, devKey, timeOut, lockTime).toString();
        String json = setJsonWithDynamic(token, jSONString, id);
        sendHttpRequestWithGet(serverId, token, json, id);
    }

    /**
     * 确认红外Code
     * @param serverId    服务器Id
     * @param token       http访问令牌
     * @param id          AES加密key
     * @param devNumber   设备编号
     * @param devCode     设备码
     * @param devMacAddr  设备Mac地址
     * @param devUpType   设备上线类型
     * @param devKey      设备按键
     * @param result      设备网络地址
     */
    public void confirmInfraredCodeWithHave(String serverId, String token, String id,int devNumber,String devCode, String devMacAddr,int devUpType,int devKey, String result) {
        // Always the LAN dynamic GET, like checkInfraredCodeWithHave, with result in place of the
        // two time values.
        String jSONString = GatewayCmdJson.confirmInfraredCodeWithHave(mUserAccount,devNumber,devCode, devMacAddr, devUpType, devKey, result).toString();
        String json = setJsonWithDynamic(token, jSONString, id);
        sendHttpRequestWithGet(serverId, token, json, id);
    }

    /**
     * 添加频道收藏
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param deviceName       设备名称
     * @param room             房间名称
     * @param channelName      频道名称
     * @param channelNum       频道号
     * @param channelImage     频道图片
     */
    public void addChannelCollect(String serverId, String token, String id, String deviceName, String room, String channelName, int channelNum, String channelImage) {
        // Shared two-route pattern, with the channel number and image added to the command.
        String jSONString = GatewayCmdJson.addChannelCollect(mUserAccount, deviceName, room, channelName, channelNum, channelImage).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 获取频道收藏
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param deviceName       设备名称
     * @param room             房间名称
     */
    public void getChannelCollect(String serverId, String token, String id, String deviceName, String room) {
        // Shared two-route pattern, keyed by device name and room.
        String jSONString = GatewayCmdJson.getChannelCollect(mUserAccount, deviceName, room).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 删除频道收藏
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param deviceName       设备名称
     * @param room             房间名称
     * @param channelNum       频道号
     */
    public void deleteChannelCollect(String serverId, String token, String id, String deviceName, String room, int channelNum) {
        // Shared two-route pattern, removing one channel number for that device and room.
        String jSONString = GatewayCmdJson.deleteChannelCollect(mUserAccount, deviceName, room, channelNum).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 查询智能联动
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param cmd              消息类型
     * @param name             名称
     */
    public void searchSmartLink(String serverId, String token, String id,String cmd,String name) {
        // Shared two-route pattern. cmd is passed first to GatewayCmdJson, ahead of the account,
        // as in the smart-link methods below.
        String jSONString = GatewayCmdJson.searchSmartLink(cmd, mUserAccount, name).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 删除智能联动
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param cmd              消息类型
     * @param name             名称
     */
    public void deleteSmartLink(String serverId, String token, String id,String cmd,String name) {
        // Shared two-route pattern with the caller-supplied cmd and the link name.
        String jSONString = GatewayCmdJson.deleteSmartLink(cmd, mUserAccount, name).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 开启智能联动
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param cmd              消息类型
     * @param name             名称
     */
    public void openSmartLink(String serverId, String token, String id,String cmd,String name) {
        // Shared two-route pattern with the caller-supplied cmd and the link name.
        String jSONString = GatewayCmdJson.openSmartLink(cmd, mUserAccount, name).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 关闭智能联动
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param cmd              消息类型
     * @param name             名称
     */
    public void closeSmartLink(String serverId, String token, String id,String cmd,String name) {
        // Shared two-route pattern with the caller-supplied cmd and the link name.
        String jSONString = GatewayCmdJson.closeSmartLink(cmd, mUserAccount, name).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 添加智能联动
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param cmd              消息类型
     * @param name             名称
     * @param time             执行时间
     * @param day              星期
     * @param args             动作
     */
    public void addSmartLink(String serverId, String token, String id,String cmd,String name,String time,String day,JSONObject args) {
        // Shared two-route pattern. time, day and the args object are passed through to
        // GatewayCmdJson.
        String jSONString = GatewayCmdJson.addSmartLink(cmd, mUserAccount, name, time ,day,args).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 修改智能联动
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param cmd              消息类型
     * @param name             名称
     * @param action           原名称
     * @param newid            执行时间
     * @param time             星期
     * @param day              状态
     * @param args             动作
     */
    public void modifySmartLink(String serverId, String token, String id,String cmd,String name,String action,String newid,String time,String day,JSONObject args) {
        // Shared two-route pattern. The arguments go to GatewayCmdJson in the order name, action,
        // newid, time, day, args.
        String jSONString = GatewayCmdJson.modifySmartLink(cmd, mUserAccount, name,action,newid, time ,day,args).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }

    /**
     * 切换安防模式
     * @param serverId         服务器Id
     * @param token            http访问令牌
     * @param id               AES加密key
     * @param mode             安防模式
     * @param password         密码
     */
    public void switchSecurityMode(String serverId, String token, String id,String mode,String password) {
        // Shared two-route pattern. Mode and password travel inside the encrypted command.
        String jSONString = GatewayCmdJson.switchSecurityMode(mUserAccount, mode, password).toString();
        if (mIsLAN) {
            String json = setJsonWithDynamic(token, jSONString, id);
            sendHttpRequestWithGet(serverId, token, json, id);
        } else {
            String json = setJsonWithPN(mServerMac, jSONString, token);
            sendHttpRequestWithPostInPN(AT_Aes.setEncodeByKey(json, id), HttpUrlUtil.PostType.POST_MSG, id);
        }
    }
    /**
     * Posts to the push server on a new thread. SECURE_PORT bodies are already RSA-encrypted and
     * need no key; other types go through sendPostDataWithPN with the AES key.
     */
    private void sendHttpRequestWithPostInPN(final String json, final HttpUrlUtil.PostType type, final String key) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("stone", "sendHttpRequestWithPostInPN json = " + json);
                String sendBjData = "";
                if (type == HttpUrlUtil.PostType.SECURE_PORT) {
                    sendBjData = HttpUtils2.sendRSADataWithPNLogin(HttpUrlUtil.getPostUrlWithPN(type), json);
                } else {
                    sendBjData = HttpUtils2.sendPostDataWithPN(HttpUrlUtil.getPostUrlWithPN(type), json, key);
                }
                // The raw reply goes to the handler; empty replies are dropped inside
                // HttpSendToMain.
                HttpSendToMain(sendBjData);
            }
        });
        task.start();
    }
    /**
     * Despite its name, it posts with sendPostDataWithPN, to a URL derived from the token; the AES
     * key goes along for the HTTP layer.
     */
    private void sendHttpRequestWithGetInPN(final String token,final String json, final String key) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("stone", "sendHttpRequestWithPostInPN json = " + json);
                String sendBjData = "";
                sendBjData = HttpUtils2.sendPostDataWithPN(com.telririo.ipcamlibrary.util.HttpUrlUtil.getSeverGetUrl(token), json, key);
                HttpSendToMain(sendBjData);
            }
        });
        task.start();
    }
    /**
     * LAN POST to the gateway's URL for this server id, used for private envelopes. It takes no
     * key.
     */
    private void sendHttpRequestWithPost(final String serverId, final String json) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {

                String sendBjData = HttpUtils2.sendPostData(HttpUrlUtil.getPostUrlWithLAN(serverId), json);

                HttpSendToMain(sendBjData);
            }
        });
        task.start();
    }

    /**
     * LAN GET for dynamic envelopes. The URL is built from serverId, APP_ID and token, and the
     * last argument is the same AES key the caller encrypted with.
     */
    private void sendHttpRequestWithGet(final String serverId, final String token, final String json, final String groupName) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                String sendBjData = HttpUtils2.sendGetData(HttpUrlUtil.getGetUrlWithLAN(serverId, APP_ID, token), json, groupName);
                HttpSendToMain(sendBjData);
            }
        });
        task.start();
    }

    /**
     * Moves a worker thread's reply onto the handler's thread. Null or empty text is dropped, so
     * the call ends with no listener being told.
     */
    private void HttpSendToMain(String message) {
        if (!TextUtils.isEmpty(message)) {
            Message message1 = new Message();
            message1.what = HTTP_COMMUNICATION;
            message1.obj = message;
            mHandler.sendMessage(message1);
        }
    }

    /**
     * Handles replies on the Looper thread chosen when the singleton was built, so listener
     * callbacks run there and not on the worker threads.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0x1000:
                    // The UDP thread must post a JSONObject under this code, or this cast throws
                    // ClassCastException.
                    JSONObject result = (JSONObject) msg.obj;
                    processDataCallback(result);
                    Log.e("stone","result = " + result.toString());
                    break;
                case 0x2000:
                    try {
                        // Reply text that is not JSON throws here, and the catch drops it without
                        // notifying anyone.
                        JSONObject httpResult = new JSONObject((String)msg.obj);
                        // 公网下网关的回复由服务器转发：{"cmd":"send_msg","from_username":网关mac,"msg":回复}
                        if ("send_msg".equals(httpResult.optString("cmd")) && httpResult.has("from_username"))
                            httpResult = new JSONObject(httpResult.getString("msg"));
                        // Example: {"cmd":"send_msg","from_username":"gw","msg":"{\"code\":0}"}
                        // reaches listeners as {"code":0}, while a direct LAN reply is dispatched
                        // unchanged.
                        dispatchHttpMessage(httpResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 从队列取出命令，加密后通过UDP发送到摄像头地址
     */
    class SendThread extends Thread{
        /**
         * Consumer side of mSharedQueue. It runs for the life of the singleton, sending one
         * command at a time in the order they were queued.
         */
        @Override
        public void run() {
            super.run();
            while (mIsRunning){
                try {
                    // Blocks until a command is queued, so the thread sits idle without spinning.
                    String cmd = mSharedQueue.take();
                    Log.e("stone", "cmd = " + cmd + "; mIpAddress = " + mIpAddress);
                    // A command taken while no camera address is known is discarded, not put back.
                    // Only commands queued after a getconfig reply are actually sent.
                    if (mIpAddress != null) {
                        // The command is encrypted with the same keyless setEncode as UdpSearch
                        // and sent as the string's bytes to the camera address.
                        String encrypt = AT_Aes.setEncode(cmd);
                        Log.e("stone", "encrypt = " + encrypt);
                        mGatewayUdpThread.sendMsg(encrypt.getBytes(), mIpAddress);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during take ends the loop for good; later commands then stay in
                    // the queue and nothing sends them.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
