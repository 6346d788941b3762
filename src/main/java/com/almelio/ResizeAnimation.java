/*
 * Grows or shrinks a view's height or width, depending on AnimationParams. It goes from the view's
 * size when the animation is built to the target size, setting the interpolated value in the
 * layout params on every frame.
 */
package com.almelio;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    final int startSize;
    final int targetSize;
    final View view;
    final boolean expandVertically;

    public ResizeAnimation(View v, AnimationParams params) { 
        this.expandVertically = params.isVertical();
        this.view = v;
        // The start size is read once, here, so the view should already be measured when this is
        // built; otherwise getHeight or getWidth returns 0.
        startSize = expandVertically ? this.view.getHeight() : this.view.getWidth();
        this.targetSize = params.getTargetSize();
			
			
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: with a start of 100, a target of 300 and an interpolatedTime of
        // 0.5, the size becomes 100 + 200 * 0.5 = 200.
        int newsize = (int) (startSize + (targetSize - startSize) * interpolatedTime);
        
        if (expandVertically) {
			view.getLayoutParams().height = newsize;
		}
        else
        view.getLayoutParams().width = newsize;
        
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
       super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {

      // Returning true tells the animation framework that the view's bounds change while it runs.
      return true;
    }
}
