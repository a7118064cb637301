// Stand-in for the APICloud engine's module base class: a module lives on a page and starts
// activities through the page's Activity; the engine hands their results to onActivityResult.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context getContext() {
        return mWebView.getActivity();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mWebView.getActivity().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
