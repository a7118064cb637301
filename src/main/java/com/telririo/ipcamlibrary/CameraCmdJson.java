/*
 * Builds the JSON command messages a client sends to an IP camera, one static factory per command.
 * Each factory creates a fresh JSONObject, stamps it with the shared msg_type value, the control
 * password, a "monitor" string naming the command, and sometimes the account and extra parameters.
 * The result goes back to the caller, who sends it. No builder keeps state between calls, so they
 * may be called in any order and from any thread. A failure while filling the object is logged and
 * swallowed, and the caller still gets whatever keys were set before the failure.
 */
package com.telririo.ipcamlibrary;

import android.util.Log;

import com.telririo.ipcamlibrary.bean.CamSensorDevice;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of message builders. Callers choose the command by choosing the method, and
 * every method returns a new object, so changing one returned message never affects another. On
 * Android, JSONObject.put with a null value removes the key rather than storing JSON null. A null
 * account or password therefore makes that field absent from the message instead of sending it
 * empty.
 */
public class CameraCmdJson {

	/**
	 * Value of the "msg_type" key in every message built below. Changing it changes the type of
	 * every outgoing command at once.
	 */
	public static final String MSG_TYPE = "ipcam_monitor";
	public static Gson gson = new Gson();

	/**
	 * 获取当前角色配置信息
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getCamConfigJson(String account, String passwd) {
		// Requests the current configuration. Besides the usual credentials it is the only builder
		// that sends a "timezone" field.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "getconfig");
			// The timezone is the constant string "8" and is not taken from the phone's settings.
			// It is sent as a string, not a number.
			jsonLocate.put("timezone", "8");
		} catch (Exception e) {
			// Errors are only logged under a generic tag, and the method still returns the object.
			// Callers cannot tell from the return value whether every key was written. If the
			// exception has no message, Log.e receives a null message.
			Log.e("----", e.getMessage());
		}
		// Returns the object even after an exception, possibly missing the keys that come after
		// the failing put.
		return jsonLocate;
	}

	/**
	 * The four ptz_* builders differ only in the direction string placed under "monitor". They
	 * carry no step size or speed, so how far each command moves is up to the device.
	 */
	public static JSONObject getPtzLeftJson(String account, String passwd) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "ptz_left");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	public static JSONObject getPtzRightJson(String account, String passwd) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "ptz_right");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	public static JSONObject getPtzUPJson(String account, String passwd) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "ptz_up");
		} catch (Exception e) {
			// Only this PTZ builder logs under a different tag and prefixes the method name, so
			// its failures show up separately from the others in logcat.
			Log.e("stone", "getPtzUPJson = " + e.getMessage());
		}
		return jsonLocate;
	}

	public static JSONObject getPtzDownJson(String account, String passwd) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "ptz_down");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 生成上下平移命令json串
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getMoveUpDownJson(String account, String passwd) {
		// Starts a vertical pan. No direction or speed is sent, and getMoveStopJson builds the
		// matching "move_stop" command.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "move_vertical");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 生成左右平移命令json串
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getMoveLeftRightJson(String account, String passwd) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "move_horizontal");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 生成平移停止命令
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getMoveStopJson(String account, String passwd) {
		// Stop command for the move_vertical and move_horizontal pans. It carries the same account
		// and passwd fields as the start commands.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "move_stop");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 修改监护者密码
	 *
	 * @param account
	 * @param oldPasswd
	 * @param newPasswd
	 * @return
	 */
	public static JSONObject getModifyPassword(String account, String oldPasswd, String newPasswd) {
		// The current password goes under the usual "passwd" key, so the device authenticates this
		// request like any other. The replacement travels separately under "new_passwd".
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", oldPasswd);
			jsonLocate.put("monitor", "modify_video_passwd");
			jsonLocate.put("new_passwd", newPasswd);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 获取好友列表
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getFriends(String account, String passwd) {
		// The command string is "get_friends_state", so the request asks for friend state and not
		// only the list.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "get_friends_state");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 删除好友
	 *
	 * @param account
	 * @param passwd
	 * @param friendAccount
	 * @return
	 */
	public static JSONObject deleteFriend(String account, String passwd, String friendAccount) {
		// The friend to remove is named in "friend_account", separate from the caller's own
		// "account".
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "delete_friend");
			jsonLocate.put("friend_account", friendAccount);

		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 获取移动侦测设置
	 *
	 * @param passwd
	 * @return
	 */
	public static JSONObject getDetectAlarm(String passwd) {
		// Unlike the account-based builders, this one sends only the password and no account.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "get_detect_alarm");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 获取声音侦测配置
	 *
	 * @param passwd
	 * @return
	 */
	public static JSONObject getBabyAlarm(String passwd) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "get_baby_alarm");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 设置声音侦测
	 *
	 * @param passwd
	 * @param on_off (on/off)
	 * @return
	 */
	public static JSONObject setBabyAlarm(String passwd, String on_off) {
		// on_off is copied as given into "babyalarm". The builder does not check the value, so
		// "on" or "off" per the Javadoc is up to the caller.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "set_baby_alarm");
			jsonLocate.put("babyalarm", on_off);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 开启配网
	 *
	 * @param passwd
	 * @param on_off
	 * @return
	 */
	public static JSONObject enableNetwork(String passwd, String on_off) {
		// Sends the "zigbee_join" command with the caller's on_off string under "join".
		// getZigbeeList reads the device list back afterwards.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "zigbee_join");
			jsonLocate.put("join", on_off);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 获取网络设备List
	 * 配网使用
	 *
	 * @param passwd
	 * @return
	 */
	public static JSONObject getZigbeeList(String passwd) {
		// Carries no filter or paging field, so the whole device list is requested in one command.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "zigbee_list");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 获取sd信息
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getTfStorage(String account, String passwd) {
		// Storage query. The companion getFormatStorage differs only in the command string.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "get_tf_storage");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 格式化存储卡
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getFormatStorage(String account, String passwd) {
		// Sends the "tf_storage_format" command. Nothing here asks for confirmation, so the caller
		// must guard against accidental calls.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "tf_storage_format");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 获取录像设置
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getRecordStatus(String account, String passwd) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "get_record_alarm");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 是否开启录像
	 *
	 * @param account
	 * @param passwd
	 * @param enable
	 * @return
	 */
	public static JSONObject getEnableRecord(String account, String passwd, boolean enable) {
		// Exactly one of two command strings is chosen from the boolean, with no separate on/off
		// field. For example, enable=false gives
		// {"msg_type":"ipcam_monitor","account":a,"passwd":p,"monitor":"set_record_off"}.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("account", account);
			jsonLocate.put("passwd", passwd);
			if (enable) {
				jsonLocate.put("monitor", "set_record_on");
			} else {
				jsonLocate.put("monitor", "set_record_off");
			}
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 查询网络状态
	 *
	 * @param passwd
	 * @return
	 */
	public static JSONObject getNetworkStatus(String passwd) {
		// Status query that takes only the password.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "net_state");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 设置有线配置
	 *
	 * @param passwd
	 * @param dhcp
	 * @param ip
	 * @param netmask
	 * @param dns
	 * @param gateway
	 * @return
	 */
	public static JSONObject getEthernetConfig(String passwd, String dhcp, String ip, String netmask, String dns, String gateway) {
		// All network fields are passed through as strings without checks, including "dhcp". The
		// device must interpret or reject bad addresses. A null argument drops its key entirely.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "eth0_config");
			jsonLocate.put("dhcp", dhcp);
			jsonLocate.put("ip", ip);
			jsonLocate.put("netmask", netmask);
			jsonLocate.put("dns", dns);
			jsonLocate.put("gateway", gateway);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * wifi是否开启
	 *
	 * @param passwd
	 * @param on_off
	 * @return
	 */
	public static JSONObject getEnableWifi(String passwd, String on_off) {
		// Shares the "wifi_config" command with getWifiConfig but sends only "wifi_en". The device
		// tells the two apart by which fields are present.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "wifi_config");
			jsonLocate.put("wifi_en", on_off);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * WiFi设置
	 *
	 * @param passwd
	 * @param wifi_ssid
	 * @param wifi_pass
	 * @return
	 */
	public static JSONObject getWifiConfig(String passwd, String wifi_ssid, String wifi_pass) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "wifi_config");
			jsonLocate.put("wifi_ssid", wifi_ssid);
			jsonLocate.put("wifi_passwd", wifi_pass);
			// Setting credentials always switches Wi-Fi on as well. To disable it, the caller uses
			// getEnableWifi instead.
			jsonLocate.put("wifi_en", "on");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 固件版本
	 *
	 * @param passwd
	 * @return
	 */
	public static JSONObject getFirmwareVersion(String passwd) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "get_firmware_version");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 更新固件
	 *
	 * @param passwd
	 * @param version_url
	 * @param md5_sum
	 * @return
	 */
	public static JSONObject getUpdateFirmware(String passwd, String version_url, String md5_sum) {
		// The download location and checksum are forwarded unchanged. Nothing is fetched or
		// verified on the phone side.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "update_firmware");
			jsonLocate.put("version_url", version_url);
			jsonLocate.put("md5_sum", md5_sum);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 有多少条录像记录
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getRecordSum(String account, String passwd) {
		// Same fields as the other account-based queries, just written in a different key order.
		// Order does not change the message's meaning.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "get_record_sum");
			jsonLocate.put("account", account);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 获取开始时间
	 *
	 * @param account
	 * @param passwd
	 * @param startpos
	 * @return
	 */
	public static JSONObject getRecordStartTime(String account, String passwd, int startpos) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("account", account);
			jsonLocate.put("monitor", "get_record_blocktime");
			// startpos is written as a JSON number, not a string. For example, startpos 3 gives
			// "startpos":3, which selects where in the record list the block-time query begins.
			jsonLocate.put("startpos", startpos);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 开始查询视频记录
	 *
	 * @param passwd
	 * @return
	 */
	public static JSONObject getRecordStart(String passwd) {
		// Only the password and the "record_start" command are sent. getRecordEnd builds the
		// matching "record_end" message.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "record_start");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 结束查询视频记录
	 *
	 * @param passwd
	 * @return
	 */
	public static JSONObject getRecordEnd(String passwd) {
		// Counterpart of getRecordStart, with the same fields.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "record_end");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 休眠
	 * 获取闹钟时间设置
	 *
	 * @param passwd
	 * @return
	 */
	public static JSONObject getSleepTime(String passwd) {
		// Reads the timer settings with a password-only request. setSleepTime writes them.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "get_timer");
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 设置闹钟时间
	 *
	 * @param passwd
	 * @param timer_en
	 * @param timer_start
	 * @param timer_end
	 * @return
	 */
	public static JSONObject setSleepTime(String passwd, String timer_en, String timer_start, String timer_end) {
		// The enable flag and both times are forwarded as strings in whatever format the caller
		// supplies. The builder never parses them or compares start with end.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "set_timer");
			jsonLocate.put("timer_en", timer_en);
			jsonLocate.put("timer_start", timer_start);
			jsonLocate.put("timer_end", timer_end);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 摄像头设置
	 *
	 * @param passwd 控制权限密码
	 * @param mirror 1为启用镜像，0 为禁用
	 * @param flip   1为启用翻转，0为禁用
	 * @return
	 */
	public static JSONObject setPicDirect(String passwd, int mirror, int flip) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "set_pic_direct");
			// mirror and flip are stored as JSON numbers. Per the Javadoc, 1 enables and 0
			// disables, but other integers pass through unchecked.
			jsonLocate.put("mirror", mirror);
			jsonLocate.put("flip", flip);
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 手动添加子设备
	 *
	 * @param passwd
	 * @param addSensorDevice
	 * @return
	 */
	public static JSONObject getZigbeeAdd(String passwd, CamSensorDevice addSensorDevice) {
		// All five device fields are copied from the bean through its getters. If the bean is
		// null, the first getter call throws and the catch below logs it, so the returned message
		// holds only msg_type, passwd and monitor.
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "zigbee_add");

			jsonLocate.put("dev_type", addSensorDevice.getDev_type());
			jsonLocate.put("dev_addr", addSensorDevice.getDev_addr());
			jsonLocate.put("dev_name", addSensorDevice.getDev_name());
			jsonLocate.put("disarm", addSensorDevice.getDisarm());
			jsonLocate.put("normalopen", addSensorDevice.getNormalopen());
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 修改子设备
	 *
	 * @param passwd
	 * @param zigbeeDevice
	 * @return
	 */
	public static JSONObject getZigbeeModify(String passwd, CamSensorDevice zigbeeDevice) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "zigbee_modify");
			// Uses the same fields as getZigbeeAdd, with type and address identifying the device
			// to change. Only the command string differs.
			jsonLocate.put("dev_type", zigbeeDevice.getDev_type());
			jsonLocate.put("dev_addr", zigbeeDevice.getDev_addr());

			jsonLocate.put("dev_name", zigbeeDevice.getDev_name());
			jsonLocate.put("disarm", zigbeeDevice.getDisarm());
			jsonLocate.put("normalopen", zigbeeDevice.getNormalopen());
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 删除子设备
	 *
	 * @param passwd
	 * @param zigbeeDevice
	 * @return
	 */
	public static JSONObject getZigbeeDel(String passwd, CamSensorDevice zigbeeDevice) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "zigbee_del");
			// Deletion sends only type and address. The name, disarm and normalopen values of the
			// bean are ignored here.
			jsonLocate.put("dev_type", zigbeeDevice.getDev_type());
			jsonLocate.put("dev_addr", zigbeeDevice.getDev_addr());
		} catch (Exception e) {
			Log.e("----", e.getMessage());
		}
		return jsonLocate;
	}

	/**
	 * 添加好友
	 *
	 * @param account
	 * @param passwd
	 * @return
	 */
	public static JSONObject getAddFriendJson(String account, String passwd) {
		// Unlike the other builders, failures here go to printStackTrace instead of Log.e. The
		// partially filled object is still returned.
		JSONObject addFriendJson = new JSONObject();
		try {
			addFriendJson.put("msg_type", MSG_TYPE);
			addFriendJson.put("account", account);
			addFriendJson.put("passwd", passwd);
			addFriendJson.put("monitor", "add_friend");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addFriendJson;
	}

	/**
	 * 设置移动侦测设置
	 *
	 * @param passwd
	 * @param alarmStart
	 * @param alarmEnd
	 * @param alarmStatus
	 * @param arrayList
	 * @return
	 */
	public static JSONObject setDetectAlarm(String passwd, String alarmStart, String alarmEnd, String alarmStatus, JSONArray arrayList) {
		JSONObject jsonLocate = new JSONObject();
		try {
			jsonLocate.put("msg_type", MSG_TYPE);
			jsonLocate.put("passwd", passwd);
			jsonLocate.put("monitor", "set_detect_alarm");
			jsonLocate.put("alarm_start", alarmStart);
			jsonLocate.put("alarm_end", alarmEnd);
			jsonLocate.put("alarm_status", alarmStatus);
			// The JSONArray is nested as a real array under "alarm_area", not converted to a
			// string. Later changes to the caller's array are therefore still visible inside this
			// message.
			jsonLocate.put("alarm_area", arrayList);
		} catch (Exception e) {
			// The error is printed and swallowed. A message that fails to build comes back without
			// the keys that follow the failing put.
			e.printStackTrace();
		}
		return jsonLocate;
	}
}
