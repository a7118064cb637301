/*
 * Base fragment that receives device messages through a Handler registered with DataUpPretreatment
 * in onCreate and removed in onDestroy. Only message 0 with a non-null object is handled, and it
 * is passed to onDataCallback, which does nothing until a subclass overrides it. A single
 * LoadingDialog field is replaced on each show call; dismissDialog changes its text and closes it
 * after a delay, while justDissmissDialog closes it at once.
 */
package com.telririo.ipcam.frame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telririo.ipcam.communication.DataUpPretreatment;
import com.telririo.ipcam.utils.LoadingDialog;

import org.json.JSONObject;

public class ATFragment extends Fragment {

    private LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.obj != null) {
                    onDataCallback((JSONObject) msg.obj);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance; the matching removal is in onDestroy.
        DataUpPretreatment.setDataUPAndCallBack(handler);
    }

    /**
     * Returns 0 for every instance.
     */
    public int getMyId() {
        return 0;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        DataUpPretreatment.removeDataUPAndCallBack(handler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 数据回调 base
     *
     * @param jsonObject
     */
    public void onDataCallback(JSONObject jsonObject) {
    }

    protected void showToast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLoadingDialog(String msg) {
        // Built from getContext(), which is null before the fragment is attached, so this must be
        // called while attached.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.showDialogAndMsg(msg);
    }

    protected void showLoadingDialog(int msg) {
        showLoadingDialog(getString(msg));
    }

    protected void dismissDialog(String msg) {
        if (loadingDialog != null) {
            loadingDialog.changeText(msg);
            loadingDialog.dismissDelay();
        }
    }

    protected void dismissDialogId(int msg) {
        dismissDialog(getString(msg));
    }

    /**
     * 关闭 LoadingDialog无回调，失败
     */
    protected void justDissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

}
