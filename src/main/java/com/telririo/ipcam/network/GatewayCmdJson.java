/*
 * Builds the JSON request bodies that the phone app exchanges with a smart-home gateway and
 * related services, with one static factory method per request. Each method creates a fresh
 * JSONObject, fills in fixed routing fields (usually msg_type, command and from_role), adds the
 * caller's values under fixed keys, and returns the object. Nothing is shared between calls, so
 * the builders need no call order and can be used from any thread. Most bodies pair msg_type with
 * command, while the login, register and dynamic-password builders use a single cmd key instead.
 * Sending and reading replies happen elsewhere.
 */
package com.telririo.ipcam.network;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayCmdJson {
    /**
     * Discovery query sent as "phone". If username is null, from_account is left out, because
     * org.json's put removes the key for a null value instead of storing it.
     */
    public static JSONObject UdpSearch(String username) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "search");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("command", "query");
        } catch (Exception e) {
            // The only checked failure of put is JSONException. It is printed here and the partly
            // built object is still returned, so the result alone does not show that a later field
            // was skipped. Every builder below handles failures this way.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Unlike addFriend, this friend request uses cmd rather than command. It names the target with
     * to_username and friend_name and carries a token, which matches the cmd-keyed style of
     * loginWithPN and registerWithPN rather than the command-keyed gateway messages.
     */
    public static JSONObject addFriendWithPN(String token,String toname,String friendName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg_type", "friend_manager");
            jsonObject.put("from_role", "phone");
            jsonObject.put("to_username", toname);
            jsonObject.put("friend_name",friendName);
            jsonObject.put("cmd", "add_friend");
            jsonObject.put("token",token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The cmd value is "login_nopasswd", yet the psd argument is still sent in the password field.
     * Role and phonetype are fixed, so every login built here identifies as an android client with
     * role "puji".
     */
    public static JSONObject loginWithPN(String username,String psd) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "login_nopasswd");
            data.put("from_username", username);
            data.put("password", psd);
            data.put("role", "puji");
            data.put("phonetype", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Uses the same username and password pair as loginWithPN. The fixed tag goes under "type"
     * instead of "role", and no phonetype is added, so a register body cannot stand in for a login
     * body.
     */
    public static JSONObject registerWithPN(String username,String psd) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "register");
            data.put("from_username", username);
            data.put("password", psd);
            data.put("type", "puji");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The single argument is stored under the key "time". Callers must pass the value the receiver
     * expects in that field; nothing here formats it.
     */
    public static JSONObject getDynamicPasswordWithPN(String uri) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "get_dynamic_passwd");
            data.put("time", uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * This is the only builder whose from_role is "zigbee_coordin", and it has no command key, so
     * msg_type alone selects the operation. The ssid and password are passed through unchanged.
     */
    public static JSONObject setWiFiInfo(String username,String ssid,String password) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "wireless_manager");
            data.put("from_role", "zigbee_coordin");
            data.put("from_account", username);
            data.put("ssid", ssid);
            data.put("password",password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 密码
     **/

    public static JSONObject checkGatewayPassword(String username,String password) {
        // Checks a password with command "request". editGatewayPassword reuses the same msg_type
        // and the same "password" key for the old password, and adds only new_password and command
        // "modify".
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "system_password_manager");
            data.put("command", "request");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject editGatewayPassword(String username,String oldPs,String newPs) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "system_password_manager");
            data.put("command", "modify");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("password", oldPs);
            data.put("new_password", newPs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 智能指南
     **/

    public static JSONObject getModuleInfo(String username) {
        // Carries only the message type, the command and the sender identity, with no filter
        // field, so the receiver decides what the reply contains.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "module_state_info");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 好友
     **/

    public static JSONObject addFriend(String myUsername, String username) {
        // from_account is the requesting user and account is the user being added. deleteFriend
        // sends the same pair with command "delete", and queryFriend drops account.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "friend_manager");
            data.put("command", "add");
            data.put("from_role", "phone");
            data.put("from_account", myUsername);
            data.put("account", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject queryFriend(String username) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "friend_manager");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Argument order matters: updateUsername fills from_account and username fills account, the
     * same layout addFriend uses, so swapped arguments swap the two roles in the message.
     */
    public static JSONObject deleteFriend(String updateUsername, String username) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "friend_manager");
            data.put("command", "delete");
            data.put("from_role", "phone");
            data.put("from_account", updateUsername);
            data.put("account", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The message type sent is panel_device_key_bind. dev_uptype is always the empty string, so
     * the key is present with an empty value rather than absent.
     */
    public static JSONObject getSceneList(String username, String dev_mac_addr) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "panel_device_key_bind");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("command", "query");
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_uptype", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 网关管理
     **/

    public static JSONObject getGatewayManager(String username, String password, String appID) {
        // This login body names the sender as "gateway" rather than "phone". It carries the
        // password together with app_id, the same field searchZigBeeMsg sends.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "gateway_manager");
            data.put("command", "login");
            data.put("from_role", "gateway");
            data.put("from_account", username);
            data.put("password", password);
            data.put("app_id", appID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * localTime is sent exactly as given. The builder does no formatting or validation, so the
     * string must already be in a form the receiver parses.
     */
    public static JSONObject syncGatewaayTime(String username, String localTime) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "gateway_manager");
            data.put("command", "synctime");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("localtime", localTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * allow_network is passed through as a string with no range check and is sent with command
     * "modify".
     */
    public static JSONObject deviceAllowNetwork(String username,String network) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "device_allow_network");
            data.put("command", "modify");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("allow_network", network);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 设备管理
     **/

    public static JSONObject getDeviceManager(String username) {
        // The plain device query. getMoreControlDevice and getRoomManager build the same four-key
        // body and differ only in msg_type.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "device_manager");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject getMoreControlDevice(String username) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "more_control_device");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 房间管理
     **/

    public static JSONObject getRoomManager(String username) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "room_manager");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 情景模式
     **/

    public static JSONObject addSceneManager(String username, String control_name, String scene_image, int duration, JSONArray singles) {
        // duration is stored as a JSON number and singles holds the scene's entries as an array.
        // control_name is the field that the modify, query, delete and start builders later send
        // to name this scene.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "combination_control_manager");
            data.put("command", "add");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("control_name", control_name);
            data.put("scene_image", scene_image);
            data.put("duration", duration);
            data.put("singles", singles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * control_name carries the new name and control_name_old the current one, so a single modify
     * message can both name the existing scene and rename it. All other fields are sent in full,
     * as in addSceneManager.
     */
    public static JSONObject modifySceneManager(String username,String control_name,String control_name_old,String scene_image,int duration,JSONArray singles) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "combination_control_manager");
            data.put("command", "modify");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("control_name", control_name);
            data.put("control_name_old", control_name_old);
            data.put("scene_image", scene_image);
            data.put("duration", duration);
            data.put("singles", singles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Query, delete and start (this builder and the next two) send the same five-key body and
     * differ only in the command string. Each one names the scene by control_name alone.
     */
    public static JSONObject getSceneManager(String username,String control_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "combination_control_manager");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("control_name", control_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject deleteSceneManager(String username,String control_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "combination_control_manager");
            data.put("command", "delete");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("control_name", control_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject startSceneManager(String username,String control_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "combination_control_manager");
            data.put("command", "start");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("control_name", control_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 设备操作
     **/

    public static JSONObject setDeviceManager(String username, String room_name,String room_class_type,String device_name,String dev_mac_addr,int dev_key,int dev_uptype,String dev_class_type,int dev_lock,String voice_type,int security_mode,String close_voice_type,int close_security_mode) {
        // Every device attribute is written on every call, including dev_lock and the numeric
        // dev_key and dev_uptype. The sensor sub-object is the only optional part.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "device_manager");
            data.put("command", "modify");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("room_name", room_name);
            data.put("room_class_type", room_class_type);
            data.put("device_name", device_name);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_key", dev_key);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_class_type", dev_class_type);
            data.put("dev_lock", dev_lock);
            // The sensor block is added only when both voice_type and close_voice_type are
            // non-empty. TextUtils.isEmpty treats null and "" alike, and when the block is skipped
            // both security_mode values are ignored. For example, voice_type "a" with
            // close_voice_type "" gives a body with no sensor key.
            if(!TextUtils.isEmpty(voice_type) && !TextUtils.isEmpty(close_voice_type)) {
                JSONObject sensor12 = new JSONObject();
                JSONObject sensor1 = new JSONObject();
                JSONObject sensor2 = new JSONObject();
                sensor2.put("voice_type", close_voice_type);
                sensor2.put("security_mode", close_security_mode);
                sensor1.put("voice_type", voice_type);
                sensor1.put("security_mode", security_mode);
                // The resulting shape is sensor: {open: {voice_type, security_mode}, close:
                // {voice_type, security_mode}}, with the close half taken from the close_*
                // parameters.
                sensor12.put("open", sensor1);
                sensor12.put("close", sensor2);
                data.put("sensor", sensor12);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reports a device with its MAC, network address, uptype and key, which are always present.
     * The state fields are added only under the condition below.
     */
    public static JSONObject newDeviceUp(String username,String dev_mac_addr,String dev_net_addr,int dev_uptype,int dev_key,int value,String power) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "new_device_up");
            data.put("command", "up");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_net_addr", dev_net_addr);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_key", dev_key);
            // dev_state is added only when power is non-empty. Because value is an int with no
            // empty form, it travels only together with power. For example, power "" with value 1
            // sends no dev_state at all.
            if(!TextUtils.isEmpty(power)) {
                JSONObject dev_state = new JSONObject();
                dev_state.put("value", value);
                dev_state.put("power", power);
                data.put("dev_state", dev_state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Carries command "request" and the sender only. No device fields are included, so it names no
     * particular device.
     */
    public static JSONObject againDeviceUp(String username) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "device_up_again");
            data.put("command", "request");
            data.put("from_role", "phone");
            data.put("from_account", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * msg_type comes from the caller, so this one delete body can be sent under different message
     * types. The device is identified by MAC, network address, key and uptype together.
     */
    public static JSONObject deleteDeviceManager(String username, String msg_type,String dev_mac_addr,String dev_net_addr,int dev_key,int dev_uptype) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", msg_type);
            data.put("command", "delete");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_net_addr", dev_net_addr);
            data.put("dev_key", dev_key);
            data.put("dev_uptype", dev_uptype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sends both a class type and a display name for the new room. deleteRoomManager later
     * identifies a room by room_name alone.
     */
    public static JSONObject addRoomManager(String username, String room_class_type,String room_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "room_manager");
            data.put("command", "add");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("room_class_type", room_class_type);
            data.put("room_name", room_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * old_room_name identifies the existing room and room_name carries the new name.
     * room_class_type is sent again on every modify.
     */
    public static JSONObject modifyRoomManager(String username, String room_class_type,String old_room_name,String room_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "room_manager");
            data.put("command", "modify");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("room_class_type", room_class_type);
            data.put("old_room_name", old_room_name);
            data.put("room_name", room_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject deleteRoomManager(String username, String room_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "room_manager");
            data.put("command", "delete");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("room_name", room_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Addresses the device by hardware identity: MAC, network address, uptype and key.
     * func_command names the function and func_value carries its parameters as a nested object
     * supplied by the caller.
     */
    public static JSONObject controlDeviceWithMsg(String username,String dev_class_type,String dev_mac_addr,String func_command,String dev_net_addr,int dev_uptype,int dev_key,JSONObject func_value) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "device_control");
            data.put("command", "control");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("dev_class_type", dev_class_type);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("func_command", func_command);
            data.put("dev_net_addr", dev_net_addr);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_key", dev_key);
            data.put("func_value", func_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Same message type and command as controlDeviceWithMsg, but the device is addressed by
     * device_name and room_name instead of addresses. Those names must match the ones the receiver
     * holds.
     */
    public static JSONObject controlDeviceWithRoom(String username,String device_name,String room_name,String func_command,JSONObject func_value) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "device_control");
            data.put("command", "control");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("device_name", device_name);
            data.put("room_name", room_name);
            data.put("func_command", func_command);
            data.put("func_value", func_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 红外码库
     **/

    public static JSONObject searchInfraredCodeWithNothing(String username,String dev_mac_addr,int dev_uptype,int dev_key) {
        // Queries infrared codes for one device by MAC, uptype and key. Unlike the learn and
        // delete requests, it sends neither a network address nor a study_code.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "infrared_code_control");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_key", dev_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * dev_id is always sent as 0. study_code is the same field that the report and delete builders
     * carry, and func_command, func_value and dev_class_type describe the function being learned.
     */
    public static JSONObject learnInfraredCodeWithNothing(String username, String dev_net_addr, int study_code, String dev_mac_addr, int dev_uptype, int dev_key,String func_command,JSONObject func_value,String dev_class_type) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "infrared_code_control");
            data.put("command", "study");
            data.put("from_role", "phone");
            data.put("dev_id", 0);
            data.put("from_account", username);
            data.put("dev_net_addr", dev_net_addr);
            data.put("study_code", study_code);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_key", dev_key);
            data.put("func_command", func_command);
            data.put("func_value", func_value);
            data.put("dev_class_type", dev_class_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Uses msg_type infrared_code_study instead of infrared_code_control, and from_role
     * "coordin_zigbee" instead of "phone". result is passed through as a string, and modle_id is
     * sent under that key as written.
     */
    public static JSONObject upInfraredCodeWithNothing(String username, int dev_uptype, String result, int study_code, String dev_net_addr, int modle_id, int dev_key) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "infrared_code_study");
            data.put("dev_uptype", dev_uptype);
            data.put("result", result);
            data.put("study_code", study_code);
            data.put("dev_net_addr", dev_net_addr);
            data.put("command", "study");
            data.put("from_role", "coordin_zigbee");
            data.put("from_account", username);
            data.put("modle_id", modle_id);
            data.put("dev_key", dev_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Identifies one learned code by device MAC, uptype, key and study_code. command is put last,
     * which does not change the message because JSON keys are read by name, not by position.
     */
    public static JSONObject deleteInfraredCodeWithNothing(String username, String dev_mac_addr, int dev_uptype, int dev_key, int study_code) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "infrared_code_control");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_key", dev_key);
            data.put("study_code", study_code);
            data.put("command", "delete");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Command "control" sends func_command for the code set given by dev_number and dev_code.
     * confirmInfraredCodeWithHave sends the same identifiers with command "ensure" and no
     * func_command.
     */
    public static JSONObject checkInfraredCodeWithHave(String username,int dev_number,String dev_code,String dev_mac_addr,int dev_uptype,int dev_key,String func_command,String dev_net_addr) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "infrared_code_control");
            data.put("command", "control");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("dev_number", dev_number);
            data.put("dev_code", dev_code);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_key", dev_key);
            data.put("func_command", func_command);
            data.put("dev_class_type", dev_net_addr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject confirmInfraredCodeWithHave(String username,int dev_number,String dev_code,String dev_mac_addr,int dev_uptype,int dev_key,String dev_net_addr) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "infrared_code_control");
            data.put("command", "ensure");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("dev_number", dev_number);
            data.put("dev_code", dev_code);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_key", dev_key);
            data.put("dev_class_type", dev_net_addr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 设备新增
     **/

    public static JSONObject getDeviceStateInfo(String username,String dev_mac_addr,int dev_uptype,String dev_net_addr,int dev_key) {
        // Queries one device's state using all four identifiers: MAC, uptype, network address and
        // key.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "device_state_info");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("dev_mac_addr", dev_mac_addr);
            data.put("dev_uptype", dev_uptype);
            data.put("dev_net_addr", dev_net_addr);
            data.put("dev_key", dev_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 常用频道收藏
     **/

    public static JSONObject addChannelCollect(String username,String device_name,String room_name,String channel_name,int channel_num,String channel_image) {
        // The TV is identified by device_name and room_name. channel_num is numeric and is the
        // field deleteChannelCollect uses to choose which favourite to remove.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "tv_channel_collect");
            data.put("command", "add");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("device_name", device_name);
            data.put("room_name", room_name);
            data.put("channel_name", channel_name);
            data.put("channel_num", channel_num);
            data.put("channel_image", channel_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Lists favourites for one device in one room. No channel field is sent, so the query covers
     * every stored channel for that pair.
     */
    public static JSONObject getChannelCollect(String username,String device_name,String room_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "tv_channel_collect");
            data.put("command", "query");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("device_name", device_name);
            data.put("room_name", room_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject deleteChannelCollect(String username,String device_name,String room_name,int channel_num) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "tv_channel_collect");
            data.put("command", "delete");
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("device_name", device_name);
            data.put("room_name", room_name);
            data.put("channel_num", channel_num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 关联搜索
     **/

    public static JSONObject searchZigBeeMsg(String username,String appID) {
        // Has the same msg_type and command as UdpSearch. The two bodies differ in the sender role
        // and in the extra app_id field.
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", "search");
            data.put("command", "query");
            data.put("from_role", "shared_company");//shared_company zigbee网关
            data.put("from_account", username);
            data.put("app_id", appID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * rgb
     **/

    public static JSONObject searchSmartLink(String key,String username,String control_name) {
        // The key argument becomes msg_type, so this group of builders serves any message type the
        // caller names. All of them send from_role "gateway", and only this query adds language,
        // fixed to "cn".
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", key);
            data.put("command", "query");
            data.put("from_role", "gateway");
            data.put("from_account", username);
            data.put("control_name", control_name);
            data.put("language", "cn");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The rule is identified by control_name alone, so deleting it needs no schedule or action
     * fields.
     */
    public static JSONObject deleteSmartLink(String key,String username,String control_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", key);
            data.put("command", "delete");
            data.put("from_role", "gateway");
            data.put("from_account", username);
            data.put("control_name", control_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Enable and disable (the next builder) send identical bodies except for the command string.
     */
    public static JSONObject openSmartLink(String key,String username,String control_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", key);
            data.put("command", "enable");
            data.put("from_role", "gateway");
            data.put("from_account", username);
            data.put("control_name", control_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject closeSmartLink(String key,String username,String control_name) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", key);
            data.put("command", "disable");
            data.put("from_role", "gateway");
            data.put("from_account", username);
            data.put("control_name", control_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * exe_time and week are caller strings stored without parsing, and actions is a nested object.
     * No state field is sent, unlike in modifySmartLink.
     */
    public static JSONObject addSmartLink(String key,String username,String control_name,String exe_time,String week,JSONObject actions) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", key);
            data.put("command", "add");
            data.put("from_role", "gateway");
            data.put("from_account", username);
            data.put("control_name", control_name);
            data.put("exe_time", exe_time);
            data.put("week", week);
            data.put("actions",actions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Adds control_name_old to identify the existing rule by its current name, and state as a
     * string alongside the new schedule and actions.
     */
    public static JSONObject modifySmartLink(String key,String username,String control_name,String control_name_old,String exe_time,String week,String state,JSONObject actions) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg_type", key);
            data.put("command", "modify");
            data.put("from_role", "gateway");
            data.put("from_account", username);
            data.put("control_name", control_name);
            data.put("control_name_old", control_name_old);
            data.put("exe_time", exe_time);
            data.put("week", week);
            data.put("state", state);
            data.put("actions",actions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sends the requested security mode together with a password under message type
     * security_mode_change. The key order differs from the other builders, but key order has no
     * effect on what a JSON reader sees.
     */
    public static JSONObject switchSecurityMode(String username,String securityModel,String password) {
        JSONObject data = new JSONObject();
        try {
            data.put("command", "modify");
            data.put("security_mode", securityModel);
            data.put("from_role", "phone");
            data.put("from_account", username);
            data.put("password", password);
            data.put("msg_type", "security_mode_change");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
