/*
 * A bitmap drawable that first fills the whole canvas with the splash background colour and then
 * draws its bitmap centred on top of it.
 */
package com.cydanix.android.controller.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import com.cydanix.android.R;

/**
 * The splash image, centred over the splash's background colour.
 */
public class SplashBackgroundDrawable extends BitmapDrawable {
  private final int backgroundColor;

  public SplashBackgroundDrawable(Context context, Resources resources, Bitmap bitmap) {
    super(resources, bitmap);
    setGravity(Gravity.CENTER);
    backgroundColor = context.getResources().getColor(R.color.splash_background);
  }

  @Override
  public void draw(Canvas canvas) {
    // The colour goes down first so the area around the centred bitmap shows it; the colour is
    // looked up once, in the constructor.
    canvas.drawColor(backgroundColor);
    super.draw(canvas);
  }
}
