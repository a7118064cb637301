package com.telririo.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.sip.atsipstack2;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telririo.ipcam.utils.SPUtils;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.bean.CamConfig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import example.Host;
import example.World;
import standin.Camera;

/** Review of recordings and alarms, from the live screen of IpcamSDK.showRemoteCamActivity. */
@RunWith(RobolectricTestRunner.class)
public class CameraReviewTest {
    private Activity screen, list;

    @After
    public void close() {
        // list is assigned only by the alarm test, so it can still be null here. screen is set by
        // open in every test.
        if (list != null) {
            Host.close(list);
        }
        Host.close(screen);
    }

    @Test
    public void reviewPlaysTheCamerasRecordingsAndListsTheirBlocks() throws Exception {
        Camera camera = open("CAM0000000071", "71717171");
        // Each recording is a {start, end} pair in epoch seconds, one hour apart and 1800 seconds
        // long: 1500000000 to 1500001800, 1500003600 to 1500005400, and 1500007200 to 1500009000.
        for (int i = 0; i < 3; i++) {
            camera.recordings.add(new int[] {1500000000 + 3600 * i, 1500001800 + 3600 * i});
        }
        screen.findViewById(R.id.iv_review).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the player asks for the blocks a second after it starts
        ListView timeline = screen.findViewById(R.id.rc_review);
        // The wait expects the three recording blocks plus 10 other rows. The loop below reads the
        // blocks at positions 5, 6 and 7, in the order they were added.
        assertTrue(Host.runUntil(() -> timeline.getAdapter().getCount() == 3 + 10, 20000));
        for (int i = 0; i < 3; i++) {
            View row = timeline.getAdapter().getView(5 + i, null, timeline);
            // The expected label is the block start as HH:mm in the test JVM's default time zone.
            // For i = 2 it is the date at (1500000000 + 7200) * 1000 milliseconds.
            assertEquals(new SimpleDateFormat("HH:mm").format(new Date((1500000000L + 3600 * i) * 1000)),
                    ((TextView) row.findViewById(R.id.textView)).getText().toString());
        }
        // Playback must have gone to this camera's address, not just to any camera.
        assertEquals(camera.ip, atsipstack2.recordIp);

        // A second tap on the same button leaves review: the container holds the live fragment
        // again, and the review controls are hidden.
        screen.findViewById(R.id.iv_review).performClick();
        assertTrue(Host.runUntil(() -> ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof IpcamRemoteFragment, 20000));
        assertEquals(View.GONE, screen.findViewById(R.id.linear_review_control).getVisibility());
    }

    @Test
    public void alarmsAreStoredMarkedAndListed() throws Exception {
        Camera camera = open("CAM0000000072", "72727272");
        // the camera settings take the cloud server's messages while they are open; back here, this screen does
        screen.findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_camera_setting).performClick();
        // Host.next gives the settings screen just opened, and back returns from it, so the alarms
        // below reach this screen again once it is in front.
        Host.back(screen, Host.next(screen));
        // The two alarms are 90000 seconds apart, with different names. The popup waited for below
        // must show the later one.
        camera.alarm(1500000000, 1, 0xa1, "front door", "01");
        camera.alarm(1500090000, 1, 0xa2, "kitchen", "02");
        // records() reads the alarm store, so 2 means both alarms were saved. popup() is called
        // again on each check because a newer popup replaces the one an earlier check saw.
        assertTrue(Host.runUntil(() -> records() == 2 && popup() != null && "烟雾传感器（kitchen）".equals(text(popup(), R.id.tv_message)), 40000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_red_point_bar).getVisibility());

        View popup = popup();
        // Confirming the alarm popup opens the alarm list screen, which Host.next hands back.
        popup.findViewById(R.id.btn_confirm).performClick();
        list = Host.next(screen);
        ListView rows = list.findViewById(R.id.lv_ipcam_friendlist);
        // Rows are counted as laid-out children, so both alarms must be on screen. They are then
        // checked oldest first.
        assertTrue(Host.runUntil(() -> rows.getChildCount() == 2, 20000));
        // The times are formatted in the JVM default zone, like the expected start labels in the
        // review test.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        assertEquals("传感器报警（front door）", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals(format.format(new Date(1500000000L * 1000)), text(rows.getChildAt(0), R.id.tv_time));
        assertEquals("传感器报警（kitchen）", text(rows.getChildAt(1), R.id.tv_name));
        assertEquals(format.format(new Date(1500090000L * 1000)), text(rows.getChildAt(1), R.id.tv_time));
        // Once the alarm list has been shown, the CallWaring preference reads false. Its default
        // of true would apply if it were unset.
        assertFalse((boolean) SPUtils.get(list, "CallWaring", true));
    }

    private static View popup() {
        // This is the latest popup of the whole application, not just of this screen. It is null
        // until a popup has been shown, which the wait in the alarm test depends on.
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return latest == null ? null : latest.getContentView();
    }

    /** Opens the live screen on a camera of ann's, and waits until the screen has the camera's address. */
    private Camera open(String uuid, String password) throws Exception {
        // The camera is made on the shared World cloud. befriend links it to the account the
        // script logs in with, so the live screen can reach it.
        Camera camera = new Camera(World.get().cloud, uuid, password, 4);
        camera.befriend("ann");
        // The script argument is a JSON array holding one object: the account, the camera uuid as
        // network, and the camera password as e_password.
        screen = new Host().call(IpcamSDK.class.getName(), "showRemoteCamActivity", "[{\"username\":\"ann\",\"password\":\"pw\","
                + "\"network\":\"" + uuid + "\",\"e_password\":\"" + password + "\"}]");
        // CamConfig is the SDK singleton's state. It is null until a connection is set up, and it
        // must point at this camera's ip before the screen is used.
        assertTrue(Host.runUntil(() -> {
            CamConfig config = ATCameraSDK.getInstance().getCamConfig();
            return config != null && camera.ip.equals(config.getSocketIp());
        }, 20000));
        return camera;
    }

    private int records() {
        // This counts the JSON array stored under CallRecord, with "[]" giving 0 when nothing is
        // stored yet.
        try {
            return new JSONArray((String) SPUtils.get(screen, "CallRecord", "[]")).length();
        } catch (Exception e) {
            // A non-string value or unparsable text gives -1. That never equals 2, so the alarm
            // wait keeps polling instead of throwing.
            return -1;
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
