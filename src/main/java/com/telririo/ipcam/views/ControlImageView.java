/*
 * Turns touches on a circular direction pad into camera pan commands. A one-time layout listener
 * caches the view size and center, and dealOnTouchEvent maps each ACTION_DOWN to a direction,
 * pause or none state by distance from the center and by angle, swapping the highlighted wheel
 * image. onTouch then passes the same event to a GestureDetector. A single tap sends one turn
 * command for the stored state, while a long press starts a Timer that repeats it every 500 ms
 * until the finger lifts. currentState, isLongClick and timer are read on both the UI thread and
 * the timer thread.
 */
package com.telririo.ipcam.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.telririo.ipcam.R;
import com.telririo.ipcamlibrary.ATCameraSDK;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class ControlImageView extends ImageView implements View.OnTouchListener {
    /**
     * State codes kept in currentState; PAUSE_STATE and NONE_STATE send no turn command from
     * either the tap path or the timer path.
     */
    public static final int NONE_STATE = 0;
    public static final int PAUSE_STATE = 1;
    public static final int UP_STATE = 2;
    public static final int DOWN_STATE = 3;
    public static final int LEFT_STATE = 4;
    public static final int RIGHT_STATE = 5;
    /**
     * Set only on ACTION_DOWN and kept after the finger lifts, so the tap and timer callbacks act
     * on the direction chosen at the last press.
     */
    private int currentState;

    /**
     * Size and rounded center come from the first global layout and stay 0 until then, so before
     * layout almost every touch lands outside the 0.5 px outer radius and yields NONE_STATE.
     */
    private int width;

    private int height;
    private int centerX;
    private int centerY;

    /**
     * Set by onLongPress and cleared only by onSingleTapUp; the timer task checks it on every
     * tick.
     */
    private boolean isLongClick;
    private GestureListener gestureListener;
    /**
     * Null whenever no repeat timer runs, which lets executeDirectionTimer create at most one.
     */
    private Timer timer;

    private GestureDetector gestureDetector;

    public ControlImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public ControlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ControlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The listener removes itself after its first call, so later size changes do not update the
     * cached center. The view registers itself as its own touch listener so that onTouch can feed
     * the GestureDetector.
     */
    private void init(AttributeSet attrs, int defStyle) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();
                // Adding 0.5 before the int cast rounds half up, e.g. width 201 gives 100.5 + 0.5
                // = 101.
                centerX = (int) (width / 2f + 0.5f);//四舍五入
                centerY = (int) (height / 2f + 0.5f);

                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        Log.e("stone", "init");
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        //为了监听长按
        setOnTouchListener(this);
    }

    /**
     * onTouch returns true, so Android calls this only when the view is disabled. In that case the
     * state and image still update, but no gesture or command follows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dealOnTouchEvent(event);
        return super.onTouchEvent(event);
    }

    //按下位置决定方向状态
    public boolean dealOnTouchEvent(MotionEvent event) {

        Log.e("stone", "dealOnTouchEvent getAction = " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) (0.5f + event.getX());
                int y = (int) (0.5f + event.getY());
                // Both radii are fractions of half the width plus 0.5. With width 200 the outer
                // limit is 88.6 and the inner limit is 41.06, so a distance of 64 falls in the
                // ring.
                if (getDistanceWithCenterPoint(x, y) < (0.8811275f * width / 2f + 0.5f)) {
                    if (getDistanceWithCenterPoint(x, y) < (0.40563726f * width / 2f + 0.5f)) {
                        currentState = PAUSE_STATE;
                    } else {
                        if (x >= centerX && y < centerY) {
                            //右上角
                            double asin = Math.asin(getDistance(x, x, y, centerY) / (getDistance(x, centerX, y, centerY) + 0.5f));
                            if (asin > (Math.PI / 4)) {
                                //上键
                                currentState = UP_STATE;
                                setImageResource(R.drawable.ic_wheel_up);
                            } else {
                                currentState = RIGHT_STATE;
                                setImageResource(R.drawable.ic_wheel_right);
                            }
                        } else if (x >= centerX && y >= centerY) {
                            //右下方
                            double asin = Math.asin(getDistance(x, x, y, centerY) / (getDistance(x, centerX, y, centerY) + 0.5f));
                            if (asin > (Math.PI / 4)) {
                                currentState = DOWN_STATE;
                                setImageResource(R.drawable.ic_wheel_down);
                            } else {
                                currentState = RIGHT_STATE;
                                setImageResource(R.drawable.ic_wheel_right);
                            }
                        } else if (x < centerX && y >= centerY) {
                            //左下角
                            double asin = Math.asin(getDistance(x, x, y, centerY) / (getDistance(x, centerX, y, centerY) + 0.5f));
                            if (asin > (Math.PI / 4)) {
                                currentState = DOWN_STATE;
                                setImageResource(R.drawable.ic_wheel_down);
                            } else {
                                currentState = LEFT_STATE;
                                setImageResource(R.drawable.ic_wheel_left);
                            }
                        } else if (x < centerX && y < centerY) {
                            //左上角
                            double asin = Math.asin(getDistance(x, x, y, centerY) / (getDistance(x, centerX, y, centerY) + 0.5f));
                            if (asin > (Math.PI / 4)) {
                                currentState = UP_STATE;
                                setImageResource(R.drawable.ic_wheel_up);
                            } else {
                                currentState = LEFT_STATE;
                                setImageResource(R.drawable.ic_wheel_left);
                            }
                        }
                    }
                } else {
                    // Presses beyond the outer ring leave the current image unchanged.
                    currentState = NONE_STATE;
                }
                // Both callers ignore this return value.
                return true;
            case MotionEvent.ACTION_UP:
                // Clears only the highlight image; currentState keeps the last direction for the
                // gesture callbacks.
                setImageDrawable(null);
                break;
        }
        return false;
    }

    //到中心点的距离
    private int getDistanceWithCenterPoint(int x, int y) {
        // The result is truncated, e.g. sqrt(4100) = 64.03 becomes 64.
        return (int) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
    }

    //两点间的距离
    private int getDistance(int x1, int x2, int y1, int y2) {
        // The arguments are the two x values and then the two y values, not one point followed by
        // another.
        return (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * dealOnTouchEvent runs before the detector so that currentState already matches this press
     * when gesture callbacks fire. Returning true consumes every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dealOnTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Once a long press starts, the repeat timer stays alive until ACTION_UP or ACTION_CANCEL.
        if (isLongClick && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (timer != null)
                timer.cancel();
            timer = null;
        }
        return true;
    }

    /**
     * The first tick runs at once (delay 0) and then every 500 ms on the Timer's own thread, so
     * the SDK turn calls are made off the UI thread. Each tick rereads isLongClick and
     * currentState.
     */
    private void executeDirectionTimer(final MotionEvent event, final String cmd) {
        Log.e("stone", "executeDirectionTimer");
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isLongClick) {
                        switch (getCurrentState()) {
                            case UP_STATE:
                                ATCameraSDK.getInstance().turnUp();
                                break;
                            case DOWN_STATE:
                                ATCameraSDK.getInstance().turnDown();
                                break;
                            case LEFT_STATE:
                                ATCameraSDK.getInstance().turnLeft();
                                break;
                            case RIGHT_STATE:
                                ATCameraSDK.getInstance().turnRight();
                                break;
                        }
                    }
                }
            }, 0, 500);
        }
    }

    /**
     * Receives detector callbacks and drives camera commands from the state set by
     * dealOnTouchEvent.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public String cmd;

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            isLongClick = true;
            executeDirectionTimer(event, cmd);

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.e("stone", "onSingleTapUp getCurrentState = " + getCurrentState());
            isLongClick = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            switch (getCurrentState()) {
                case UP_STATE:
                    Log.e("stone", "UP_STATE");
                    ATCameraSDK.getInstance().turnUp();
                    break;
                case DOWN_STATE:
                    Log.e("stone", "DOWN_STATE");
                    ATCameraSDK.getInstance().turnDown();
                    break;
                case LEFT_STATE:
                    Log.e("stone", "LEFT_STATE");
                    ATCameraSDK.getInstance().turnLeft();
                    break;
                case RIGHT_STATE:
                    Log.e("stone", "RIGHT_STATE");
                    ATCameraSDK.getInstance().turnRight();
                    break;
                default:
                    Log.e("stone", "default");
            }
            return true;
        }
    }
}
