/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks, each carrying the
 * touched child view and its adapter position. Every event passes through onInterceptTouchEvent,
 * which feeds the GestureDetector. A single tap is reported there, while long presses are reported
 * from the detector's own callback. Events are never intercepted, so child views still receive
 * their normal touches.
 */
package com.almelio.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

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
                // Returning true makes gestureDetector.onTouchEvent return true for the tap-up
                // event, which is how onInterceptTouchEvent recognizes a click.
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                // The child is looked up from the press coordinates; a press over empty space
                // gives no callback.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // A click is reported only when the gesture detector saw a single tap
        if(childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) if the child no longer belongs to
            // the adapter, for example during removal.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));

        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) { }
}
