package com.telririo.ipcam.activity.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.network.ATGatewaySDK;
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
import java.util.Collections;
import java.util.List;

import standin.Gateway;

/** Control home and device screens, from IpcamSDK.showZigBeeGateway, against World's home. */
@RunWith(RobolectricTestRunner.class)
public class SmartControlActivityTest {

    private static final long LIMIT = 20000;
    private World world;
    private final List<String> answered = new ArrayList<>();
    /**
     * An answer with neither msg_type nor cmd is recorded as an empty string.
     */
    private final IDataUpCallBack listener = js -> answered.add(js.optString("msg_type", js.optString("cmd")));

    @Before
    public void setUp() throws Exception {
        world = World.get();
        ATGatewaySDK.getInstance().addHttpCallbackListener(listener);
    }

    @After
    public void tearDown() {
        ATGatewaySDK.getInstance().removeHttpCallbackListener(listener);
        Host.closeAll();
    }

    /** Opens the control home of the gateway mac for user; waits until it shows World's home: scene, rooms, devices by kind. */
    private Activity open(String user, String mac) throws Exception {
        Activity home = new Host().call("com.telririo.ipcam.IpcamSDK", "showZigBeeGateway", "{\"username\":\"" + user
                + "\",\"uid\":\"7\",\"password\":\"pw\",\"server_mac\":\"" + mac + "\",\"device_name\":\"Home\"}");
        List<String> shown = Arrays.asList("回家", "我的设备", "客厅", "卧室", "电视（1）", "智能灯泡（1）", "空调（1）");
        // Every label in shown must be visible, since containsAll needs all of them, so the home's
        // scene, both rooms and the three device kinds have loaded.
        assertTrue(Host.runUntil(() -> Host.visibleTexts(home).containsAll(shown), LIMIT));
        return home;
    }

