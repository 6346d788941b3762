/*
 * Sizes an image view to a 2:3 box that fits the offered space, despite the class name, rather
 * than making it square: in portrait the width is at most two thirds of the height, and in
 * landscape the height is at most two thirds of the width.
 */
package com.almelio;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

	public SquareImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used whatever the spec mode, so an offered size of 0 yields 0.
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		int specSize1 = MeasureSpec.getSize(widthMeasureSpec);

		int w, h;

		final int orientation = getResources().getConfiguration().orientation;
		boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
		if (isPortrait) {
			// keep width at most 2/3 of the height
			double d_hight = (double) specSize;
			double d_width = (double) specSize1;
			d_hight = (d_hight * ((double) 2 / (double) 3));
			// Portrait example: with height 900 and width 800, two thirds of 900 is 600, which is
			// less than 800, so the result is 600 by 900. With width 500 the result is 500 by 750.
			// Adding 0.5 rounds to the nearest pixel.
			if (d_width > d_hight) {
				w = (int) (d_hight + 0.5);
				h = specSize;
			} else {
				h = (int) ((d_width / ((double) 2 / (double) 3)) + 0.5);
				w = specSize1;
			}
		} else {
			// keep height at most 2/3 of the width
			double d_hight = (double) specSize;
			double d_width = (double) specSize1;
			d_width = (d_width * ((double) 2 / (double) 3));
			if (d_hight > d_width) {
				h = (int) (d_width + 0.5);
				w = specSize1;
			} else {
				w = (int) ((d_hight / ((double) 2 / (double) 3)) + 0.5);
				h = specSize;
			}
		}

		setMeasuredDimension(w, h);
	}
}
