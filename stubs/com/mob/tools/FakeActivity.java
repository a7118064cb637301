// Stand-in for the com.mob SDK's FakeActivity (the maker's closed SDK): a screen without an Activity class
// of its own, shown inside MobUIShell; a screen shown for a result hands it to its receiver when it closes.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class FakeActivity {

    protected Activity activity;
    private FakeActivity resultReceiver;
    private HashMap<String, Object> result;

    public void show(Context context, Intent intent) {
        showForResult(context, intent, null);
    }

    public void showForResult(Context context, Intent intent, FakeActivity resultReceiver) {
        this.resultReceiver = resultReceiver;
        Intent shell = intent == null ? new Intent() : new Intent(intent);
        shell.setClass(context, MobUIShell.class);
        shell.putExtra(MobUIShell.EXTRA_PAGE, MobUIShell.keep(this));
        if (!(context instanceof Activity)) {
            shell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(shell);
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public Intent getIntent() {
        return activity.getIntent();
    }

    public void onCreate() {
    }

    public void setResult(HashMap<String, Object> data) {
        result = data;
    }

    public void onResult(HashMap<String, Object> data) {
    }

    public void finish() {
        activity.finish();
    }

    /** Called by MobUIShell as the screen closes. */
    void sendResult() {
        if (resultReceiver != null) {
            resultReceiver.onResult(result);
            resultReceiver = null;
        }
    }
}
