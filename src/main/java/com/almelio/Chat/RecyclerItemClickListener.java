package com.almelio.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on RecyclerView rows into item click and long-click callbacks.
 */
public class RecyclerItemClickListener implements RecyclerView.m {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                // Long presses outside any row are ignored.
                View child = recyclerView.a(e.getX(), e.getY());
                if(child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.f(child));
                }
            }
        });
    }

    @Override
    public boolean a(RecyclerView view, MotionEvent e) {
        View childView = view.a(e.getX(), e.getY());
        // A click is reported only when the gesture detector saw a single tap
        if(childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.f(childView));

        }
        // Always returns false so the RecyclerView still handles scrolling and child clicks.
        return false;
    }

    @Override
    public void b(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void a(boolean b) { }
}