    /** The i-th view of a horizontal strip (the scenes or the room tabs). */
    private static View strip(Activity home, int id, int i) {
        // The strip's first child holds the items, and i indexes them in the order shown.
        return ((ViewGroup) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getChildAt(i);
    }

    /** Taps room tab i and returns the rows of its devices once they show. */
    private static List<View> room(Activity home, int i, int count) {
        ListView list = (ListView) home.findViewById(R.id.lv_equipment);
        strip(home, R.id.hlv_tab, i).performClick();
        // The wait ends only when the adapter holds exactly count rows. Each row is then built
        // fresh from the adapter, so it can be clicked without a layout pass.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == count, LIMIT));
        List<View> rows = new ArrayList<>();
        for (int row = 0; row < count; row++) {
            rows.add(list.getAdapter().getView(row, null, list));
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void showsTheRoomsOverTheLanSwitchesALightAndStartsAScene() throws Exception {
        Activity home = open(World.ACCOUNT, world.gateway.mac);
        // Tab 1 lists two devices and tab 2 lists one, in the order asserted below.
        List<View> rows = room(home, 1, 2);
        assertEquals("吸顶灯", name(rows.get(0)));
        assertEquals("电视", name(rows.get(1)));
        assertEquals("空调", name(room(home, 2, 1).get(0)));

        // The light's power is read from the gateway before the tap. The wait then passes once the
        // gateway stores any other value.
        String power = world.gateway.device("吸顶灯").getJSONObject("dev_state").getString("power");
        rows.get(0).findViewById(R.id.iv_switch).performClick();
        assertTrue(Host.runUntil(() -> !power.equals(state("吸顶灯").optString("power")), LIMIT));

        // The first scene in the strip is the one the gateway must then report as started.
        strip(home, R.id.hlv_scene, 0).performClick();
        assertTrue(Host.runUntil(() -> world.gateway.started().contains("回家"), LIMIT));
    }

    @Test
    public void reachesAGatewayThatTheSearchDoesNotFindThroughTheCloudServer() throws Exception {
        Gateway far = new Gateway(world.cloud, "AC:CF:23:00:00:02", "0000");
        // World.home fills the new gateway with the same home as World's gateway. Since the search
        // does not find it, open can only reach it through the cloud.
        World.home(far);
        world.cloud.addAccount("g4cloud", "pw");
        far.befriend("g4cloud");
        Activity home = open("g4cloud", far.mac);
        assertEquals("空调", name(room(home, 2, 1).get(0)));
    }

    @Test
    public void theAirConditionersPlusSendsTheNextTemperatureAtOnce() throws Exception {
        Activity home = open(World.ACCOUNT, world.gateway.mac);
        room(home, 2, 1).get(0).performClick();
        Activity air = Host.next(home);
        // The starting temperature is read from the gateway itself. After one tap on plus, the
        // gateway must hold that value plus 1.
        int temperature = state("空调").getInt("set_temperature");
        TextView shown = (TextView) air.findViewById(R.id.tv_aircondition_temprature);
        assertTrue(Host.runUntil(() -> (temperature + "℃").equals(shown.getText().toString()), LIMIT));
        air.findViewById(R.id.iv_temperature_add).performClick();
        assertTrue(Host.runUntil(() -> state("空调").optInt("set_temperature") == temperature + 1, LIMIT));
    }

    @Test
    public void aTvWithoutItsCodeSaysSoAndADeletedFavouriteLeavesTheListsAndTheGateway() throws Exception {
        Activity home = open(World.ACCOUNT, world.gateway.mac);
        room(home, 1, 2).get(1).performClick();
        Activity tv = Host.next(home);
        // The test waits for the TV screen's favourites query to be answered before tapping.
        assertTrue(Host.runUntil(() -> answered.contains("tv_channel_collect"), LIMIT));
        tv.findViewById(R.id.iv_tv_pindaoadd).performClick();
        // The gateway refuses the channel command for a TV without its code, and the screen shows
        // the reason in its toast.
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast("控制失败（dev_not_studied）"), LIMIT));

        tv.findViewById(R.id.ll_tv_collection).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView favourites = (ListView) popup.findViewById(R.id.lv_list);
        // The favourites popup lists two channels. queries counts the favourites answers seen so
        // far, so the wait below can require two more.
        assertEquals(2, favourites.getAdapter().getCount());
        int queries = Collections.frequency(answered, "tv_channel_collect");
        popup.findViewById(R.id.tv_edit).performClick();
        Activity collection = Host.next(tv);
        ListView list = (ListView) collection.findViewById(R.id.listview);
        // the collection's login sets off its query and the TV screen's: both answered before the delete
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 2
                && Collections.frequency(answered, "tv_channel_collect") >= queries + 2, LIMIT));
        list.getAdapter().getView(0, null, list).performClick();
        PopupWindow edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        edit.getContentView().findViewById(R.id.iv_delete).performClick();
        // The delete must shrink both the collection list and the popup's list behind it to the
        // one channel left.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1 && favourites.getAdapter().getCount() == 1, LIMIT));
        assertEquals("湖南卫视", ((CollectionActivity.CollectionAdapter) list.getAdapter()).getItem(0).getChannel_name());
        // The gateway's own TV record keeps one channel too.
        assertEquals(1, world.gateway.device("电视").getJSONArray("channels").length());
    }

    @Test
    public void aCurtainCommandThatFailsSaysSoAndCanBeSentAgain() throws Exception {
        Gateway far = farWith("AC:CF:23:00:00:03", "g5curtain", "{'room_name':'客厅','room_class_type':'living_room',"
                + "'device_name':'窗帘','dev_class_type':'curtain','dev_mac_addr':'00:12:4B:00:00:04','dev_net_addr':'0004',"
                + "'dev_key':1,'dev_uptype':0,'time':'','studied':false,'dev_state':{'power':'close'}}");
        Activity home = open("g5curtain", far.mac);
        // Tab 1 of this gateway lists three devices, and the curtain added by farWith is the
        // third.
        room(home, 1, 3).get(2).performClick();
        // Clearing first means the set_dev_id waited for is the curtain screen's own login.
        answered.clear();
        Activity curtain = Host.next(home);
        // logged in through the cloud server
        assertTrue(Host.runUntil(() -> answered.contains("set_dev_id"), LIMIT));
        curtain.findViewById(R.id.tv_open).performClick();
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast("控制失败（dev_not_studied）"), LIMIT));
        // the curtain is still closed, so opening it is sent again
        answered.clear();
        curtain.findViewById(R.id.tv_open).performClick();
        // The second tap must send a device_control command, not be dropped after the failure.
        assertTrue(Host.runUntil(() -> answered.contains("device_control"), LIMIT));
    }

    @Test
    public void anAmplifiersSwitchInTheListSendsItsOnOffCode() throws Exception {
        Gateway far = farWith("AC:CF:23:00:00:04", "g6amplifier", "{'room_name':'客厅','room_class_type':'living_room',"
                + "'device_name':'功放','dev_class_type':'amplifier','dev_mac_addr':'00:12:4B:00:00:05','dev_net_addr':'0005',"
                + "'dev_key':1,'dev_uptype':0,'time':'','study_state':[{'func_command':'on_off'}],'dev_state':{'power':''}}");
        Activity home = open("g6amplifier", far.mac);
        // The amplifier is the third row of tab 1, after the two devices the living room already
        // has.
        View row = room(home, 1, 3).get(2);
        assertEquals("功放", name(row));
        row.findViewById(R.id.iv_switch).performClick();
        // the gateway runs only a code that the amplifier has learned, and then stamps its time
        assertTrue(Host.runUntil(() -> {
            try {
                // The time is read from the far gateway, since only it holds this amplifier. The
                // checked JSONException is rethrown unchecked because the lambda cannot throw it.
                return !far.device("功放").optString("time").isEmpty();
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }, LIMIT));
    }

    /** A gateway reached through the cloud server by user: World's home, with device in the living room too. */
    private Gateway farWith(String mac, String user, String device) throws Exception {
        Gateway far = new Gateway(world.cloud, mac, "0000");
        World.home(far);
        // The extra device follows the light, the TV and the air conditioner. It is parsed from
        // single-quoted JSON, which org.json accepts.
        JSONArray devices = new JSONArray().put(far.device("吸顶灯")).put(far.device("电视")).put(far.device("空调"))
                .put(new JSONObject(device));
        // setHome replaces the gateway's home with the two rooms, these four devices and the one
        // scene.
        far.setHome(new JSONArray().put(far.room("客厅")).put(far.room("卧室")), devices, new JSONArray().put(far.scene("回家")));
        world.cloud.addAccount(user, "pw");
        far.befriend(user);
        return far;
    }

    private org.json.JSONObject state(String device) {
        try {
            // Only World's LAN gateway is read here. The cloud-only gateways are read directly
            // from their own objects.
            return world.gateway.device(device).getJSONObject("dev_state");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
