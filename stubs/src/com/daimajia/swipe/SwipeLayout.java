// Stand-in for daimajia's SwipeLayout: a FrameLayout whose last child is the surface and whose
// first child is the bottom view, kept at the right edge. A horizontal swipe to the left opens it
// (the surface slides left by the bottom view's width), to the right closes it. LayDown leaves the
// bottom view in place under the surface; PullOut slides it in with the surface.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        LayDown,
        PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean open;
    private float downX;
    private float downY;
    private long downTime;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void open() {
        setOpen(true, true);
    }

    public void close() {
        setOpen(false, true);
    }

    boolean isOpen() {
        return open;
    }

    /** Moves to the state; the listeners hear of it only when notify is set and the state changes. */
    void setOpen(boolean opened, boolean notify) {
        if (opened == open) {
            return;
        }
        List<SwipeListener> current = notify ? new ArrayList<>(listeners) : Collections.emptyList();
        for (SwipeListener l : current) {
            if (opened) {
                l.onStartOpen(this);
            } else {
                l.onStartClose(this);
            }
        }
        open = opened;
        int offset = applyOffset();
        for (SwipeListener l : current) {
            l.onUpdate(this, offset, 0);
            if (opened) {
                l.onOpen(this);
            } else {
                l.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View back = getBottomView();
        if (back != null) {
            int width = right - left;
            back.layout(width - back.getMeasuredWidth(), back.getTop(), width, back.getBottom());
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downTime = ev.getEventTime();
            return getBottomView() != null;
        }
        if (action == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            float seconds = Math.max(1, ev.getEventTime() - downTime) / 1000f;
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onHandRelease(this, dx / seconds, (ev.getY() - downY) / seconds);
            }
            if (Math.abs(dx) > touchSlop) {
                setOpen(dx < 0, true);
            }
        }
        return true;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    /** Places the surface (and in PullOut the bottom view) for the current state; returns the surface offset. */
    private int applyOffset() {
        View back = getBottomView();
        if (back == null) {
            return 0;
        }
        int offset = open ? -back.getWidth() : 0;
        getChildAt(getChildCount() - 1).setTranslationX(offset);
        back.setTranslationX(showMode == ShowMode.PullOut ? back.getWidth() + offset : 0);
        return offset;
    }
}
