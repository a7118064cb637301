// Stand-in for the APICloud engine's page view (the engine is a host program that no registry serves):
// it only ties a page to the Activity that shows it.
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {

    private final Activity mActivity;

    public UZWebView(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
