package example;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn test -Dtest=HostExample -Dmodule=&lt;module class&gt; -Dmethod=&lt;name&gt; -Dmsg=&lt;json&gt;
 * (see the README). Not a test: plain "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void start() throws Exception {
        World.get();
        Host host = new Host();
        Activity screen = host.call(System.getProperty("module"), System.getProperty("method"), System.getProperty("msg"));
        if (screen == null) {
            System.out.println("The module started no screen.");
            return;
        }
        Host.runUntil(screen::isFinishing, Long.getLong("seconds", 5) * 1000);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts:  " + Host.visibleTexts(screen));
        if (screen.isFinishing()) {
            host.returnResult(screen);
        }
        System.out.println("Answers to the script: " + host.answers);
    }
}
