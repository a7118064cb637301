/*
 * Tests the ZigBee gateway search screen against World's gateway. setUp gives the phone one Wi-Fi
 * network to pick. open launches the screen for a user name and waits until the gateway's mac is
 * shown, and row reads a view from the first list row. The tests cover a refresh that empties and
 * refills the list, and a Wi-Fi screen that rejects a seven-character password but sends an
 * eight-character one. They also cover binding through a pattern lock and a naming screen, which
 * ends with one answer to the script and a cloud friendship. Each test opens with its own user
 * name.
 */
package com.telririo.ipcam.activity.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telririo.ipcam.R;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import example.Host;
import example.World;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search, Wi-Fi and bind, from IpcamSDK.showSearachZigBeeGateway, against World's gateway. */
@RunWith(RobolectricTestRunner.class)
public class ListFindZigBeeGatewayActivityTest {

    /**
     * This is the limit passed to every runUntil in these tests.
     */
    private static final long LIMIT = 20000;
    private World world;
    private Host host;
    private Activity list;

    @Before
    public void setUp() throws Exception {
        world = World.get();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The only scan result is "Home", which the Wi-Fi test picks as item 0 and expects the
        // gateway to receive.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2]", -50, 2437)));
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Opens the gateway list for user and waits until it lists World's gateway. */
    private void open(String user) throws Exception {
        host = new Host();
        // The argument is a single JSON object. The user name changes per test, and the friendship
        // check in the bind test is made against it.
        list = host.call("com.telririo.ipcam.IpcamSDK", "showSearachZigBeeGateway",
                "{\"username\":\"" + user + "\",\"uid\":\"7\",\"password\":\"pw\"}");
        assertTrue(Host.runUntil(() -> Host.visibleTexts(list).contains(world.gateway.mac), LIMIT));
    }

    private View row(int id) {
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Position 0 holds the only gateway. The row is built fresh by the adapter, so its buttons
        // can be clicked without a layout pass.
        return rows.getAdapter().getView(0, null, rows).findViewById(id);
    }

    @Test
    public void listsTheGatewayThatAnswersTheSearchOnStartAndOnRefresh() throws Exception {
        open("g1");
        ListView rows = (ListView) list.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        ((ListFindZigBeeGatewayActivity) list).onRefresh();
        // The refresh empties the adapter before it returns, which is why this is checked without
        // waiting. The repeated search then refills it with the gateway.
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(Host.runUntil(() -> rows.getAdapter().getCount() == 1, LIMIT));
    }

    @Test
    public void sendsTheWifiPickedAndAPasswordOfEightOrMore() throws Exception {
        open("g2");
        // World's gateway is shared across tests and may already hold sent networks, so the test
        // compares counts instead of expecting an empty list.
        int before = world.gateway.wifi().size();
        row(R.id.btn_wifi).performClick();
        Activity setting = Host.next(list);
        // Idling the main looper runs what the Wi-Fi screen posted while starting, before the name
        // field is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        setting.findViewById(R.id.tv_wifi_name).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView networks = (ListView) picker.getContentView().findViewById(R.id.lv_list);
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        EditText password = (EditText) setting.findViewById(R.id.et_password);
        // Seven characters is one too few. The format toast comes straight from the tap, and the
        // screen stays open.
        password.setText("1234567");
        setting.findViewById(R.id.btn_start).performClick();
        assertTrue(ShadowToast.showedToast("输入的WiFi密码格式不正确"));
        password.setText("12345678");
        setting.findViewById(R.id.btn_start).performClick();
        assertTrue(Host.runUntil(setting::isFinishing, LIMIT));
        assertEquals(before + 1, world.gateway.wifi().size());
        // The network just sent is appended at index before, and it must carry the picked ssid and
        // the typed password.
        JSONObject sent = world.gateway.wifi().get(before);
        assertEquals("Home", sent.getString("ssid"));
        assertEquals("12345678", sent.getString("password"));
    }

    @Test
    public void bindsWithTheRightGatewayPasswordOnly() throws Exception {
        open("g3");
        row(R.id.btn_binding).performClick();
        Activity unlock = Host.next(list);
        // With points numbered by rows, "159" is the diagonal from the top left to the bottom
        // right, which is not the gateway's pattern.
        draw(unlock, "159");
        // finished screens of other tests still listen to the gateway's answers: look for this screen's toast
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast("输入的密码有误"), LIMIT));
        assertFalse(unlock.isFinishing());
        draw(unlock, World.GATEWAY_PASSWORD);
        assertTrue(Host.runUntil(unlock::isFinishing, LIMIT));
        // The unlock screen's result goes back to the list screen, which then opens the naming
        // screen taken by next below.
        Host.giveResult(list, unlock, unlock.getIntent());

        boolean[] loggedIn = {false};
        // The flag is OR-ed, so it stays true once any set_dev_id answer has reported success.
        IDataUpCallBack login = js -> loggedIn[0] |= "set_dev_id".equals(js.optString("cmd")) && "success".equals(js.optString("result"));
        ATGatewaySDK.getInstance().addHttpCallbackListener(login);
        Activity edit = Host.next(list);
        assertTrue(Host.runUntil(() -> loggedIn[0], LIMIT));
        // The listener is removed at once so it does not outlive this test on the SDK singleton.
        ATGatewaySDK.getInstance().removeHttpCallbackListener(login);
        ((EditText) edit.findViewById(R.id.et_gateway_name)).setText("Hall");
        edit.findViewById(R.id.bt_right).performClick();
        assertTrue(Host.runUntil(edit::isFinishing, LIMIT));
        Host.giveResult(list, edit, edit.getIntent());
        // Delivering the naming screen's result finishes the list screen, so returnResult can pass
        // its answer to the host.
        assertTrue(list.isFinishing());
        host.returnResult(list);

        JSONObject answer = host.answers.get(0);
        JSONObject expected = new JSONObject().put("server_ip", "127.0.0.1").put("server_mac", world.gateway.mac)
                .put("device_name", "Hall").put("device_type", "zigbee_coordin").put("server_port", String.valueOf(world.gateway.httpPort()))
                .put("dev_uptype", "0").put("type", "binding_gateway").put("bindresult", 1);
        // The answer is compared as text, so the order of its keys counts as well as their values.
        assertEquals(expected.toString(), answer.toString());
        // Binding also makes the user and the gateway friends on the cloud server.
        assertTrue(world.cloud.areFriends("g3", world.gateway.mac));
    }

    /** Draws the pattern (points numbered 1 to 9 by rows) on the screen's 3x3 unlock view. */
    private static void draw(Activity unlock, String pattern) {
        View view = unlock.findViewById(R.id.uv_password);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // The characters '1' to '9' become points 0 to 8. point % 3 gives the column and point
            // / 3 gives the row.
            int point = pattern.charAt(i) - '1';
            // (col * 2 + 1) / 6 puts the touch at the centre of a third of the view. For '5',
            // point 4 gives col 1 and row 1, so x = width * 3 / 6 and y = height * 3 / 6.
            float x = view.getWidth() * (point % 3 * 2 + 1) / 6f;
            float y = view.getHeight() * (point / 3 * 2 + 1) / 6f;
            // The first point is a DOWN and the rest are MOVEs, all sharing one down and event
            // time.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == pattern.length() - 1) {
                // The last point also gets an UP, which ends the pattern at that point.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
