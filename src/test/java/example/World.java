package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramSocket;

import standin.Camera;
import standin.CloudServer;
import standin.Gateway;
import standin.RenameService;
import standin.VersionServer;

/**
 * The stand-ins that the example and the tests run against, all on 127.0.0.1, and the settings
 * that point the app at them; set before anything is sent. One world serves the whole run: the
 * app's singletons keep the addresses that they read first.
 */
public class World {

    private static World world;

    public final CloudServer cloud;
    /** The account bound to World's gateway (password "pw"): its friend, here and on the cloud server. */
    public static final String ACCOUNT = "ann";
    /** The ZigBee gateway on the LAN, with {@link #home}; its password, drawn on the 3x3 unlock pattern, is GATEWAY_PASSWORD. */
    public static final String GATEWAY_PASSWORD = "1235";
    public final Gateway gateway;
    /** The vendor's rename service, where the gateway's edit screen posts a new name. */
    public final RenameService rename;
    /** Two cameras on the LAN (password 12345678, four friends at most); the first is ann's already. */
    public final Camera boundCamera, newCamera;
    /** The firmware version server; its release for cameras is V1.1.0 (the cameras run V1.0.0). */
    public final VersionServer firmware;

    public static synchronized World get() throws Exception {
        if (world == null) {
            world = new World();
        }
        world.useWifi();
        return world;
    }

    private World() throws Exception {
        System.setProperty("camera.broadcast_ip", "127.0.0.1");
        System.setProperty("camera.local_port", "0");
        System.setProperty("onvif.search_ip", "127.0.0.1");
        System.setProperty("gateway.broadcast_ip", "127.0.0.1");
        System.setProperty("gateway.local_port", "0");
        cloud = new CloudServer();
        gateway = new Gateway(cloud, "AC:CF:23:00:00:01", GATEWAY_PASSWORD);
        System.setProperty("gateway.search_port", String.valueOf(gateway.searchPort()));
        System.setProperty("gateway.http_port", String.valueOf(gateway.httpPort()));
        rename = new RenameService();
        System.setProperty("gateway.rename_url", rename.url());
        cloud.addAccount(ACCOUNT, "pw");
        gateway.befriend(ACCOUNT);
        home(gateway);
        try (DatagramSocket free = new DatagramSocket()) {
            System.setProperty("camera.port", String.valueOf(free.getLocalPort()));
        }
        boundCamera = new Camera(cloud, "CAM0000000001", "12345678", 4);
        boundCamera.befriend(ACCOUNT);
        newCamera = new Camera(cloud, "CAM0000000002", "12345678", 4);
        firmware = new VersionServer();
        firmware.release("ipcamera", new JSONObject().put("version", "V1.1.0").put("versiondesc", "修复已知问题")
                .put("filesize", "4MB").put("versionurl", "http://127.0.0.1/ipcamera/V1.1.0.bin").put("md5sum", "0123456789abcdef0123456789abcdef"));
        System.setProperty("firmware.version_url", firmware.url());
    }

    /**
     * Gives a gateway a small home: rooms 客厅 and 卧室; in 客厅 a light 吸顶灯 (off, used now) and a
     * TV 电视 whose code was never learned, with two favourites (1 CCTV-1, 5 湖南卫视); in 卧室 an air
     * conditioner 空调 (on, 26℃); the scene 回家, which turns the light on; the timer linkage 起床
     * (at 07:00 on weekdays, the scene 回家).
     */
    public static void home(Gateway gateway) throws Exception {
        String device = "{'room_name':'%s','room_class_type':'%s','device_name':'%s','dev_class_type':'%s',"
                + "'dev_mac_addr':'00:12:4B:00:00:0%d','dev_net_addr':'000%<d','dev_key':1,'dev_uptype':0,'time':'%s',%s}";
        gateway.setHome(new JSONArray("[{'room_name':'客厅','room_class_type':'living_room'},{'room_name':'卧室','room_class_type':'bedroom'}]"),
                new JSONArray("[" + String.format(device, "客厅", "living_room", "吸顶灯", "light", 1, System.currentTimeMillis(),
                        "'dev_state':{'power':'off','value':0}") + ","
                        + String.format(device, "客厅", "living_room", "电视", "tv", 2, "", "'studied':false,'dev_state':{'power':''},"
                        + "'channels':[{'channel_name':'CCTV-1','channel_num':1,'channel_image':'tv_default'},"
                        + "{'channel_name':'湖南卫视','channel_num':5,'channel_image':'tv_default'}]") + ","
                        + String.format(device, "卧室", "bedroom", "空调", "aircondition", 3, "",
                        "'dev_state':{'power':'on','set_temperature':26,'mode':'mode_cool','wind_speed':'wind_speed_auto'}") + "]"),
                new JSONArray("[{'control_name':'回家','scene_image':'welcome','duration':0,'create_time':'','singles':"
                        + "[{'dev_uptype':0,'dev_key':1,'dev_mac_addr':'00:12:4B:00:00:01','dev_class_type':'light','device_name':'吸顶灯',"
                        + "'room_name':'客厅','func_command':'on','func_value':{'value':0},'inter_time':0,'dev_seq':1}]}]"));
        gateway.setLinkages("timer_control_manager", new JSONArray("[{'control_name':'起床','exe_time':'07:00','week':'1,2,3,4,5',"
                + "'state':'enable','actions':{'control_name':'回家'}}]"));
    }

    private void useWifi() {
        // Robolectric reports a mobile network without extra info, on which the app sends nothing.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // as Android does, the network's state stays for the receivers registered later (a screen's first search)
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
