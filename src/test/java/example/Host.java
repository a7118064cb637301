package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's part, and no more: a page activity, a module on it, a call of jsmethod_&lt;method&gt;
 * with {"msg": msg}, the activity that the module starts, and that activity's result handed back to
 * the module. What the module answers the page script lands in {@link #answers}.
 */
public class Host {

    public final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<JSONObject> answers = new ArrayList<>();
    public UZModule module;
    private int requestCode = -1;
    private static final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    private static final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();
    private static int starts;

    /** Creates the module, calls its method and returns the screen that it started. */
    public Activity call(String moduleClass, String method, String msg) throws Exception {
        module = (UZModule) Class.forName(moduleClass).getConstructor(UZWebView.class).newInstance(new UZWebView(page));
        UZModuleContext context = new UZModuleContext(new JSONObject().put("msg", msg), (ret, delete) -> answers.add(ret));
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        ShadowActivity.IntentForResult forResult = shadowOf(page).getNextStartedActivityForResult();
        if (forResult != null) {
            requestCode = forResult.requestCode;
            return launch(forResult.intent);
        }
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    /** Hands a finished screen's result back to the module, as the engine does. */
    public void returnResult(Activity screen) {
        module.onActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Starts the activity that {@code from} asked for last, and returns it; {@code from}, left, is paused and stopped. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ActivityController<?> left = from.isResumed() ? screens.get(from) : null;
        if (left != null) {
            left.pause();
        }
        Activity next = launch(intent);
        if (left != null) {
            left.stop();
        }
        return next;
    }

    /** Hands {@code child}'s result to {@code parent}, which started it for a result. */
    public static void giveResult(Activity parent, Activity child, Intent started) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Leaves child for parent, as the back key does: child finishes, parent is then the task's top activity
     * and (if it was left) restarts, child's result goes to parent, and child ends.
     */
    public static void back(Activity parent, Activity child) {
        child.finish();
        screens.get(child).pause();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = parent.getComponentName();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        ActivityController<?> left = parent.isResumed() ? null : screens.get(parent);
        if (left != null) {
            left.restart();
        }
        giveResult(parent, child, child.getIntent());
        if (left != null) {
            left.resume();
        }
        close(child);
    }

    /** Starts the screen that intent names; Android then reports it as its task's top activity. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = intent.getComponent();
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
            Activity screen = controller.setup().get();
            screens.put(screen, controller);
            startServices();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes a screen that launch started, as the system does when the user leaves it. */
    public static void close(Activity screen) {
        screens.remove(screen).close();
    }

    /**
     * Does the system's part for the services that the app started (Robolectric only records them):
     * creates each one that doesn't run yet, then hands it the start.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(app + name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(app + name, service);
            }
            service.withIntent(intent).startCommand(0, ++starts);
        }
    }

    /** Ends the screens started so far, the last first, as Android does when their task ends. */
    public static void closeAll() {
        List<Activity> started = new ArrayList<>(screens.keySet());
        for (int i = started.size() - 1; i >= 0; i--) {
            close(started.get(i));
        }
    }

    /** Runs the main looper until {@code done} holds or the time is up; true if it held. */
    public static boolean runUntil(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The texts that a user sees on the screen, in the order of its views. */
    public static List<String> visibleTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
