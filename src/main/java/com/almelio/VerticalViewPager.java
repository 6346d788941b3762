/*
 * Makes a ViewPager page vertically by swapping the x and y of touch events. Each page is drawn
 * sliding up and down instead of sideways.
 */
package com.almelio;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager();
    }

    /**
     * Maps each axis through its fraction of the view size. For example, in a 1080x1920 view a
     * touch at (108, 1440) becomes (810, 192), and applying it again restores (108, 1440).
     */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = (float) getWidth();
        float height = (float) getHeight();
        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;
        event.setLocation(swappedX, swappedY);
        return event;
    }

    private void setupPager() {
        this.setPageTransformer(true, new FadeSlideTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
        // Swaps the coordinates back, so the same event later reaches child views at its original
        // position.
        swapAxes(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapAxes(ev));
    }

    private class FadeSlideTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || !(position <= 1)) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // Cancels the pager's horizontal offset and shifts the page vertically by the same
                // fraction; for example, position 0.5 moves it half its height down. Positions
                // outside [-1, 1] are hidden.
                page.setTranslationX(page.getWidth() * -position);
                float yPosition = position * page.getHeight();
                page.setTranslationY(yPosition);
            }
        }
    }
}
