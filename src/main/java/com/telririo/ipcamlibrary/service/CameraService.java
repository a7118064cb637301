/*
 * Runs an Android service that opens a set of named local server sockets and starts atsipstack2
 * with the user name and password taken from the start intent. A worker thread takes one
 * connection at a time from the state socket, reads one JSON message from it and turns it into an
 * action. Call and record states become broadcasts, and user messages become a hang-up, a toast, a
 * close broadcast or a main-thread dispatch to ATCameraSDK. onStartCommand picks between a full
 * start and a user change, and onDestroy stops the loop and closes the sockets.
 */
package com.telririo.ipcamlibrary.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.sip.atsipstack2;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.util.HttpUrlUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraService extends Service {
	private Context mContext;
	public final static String SIP_MSG_BROADCAST = "com.att.siptalk.msg";
	public final static String CAMERA_CLOSE_BROADCAST = "com.att.siptalk.cameraclose2";
	public final static String SIP_CALL_STATE_BROADCAST = "com.att.siptalk.state2";
	public final static String SIP_CALL_STATE_REGISTER = "com.att.siptalk.registerstat2";
    public final static String SIP_RECORD_STATE_BROADCAST = "com.att.siptalk.recordstate2";
	public final static String TOCALLSOMEONE = "tocallsomeone";
	public final static String TOCALL = "forcallActvity";
	public final static String Ctrl_RecvBuffer = "com.atte.service.recvmsg";
	
	/**
	 * The Top_ values are matched against the "state" field of "callstate" messages. Only the
	 * incoming ones (2, 5 and 6) and INCOMEZHOGNXINJI (0x0b, which is 11) clear pending handler
	 * work.
	 */
	public final static int Top_IDLE = 0;
	public final static int Top_DIALING = 1;
	public final static int Top_INCOMING_NORMAL = 2;
	public final static int Top_ACCEPT = 3;
	public final static int Top_Sub_ACCEPT = 4;
	public final static int Top_INCOMING_MONITOR = 5;
	public final static int Top_INCOMING_DOORCALL = 6;
	public final static int Top_Cancel_INFULL = 7;
	public final static int Top_Cancel_OUTFULL = 8;
	public final static int Top_Phone_ACCEPT = 9;
	public final static int Top_BUSY = 10;
	
	public final static int INCOMEZHOGNXINJI = 0x0b;
	public final static int PHONE_MONITOR = 0x0c;

	/**
	 * Holds the connection accepted most recently. It is closed right after its one read, and it
	 * is kept as a field so that onDestroy can close one that is still open.
	 */
	private LocalSocket receiver;
	private LocalServerSocket mserver;
	/**
	 * These are static, so the sockets can be reached without a reference to the service. They are
	 * created once for each start() and set back to null in onDestroy.
	 */
	public static LocalServerSocket m_video_server;
	public static LocalServerSocket m_audio_server;
	public static LocalServerSocket m_media_ctrl_server;
	public static LocalServerSocket m_review_video_server;
	public static LocalServerSocket m_review_audio_server;
	public static LocalServerSocket m_review_media_ctrl_server;
	
	/**
	 * Stops start() from running twice, and is the condition of the accept loop. onDestroy clears
	 * it.
	 */
	public boolean isrunning = false;
	private Thread sipStatelThread;
	private Handler handler = new Handler();
	private String publicsipipaddr = "";
	public static boolean logingOutFlag = false;
	private String userName;
	private String password;
	private BootBroadcastReceiver mBootBroadcastReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * All sockets are created inside one try. If one constructor throws, for example because the
	 * name is already bound, every socket after it stays null. If mserver itself fails, the loop
	 * below exits at once.
	 */
	private void start() {
		mContext = getApplicationContext();
		if (!isrunning) {
			isrunning = true;
			try {
				mserver = new LocalServerSocket("com.att.siptalk.state.localsocket2");
				Log.e("---", "LocalServerSocket");
				
				m_video_server = new LocalServerSocket(
						"com.att.siptalk.videostream.localsocket2");
				Log.e("---", "LocalServerSocket created");
				m_audio_server = new LocalServerSocket(
						"com.att.siptalk.audiostream.localsocket2");
				m_media_ctrl_server = new LocalServerSocket(
						"com.att.siptalk.mediactrl.localsocket2");
				
				
				
				// forrecord
				m_review_video_server = new LocalServerSocket(
						"com.atte.ipcam.record.video");
				m_review_audio_server = new LocalServerSocket(
						"com.atte.ipcam.record.audio");
				m_review_media_ctrl_server = new LocalServerSocket(
						"com.atte.ipcam.record.ctrl");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Created here but registered on the worker thread after Init. If onDestroy runs
			// before that, unregisterReceiver throws, and that exception is caught there.
			mBootBroadcastReceiver = new BootBroadcastReceiver();
			
			sipStatelThread = new Thread() {
				@Override
				public void run() {
					int rcvlen = 0;
					// Each message is one read of at most 10240 bytes. A longer message, or one
					// split across writes, reaches the JSON parser incomplete and is dropped by
					// the JSONException catch.
					byte[] readbuff = new byte[10240];
					// re-register with the SIP server whenever connectivity changes
					IntentFilter filter = new IntentFilter();
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					// Init uses whatever userName and password the latest onStartCommand stored,
					// before any message is accepted.
					atsipstack2.Init(1, userName, password);
					registerReceiver(mBootBroadcastReceiver, filter);
					while (isrunning && (mserver != null)) {
						try {

							// Blocks until a peer connects. The protocol is one message for each
							// connection.
							receiver = mserver.accept();
							if (receiver == null) {
								continue;
							}
							// only this app's own processes (the SIP stack) may report here
							if (receiver.getPeerCredentials().getUid() != Process.myUid()) {
								receiver.close();
								continue;
							}
							InputStream in = receiver.getInputStream();
							rcvlen = in.read(readbuff);
							receiver.close();
							if (rcvlen <= 0) {
								continue;
							}
							// Decoded with the platform default charset.
							String recvdat = new String(readbuff, 0, rcvlen);

							try {
								JSONObject jsonobj = new JSONObject(recvdat);
								Log.e("call", jsonobj.toString());
								// The "cmd" field picks the branch, and unknown commands are
								// ignored. A missing key throws JSONException, which is logged,
								// and then the loop waits for the next connection.
								if (jsonobj.getString("cmd").equals(
										"registerstate")) {
									int registrstate = jsonobj.getInt("state");

								}else if(jsonobj.getString("cmd").equals("callstate") ){
									int state2 = jsonobj.getInt("state");
									int index = jsonobj.getInt("index");
									int reason = jsonobj.getInt("reason");
									int allidle = jsonobj.getInt("allidle");
									Intent intent = new Intent();
									// An incoming call cancels every Runnable still queued on
									// handler, including toasts and SDK dispatches that have not
									// run yet.
									if( state2 ==  Top_INCOMING_NORMAL  || 
										state2 == Top_INCOMING_DOORCALL || 
										state2 ==  Top_INCOMING_MONITOR ||
										state2 ==  INCOMEZHOGNXINJI){
										handler.removeCallbacksAndMessages(null);
									}
									// The extras keep the JSON field names, so listeners read
									// "index", "state", "reason" and "allidle".
									intent.setAction(SIP_CALL_STATE_BROADCAST);
									intent.putExtra("index", index);
									intent.putExtra("state", state2);
									intent.putExtra("reason", reason);
									intent.putExtra("allidle", allidle);
									mContext.sendBroadcast(intent);
								} else if(jsonobj.getString("cmd").equals("recordstate") ){
									int state = jsonobj.getInt("state");
									int index = jsonobj.getInt("index");
									Intent intent = new Intent();
									intent.setAction(SIP_RECORD_STATE_BROADCAST);
									intent.putExtra("index", index);
									intent.putExtra("state", state);
									mContext.sendBroadcast(intent);
								} else if (jsonobj.getString("cmd").equals(
										"usrmsg")) {
									String msgCmd = jsonobj.getString("msg");
									Log.e("call", "usrmsg: " + msgCmd);
									// A password error hangs up every call and shows a toast on
									// the main thread. The continue skips the "from" lookup and
									// the dispatch below.
									if ("monitor_pwd_error".equals(msgCmd)) {
										atsipstack2.HangUpAll();
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(CameraService.this, "密码错误",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
										continue;
									}

									// camera closed
									if ("camera_close".equals(msgCmd)) {
										Log.e("call", "  camera_close CAMERA_CLOSE_BROADCAST");
										Intent outintent = new Intent();
										outintent
												.setAction(CAMERA_CLOSE_BROADCAST);
										mContext.sendBroadcast(outintent);
										continue;
									}

									// "from" is required even though it is not used afterwards. A
									// usrmsg without it throws JSONException and is never
									// dispatched.
									String from = jsonobj.getString("from");
									// on the main thread, as the answers over UDP are
									handler.post(new Runnable() {
										public void run() {
											ATCameraSDK.getInstance().dispatchMessage(msgCmd);
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Reached once isrunning is false or mserver has been set to null, and it
					// closes whichever sockets are still non-null.
					try {

						if (mserver != null) {
							mserver.close();
						}

						if( m_video_server !=null ){
							m_video_server.close();
						}

						if( m_audio_server !=null ){
							m_audio_server.close();
						}

						if( m_media_ctrl_server !=null ){
							m_media_ctrl_server.close();
						}

						if( m_review_video_server !=null ){
							m_review_video_server.close();
						}

						if( m_review_audio_server !=null ){
							m_review_audio_server.close();
						}

						if( m_review_media_ctrl_server !=null ){
							m_review_media_ctrl_server.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			isrunning = true;
			sipStatelThread.start();

		}
	}

	/**
	 * Removes the foreground notification, if there is one, while the service keeps running.
	 */
	public void hideNotification() {
		stopForeground(true);
	}
	
	
	
	/**
	 * When the intent is null, the credentials from an earlier start are kept. A null, empty or
	 * "login" loginType calls start(), which does nothing while it is already running.
	 * "changeUser" switches accounts on a new thread, and any other value does nothing.
	 * START_REDELIVER_INTENT makes the system resend the last intent after it kills the service,
	 * so the extras come back.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.e("call", "---------onStartCommand------"+intent +" sdk " + Build.VERSION.SDK_INT);
		String loginType = null;
		if (null != intent) {
			loginType = intent.getStringExtra("loginType");
			userName = intent.getStringExtra("userName");
			password = intent.getStringExtra("password");
		} 
		
		if (!TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
		}

		if ("login".equals(loginType)
				|| TextUtils.isEmpty(loginType)) {
			start();
		} else if ("changeUser".equals(loginType)) {
			new StartRegisterPhone().start();
		}
		Log.e("call", "logintype " + loginType + " userName " + userName);
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startid) {

	}

	/**
	 * Each close has its own try, so a null field (NullPointerException) or a failed close does
	 * not skip the others. Setting mserver to null also ends the accept loop's condition.
	 */
	@Override
	public void onDestroy() {
		isrunning = false;
		try{
			unregisterReceiver(mBootBroadcastReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}

		try{
			m_video_server.close();
			m_video_server = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			m_audio_server.close();
			m_audio_server = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			m_media_ctrl_server.close();
			m_media_ctrl_server = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			mserver.close();
			mserver = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			receiver.close();
			receiver = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			m_review_audio_server.close();
			m_review_audio_server = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			m_review_video_server.close();
			m_review_video_server = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			m_review_media_ctrl_server.close();
			m_review_media_ctrl_server = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
		Log.e("xhc", " ondestroy sipservice ");
		super.onDestroy();
	}

	/**
	 * Changes the credentials and then re-registers only if HttpUrlUtil returns a non-empty server
	 * address. The work runs on its own thread, away from the caller. The address goes into a
	 * local variable, so the publicsipipaddr field is left unchanged.
	 */
	private class StartRegisterPhone extends Thread {
		@Override
		public void run() {
			super.run();
			atsipstack2.ChangeUsername(userName, password);
			String publicsipipaddr = HttpUrlUtil.getServerIp();
			if (publicsipipaddr != null && publicsipipaddr.length() > 0) {
				atsipstack2.ReflashRegister();
			}
		}
	}

	/**
	 * Handles only CONNECTIVITY_ACTION, on the main thread, and asks atsipstack2 to refresh its
	 * registration each time.
	 */
	private class BootBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				atsipstack2.ReflashRegister();
			}
		}
	}
}
