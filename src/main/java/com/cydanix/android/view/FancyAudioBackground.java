/*
 * Draws three layers around the view's center: a filled circle that grows with the
 * AudioLevelSource level, a pulse ring that expands from the base radius while fading, and a
 * progress arc. Sizes, colors and timings come from XML attributes read by index. onSizeChanged
 * works out the center, arc bounds and radius limits that onDraw relies on. The pulse is a
 * self-invalidating loop driven by startTime and the active flag.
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

public class FancyAudioBackground extends View {
  public static final String TAG = FancyAudioBackground.class.getSimpleName();

  private Paint ringPaint;
  private Paint pulsePaint;
  private Paint fillPaint;

  private int width;
  private int height;
  private int centerX;
  private int centerY;

  private float arcRadius;
  private RectF bounds;

  private boolean active;

  private int baseRadius;
  int strokeWidth;
  int ringColor;
  int fillColor;
  int pulseColor;
  int pulseStrokeWidth;

  private int startRadius;
  private int startRadiusAttr;
  private int minRadius;
  private int minRadiusAttr;
  private int maxRadius;
  private int maxRadiusAttr;
  private int radiusRange;
  private int pulseRadius;
  private int duration;
  private int pauseDuration;

  /**
   * Pulse state: 0 asks onDraw to start a cycle now, -1 means stopped, and any other value is the
   * start of the current cycle in milliseconds.
   */
  private long startTime;

  private AudioLevelSource holder;

  public FancyAudioBackground(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FancyAudioBackground(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
      R.styleable.FancyAudioBackground, 0, 0);

    try {
      baseRadius = attributes.getDimensionPixelSize(0, 0);
      strokeWidth = attributes.getDimensionPixelSize(1, 5);
      ringColor = attributes.getColor(2, Color.DKGRAY);
      pulseRadius = attributes.getDimensionPixelSize(3, 200);
      fillColor = attributes.getColor(4, Color.LTGRAY);
      pulseStrokeWidth = attributes.getDimensionPixelSize(5, 5);
      startRadiusAttr = attributes.getInteger(6, -1);
      pulseColor = attributes.getColor(7, Color.GRAY);
      minRadiusAttr = attributes.getDimensionPixelSize(8, 0);
      maxRadiusAttr = attributes.getDimensionPixelSize(9, 200);
      duration = attributes.getInteger(10, 2000);
      pauseDuration = attributes.getInteger(11, 500);
    } finally {
      attributes.recycle();
    }

    ringPaint = new Paint() {{
      setColor(ringColor);
      setStrokeWidth(strokeWidth);
      setStyle(Paint.Style.STROKE);
      setAntiAlias(true);
    }};

    fillPaint = new Paint() {{
      setColor(fillColor);
      setStyle(Paint.Style.FILL);
      setAntiAlias(true);
    }};

    pulsePaint = new Paint() {{
      setColor(pulseColor);
      setStrokeWidth(pulseStrokeWidth);
      setStyle(Paint.Style.STROKE);
      setAntiAlias(true);
    }};

    // Puts the arc's stroke centre half a stroke beyond baseRadius, using integer division; for
    // example, baseRadius 100 and strokeWidth 5 give 102.
    arcRadius = baseRadius + strokeWidth / 2;
  }

  /**
   * Negative codes take a size from the current view: -1 gives half the width, -2 half the height
   * and -3 half the smaller side. Other values pass through unchanged, so the result is meaningful
   * only once onSizeChanged has set width and height.
   */
  protected int resolveRadius(int radius) {
    switch (radius) {
      case -1: {  // width
        radius = width / 2;
        break;
      }
      case -2: {  // height
        radius = height / 2;
        break;
      }
      case -3: {  // MIN(width, height)
        radius = Math.min(height, width) / 2;
        break;
      }
    }

    return radius;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    long now = System.currentTimeMillis();

    if (holder != null) {
      canvas.drawCircle(centerX, centerY, baseRadius + holder.getLevel() * pulseRadius, fillPaint);
    }

    // On the first frame after a start is requested, the elapsed time and fraction are 0.
    if (startTime == 0) {
      startTime = now;
    }

    if (startTime != -1) {
      float fraction = ((float) Math.abs(now - startTime)) / ((float) duration);

      // No ring is drawn outside (0,1]. While active, a new cycle starts only after duration +
      // pauseDuration; when inactive, the loop stops here, so a running pulse first finishes its
      // cycle.
      if (fraction > 1 || fraction == 0) {
        if (active) {
          pulsePaint.setAlpha(255);

          if (Math.abs(now - startTime) > duration + pauseDuration) {
            startTime = now;
          }
        } else {
          startTime = -1;
        }
      } else {
        // For example, startRadius 200, duration 2000 and 1000 ms elapsed give fraction 0.5 and
        // radius 100; with minRadiusAttr 0 and radiusRange 200, alpha is 0.5, painted as 127, at
        // baseRadius + 100.
        float radius = startRadius * fraction;

        float distance = radius - minRadiusAttr;
        float alpha = Math.max(1 - distance / radiusRange, 0);
        alpha = Math.min(alpha, 1);

        pulsePaint.setAlpha((int) (alpha * 255));

        canvas.drawCircle(centerX, centerY, baseRadius + radius, pulsePaint);
      }
    }

    if (holder != null) {
      // Sweeps clockwise from 12 o'clock; a progress of 0.25 draws a quarter ring.
      canvas.drawArc(bounds, -90f, holder.getProgress() * 360f, false, ringPaint);
    }

    // Requests another frame only while the pulse runs, so redrawing stops once startTime is -1.
    if (startTime != -1) {
      invalidate();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    width = w;
    height = h;

    centerX = width / 2;
    centerY = height / 2;

    bounds = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);

    startRadius = resolveRadius(startRadiusAttr);
    minRadius = resolveRadius(minRadiusAttr);
    maxRadius = resolveRadius(maxRadiusAttr);
    radiusRange = maxRadius - minRadius;
  }

  /**
   * Turning the flag off only clears it; the current pulse finishes and then onDraw ends the loop.
   */
  public void setActive(boolean flag) {
    active = flag;
    if (flag) {
      startTime = 0;
      invalidate();
    }
  }

  public void setHolder(AudioLevelSource holder) {
    this.holder = holder;

    invalidate();
  }
}
