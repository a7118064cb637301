package com.telririo.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.bean.CamConfig;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import example.Host;
import example.World;
import standin.Camera;

/** Camera settings, from the live screen of IpcamSDK.showRemoteCamActivity, its "more" menu and settings entry. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    /**
     * settings() reads index 0 as the live screen, so open must be the first call that adds to
     * this list in each test.
     */
    private final List<Activity> screens = new ArrayList<>();
    private final Host host = new Host();

    @After
    public void close() {
        // Closing newest first shuts child screens before the screens that started them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Host.close(screens.get(i));
        }
    }

    @Test
    public void networkShowsTheCamerasStateAndAWifiSentReachesIt() throws Exception {
        Camera camera = open("CAM0000000021", "21212121");
        Activity network = next(settings(), R.id.rl_ipcamset_internetset);
        TextView ethernet = network.findViewById(R.id.tv_ethernet_state);
        // The network screen shows the camera's ethernet as set and its Wi-Fi as not set, once the
        // camera has answered.
        assertTrue(Host.runUntil(() -> "已设置".equals(ethernet.getText().toString()), 20000));
        assertNotEquals("已设置", ((TextView) network.findViewById(R.id.tv_wifi_state)).getText().toString());

        Activity wifi = next(network, R.id.rl_ipcamset_wifiset);
        WifiManager phone = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The phone sees one network, HomeNet, so item 0 of the list dialog below is always it.
        shadowOf(phone).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2]", -40, 2412)));
        wifi.findViewById(R.id.iv_choose_wifi).performClick();
        // A progress dialog shows first while scanning. The list dialog is taken only once the
        // latest dialog is something else.
        assertTrue(Host.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(0);
        ((EditText) wifi.findViewById(R.id.tv_wifi_ipaddr)).setText("wifi-secret");
        wifi.findViewById(R.id.btn_enter_wifi).performClick();
        // The Wi-Fi screen finishes once it has sent the network. The camera must then store both
        // the chosen ssid and the typed password.
        assertTrue(Host.runUntil(wifi::isFinishing, 20000));
        assertEquals("HomeNet", camera.setting("wifi_ssid"));
        assertEquals("wifi-secret", camera.setting("wifi_passwd"));
    }

    @Test
    public void newPasswordsThatDifferAreNotSentAndTheTimerIsSentAsEntered() throws Exception {
        Camera camera = open("CAM0000000022", "22223333");
        Activity safety = next(settings(), R.id.rl_safety_setting);
        TextView start = safety.findViewById(R.id.tv_work_time_start);
        // The start time reads 22:00 once the camera's current settings have loaded. Editing
        // before that could be overwritten by the load.
        assertTrue(Host.runUntil(() -> "22:00".equals(start.getText().toString()), 20000));

        safety.findViewById(R.id.ll_change_password).performClick();
        View change = popup();
        ((EditText) change.findViewById(R.id.et_original_password)).setText("22223333");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("44445555");
        ((EditText) change.findViewById(R.id.et_again_password)).setText("44445556");
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast());

        safety.findViewById(R.id.rl_work_time).performClick();
        View time = popup();
        TimePicker picker = time.findViewById(R.id.time_picker);
        // The picker first sets the start to 6:30. Tapping tv_end switches it to the end time,
        // which becomes 23:05.
        picker.setHour(6);
        picker.setMinute(30);
        time.findViewById(R.id.tv_end).performClick();
        picker.setHour(23);
        picker.setMinute(5);
        time.findViewById(R.id.btn_confirm).performClick();
        safety.findViewById(R.id.rb_work_time).performClick();
        // sent after the passwords that differ, it is taken with the camera's password as it was
        assertTrue(Host.runUntil(() -> "on".equals(camera.setting("timer_en")), 20000));
        // The hour is sent without padding while the minutes are padded, so 6:30 but 23:05.
        assertEquals("6:30", camera.setting("timer_start"));
        assertEquals("23:05", camera.setting("timer_end"));
    }

    @Test
    public void aSensorRenamedInTheAlarmListIsRenamedInTheCamera() throws Exception {
        Camera camera = open("CAM0000000023", "23232323");
        // Two sensors of the same kind are paired, told apart by their MAC addresses and names.
        camera.pair(0xa1, "00:12:4b:00:00:01", "前门");
        camera.pair(0xa1, "00:12:4b:00:00:02", "后窗");
        Activity alarms = next(next(settings(), R.id.rl_call_setting), R.id.ll_alarm_management);
        ListView list = alarms.findViewById(R.id.lv_ipcam_friendlist);
        assertTrue(Host.runUntil(() -> list.getChildCount() == 2, 20000));
        // deleting the second sensor of a kind leaves the first in the list
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        assertTrue(Host.runUntil(() -> list.getChildCount() == 1, 20000));
        assertEquals("前门", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // After the delete only the first sensor remains, and renaming it must reach the camera
        // under that sensor's MAC.
        list.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        View edit = popup();
        ((EditText) edit.findViewById(R.id.et_dev_name)).setText("后门");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Host.runUntil(() -> "后门".equals(camera.sensorName("00:12:4b:00:00:01")), 20000));
    }

    @Test
    public void theAlarmListsTakeTheCamerasAnswerToAPasswordChangedElsewhere() throws Exception {
        // the script still has the password that the camera had before another phone changed it
        open("CAM0000000026", "26262626", "62626262");
        List<String> answers = new ArrayList<>();
        // The listener records every data answer from the SDK singleton. It is removed in finally
        // so it cannot outlive this test.
        DataCallbackListener listener = answers::add;
        ATCameraSDK.getInstance().addDataCallbackListener(listener);
        try {
            Activity alarms = next(next(settings(), R.id.rl_call_setting), R.id.ll_alarm_management);
            assertTrue(Host.runUntil(() -> answers.toString().contains("zigbee_list"), 20000));
            // Clearing the answers makes the second wait see only answers that arrive after
            // bt_right opens the next list.
            answers.clear();
            next(alarms, R.id.bt_right);
            assertTrue(Host.runUntil(() -> answers.toString().contains("zigbee_list"), 20000));
        } finally {
            ATCameraSDK.getInstance().removeDataCallbackListener(listener);
        }
    }

    @Test
    public void recordingThatACameraWithAnotherPasswordRefusesIsShownAsFailed() throws Exception {
        // Here too the script's password differs from the camera's, so the camera refuses the
        // change.
        open("CAM0000000027", "27272727", "72727272");
        Activity storage = next(settings(), R.id.rl_monitoring_storage);
        CompoundButton recording = storage.findViewById(R.id.rb_monitoring_storage);
        // Tapping the row tries to switch recording on. On the refusal the failure toast shows and
        // the switch stays unchecked.
        storage.findViewById(R.id.rl_monitoring_storage).performClick();
        assertTrue(Host.runUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(recording.isChecked());
    }

    @Test
    public void formattingTheCardFreesAllOfIt() throws Exception {
        Camera camera = open("CAM0000000024", "24242424");
        Activity storage = next(settings(), R.id.rl_monitoring_storage);
        TextView free = storage.findViewById(R.id.tv_can_use_storage);
        // The free space is shown once the camera's storage figures load. The formatted value is
        // 6.0 GB.
        assertTrue(Host.runUntil(() -> "可用：6.0 GB".equals(free.getText().toString()), 20000));

        storage.findViewById(R.id.ll_formatting_sdcard).performClick();
        assertTrue(Host.runUntil(() -> "格式化成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // After a successful format the camera reports its available space as equal to its total
        // space.
        assertEquals(camera.setting("total_disk"), camera.setting("available_disk"));
    }

    @Test
    public void unbindingEndsTheLiveScreenAndAnswersTheScript() throws Exception {
        open("CAM0000000025", "25252525");
        // live is the screen open put first in screens, and settings() then pushes the settings
        // screen after it.
        Activity live = screens.get(0), settings = settings();
        settings.findViewById(R.id.rl_remove_binding).performClick();
        popup().findViewById(R.id.btn_confirm).performClick();
        // the camera drops ann on the cloud server too, whose del_friend reaches the screen
        assertTrue(Host.runUntil(settings::isFinishing, 20000));
        assertFalse(World.get().cloud.areFriends("CAM0000000025", "ann"));

        // The settings screen's own intent is delivered to the live screen as its result, which
        // makes the live screen finish.
        Host.giveResult(live, settings, settings.getIntent());
        assertTrue(live.isFinishing());
        host.returnResult(live);
        // The script's answer names the camera, a delete_camera type and bindresult 1.
        assertEquals("{\"uuid\":\"CAM0000000025\",\"type\":\"delete_camera\",\"bindresult\":1}", host.answers.get(0).toString());
    }

    /** Opens the live screen on a camera of ann's, and waits until the screen has the camera's address. */
    private Camera open(String uuid, String password) throws Exception {
        return open(uuid, password, password);
    }

    /** As {@link #open(String, String)}, the script giving the camera's password as scriptPassword. */
    private Camera open(String uuid, String password, String scriptPassword) throws Exception {
        // The camera is befriended to the account so the cloud lets the live screen reach it. The
        // script's e_password may differ from the camera's real password.
        Camera camera = new Camera(World.get().cloud, uuid, password, 4);
        camera.befriend("ann");
        screens.add(host.call(IpcamSDK.class.getName(), "showRemoteCamActivity",
                "[{\"username\":\"ann\",\"password\":\"pw\",\"network\":\"" + uuid + "\",\"e_password\":\"" + scriptPassword + "\"}]"));
        // The SDK's CamConfig is null until a connection is set up. The screen is ready once that
        // config points at this camera's ip.
        assertTrue(Host.runUntil(() -> {
            CamConfig config = ATCameraSDK.getInstance().getCamConfig();
            return config != null && camera.ip.equals(config.getSocketIp());
        }, 20000));
        return camera;
    }

    /** The settings screen, from the live screen's "more" menu. */
    private Activity settings() {
        // This always opens settings from the live screen at index 0, whatever screens were opened
        // after it.
        screens.get(0).findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_camera_setting).performClick();
        screens.add(Host.next(screens.get(0)));
        return screens.get(screens.size() - 1);
    }

    /** The screen that a tap on the view opens. */
    private Activity next(Activity from, int view) {
        // The activity the tap starts is appended to screens, so close will shut it in reverse
        // order.
        from.findViewById(view).performClick();
        screens.add(Host.next(from));
        return screens.get(screens.size() - 1);
    }

    private static View popup() {
        // The latest popup is assumed to exist; if no popup has been shown this throws a
        // NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
