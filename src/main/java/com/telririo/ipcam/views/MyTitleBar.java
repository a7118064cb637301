/*
 * Builds a reusable title bar by inflating title_bar_layout into this RelativeLayout and wiring
 * its back, right, center QR and two choice buttons to callback interfaces. The one- and
 * two-argument constructors chain into the three-argument one, which reads the styled attributes
 * into fields before init inflates the layout and applies them. onClick routes each child's click
 * by view id and, for back, falls back to finishing the hosting Activity. setDelay runs a
 * countdown: a Timer task posts a message every second to a Handler, which updates the text on its
 * own thread and stops the Timer when the count runs out.
 */
package com.telririo.ipcam.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.inter.CenterClick;
import com.telririo.ipcam.inter.TitleBarClickBackListener;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.inter.TitleQRClick;

import java.util.Timer;
import java.util.TimerTask;

public class MyTitleBar extends RelativeLayout implements View.OnClickListener{

    private ImageButton imgCall;
    //右边的button
    private RelativeLayout rightButton;
    private ImageView ibBack;
    private TextView tvTitle;
    private TextView tvRightText;
    private ImageView ibRightImg;
    private RelativeLayout rlTitle;
    private Context context;
    /**
     * Listeners that onClick checks for null before calling; a click with no listener set does
     * nothing, except back.
     */
    private TitleClickInter inter;
    private CenterClick centerClick;
    private ImageButton ibQRButton;
    /**
     * Defaults for the visibility flags; the three-argument constructor overwrites them from
     * attributes before init applies them.
     */
    private boolean showBtImgFlag = false;
    private TitleQRClick titleQRClick;
    private Button leftChoiseBt,rightChoiseBt;
   /**
    * Loaded in init from R.color.titleColor and used as the selected button's text color;
    * setTitleColor only affects later choiseWho calls.
    */
   private int titleColor;
    private TextView tvCancel;
    private LinearLayout llChoise;
    private TextView tvTimeDelay;
    private TitleBarClickBackListener titleBackInter;
    private boolean showChoise = false;
    private boolean showib = true;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(timeCount <=0){
                tvTimeDelay.setVisibility(GONE);
                stopTimeThread();
            }else {
                timeCount --;
                tvTimeDelay.setText("("+timeCount+"s)");
            }
        }
    };

    private Timer timer;
    private MyTimerTask timeTask;
    /**
     * Seconds left in the countdown; written by setDelay and decremented only in handleMessage.
     */
    private int timeCount;
    private String title;
    private String rightBtText;
    /**
     * Drawable resource id that init applies to the back button, title area and right button
     * backgrounds.
     */
    private int titleColorBackground;
    private ImageView imgIndicatorSafe;
    private ImageView statusBar;
    private ImageView imgIndicator;

    public MyTitleBar(Context context) {
        this(context, null);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTitleBarClickBackListener(TitleBarClickBackListener titleBackInter) {
        this.titleBackInter = titleBackInter;
    }

    /**
     * Stores and shows the text as given, including null, unlike setTitle.
     */
    public void setBarText(String title) {
        this.title = title;
        tvTitle.setText(title);
    }

    /**
     * Ends the screen only when the context is an Activity; with any other context nothing
     * happens.
     */
    public void clickBack(){
        if(context instanceof Activity){
            ((Activity)context).finish();
        }
    }

    public void setCeneterClick(CenterClick click){
        this.centerClick = click;
    }

    public void setClickListener(TitleClickInter inter) {
        this.inter = inter;
    }

    // 右键显示
    public void showRightButton(boolean flag) {
        // Uses INVISIBLE so the right button keeps its space, unlike the other toggles, which use
        // GONE.
        int visibility = flag ? View.VISIBLE : View.INVISIBLE;
        rightButton.setVisibility(visibility);
    }

    //右键显示文字
    public void setRightButtonText(String str) {
        tvRightText.setText(str);
    }

    public String getRightButtonText() {
        return tvRightText.getText().toString();
    }

    // 右键显示图片
    public void showRightButtonImg(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        ibRightImg.setVisibility(visibility);
    }

    // 右键显示小红点
    public void showIndicator(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        imgIndicator.setVisibility(visibility);
    }

    // 右键显示小红点
    public void showRightIndicator(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        imgIndicatorSafe.setVisibility(visibility);
    }

    /* 显示返回按钮 */
    public void showBackIb(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        ibBack.setVisibility(visibility);
    }

    /* 显示电话按钮 */
    public void showImgCall(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        imgCall.setVisibility(visibility);
    }

    public void setImgCallListener(OnClickListener click){
        imgCall.setOnClickListener(click);
    }

    //设置中间二维码的点击事件
    public void setTitleQRClick(TitleQRClick titleQRClick){
        this.titleQRClick = titleQRClick;
    }

    //显示中间二维码按钮
    public void showIbQRButton(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        ibQRButton.setVisibility(visibility);
    }

    //设置中间的图片
    public void setQRButtonDrawable(int resId) {
        // Also makes the center button visible, so callers need not call showIbQRButton.
        showIbQRButton(true);
        ibQRButton.setImageResource(resId);
    }

    //设置右键的显示图片
    public void setRightButtonImage(int res){
        // Also shows the image; setLeftButtonImage below does the same for the back button.
        showRightButtonImg(true);
        ibRightImg.setImageResource(res);
    }

    //设置左键的显示图片
    public void setLeftButtonImage(int res){
        showBackIb(true);
        ibBack.setImageResource(res);
    }

    //获取右键的实体空间
    public View getRightButton(){
        return rightButton;
    }

    //设置标题背景
    public void setTitleColorBackground(int drawable){
        rlTitle.setBackgroundResource(drawable);
    }

    //设置右键按钮的背景
    public void setRightButtonBackground(int drawable){
        rightButton.setBackgroundResource(drawable);
    }

    //设置左键的图片
    public void setImgBackDrawable(int drawable){
        // Changes only the image and leaves visibility as it is, unlike setLeftButtonImage.
        ibBack.setImageResource(drawable);
    }

    //设置左键的背景
    public void setImageBackGroundRes(int drawable){
        ibBack.setBackgroundResource(drawable);
    }

    /**
     * Reads the fields set from attributes, so it must run after they are assigned, as the
     * three-argument constructor does.
     */
    private void init(Context context) {
        this.context = context;
        View viewTitle = LayoutInflater.from(context).inflate(R.layout.title_bar_layout, null);
        ibQRButton = (ImageButton) viewTitle.findViewById(R.id.ib_qr);
        llChoise = (LinearLayout)viewTitle.findViewById(R.id.ll_choise);
        ibQRButton.setOnClickListener(this);
        imgCall = (ImageButton)viewTitle.findViewById(R.id.img_call);
        ibBack = (ImageView) viewTitle.findViewById(R.id.img_back);
        rlTitle = (RelativeLayout) viewTitle.findViewById(R.id.mai_ll_title);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) viewTitle.findViewById(R.id.tv_title);
        imgIndicatorSafe = (ImageView) viewTitle.findViewById(R.id.img_indicator_safe);
        statusBar = (ImageView) viewTitle.findViewById(R.id.status_bar);
        rightButton = (RelativeLayout) viewTitle.findViewById(R.id.bt_right);
        rightButton.setOnClickListener(this);
        tvRightText = (TextView) viewTitle.findViewById(R.id.bt_text);
        ibRightImg = (ImageView) viewTitle.findViewById(R.id.ib_img);
        tvTimeDelay = (TextView)viewTitle.findViewById(R.id.tv_timedelay);
        tvCancel = (TextView)viewTitle.findViewById(R.id.bt_cancel);
        imgIndicator = (ImageView)viewTitle.findViewById(R.id.img_indicator);
        leftChoiseBt = (Button)viewTitle.findViewById(R.id.bt1);
        rightChoiseBt = (Button)viewTitle.findViewById(R.id.bt2);
        leftChoiseBt.setOnClickListener(this);
        rightChoiseBt.setOnClickListener(this);
        tvTitle.setText(title);
        tvRightText.setText(rightBtText);
        showRightButtonImg(showBtImgFlag);
        showBackIb(showib);
        showChoise(showChoise);
        // The same drawable id backs all three areas.
        setImageBackGroundRes(titleColorBackground);
        setTitleColorBackground(titleColorBackground);
        setRightButtonBackground(titleColorBackground);
        // The status bar view is hidden on every API level.
        if(Build.VERSION.SDK_INT<19){
            //如果当前版本是19以下
            statusBar.setVisibility(View.GONE);
        }else{
            //如果当前版本是19以上
            statusBar.setVisibility(View.GONE);
        }
        // Resolved once here; changes to the color resource later are not picked up.
        titleColor = context.getResources().getColor(R.color.titleColor);
        addView(viewTitle);
    }

    public MyTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute values are copied into fields and the array is recycled before init uses them.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.mytitlebar,
                defStyleAttr, 0);
        title = a.getString(R.styleable.mytitlebar_bartext);
        rightBtText = a.getString(R.styleable.mytitlebar_bttext);
        showBtImgFlag = a.getBoolean(R.styleable.mytitlebar_show_r_img, false);
        showib = a.getBoolean(R.styleable.mytitlebar_show_ib,true);
        showChoise = a.getBoolean(R.styleable.mytitlebar_show_choise,false);
        // Falls back to selector_login_btn when the attribute is absent.
        titleColorBackground = a.getResourceId(R.styleable.mytitlebar_title_color_drawable, R.drawable.selector_login_btn);
        a.recycle();
        init(context);
    }

    //显示选择按钮
    public void showChoise(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        llChoise.setVisibility(visibility);
    }

    //设置标题
    public void setTitle(String str) {
        // Null or empty text is ignored, so the previous title stays, and the title field is not
        // updated.
        if(!TextUtils.isEmpty(str)){
            tvTitle.setText(""+str);
        }
    }

    /**
     * 显示倒计时
     */
    public void setDelay(int delay){
        // A delay of 0 or less is ignored and does not stop a running countdown. No text is set
        // here; the first tick fires immediately.
        if(delay > 0){
            tvTimeDelay.setVisibility(VISIBLE);
            timeCount = delay;
            startTime();
        }
    }

    private void startTime(){
        // Stopping first means a second setDelay restarts the countdown instead of adding a second
        // task. timer is always null afterwards, so a new Timer is created each time.
        stopTimeThread();
        timeTask = new MyTimerTask();
        if(timer == null){
            timer = new Timer();
        }
        timer.schedule(timeTask,0,1000);
    }

    /**
     * Called both when a countdown starts and when it reaches zero; cancels the Timer and the task
     * and clears both references.
     */
    private void stopTimeThread(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timeTask != null){
            timeTask.cancel();
            timeTask = null;
        }
    }

    /**
     * 设置两个按钮的文字
     * @param id1 左
     * @param id2 右
     */
    public void setChoiseText(int id1, int id2){
        // Resolves both string ids through the stored context before delegating.
        setChoiseText(context.getString(id1),context.getString(id2));
    }

    /**
     * 设置两个按钮的文字
     * @param str1 左
     * @param str2 右
     */
    public void setChoiseText(String str1, String str2){
        // Null or empty text hides that button; this method never makes it visible again.
        if(!TextUtils.isEmpty(str1)){
            leftChoiseBt.setText(str1);
        }else{
            leftChoiseBt.setVisibility(GONE);
        }
        if(!TextUtils.isEmpty(str2)){
            rightChoiseBt.setText(str2);
        }else{
            rightChoiseBt.setVisibility(GONE);
        }
    }

    /**
     * 选中左边
     */
    private void choiseLeft(){
        // Swaps text colors and rounded backgrounds so the left button looks selected.
        leftChoiseBt.setTextColor(titleColor);
        rightChoiseBt.setTextColor(context.getResources().getColor(R.color.white));
        leftChoiseBt.setBackgroundResource(R.drawable.left_radius_white_color);
        rightChoiseBt.setBackgroundResource(R.drawable.right_radius_title_color2);
    }

    /**
     * 选中右边
     */
    private void choiseRight(){
        leftChoiseBt.setTextColor(context.getResources().getColor(R.color.white));
        rightChoiseBt.setTextColor(titleColor);
        leftChoiseBt.setBackgroundResource(R.drawable.left_radius_title_color2);
        rightChoiseBt.setBackgroundResource(R.drawable.right_radius_white_color);
    }

    /**
     * 0 selects left and 1 selects right; any other value is ignored.
     */
    public void choiseWho(int who){
        switch (who){
            case 0://选中左边
                choiseLeft();
                break;
            case 1://选中右边
                choiseRight();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Routes by child id; the choice buttons report 0 or 1 to centerClick.
        int id = v.getId();
        if (id == R.id.img_back) {
            if(titleBackInter != null){
                titleBackInter.clickBack();
            }else{
                clickBack();
            }
        } else if (id == R.id.bt_right) {
            Log.e("xhc","-------右键----");
            if (inter != null) {
                inter.rightClick();
            }
        } else if (id == R.id.ib_qr) {
            if (titleQRClick != null) {
                titleQRClick.clickQRButton();
            }
        } else if (id == R.id.bt1) {
            if (centerClick != null) {
                centerClick.buttonChoise(0);
            }
        } else if (id == R.id.bt2) {
            if (centerClick != null) {
                centerClick.buttonChoise(1);
            }
        }
    }

    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, so all view changes happen on the
            // Handler's thread.
            handler.sendEmptyMessage(0);
        }
    }


    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }


    /**
     * Shows or fully removes the cancel text.
     */
    public void setCanceButtonVisiable(boolean visiable){
        if(visiable){
            tvCancel.setVisibility(View.VISIBLE);
        }else{
            tvCancel.setVisibility(View.GONE);
        }
    }

    public void setOnCancelClickListener(OnClickListener onClickListener){
        tvCancel.setOnClickListener(onClickListener);
    }


}
