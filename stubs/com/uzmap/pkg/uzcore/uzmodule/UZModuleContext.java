// Stand-in for the APICloud engine's call context: the parameters that the page script passed to a
// module method, and the way back to that script.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    /** What the page script receives. */
    public interface Script {
        void onAnswer(JSONObject ret, boolean delete);
    }

    private final JSONObject mParams;
    private final Script mScript;

    public UZModuleContext(JSONObject params, Script script) {
        mParams = params;
        mScript = script;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public void success(JSONObject ret, boolean delete) {
        mScript.onAnswer(ret, delete);
    }
}
