/*
 * Custom view that draws a grey disc with an accent-coloured wedge over it; setProgress stores the
 * value and forces a redraw, and ProgressPieAnimation drives it frame by frame.
 */
package com.obvonor.obvonor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvonor.obvonor.R;

/**
 * Pie that fills clockwise from the top as the progress goes from 0 to 100.
 */
public class ProgressPie extends View {

    private int _progress;
    private final Paint _backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _oval = new RectF();

    public ProgressPie(Context context, AttributeSet attrs) {
        super(context, attrs);
        _backgroundPaint.setColor(getResources().getColor(R.color.light_grey));
        _piePaint.setColor(getResources().getColor(R.color.accent));
    }

    public int getProgress() {
        return _progress;
    }

    public void setProgress(int progress) {
        _progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw so changes of padding or size take effect; a content box that
        // is not square draws an ellipse.
        _oval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawOval(_oval, _backgroundPaint);
        // Starts at -90 degrees, the top, and sweeps progress percent of 360: 25 gives a 90-degree
        // quarter; values are not clamped to 0..100.
        canvas.drawArc(_oval, -90, 360f * _progress / 100, true, _piePaint);
    }
}
