/*
 * Checks that TopCenterImageView scales a drawable set before its first layout to the view's
 * width: a 50 px wide image in a 200 px wide view gives an x scale of 200 / 50 = 4 in the image
 * matrix.
 */
package com.obbera.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;

/** The image is scaled to the view's width. */
@RunWith(RobolectricTestRunner.class)
public class TopCenterImageViewTest {

	@Test
	public void firstLayoutScalesTheImageToTheWidth() {
		TopCenterImageView view = new TopCenterImageView(RuntimeEnvironment.getApplication());
		ShapeDrawable image = new ShapeDrawable();
		image.setIntrinsicWidth(50);
		image.setIntrinsicHeight(20);
		view.setImageDrawable(image); // set before the first layout, as from the layout XML
		view.layout(0, 0, 200, 100);
		// The nine values are the 3x3 matrix of android.graphics.Matrix, and MSCALE_X holds the
		// horizontal scale.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		assertEquals(4f, values[Matrix.MSCALE_X], 0f);
	}
}
