/*
 * Reports the start and end of each touch on this layout to an optional listener, without
 * consuming or changing the event.
 */
package com.obvonor.obvonor.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchWrapper extends FrameLayout {

    private TouchListener _touchListener;

    public TouchWrapper(Context context) {
        super(context);
    }

    public interface TouchListener {
        public void onUpMotion();
        public void onDownMotion();
    }

    public void setTouchListener(TouchListener touchListener) {
        _touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP notify; moves, cancels and other actions fall through
        // silently.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(_touchListener != null) {
                    _touchListener.onDownMotion();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(_touchListener != null) {
                    _touchListener.onUpMotion();
                }
                break;
        }
        // The event is always passed on to FrameLayout, so children still get it and the listener
        // cannot block it.
        return super.dispatchTouchEvent(ev);
    }
}
