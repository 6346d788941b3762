// Stand-in for the speedometer view (speedviewlib), which can't be had. Written from the app's
// callers: an arc from the start to the end degree split into low / medium / high colour sections,
// tick marks, an indicator needle at the current speed and the speed text with its unit.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class SpeedView extends Gauge {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int tickNumber;
    private int startDegree = 135;
    private int endDegree = 405;
    private float speedometerWidth = 30f;
    private float indicatorWidth = 8f;
    private int indicatorColor = 0xFF2196F3;
    private int lowSpeedPercent = 60;
    private int mediumSpeedPercent = 87;
    private int lowSpeedColor = 0xFF00FF00;
    private int mediumSpeedColor = 0xFFFFFF00;
    private int highSpeedColor = 0xFFFF0000;

    public SpeedView(Context context) {
        super(context);
        init();
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(3f);
        tickPaint.setColor(0xFF666666);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTickNumber(int tickNumber) {
        this.tickNumber = tickNumber;
        invalidate();
    }

    public void setStartDegree(int startDegree) {
        this.startDegree = startDegree;
        invalidate();
    }

    public void setEndDegree(int endDegree) {
        this.endDegree = endDegree;
        invalidate();
    }

    public void setSpeedometerWidth(float speedometerWidth) {
        this.speedometerWidth = speedometerWidth;
        invalidate();
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setLowSpeedPercent(int lowSpeedPercent) {
        this.lowSpeedPercent = lowSpeedPercent;
        invalidate();
    }

    public void setMediumSpeedPercent(int mediumSpeedPercent) {
        this.mediumSpeedPercent = mediumSpeedPercent;
        invalidate();
    }

    public void setLowSpeedColor(int lowSpeedColor) {
        this.lowSpeedColor = lowSpeedColor;
        invalidate();
    }

    public void setMediumSpeedColor(int mediumSpeedColor) {
        this.mediumSpeedColor = mediumSpeedColor;
        invalidate();
    }

    public void setHighSpeedColor(int highSpeedColor) {
        this.highSpeedColor = highSpeedColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - speedometerWidth / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float sweep = endDegree - startDegree;
        float lowEnd = sweep * clampPercent(lowSpeedPercent) / 100f;
        float mediumEnd = sweep * Math.max(clampPercent(lowSpeedPercent), clampPercent(mediumSpeedPercent)) / 100f;

        arcPaint.setStrokeWidth(speedometerWidth);
        arcPaint.setColor(lowSpeedColor);
        canvas.drawArc(arcRect, startDegree, lowEnd, false, arcPaint);
        arcPaint.setColor(mediumSpeedColor);
        canvas.drawArc(arcRect, startDegree + lowEnd, mediumEnd - lowEnd, false, arcPaint);
        arcPaint.setColor(highSpeedColor);
        canvas.drawArc(arcRect, startDegree + mediumEnd, sweep - mediumEnd, false, arcPaint);

        float inner = radius - speedometerWidth / 2f;
        if (tickNumber > 1) {
            for (int i = 0; i < tickNumber; i++) {
                double angle = Math.toRadians(startDegree + sweep * i / (tickNumber - 1));
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                canvas.drawLine(cx + cos * inner, cy + sin * inner,
                        cx + cos * (inner - speedometerWidth / 2f), cy + sin * (inner - speedometerWidth / 2f), tickPaint);
            }
        }

        float fraction = (getCurrentSpeed() - getMinSpeed()) / (getMaxSpeed() - getMinSpeed());
        double needle = Math.toRadians(startDegree + sweep * fraction);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(indicatorWidth);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * inner * 0.85f,
                cy + (float) Math.sin(needle) * inner * 0.85f, indicatorPaint);

        // Here the text size is fixed at an eighth of the gauge's side, while speedviewlib's own
        // gauge takes its speed and unit text sizes from setSpeedTextSize and setUnitTextSize.
        float textSize = size / 8f;
        textPaint.setTextSize(textSize);
        float textY = cy + radius / 2f;
        String speedText = String.valueOf(getCurrentIntSpeed());
        if (isUnitUnderSpeedText()) {
            textPaint.setColor(getSpeedTextColor());
            canvas.drawText(speedText, cx, textY, textPaint);
            textPaint.setColor(getUnitTextColor());
            canvas.drawText(getUnit(), cx, textY + textSize, textPaint);
        } else {
            textPaint.setColor(getSpeedTextColor());
            float speedWidth = textPaint.measureText(speedText);
            float unitWidth = textPaint.measureText(getUnit());
            float left = cx - (speedWidth + unitWidth) / 2f;
            canvas.drawText(speedText, left + speedWidth / 2f, textY, textPaint);
            textPaint.setColor(getUnitTextColor());
            canvas.drawText(getUnit(), left + speedWidth + unitWidth / 2f, textY, textPaint);
        }
    }

    private static int clampPercent(int percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
