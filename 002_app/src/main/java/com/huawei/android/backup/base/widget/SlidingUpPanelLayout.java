package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical panel that the user can drag up over the screen above it and back down. While the
 * scrollable view inside can still scroll, vertical moves are left to it; a drag moves the panel
 * between its resting place and fully raised (as high as the panel is tall, but not above the
 * top), and a release settles it at the nearer end.
 */
public class SlidingUpPanelLayout extends LinearLayout {
    private final int touchSlop;

    private boolean slidingEnabled;

    private View scrollableView;

    private float downY;

    private float startTranslation;

    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
        if (!enabled) {
            setTranslationY(0f);
        }
    }

    public void setScrollableView(View view) {
        this.scrollableView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slidingEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                startTranslation = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                if (Math.abs(dy) > touchSlop && !canContentScroll(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slidingEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                startTranslation = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(clamp(startTranslation + event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float raised = -maxRaise();
                setTranslationY(getTranslationY() < raised / 2 ? raised : 0f);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The inner list takes a downward move while it is not at its top, and an upward one while it
     * is not at its end.
     */
    private boolean canContentScroll(float dy) {
        return scrollableView != null && scrollableView.canScrollVertically(dy > 0 ? -1 : 1);
    }

    private float maxRaise() {
        return Math.min(getHeight(), getTop());
    }

    private float clamp(float translation) {
        return Math.max(-maxRaise(), Math.min(0f, translation));
    }
}
