// Stand-in for the com.mob SDK's MobUIShell (the maker's closed SDK): the one Activity that shows each
// FakeActivity; it is declared in the manifest.
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

public class MobUIShell extends Activity {

    static final String EXTRA_PAGE = "mob_ui_shell_page";
    private static final HashMap<String, FakeActivity> waiting = new HashMap<String, FakeActivity>();
    private static int next;
    private FakeActivity page;

    static synchronized String keep(FakeActivity page) {
        String key = String.valueOf(++next);
        waiting.put(key, page);
        return key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (MobUIShell.class) {
            page = waiting.remove(getIntent().getStringExtra(EXTRA_PAGE));
        }
        if (page == null) {
            finish();
            return;
        }
        page.setActivity(this);
        page.onCreate();
    }

    @Override
    public void finish() {
        super.finish();
        if (page != null) {
            page.sendResult();
        }
    }
}
