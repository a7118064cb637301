/*
 * Launches the camera search-and-bind screen through Host with the test account's JSON, and works
 * its rows by camera uuid. button scans the list adapter for a uuid and returns that row's bind
 * button. bind taps it, types into the password popup and confirms. The tests check the labels of
 * a bound and an unbound camera. They check that a wrong password shows a toast while the right
 * one finishes the screen with one answer to the script. They also check that binding still works
 * after visiting a camera's live screen. closeAll shuts every screen after each test.
 */
package com.telririo.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telririo.ipcamlibrary.bean.OnvifSearchBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import example.Host;
import example.World;
import standin.Camera;

/** Search and bind, from IpcamSDK.showSerachCamActivity. The cloud session is ann's for the whole run. */
@RunWith(RobolectricTestRunner.class)
public class CameraSearchTest {
    /**
     * Unlike the live screen's argument, this is a single object, not an array. Its e_password is
     * the wrong password in the bind test below.
     */
    private static final String ANN = "{\"username\":\"ann\",\"password\":\"pw\",\"e_password\":\"12345678\"}";

    @After
    public void close() {
        Host.closeAll();
    }

    @Test
    public void searchListsTheCamerasAndMarksTheBoundOne() throws Exception {
        World world = World.get();
        Activity screen = new Host().call(IpcamSDK.class.getName(), "showSerachCamActivity", ANN);

        assertTrue(Host.runUntil(() -> button(screen, world.newCamera.uuid) != null
                && "已绑定".equals(button(screen, world.boundCamera.uuid).getText().toString()), 20000));
        // A camera already bound to the account is shown with the bound label and its button
        // disabled, so it cannot be bound twice.
        assertFalse(button(screen, world.boundCamera.uuid).isEnabled());
        assertEquals("绑定", button(screen, world.newCamera.uuid).getText().toString());
    }

    @Test
    public void bindAnswersTheScriptOnlyWithTheCamerasPassword() throws Exception {
        // This camera is on the cloud with its own password but is not befriended, so the search
        // lists it with an active bind button.
        Camera camera = new Camera(World.get().cloud, "CAM0000000009", "87654321", 4);
        Host host = new Host();
        Activity screen = host.call(IpcamSDK.class.getName(), "showSerachCamActivity", ANN);
        assertTrue(Host.runUntil(() -> button(screen, camera.uuid) != null, 20000));

        // The account's password is not this camera's, so the screen must stay open and show the
        // wrong-password toast.
        bind(screen, camera.uuid, "12345678");
        assertTrue(Host.runUntil(() -> "输入的设备密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(screen.isFinishing());

        bind(screen, camera.uuid, "87654321");
        assertTrue(Host.runUntil(screen::isFinishing, 20000));
        // returnResult hands the finished screen's result to the host, which records it in
        // answers. It is checked as exact JSON text, including server_ip, the password and
        // bindresult 1.
        host.returnResult(screen);
        assertEquals(1, host.answers.size());
        assertEquals("{\"server_ip\":\"" + camera.ip + "\",\"uuid\":\"CAM0000000009\",\"devicePassword\":\"87654321\","
                + "\"type\":\"binding_camera\",\"bindresult\":1}", host.answers.get(0).toString());
    }

    @Test
    public void bindAfterLookingAtACameraStillAnswersTheScript() throws Exception {
        Camera camera = new Camera(World.get().cloud, "CAM0000000010", "87654321", 4);
        Activity screen = new Host().call(IpcamSDK.class.getName(), "showSerachCamActivity", ANN);
        assertTrue(Host.runUntil(() -> button(screen, camera.uuid) != null, 20000));

        // the row opens the camera's live screen, which takes the cloud server's answers while it shows
        button(screen, camera.uuid).getRootView().performClick();
        Host.back(screen, Host.next(screen));
        bind(screen, camera.uuid, "87654321");
        assertTrue(Host.runUntil(screen::isFinishing, 20000));
    }

    /** The bind button in the camera's row (whether or not the screen has room to show it), null while it isn't listed. */
    private static Button button(Activity screen, String uuid) {
        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (uuid.equals(((OnvifSearchBean) list.getItemAtPosition(i)).getUuid())) {
                // The row is built fresh from the adapter for position i, so the button exists
                // even when the list has not laid that row out.
                return list.getAdapter().getView(i, null, list).findViewById(R.id.bt_start);
            }
        }
        return null;
    }

    private static void bind(Activity screen, String uuid, String password) {
        // The caller must make sure the camera is listed first, because button returns null
        // otherwise. The application's latest popup is taken to be the password popup this tap
        // opens.
        button(screen, uuid).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_password)).setText(password);
        popup.findViewById(R.id.btn_confirm).performClick();
    }
}
