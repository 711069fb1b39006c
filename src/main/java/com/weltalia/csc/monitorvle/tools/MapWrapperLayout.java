/*
 * A FrameLayout that passes each touch event on its way to its children to an optional listener
 * before normal dispatch.
 */
package com.weltalia.csc.monitorvle.tools;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells its OnDragListener of each touch on the map.
 */
public class MapWrapperLayout extends FrameLayout {

    public interface OnDragListener {
        void onDrag(MotionEvent motionEvent);
    }

    private OnDragListener mOnDragListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDragListener != null) {
            // The listener only observes the event; it cannot consume or change it.
            mOnDragListener.onDrag(ev);
        }
        // The result comes from normal dispatch, so the map still handles every touch.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
    }
}
