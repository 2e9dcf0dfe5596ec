// Stand-in for SmartSwipe's wrapper view (not served by the registry): a frame around the
// wrapped content whose consumers may take over a swipe gesture from its children.
package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper extends FrameLayout {

    private final List<SwipeConsumer> consumers = new ArrayList<>();
    private SwipeConsumer active;

    public SmartSwipeWrapper(Context context) {
        super(context);
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        if (consumer != null && !consumers.contains(consumer)) {
            consumer.attach(this);
            consumers.add(consumer);
        }
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            active = null;
        }
        for (SwipeConsumer consumer : consumers) {
            if (consumer.onInterceptTouchEvent(ev)) {
                active = consumer;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (active != null) {
            return active.onTouchEvent(ev);
        }
        // no child took the touch: a consumer may start tracking it from here
        for (SwipeConsumer consumer : consumers) {
            if (consumer.onTouchEvent(ev)) {
                active = consumer;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
