/*
 * Robolectric tests that drive the gateway settings end to end: each test builds a gateway with
 * its own MAC, points the app's LAN ports at it, opens the control home through Host, taps its
 * settings button, and then walks one entry (rooms, devices, scenes, learning, update or
 * unbinding). Every answer the SDK posts to the HTTP callback listener lands in answers. A test
 * clears that list before an action and polls Host.runUntil until a matching answer shows, then
 * checks the gateway's own records. tearDown removes the listener, closes every screen Host
 * started, and puts World's gateway back on the LAN, so one test's screens and ports do not reach
 * the next.
 */
package com.telririo.ipcam.activity.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.PickerScrollView;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import example.Host;
import example.World;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Gateway;

/**
 * Gateway settings, from the settings button of IpcamSDK.showZigBeeGateway's control home. Each
 * test has a gateway of its own (World's home) on the LAN in place of World's.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartControlSettingActivityTest {

    /**
     * Milliseconds that every Host.runUntil wait may take before its assertTrue fails.
     */
    private static final long LIMIT = 20000;
    private World world;
    private Host host;
    private Activity home;
    /**
     * Shared by the listener and answered; tests clear it just before an action so that an answer
     * to an earlier request cannot satisfy the wait.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * Held in a field so the very instance added in setUp is the one tearDown removes.
     */
    private final IDataUpCallBack listener = answers::add;

    @Before
    public void setUp() throws Exception {
        world = World.get();
        ATGatewaySDK.getInstance().addHttpCallbackListener(listener);
    }

    @After
    public void tearDown() {
        // The listener is removed first so that answers arriving while screens close do not land
        // in this test's list.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(listener);
        Host.closeAll();
        lan(world.gateway);
    }

    /** Puts gateway on the LAN: the one that the search finds and the app's LAN calls reach. */
    private static void lan(Gateway gateway) {
        System.setProperty("gateway.search_port", String.valueOf(gateway.searchPort()));
        System.setProperty("gateway.http_port", String.valueOf(gateway.httpPort()));
    }

    /** A gateway of the test's own on the LAN, with World's home, user its friend. */
    private Gateway gateway(String mac, String user) throws Exception {
        // The gateway is registered with World's cloud, so the cloud-server path can reach it as
        // well as the LAN.
        Gateway gateway = new Gateway(world.cloud, mac, "0000");
        World.home(gateway);
        // The password "pw" is the one settings sends in the showZigBeeGateway message.
        world.cloud.addAccount(user, "pw");
        gateway.befriend(user);
        // Done last, once the gateway has its home and friend, so a LAN search finds a gateway
        // that is ready.
        lan(gateway);
        return gateway;
    }

    /** Opens the control home of the gateway mac for user and, once it shows the rooms, its settings, logged in. */
    private Activity settings(String user, String mac) throws Exception {
        // A new Host per call; the field keeps it for the unbinding test, which hands home's
        // result back through it.
        host = new Host();
        home = host.call("com.telririo.ipcam.IpcamSDK", "showZigBeeGateway", "{\"username\":\"" + user
                + "\",\"uid\":\"7\",\"password\":\"pw\",\"server_mac\":\"" + mac + "\",\"device_name\":\"Home\"}");
        // The room name 卧室 on screen shows that the home has loaded from the gateway.
        assertTrue(Host.runUntil(() -> Host.visibleTexts(home).contains("卧室"), LIMIT));
        // Cleared so that only answers to the settings screen's own requests can end the wait
        // below.
        answers.clear();
        View button = home.findViewById(R.id.iv_setting);
        long time = SystemClock.uptimeMillis();
        // A down/up pair at (1,1) with the same time goes through the view's touch dispatch rather
        // than performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));
        // Host.next launches the screen home asked for last, and pauses and stops home as Android
        // would.
        Activity settings = Host.next(home);
        // the settings take the login answered while they are on top (through the cloud server, its last step)
        assertTrue(Host.runUntil(() -> answered("gateway_manager", null)
                || answers.stream().anyMatch(answer -> "set_dev_id".equals(answer.optString("cmd"))), LIMIT));
        return settings;
    }

    /** Opens the screen that the settings' entry id starts, with its list (lv_ipcam_friendlist) of count rows. */
    private static Activity entry(Activity settings, int id, int count) {
        // The row count is awaited because the list fills from a gateway answer after the screen
        // starts.
        settings.findViewById(id).performClick();
        Activity screen = Host.next(settings);
        ListView list = screen.findViewById(R.id.lv_ipcam_friendlist);
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == count, LIMIT));
        return screen;
    }

    private static View row(ListView list, int i) {
        // A fresh row built with no convertView, not one on screen; clicks on it run the listeners
        // that the adapter sets.
        return list.getAdapter().getView(i, null, list);
    }

    private static void tap(View parent, int list, int i) {
        row((ListView) parent.findViewById(list), i).performClick();
    }

    private static View popup() {
        // Robolectric records the latest popup shown app-wide, so this reads whichever popup the
        // last tap opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits until the list (id) in the latest popup has count rows. */
    private static View popup(int id, int count) {
        View popup = popup();
        ListView list = popup.findViewById(id);
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == count, LIMIT));
        return popup;
    }

    private boolean answered(String msgType, String funcCommand) {
        for (JSONObject answer : answers) {
            // Since && binds tighter than ||, a null funcCommand matches any answer of msgType
            // whatever its result; otherwise func_command must match and result must be "success"
            // (e.g. device_control with play).
            if (msgType.equals(answer.optString("msg_type")) && (funcCommand == null
                    || funcCommand.equals(answer.optString("func_command")) && "success".equals(answer.optString("result")))) {
                return true;
            }
        }
        return false;
    }

    private static String room(Gateway gateway, String device) {
        try {
            // Returns null when the gateway has no such device; the JSONException is rethrown
            // unchecked so the method can sit in runUntil's BooleanSupplier lambdas.
            return gateway.device(device) == null ? null : gateway.device(device).getString("room_name");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the device list (rooms sorted: 卧室, 空调, 客厅, 吸顶灯, 电视), opens a room's devices and edits row i. */
    private Activity edit(Activity equipment, int header, int i) {
        ListView list = equipment.findViewById(R.id.lv_ipcam_friendlist);
        // A room's header row expands that room; with the rows above, edit(equipment, 0, 1) edits
        // 空调 in 卧室 and edit(equipment, 2, 3) edits 吸顶灯 in 客厅.
        row(list, header).performClick();
        row(list, header);
        row(list, i).findViewById(R.id.btn_edit).performClick();
        return Host.next(equipment);
    }

    @Test
    public void aRoomAddedShowsInTheRoomListAndInTheGateway() throws Exception {
        Gateway gateway = gateway("AC:CF:23:00:00:61", "g6room");
        // World's home has two rooms, so the list starts with two rows.
        Activity rooms = entry(settings("g6room", gateway.mac), R.id.tv_room_edit, 2);
        rooms.findViewById(R.id.bt_right).performClick();
        View add = popup();
        // as Android does (Robolectric's own spinner selection hands the listener no view)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) add.findViewById(R.id.sp_room)).setSelection(3);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        ((EditText) add.findViewById(R.id.et_room)).setText("书房");
        add.findViewById(R.id.btn_confirm).performClick();
        ListView list = rooms.findViewById(R.id.lv_ipcam_friendlist);
        // The added room is the third row, index 2; its class type, shufang, follows from spinner
        // entry 3.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 3, LIMIT));
        assertEquals("书房", ((TextView) row(list, 2).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("shufang", gateway.room("书房").getString("room_class_type"));
    }

    @Test
    public void aDeviceRenamedAndMovedIsSoInTheGatewayAndInTheHomesTabs() throws Exception {
        Gateway gateway = gateway("AC:CF:23:00:00:62", "g6device");
        Activity settings = settings("g6device", gateway.mac);
        // Five rows: two room headers and three devices, as listed above edit.
        Activity equipment = entry(settings, R.id.tv_dev_edit, 5);
        // renamed only, a device of the second room keeps that room's kind
        answers.clear();
        Activity renamed = edit(equipment, 0, 1);
        // Waits for the room list answer so the edit screen has its rooms before it saves.
        assertTrue(Host.runUntil(() -> answered("room_manager", null), LIMIT));
        ((EditText) renamed.findViewById(R.id.et_name)).setText("卧室空调");
        renamed.findViewById(R.id.bt_right).performClick();
        // Both conditions are polled together: the screen finishes on save, but the gateway's
        // record may change later.
        assertTrue(Host.runUntil(() -> renamed.isFinishing() && "卧室".equals(room(gateway, "卧室空调")), LIMIT));
        assertEquals("bedroom", gateway.device("卧室空调").getString("room_class_type"));
        answers.clear();
        Host.back(equipment, renamed);
        // the list asks for the devices again; an edit screen in front would take that answer for its own
        assertTrue(Host.runUntil(() -> answered("device_manager", null), LIMIT));

        Activity edit = edit(equipment, 2, 3);
        edit.findViewById(R.id.tv_room).performClick();
        // The room popup lists two rooms; row 1 is 卧室, which the gateway then reports for 台灯.
        tap(popup(R.id.lv_list, 2), R.id.lv_list, 1);
        ((EditText) edit.findViewById(R.id.et_name)).setText("台灯");
        edit.findViewById(R.id.bt_right).performClick();
        assertTrue(Host.runUntil(() -> edit.isFinishing() && "卧室".equals(room(gateway, "台灯")), LIMIT));
        // The rename replaces the record under the old name rather than adding one.
        assertNull(gateway.device("吸顶灯"));

        // Backing out screen by screen restarts each parent in turn, ending on home.
        Host.back(equipment, edit);
        Host.back(settings, equipment);
        Host.back(home, settings);
        ListView devices = home.findViewById(R.id.lv_equipment);
        // The third tab in the tab strip's first child; the assertion expects exactly 卧室's two
        // devices in it.
        View tab = ((ViewGroup) ((ViewGroup) home.findViewById(R.id.hlv_tab)).getChildAt(0)).getChildAt(2);
        assertTrue(Host.runUntil(() -> {
            // Clicked on every poll, so a list refreshed by a later answer is read again.
            tab.performClick();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < devices.getAdapter().getCount(); i++) {
                names.add(((TextView) row(devices, i).findViewById(R.id.tv_name)).getText().toString());
            }
            // The size check also fails if any device beyond the two is listed.
            return names.containsAll(Arrays.asList("台灯", "卧室空调")) && names.size() == 2;
        }, LIMIT));
    }

    @Test
    public void anSosSensorSavedKeepsItsKind() throws Exception {
        Gateway gateway = gateway("AC:CF:23:00:00:66", "g6sos");
        // A home with one room (卧室) and one SOS sensor, so the device list has a header and one
        // device row.
        gateway.setHome(new JSONArray().put(gateway.room("卧室")), new JSONArray("[{'room_name':'卧室','room_class_type':'bedroom',"
                + "'device_name':'求助','dev_class_type':'sensor_sos','dev_mac_addr':'00:12:4B:00:00:09','dev_net_addr':'0009',"
                + "'dev_key':1,'dev_uptype':0,'time':'','dev_state':{'power':''}}]"), new JSONArray());
        Activity equipment = entry(settings("g6sos", gateway.mac), R.id.tv_dev_edit, 2);
        answers.clear();
        Activity edit = edit(equipment, 0, 1);
        assertTrue(Host.runUntil(() -> answered("room_manager", null), LIMIT));
        ((EditText) edit.findViewById(R.id.et_name)).setText("门口求助");
        edit.findViewById(R.id.bt_right).performClick();
        assertTrue(Host.runUntil(edit::isFinishing, LIMIT));
        // Only the name was edited; the class type the gateway stores stays sensor_sos.
        assertEquals("sensor_sos", gateway.device("门口求助").getString("dev_class_type"));
    }

    @Test
    public void anApplianceSavedOnARepeaterIsLearnedAndControlledUnderItsName() throws Exception {
        Gateway gateway = gateway("AC:CF:23:00:00:68", "g6repeater");
        // The repeater has no room or name yet, and it is listed under the one room.
        gateway.setHome(new JSONArray().put(gateway.room("卧室")), new JSONArray("[{'room_name':'','room_class_type':'',"
                + "'device_name':'','dev_class_type':'repeater','dev_mac_addr':'00:12:4B:00:00:0A','dev_net_addr':'000A',"
                + "'dev_key':1,'dev_uptype':0,'time':'','dev_state':{'power':''}}]"), new JSONArray());
        Activity equipment = entry(settings("g6repeater", gateway.mac), R.id.tv_dev_edit, 2);
        answers.clear();
        ListView devices = equipment.findViewById(R.id.lv_ipcam_friendlist);
        row(devices, 0).performClick();
        row(devices, 0);
        // This row's tv_edit is tapped here; edit taps btn_edit.
        row(devices, 1).findViewById(R.id.tv_edit).performClick();
        Activity edit = Host.next(equipment);
        assertTrue(Host.runUntil(() -> answered("room_manager", null), LIMIT));
        edit.findViewById(R.id.tv_type).performClick();
        // The type popup has five rows; the loop clicks the one whose text is DVD, and clicks
        // nothing if none is.
        ListView types = popup(R.id.lv_list, 5).findViewById(R.id.lv_list);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View type = row(types, i);
            if ("DVD".equals(((TextView) type.findViewById(R.id.tv_tab)).getText().toString())) {
                type.performClick();
            }
        }
        edit.findViewById(R.id.tv_room).performClick();
        // Only 卧室 exists, so the room popup has one row.
        tap(popup(R.id.lv_list, 1), R.id.lv_list, 0);
        ((EditText) edit.findViewById(R.id.et_name)).setText("影碟机");
        edit.findViewById(R.id.bt_right).performClick();
        assertTrue(Host.runUntil(edit::isFinishing, LIMIT));

        answers.clear();
        // Saving the appliance finishes the edit screen and starts the learning screen.
        Activity learn = Host.next(edit);
        assertTrue(Host.runUntil(() -> answered("infrared_code_control", null), LIMIT));
        learn.findViewById(R.id.tv_play).performClick();
        // Tapping the play button starts a study of that key's code on the gateway.
        assertTrue(Host.runUntil(() -> answered("infrared_code_study", null), LIMIT));
        answers.clear();
        learn.findViewById(R.id.bt_right).performClick();
        Activity control = Host.next(learn);
        assertTrue(Host.runUntil(() -> answered("gateway_manager", null), LIMIT));
        control.findViewById(R.id.iv_dvd_center_ok).performClick();
        assertTrue(Host.runUntil(() -> answered("device_control", "play"), LIMIT));
        // The control leaves a non-empty time on the gateway's record of the device.
        assertFalse(gateway.device("影碟机").getString("time").isEmpty());
    }

    @Test
    public void aSceneWithTwoActionsIsSavedAsEnteredAndNoneWithoutAName() throws Exception {
        Gateway gateway = gateway("AC:CF:23:00:00:63", "g6scene");
        // The scene list shows one row before any scene is added.
        Activity scenes = entry(settings("g6scene", gateway.mac), R.id.tv_smart_environment, 1);
        scenes.findViewById(R.id.bt_right).performClick();
        Activity scene = Host.next(scenes);
        scene.findViewById(R.id.bt_right).performClick();
        // Saving with an empty name shows this toast; the last assertion checks that no scene was
        // stored.
        assertTrue(ShadowToast.showedToast("场景名称不能为空"));

        ((EditText) scene.findViewById(R.id.et_scene_name)).setText("观影");
        ((ViewGroup) ((ViewGroup) scene.findViewById(R.id.hlv_scene_image)).getChildAt(0)).getChildAt(5)
                .findViewById(R.id.iv_scene_image).performClick();
        // Row indices map to 客厅 and 卧室 in the room list, so this adds 客厅's first device with the
        // first action and no delay.
        action(scene, 0, 0, 0, 0);
        // 卧室's only device, 空调, with action row 2 (mode_cool) and a delay of 5 seconds.
        action(scene, 1, 0, 2, 5);
        // the first action, edited to 客厅's other device, drives that device
        row(scene.findViewById(R.id.slv_equipment), 0).findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_edit).performClick();
        // Room 0 and device 1 turn the first action into 电视 on_off in 客厅.
        pick(0, 1, 0, 0);
        scene.findViewById(R.id.bt_right).performClick();
        assertTrue(Host.runUntil(scene::isFinishing, LIMIT));
        JSONObject saved = gateway.scene("观影");
        assertEquals("cinema", saved.getString("scene_image"));
        // The duration saved is 5 with delays of 0 and 5.
        assertEquals(5, saved.getInt("duration"));
        JSONArray singles = saved.getJSONArray("singles");
        List<String> entered = new ArrayList<>();
        for (int i = 0; i < singles.length(); i++) {
            JSONObject single = singles.getJSONObject(i);
            entered.add(single.getString("room_name") + " " + single.getString("device_name") + " " + single.getString("func_command")
                    + " " + single.getInt("inter_time") + "s " + single.getInt("dev_seq"));
        }
        // dev_seq numbers the actions 1 and 2 in the order entered, and the edit kept the first
        // one in its place.
        assertEquals(Arrays.asList("客厅 电视 on_off 0s 1", "卧室 空调 mode_cool 5s 2"), entered);
        // The edited action carries 电视's MAC as the gateway knows it.
        assertEquals(gateway.device("电视").getString("dev_mac_addr"), singles.getJSONObject(0).getString("dev_mac_addr"));
        assertNull(gateway.scene(""));
    }

    /**
     * Adds a scene's action, once the screen has the rooms and their devices: the room, device
     * (of two in 客厅, one in 卧室) and action at those rows of the popup's lists, a delay in seconds.
     */
    private static void action(Activity scene, int room, int device, int action, int delay) {
        scene.findViewById(R.id.tv_add).performClick();
        pick(room, device, action, delay);
    }

    /** In the action popup that shows, picks as {@link #action} does and confirms. */
    private static void pick(int room, int device, int action, int delay) {
        // Waits until the room list has both rooms.
        View add = popup(R.id.lv_room, 2);
        add.findViewById(R.id.ll_dev).performClick();
        tap(add, R.id.lv_room, room);
        // Room 0 (客厅) lists two devices and room 1 (卧室) one, so 2 - room rows are awaited.
        popup(R.id.lv_equipment, 2 - room);
        tap(add, R.id.lv_equipment, device);
        add.findViewById(R.id.ll_action).performClick();
        tap(add, R.id.lv_action, action);
        ((PickerScrollView) add.findViewById(R.id.psv_wheel)).setSelected(delay);
        add.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void theAirConditionersLearnedCoolingShowsAndThenWorksFromItsControlScreen() throws Exception {
        Gateway gateway = gateway("AC:CF:23:00:00:64", "g6learn");
        Activity equipment = entry(settings("g6learn", gateway.mac), R.id.tv_dev_edit, 5);
        // edit(0, 1) opens 空调 in 卧室.
        Activity edit = edit(equipment, 0, 1);
        edit.findViewById(R.id.tv_learn).performClick();
        Activity learn = Host.next(edit);
        // The learning screen first asks the gateway which codes are learned.
        assertTrue(Host.runUntil(() -> answered("infrared_code_control", null), LIMIT));
        View cooling = learn.findViewById(R.id.tv_mode_cold);
        answers.clear();
        cooling.performClick();
        assertTrue(Host.runUntil(() -> answered("infrared_code_study", null), LIMIT));
        assertTrue(ShadowToast.showedToast("学习成功"));
        // The learned state shows as the chioce_01_set drawable behind the button.
        assertEquals(learn.getResources().getDrawable(R.drawable.chioce_01_set).getConstantState(),
                cooling.getBackground().getCurrent().getConstantState());
        // clearing the button forgets the code just learned (the screen asks for the codes after a
        // study), and a second study learns it again
        assertTrue(Host.runUntil(() -> answered("infrared_code_control", null), LIMIT));
        answers.clear();
        cooling.performClick();
        // Tapping a learned button asks before clearing; confirming clears the code and the screen
        // asks for the codes again.
        popup().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Host.runUntil(() -> answered("infrared_code_control", null), LIMIT));
        // No learned codes remain on the gateway's air conditioner.
        assertEquals(0, gateway.device("空调").getJSONArray("study_state").length());
        answers.clear();
        cooling.performClick();
        assertTrue(Host.runUntil(() -> answered("infrared_code_study", null), LIMIT));

        answers.clear();
        learn.findViewById(R.id.bt_right).performClick();
        Activity control = Host.next(learn);
        // The control screen asks for the device's state when it opens.
        assertTrue(Host.runUntil(() -> answered("device_state_info", null), LIMIT));
        control.findViewById(R.id.ll_air_cold).performClick();
        assertTrue(Host.runUntil(() -> answered("device_control", "mode_cool"), LIMIT));
        // The gateway's stored state follows the mode sent.
        assertEquals("mode_cool", gateway.device("空调").getJSONObject("dev_state").getString("mode"));
    }

    @Test
    public void theUpdateScreenShowsTheVersionOfAGatewayReachedThroughTheCloudServer() throws Exception {
        // lan is not called, so the LAN ports don't name this gateway and the app must reach it
        // through the cloud server.
        Gateway far = new Gateway(world.cloud, "AC:CF:23:00:00:67", "0000");
        World.home(far);
        world.cloud.addAccount("g6update", "pw");
        far.befriend("g6update");
        Activity settings = settings("g6update", far.mac);
        settings.findViewById(R.id.tv_update).performClick();
        TextView version = Host.next(settings).findViewById(R.id.tv_message);
        // The version string comes from the gateway's answer.
        assertTrue(Host.runUntil(() -> "当前版本：1.0.3".equals(version.getText().toString()), LIMIT));
    }

    @Test
    public void unbindingGivesTheScriptTheGatewayToDelete() throws Exception {
        Gateway gateway = gateway("AC:CF:23:00:00:65", "g6unbind");
        Activity settings = settings("g6unbind", gateway.mac);
        settings.findViewById(R.id.btn_remove_binding).performClick();
        // Confirming the popup unbinds; the settings screen then finishes.
        popup().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Host.runUntil(settings::isFinishing, LIMIT));
        Host.back(home, settings);
        // Home finishes too once the settings screen returns after unbinding.
        assertTrue(home.isFinishing());
        // Hands home's result to the module, which answers the page script into host.answers.
        host.returnResult(home);
        JSONObject expected = new JSONObject().put("serverIp", "127.0.0.1").put("serverMac", gateway.mac)
                .put("type", "delete_gateway").put("bindresult", 1);
        // Compared as text, so both the keys and their order must match.
        assertEquals(expected.toString(), host.answers.get(0).toString());
        // The cloud drops the friendship with the gateway after the unbind.
        assertTrue(Host.runUntil(() -> !world.cloud.areFriends("g6unbind", gateway.mac), LIMIT));
    }
}
