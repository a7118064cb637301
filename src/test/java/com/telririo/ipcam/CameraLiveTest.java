/*
 * Robolectric tests that open the live screen through IpcamSDK.showRemoteCamActivity with a
 * one-entry JSON login array, then drive it. open registers a camera for the test user and waits
 * until ATCameraSDK has that camera's config. The tests check the SIP call, the RTSP addresses
 * given to LibVLC, recording and the pan pad, the switch to a camera off the LAN, and the
 * rejection of a short uuid. close shuts the screen each test leaves.
 */
package com.telririo.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.sip.atsipstack2;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.bean.CamConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Util;

import example.Host;
import example.World;
import standin.Camera;

/** Live view, local SD/HD view and live controls, from IpcamSDK.showRemoteCamActivity. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveTest {
    private Activity screen;

    @After
    public void close() {
        Host.close(screen);
    }

    @Test
    public void liveViewCallsTheCameraThroughTheSipStack() throws Exception {
        open("CAM0000000011", "11112222");
        // The SIP call uses the camera's uuid and its e_password, not the user's own login.
        assertEquals("CAM0000000011", atsipstack2.callAccount);
        assertEquals("11112222", atsipstack2.callPassword);
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container).isVisible());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewgroup_loading).getVisibility());
        // the SIP service that the screen started has ann's password ("pw"), and keeps it out of the log
        assertFalse(ShadowLog.getLogsForTag("call").isEmpty());
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("call")) {
            assertFalse(log.msg, log.msg.contains("pw"));
        }
    }

    @Test
    public void localViewPlaysTheCamerasRtspStreamInSdAndHd() throws Exception {
        // The camera's address comes from open, and the URL carries admin and the camera's
        // password as its credentials.
        String rtsp = "rtsp://admin:33334444@" + open("CAM0000000012", "33334444").ip;
        LibVLC vlc = Util.getLibVlcInstance();
        choose(R.id.tv_monitor_local);
        // SD is expected on port 553 with Profile_2 and HD on port 554 with Profile_1.
        assertTrue(Host.runUntil(() -> (rtsp + ":553/Profile_2").equals(vlc.getMRL()), 20000));
        choose(R.id.tv_monitor_local_hd);
        assertTrue(Host.runUntil(() -> (rtsp + ":554/Profile_1").equals(vlc.getMRL()), 20000));
    }

    @Test
    public void leaveAMessageAndTurnTheCamera() throws Exception {
        Camera camera = open("CAM0000000013", "55556666");
        TextView countdown = screen.findViewById(R.id.tv_countdown);
        screen.findViewById(R.id.iv_record).performClick();
        // The countdown reads 60 once recording has started, and it is hidden after the second tap
        // stops the recording.
        assertTrue(Host.runUntil(() -> "60".equals(countdown.getText().toString()), 20000));
        assertTrue(camera.recording());
        screen.findViewById(R.id.iv_record).performClick();
        assertTrue(Host.runUntil(() -> !camera.recording(), 20000));
        assertEquals(View.GONE, countdown.getVisibility());

        View pad = screen.findViewById(R.id.iv_control);
        // A touch at half the pad's width and an eighth of its height lands in the pad's top part;
        // a down and then an up at time 50 should leave the tilt at 1.
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 8f;
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(Host.runUntil(() -> camera.tilt() == 1, 20000));
    }

    @Test
    public void aCameraOffTheLanIsReachedThroughTheSipStackAfterOneOnIt() throws Exception {
        Camera onTheLan = open("CAM0000000014", "77778888");
        Host.close(screen);
        Camera elsewhere = new Camera(World.get().cloud, "CAM0000000015", "77778888", 4);
        elsewhere.onTheLan = false;
        elsewhere.befriend("ann");
        screen = new Host().call(IpcamSDK.class.getName(), "showRemoteCamActivity", msg("CAM0000000015", "77778888"));
        // the network's state drops the first camera's address
        assertTrue(Host.runUntil(() -> ATCameraSDK.getInstance().getCamConfig() == null && !ATCameraSDK.getInstance().checkIpConfig(), 20000));
        screen.findViewById(R.id.iv_record).performClick();
        assertTrue(Host.runUntil(elsewhere::recording, 20000));
        assertFalse(onTheLan.recording());
    }

    @Test
    public void aNetworkUuidShorterThanTenBytesIsDropped() throws Exception {
        World.get();
        // CAM000001 is nine ASCII bytes, one short of the ten the test's name requires.
        screen = new Host().call(IpcamSDK.class.getName(), "showRemoteCamActivity", msg("CAM000001", "12345678"));
        // A rejected uuid leaves the intent's deviceuuid empty, the screen finishing and the
        // expected toast shown last.
        assertEquals("", screen.getIntent().getStringExtra("deviceuuid"));
        assertTrue(screen.isFinishing());
        assertEquals("未绑定设备", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the live screen on a camera of ann's, and waits until the screen has the camera's address. */
    private Camera open(String uuid, String password) throws Exception {
        Camera camera = new Camera(World.get().cloud, uuid, password, 4);
        camera.befriend("ann");
        screen = new Host().call(IpcamSDK.class.getName(), "showRemoteCamActivity", msg(uuid, password));
        // Matching the socket address, and not just a non-null config, keeps a config left from an
        // earlier camera from ending the wait.
        assertTrue(Host.runUntil(() -> {
            CamConfig config = ATCameraSDK.getInstance().getCamConfig();
            return config != null && camera.ip.equals(config.getSocketIp());
        }, 20000));
        return camera;
    }

    private static String msg(String uuid, String password) {
        // The user's password is always "pw"; the camera's uuid goes in network and its password
        // in e_password.
        return "[{\"username\":\"ann\",\"password\":\"pw\",\"network\":\"" + uuid + "\",\"e_password\":\"" + password + "\"}]";
    }

    /** Picks a view mode in the popup of the mode button. */
    private void choose(int mode) {
        screen.findViewById(R.id.tv_monitor_type).performClick();
        // The mode popup is taken as the latest one the application showed, so each call relies on
        // tv_monitor_type opening a fresh one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(mode).performClick();
    }
}
