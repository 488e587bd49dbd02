/*
 * Draws a full track ring and, on top of it, either a fixed-length arc that circles once per
 * duration (indeterminate mode) or an arc whose length follows the set progress. Colors, stroke
 * width, duration and arc length come from XML attributes read by index. onSizeChanged must set
 * the bounds before onDraw can draw. In indeterminate mode onDraw calls invalidate on every frame
 * to keep the arc moving.
 */
package com.cydanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cydanix.android.R;

public class ProgressCircle extends View {
  public static final String TAG = ProgressCircle.class.getSimpleName();

  private Paint trackPaint;
  private Paint progressPaint;
  private Paint indeterminatePaint;

  private int width;
  private int height;

  private RectF bounds;

  private boolean indeterminate;
  private float progress;
  private float arcLength;

  private long startTime;

  int strokeWidth;
  int trackColor;
  int progressColor;
  int indeterminateColor;

  private int duration;

  public ProgressCircle(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
      R.styleable.ProgressCircle, defStyle, 0);

    try {
      indeterminate = attributes.getBoolean(0, true);
      strokeWidth = attributes.getDimensionPixelSize(1, 5);
      trackColor = attributes.getColor(2, Color.TRANSPARENT);
      progressColor = attributes.getColor(3, Color.WHITE);
      indeterminateColor = attributes.getColor(4, Color.WHITE);
      duration = attributes.getInteger(5, 2000);
      arcLength = attributes.getFloat(6, 0.2f);
    } finally {
      attributes.recycle();
    }

    trackPaint = new Paint() {{
      setColor(trackColor);
      setStrokeWidth(strokeWidth);
      setStyle(Paint.Style.STROKE);
      setAntiAlias(true);
    }};

    progressPaint = new Paint() {{
      setColor(progressColor);
      setStrokeWidth(strokeWidth);
      setStyle(Paint.Style.STROKE);
      setAntiAlias(true);
    }};

    indeterminatePaint = new Paint() {{
      setColor(indeterminateColor);
      setStrokeWidth(strokeWidth);
      setStyle(Paint.Style.STROKE);
      setAntiAlias(true);
    }};
  }

  /**
   * start and extent are fractions of a full turn, measured clockwise from 12 o'clock; start 0.25
   * with extent 0.2 draws 72 degrees beginning at 3 o'clock.
   */
  protected void drawArc(Canvas canvas, float start, float extent, Paint paint) {
    canvas.drawArc(bounds, -90f + start * 360f, extent * 360f, false, paint);
  }

  protected void drawTrack(Canvas canvas, Paint paint) {
    drawArc(canvas, 0, 1, paint);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    long now = System.currentTimeMillis();

    drawTrack(canvas, trackPaint);

    if (indeterminate) {
      // startTime begins at 0, so on the first frame t exceeds duration and the cycle restarts
      // from now.
      long t = now - startTime;

      if (t > duration) {
        t = 0;
        startTime = now;
      }

      // For example, with duration 2000 and t 500, the arc starts a quarter turn round from the
      // top.
      drawArc(canvas, (float) t / (float) duration, arcLength, indeterminatePaint);

      invalidate();
    } else {
      drawArc(canvas, 0, progress, progressPaint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    width = w;
    height = h;

    // Insetting by the full stroke width keeps the outer half of the stroke inside the view.
    bounds = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
  }

  /**
   * Redraws only when the mode actually changes; switching to determinate ends the redraw loop,
   * because onDraw stops calling invalidate.
   */
  public void setIndeterminate(boolean flag) {
    if (indeterminate != flag) {
      indeterminate = flag;
      invalidate();
    }
  }

  /**
   * p is a fraction of the full circle, so 0.5 draws half a ring.
   */
  public void setProgress(float p) {
    progress = p;

    invalidate();
  }
}
