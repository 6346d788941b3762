// Stand-in for the speed gauge base view (speedviewlib), which can't be had. Written from the
// app's callers: it keeps a speed from 0 to 100, its unit and text colours, and reports a new speed
// to its OnSpeedChangeListener on the main thread (the app sets the listener after moving the speed).
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.util.OnSpeedChangeListener;

public abstract class Gauge extends View {

    private static final int MIN_SPEED = 0;
    private static final int MAX_SPEED = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSpeedChangeListener onSpeedChangeListener;
    private float currentSpeed = MIN_SPEED;
    private String unit = "";
    private boolean unitUnderSpeedText;
    private boolean withTremble;
    private int speedTextColor = 0xFF000000;
    private int unitTextColor = 0xFF000000;

    public Gauge(Context context) {
        super(context);
    }

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Gauge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Moves the speed to the given percent of the range (clamped to 0..100). */
    public void speedPercentTo(int percent) {
        final float target = MIN_SPEED + (MAX_SPEED - MIN_SPEED) * Math.max(0, Math.min(100, percent)) / 100f;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                currentSpeed = target;
                invalidate();
                if (onSpeedChangeListener != null) {
                    onSpeedChangeListener.onSpeedChange(Gauge.this, false, false);
                }
            }
        });
    }

    public int getCurrentIntSpeed() {
        return (int) currentSpeed;
    }

    protected float getCurrentSpeed() {
        return currentSpeed;
    }

    protected int getMinSpeed() {
        return MIN_SPEED;
    }

    protected int getMaxSpeed() {
        return MAX_SPEED;
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener onSpeedChangeListener) {
        this.onSpeedChangeListener = onSpeedChangeListener;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    protected String getUnit() {
        return unit;
    }

    public void setUnitUnderSpeedText(boolean unitUnderSpeedText) {
        this.unitUnderSpeedText = unitUnderSpeedText;
        invalidate();
    }

    protected boolean isUnitUnderSpeedText() {
        return unitUnderSpeedText;
    }

    /** Kept only: this gauge never trembles. */
    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
    }

    public void setSpeedTextColor(int speedTextColor) {
        this.speedTextColor = speedTextColor;
        invalidate();
    }

    protected int getSpeedTextColor() {
        return speedTextColor;
    }

    public void setUnitTextColor(int unitTextColor) {
        this.unitTextColor = unitTextColor;
        invalidate();
    }

    protected int getUnitTextColor() {
        return unitTextColor;
    }
}
