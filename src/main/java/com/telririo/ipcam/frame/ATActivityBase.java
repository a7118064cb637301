/*
 * Base activity that connects screens to device messages and supplies shared helpers. A
 * main-thread Handler is registered with DataUpPretreatment in onCreate and removed in onDestroy;
 * it turns message 0 into onDataCallback with a JSONObject and message 1 into onResultCallBack
 * with arg1. Subclasses override onDataCallback to react. A single LoadingDialog field is replaced
 * on each show call, and the change and dismiss helpers act only on the latest one. Other helpers
 * cover toasts, input checks, window dimming and hiding the keyboard.
 */
package com.telririo.ipcam.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telririo.ipcam.communication.DataUpPretreatment;
import com.telririo.ipcam.inter.OnDismissListener;
import com.telririo.ipcam.utils.LoadingDialog;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * activity基类
 */
public class ATActivityBase extends BBActivity {

    private LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.obj != null) {
                    onDataCallback((JSONObject) msg.obj);
                }
            } else if (msg.what == 1) {
                onResultCallBack(msg.arg1);
            }
        }
    };
    protected Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must follow super.onCreate and is undone in onDestroy; otherwise
        // DataUpPretreatment would keep a reference to a destroyed activity's handler.
        DataUpPretreatment.setDataUPAndCallBack(handler);
        getWindow();
        // requestWindowFeature only works before content is added, so this must stay ahead of any
        // setContentView a subclass makes after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @SuppressLint("NewApi")
    protected void setStatusBarColor(Window window) {
        // Window.setStatusBarColor exists from API 21, so callers must run on that level or newer.
        window.setStatusBarColor(Color.parseColor("#009688"));
    }

    // 菜单栏强制开启 overflow menu

    private void setOverflowMenu() {
        // Uses reflection to set the private sHasPermanentMenuKey field to false on this
        // ViewConfiguration, so the device reports no hardware menu key and the overflow menu is
        // shown. getDeclaredField throws rather than returning null when the field is absent, and
        // that exception is only printed.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any loading dialog when the activity leaves the foreground, so it does not stay
        // showing over a paused window.
        justDissmissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataUpPretreatment.removeDataUPAndCallBack(handler);
    }

    protected void showToast(String msg) {
        Toast.makeText(ATActivityBase.this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int stringId) {
        String str = getString(stringId);
        showToast(str);
    }

    /**
     * 检测手机号格式 是否正确
     *
     * @param mobiles
     * @return
     */
    protected boolean isMobileNO(String mobiles) {
        // String.matches requires the whole input to match, so exactly 11 digits are accepted:
        // "13812345678" passes, while "12812345678" or a 12-digit number fails.
        String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8、其他位置的可以为0-9
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }

    /**
     * 检测 密码是否不含中文字符
     *
     * @param passWord
     * @return
     */

    protected boolean isPassword(String passWord) {
        boolean flag = false;
        try {
            String regex = "[^\\u4e00-\\u9fa5]+";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(passWord);
            flag = m.matches();
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * 设置屏幕背景透明度渐变
     */
    public void setScreenBgDarken() {
        WindowManager.LayoutParams lp = ATActivityBase.this.getWindow().getAttributes();
        // alpha 0.5 makes the whole window half transparent; setScreenBgLight restores alpha and
        // dimAmount to 1.
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;
        ATActivityBase.this.getWindow().setAttributes(lp);
    }

    public void setScreenBgLight() {
        WindowManager.LayoutParams lp = ATActivityBase.this.getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 1.0f;
        ATActivityBase.this.getWindow().setAttributes(lp);
    }

    /**
     * 数据回调 base
     *
     * @param jsonObject 下发成功回调json
     */
    public void onDataCallback(JSONObject jsonObject) {
        Log.e("stone", "base onDataCallback js = " + jsonObject);
    }

    /**
     * 关闭键盘
     */
    public void closeInput() {
        // Hides the keyboard using the focused view's window token; when no view has focus nothing
        // happens.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    //******************LoadingDialog相关********************//


    /**
     * 显示LoadingDialog
     *
     * @param msg           显示的文字
     */
    protected void showLoadingDialog(String msg) {
        // Each call replaces the field, so later change or dismiss calls reach only the newest
        // dialog.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showDialogAndMsg(msg);
    }


    protected void changeLoadingDialogText(String msg){
        if(loadingDialog!=null){
            loadingDialog.changeText(msg);
        }
    }

    /**
     * 显示LoadingDialog
     *
     * @param msg           显示的文字
     * @param disTime   驻留时间
     */
    protected void showLoadingDialog(String msg,int disTime) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showDialogAndMsg(msg,disTime);
    }


    /**
     * 显示LoadingDialog不自动关闭
     *
     * @param msg           显示的文字
     */
    protected void showLoadingDialogNotDismiss(String msg) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showDialogAndMsg(msg,false);
    }

    /**
     * 显示LoadingDialog不自动关闭
     *
     * @param msg           显示的文字
     */
    protected void showLoadingDialogNotDismiss(int msg) {
        showLoadingDialogNotDismiss(getString(msg));
    }


    /**
     * 显示LoadingDialog
     *
     * @param msg           显示的文字
     */
    protected void showLoadingDialog(int msg) {
        showLoadingDialog(getString(msg));
    }


    /**
     * 显示LoadingDialog
     *
     * @param msg           显示的文字
     * @param disTime   驻留时间
     */
    protected void showLoadingDialog(int msg, int disTime) {
        showLoadingDialog(getString(msg), disTime);
    }


    /**
     * 显示 LoadingDialog并返回监听
     *
     * @param msg
     * @param lis
     */
    public void showLoadingDialogWithLis(String msg, final OnDismissListener lis) {
        loadingDialog = new LoadingDialog(this);
        // The listener is attached before showing, so it is in place before the dialog is
        // displayed.
        loadingDialog.setListener(lis);
        loadingDialog.showDialogAndMsg(msg,false);
    }

    /**
     * 关闭 LoadingDialog以驻留时间显示文字正常成功
     *
     * @param msg           关闭显示的文字
     */
    protected void dismissDialog(String msg) {
        if (loadingDialog != null) {
            // Text is changed before the delayed dismissal so the final message stays visible
            // during the dismissal delay.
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
        // Closes at once without the delay used by dismissDialog; does nothing if no dialog was
        // ever shown.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

}
