/*
 * An ImageView that scales its drawable to the view's width and pins it to the top-left corner, so
 * anything taller than the view is cut off at the bottom. Each constructor selects MATRIX scaling
 * so that the image matrix set in setFrame is applied.
 */
package com.obbera.common;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCenterImageView extends ImageView {
	 public TopCenterImageView(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	  setScaleType(ScaleType.MATRIX);
	 }
	 
	 public TopCenterImageView(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  setScaleType(ScaleType.MATRIX);
	 }
	 
	 public TopCenterImageView(Context context) {
	  super(context);
	  setScaleType(ScaleType.MATRIX);
	 }

	 @Override
	 protected boolean setFrame(int l, int t, int r, int b) {
	  if(getDrawable() == null) {
	   return super.setFrame(l, t, r, b);
	  }
	  Matrix matrix = getImageMatrix();
	  // Uniform scale taken from the new frame width. A 1080-px frame and a 540-px-wide image give
	  // 2.0, so a 540×400 image draws at 1080×800 from the top.
	  float scaleFactor = (r - l)/(float)getDrawable().getIntrinsicWidth();
	  matrix.setScale(scaleFactor, scaleFactor, 0, 0);
	  setImageMatrix(matrix);
	  return super.setFrame(l, t, r, b);
	 }
}
