/*
 * Paints two sine waves that fill the lower half of the view, clips them to a circle or a square,
 * and can stroke that outline. Every setter stores its value and invalidates. onDraw rebuilds the
 * clip path from the current size and border, draws the back wave a quarter period ahead of the
 * front one, and strokes the border after lifting the clip.
 */
package com.telririo.ipcam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹：前后两道正弦波，填到一半高，裁成圆形或方形，带边框。WaveHelper让它动起来。
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private static final float WATER_LEVEL_RATIO = 0.5f;
    /**
     * The wave amplitude is 5% of the height, so 10 px in a 200 px tall view.
     */
    private static final float AMPLITUDE_RATIO = 0.05f;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    private int behindWaveColor = Color.parseColor("#28FFFFFF");
    private int frontWaveColor = Color.parseColor("#3CFFFFFF");
    private ShapeType shapeType = ShapeType.CIRCLE;
    /**
     * Horizontal phase in periods. Only its fractional part matters, because the sine repeats
     * every 1.
     */
    private float waveShiftRatio;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A width of 0 means no border, because onDraw strokes only when border > 0.
        borderPaint.setStrokeWidth(0);
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    //波的水平位移，一个周期为1
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float border = borderPaint.getStrokeWidth();
        clip.reset();
        if (shapeType == ShapeType.CIRCLE) {
            // The radius is inset by half the border so a stroke centred on the outline stays
            // inside the view: 200×200 with a 4 px border gives a radius of 98.
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - border / 2, Path.Direction.CW);
        } else {
            clip.addRect(border / 2, border / 2, w - border / 2, h - border / 2, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        // The back wave goes first, a quarter period ahead, so the front wave paints over it.
        drawWave(canvas, w, h, waveShiftRatio + 0.25f, behindWaveColor);
        drawWave(canvas, w, h, waveShiftRatio, frontWaveColor);
        canvas.restore();
        // Stroked after restore, so the clip does not cut away the outer half of the border.
        if (border > 0) {
            canvas.drawPath(clip, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, int color) {
        // y grows downward, so h * (1 - 0.5) is the middle line of the view.
        float level = h * (1 - WATER_LEVEL_RATIO);
        float amplitude = h * AMPLITUDE_RATIO;
        wave.reset();
        // Starts at the bottom-left corner, traces the wave across, and returns along the bottom
        // edge, so the fill covers everything below the curve.
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // Exactly one period spans the width. With shift 0.25, the curve at x = 0 sits at
            // level + amplitude, its lowest point on screen.
            wave.lineTo(x, (float) (level + amplitude * Math.sin(2 * Math.PI * ((float) x / w + shift))));
        }
        // Sampling every 4 px may miss x = w, and this line closes the right edge down to the
        // bottom.
        wave.lineTo(w, h);
        wave.close();
        wavePaint.setColor(color);
        canvas.drawPath(wave, wavePaint);
    }
}
