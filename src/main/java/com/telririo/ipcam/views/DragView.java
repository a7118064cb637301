/*
 * Lets the user drag an image within the screen bounds and docks it to the left or right edge on
 * release. onMeasure caches the view and screen sizes that onTouchEvent uses to clamp each move.
 * On ACTION_UP the final position is written into RelativeLayout margins, and a gesture with no
 * movement is reported as a click through the view's own OnClickListener interface.
 */
package com.telririo.ipcam.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressLint("AppCompatCustomView")
public class DragView extends ImageView {

    /**
     * Screen size in pixels from the display metrics, with the status bar height taken off the
     * height; refreshed on every measure.
     */
    private int screenWidth;
    private int screenHeight;

    private float downX;
    private float downY;
    private int height;
    private int width;
    private Context context;
    /**
     * True once any MOVE reports a position that differs from the press point, even under the 10
     * px drag threshold; it suppresses the click.
     */
    private boolean mIsMove=false;
    private DragView.OnClickListener mOnClickListener;
    /**
     * True once the finger moves more than 10 px on either axis in the current gesture; reset on
     * each press.
     */
    private boolean isDrag =false;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean isDrag() {
        return isDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - getStatusBarHeight();
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name in the android package.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false when disabled so the gesture is not consumed.
        super.onTouchEvent(event);
        if (!isEnabled()){
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录坐标点
                isDrag = false;
                mIsMove = false;
                downX = event.getX();
                downY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE://随手势移动
                // Event coordinates are relative to the view, and layout() moves the view under
                // the finger, so this offset is the motion since the last relayout rather than
                // since the press.
                float xDistance = event.getX() - downX;
                float yDistance = event.getY() - downY;
                if (Math.abs(xDistance)>10 || Math.abs(yDistance)>10){
                    isDrag = true;

                    int left = (int) (getLeft() + xDistance);
                    int right = left + width;
                    int top = (int) (getTop() + yDistance);
                    int bottom = top + height;
                    // Clamps to the screen, e.g. screenWidth 1080 and width 100 with left 1000
                    // gives right 1100 > 1080, so right becomes 1080 and left becomes 980.
                    if (left < 0) {
                        left = 0;
                        right = left + width;
                    } else if (right > screenWidth) {
                        right = screenWidth;
                        left = right - width;
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + height;
                    } else if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - height;
                    }
                    layout(left, top, right, bottom);
                }


                // Exact float comparison, so any sub-pixel change counts as movement.
                if(downX != event.getX()||downY != event.getY()){//检测滑动
                    mIsMove = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                int leftX = (int) (getLeft() + event.getX() - downX);
                int rightX = leftX + width;
                int topY = (int) (getTop() + event.getY() - downY);
                int bottomY = topY + height;
                if (topY < 0) {
                    topY = 0;
                    bottomY = topY + height;
                } else if (bottomY > screenHeight) {
                    bottomY = screenHeight;
                    topY = bottomY - height;
                }
                // A left edge at or before the middle snaps to x = 0; otherwise the right edge
                // snaps to the screen edge, e.g. leftX 600 with screenWidth 1080 and width 100
                // gives 980..1080.
                if(leftX <= screenWidth/2){
                    leftX = 0;
                    rightX = leftX + width;
                } else if(rightX > screenWidth / 2){
                    rightX = screenWidth;
                    leftX = rightX - width;
                }
                layout(leftX, topY, rightX, bottomY);
                setPressed(false);

                // 设置外边距
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = leftX;
                params.topMargin = topY;

                params.setMargins(leftX, topY, 0, 0);
                this.setLayoutParams(params);

                //未滑动时视为点击
                if(null!= mOnClickListener&&!mIsMove){
                    mOnClickListener.onClick(this);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }

        // Returns true for every event while enabled so the view keeps receiving MOVE and UP.
        return true;
    }

    public interface OnClickListener {
        void onClick(View v);
    }

    /**
     * This overload takes the view's own interface, not View.OnClickListener, and makes the view
     * clickable so taps reach onTouchEvent.
     */
    public void setOnClickListener(DragView.OnClickListener l) {
        if (!isClickable()) {
            setClickable(true);
        }
        mOnClickListener = l;
    }

}
